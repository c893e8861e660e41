/*
 * Server and client menu for the affix sorter, built over the block entity's process, gear and
 * refinement inventories, the player's inventory and thirteen jewel sockets. The selected tab is
 * changed only through menu button ids. It decides which slots are active, and quick-move reads it
 * to route stacks. Machine numbers such as progress, energy, rule counts, face routes and scaled
 * stats travel in the synced ContainerData and are read back through the getters. The client
 * constructor decodes position, traits and rules from the open packet; the server constructor
 * takes traits and rules from the block entity.
 */
package com.cyvazo.content.menu;

import com.cyvazo.content.affixsorter.SorterRules;
import com.cyvazo.content.affixsorter.SorterRulesHost;
import com.cyvazo.content.block.AffixSorterBlock;
import com.cyvazo.content.blockentity.AffixSorterBlockEntity;
import com.cyvazo.content.jewel.JewelSockets;
import com.cyvazo.content.registry.ModMenus;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineTraits;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

public class AffixSorterMenu extends AbstractContainerMenu implements StatBreakdownMenu, SorterRulesHost, JewelMenuView {
    public static final int TAB_PROCESSING = 0;
    public static final int TAB_GEAR = 1;
    public static final int TAB_STATS = 2;
    public static final int TAB_REFINEMENT = 3;
    public static final int TAB_RULES = 4;
    public static final int TAB_JEWELS = 5;

    /** button ids from 8000 on cycle the matching relative face's route */
    public static final int BUTTON_FACE_BASE = 8000;

    /**
     * Slot index map, which relies on the addSlot order in the constructor: 0-6 process, 7-9 gear,
     * 10 refinement consumable, 11 refinement display target, 12-38 main inventory, 39-47 hotbar,
     * then jewel sockets from 48.
     */
    private static final int DATA_COUNT = AffixSorterBlockEntity.DATA_COUNT;
    private static final int STAT_SCALE = 100;
    private static final int PROCESS_SLOT_COUNT = 7;
    private static final int GEAR_SLOT_START = PROCESS_SLOT_COUNT;
    private static final int GEAR_SLOT_END = 10;
    private static final int REFINEMENT_CONSUMABLE_SLOT = GEAR_SLOT_END;
    private static final int REFINEMENT_TARGET_SLOT = REFINEMENT_CONSUMABLE_SLOT + 1;
    private static final int PLAYER_INVENTORY_START = REFINEMENT_TARGET_SLOT + 1;
    private static final int PLAYER_INVENTORY_END = PLAYER_INVENTORY_START + 27;
    private static final int HOTBAR_END = PLAYER_INVENTORY_END + 9;

    private final ContainerLevelAccess access;
    private final ContainerData data;
    private final AffixSorterBlockEntity sorter;
    /**
     * Menu-local one-slot handler, not owned by the block entity; it holds the refinement display
     * item whose traits machineTraits() reads back.
     */
    private final ItemStackHandler refinementTarget = new ItemStackHandler(1);
    /**
     * Replaced by applySorterRules; on the client this is the menu's own copy of the rules.
     */
    private SorterRules rules;
    /**
     * Drives every slot's active check and the quick-move routing; starts on the processing tab.
     */
    private int selectedTab = TAB_PROCESSING;

    /**
     * Client-side constructor: arguments are evaluated left to right, so the buffer is read as
     * block position, then machine traits, then sorter rules, and the opening side must write them
     * in that order; data starts empty and is filled by data-slot sync.
     */
    public AffixSorterMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(
                containerId,
                playerInventory,
                blockEntity(playerInventory, extraData.readBlockPos()),
                new SimpleContainerData(DATA_COUNT),
                MachineTraits.STREAM_CODEC.decode(extraData),
                SorterRules.STREAM_CODEC.decode(extraData));
    }

    /**
     * Server-side constructor: traits and rules come straight from the block entity, and data is
     * supplied by the caller.
     */
    public AffixSorterMenu(int containerId, Inventory playerInventory, AffixSorterBlockEntity sorter, ContainerData data) {
        this(containerId, playerInventory, sorter, data, sorter.machineTraits(), sorter.sorterRules());
    }

    private AffixSorterMenu(
            int containerId,
            Inventory playerInventory,
            AffixSorterBlockEntity sorter,
            ContainerData data,
            MachineTraits machineTraits,
            SorterRules rules) {
        super(ModMenus.AFFIX_SORTER.get(), containerId);
        // Fails fast if data holds fewer than DATA_COUNT entries, since every getter indexes into
        // it by fixed constants.
        checkContainerDataCount(data, DATA_COUNT);

        access = ContainerLevelAccess.create(sorter.getLevel(), sorter.getBlockPos());
        this.data = data;
        this.sorter = sorter;
        this.rules = rules;
        RefinementMenuSupport.setMachineDisplay(refinementTarget, sorter.getBlockState().getBlock(), machineTraits);

        ItemStackHandler processInventory = sorter.getProcessInventory();
        // Process slot 0 sits alone; slots 1-3 and 4-6 form two rows of three, 18 pixels apart.
        addSlot(new MachineSlot(processInventory, 0, 45, 52, () -> selectedTab == TAB_PROCESSING));
        for (int i = 0; i < 3; i++) {
            addSlot(new MachineSlot(processInventory, 1 + i, 141 + (i * 18), 30, () -> selectedTab == TAB_PROCESSING));
        }
        for (int i = 0; i < 3; i++) {
            addSlot(new MachineSlot(processInventory, 4 + i, 141 + (i * 18), 74, () -> selectedTab == TAB_PROCESSING));
        }
        ItemStackHandler gearInventory = sorter.getGearInventory();
        addSlot(new MachineSlot(gearInventory, 0, 56, 48,
                () -> selectedTab == TAB_GEAR));
        addSlot(new MachineSlot(gearInventory, 1, 92, 48,
                () -> selectedTab == TAB_GEAR));
        addSlot(new MachineSlot(gearInventory, 2, 128, 48,
                () -> selectedTab == TAB_GEAR));
        // The consumable is backed by the block entity's refinement inventory, while the target
        // slot after it is backed by the menu-local handler.
        addSlot(RefinementMenuSupport.consumableSlot(
                sorter.getRefinementInventory(), 0, 68, 42, () -> selectedTab == TAB_REFINEMENT));
        addSlot(RefinementMenuSupport.targetDisplaySlot(
                refinementTarget, 24, 42, () -> selectedTab == TAB_REFINEMENT));

        // Must come after the twelve machine slots and before the jewel sockets, or the index
        // constants stop matching.
        addPlayerInventory(playerInventory);

        // jewel sockets: the server backs them with the block entity, the client with JewelSockets.client()
        IItemHandler jewelSockets = playerInventory.player.level().isClientSide() ? JewelSockets.client() : new JewelSockets(sorter);
        // Thirteen sockets land at menu indices 48-60; each is active only on the jewels tab and
        // when jewelSlotOpen allows its socket.
        for (int i = 0; i < 13; i++) {
            int socket = i;
            addSlot(new JewelSocketSlot(jewelSockets, socket, () -> jewelsTabSelected() && jewelSlotOpen(socket)));
        }

        // Registered after all slots; syncs the DATA_COUNT integers the getters read.
        addDataSlots(data);
    }

    /**
     * Equals HOTBAR_END: jewel sockets directly follow the 36 player slots.
     */
    private static final int JEWEL_SLOT_START = PLAYER_INVENTORY_END + 9;

    @Override
    public ItemStack jewel(int index) {
        // Indices outside 0-12 return an empty stack instead of reaching past the socket slots.
        return index >= 0 && index < 13 ? getSlot(JEWEL_SLOT_START + index).getItem() : ItemStack.EMPTY;
    }

    @Override
    public int jewelTreeCapacity() {
        // this machine offers no tree sockets
        return 0;
    }

    @Override
    public int jewelBodyCapacity() {
        // Follows the traits shown in the refinement display slot rather than reading the block
        // entity.
        return JewelSockets.bodySockets(machineTraits());
    }

    @Override
    public boolean jewelsTabSelected() {
        return selectedTab == TAB_JEWELS;
    }

    private boolean jewelSlotOpen(int index) {
        // Body sockets start at socket 9: a socket opens when its offset from 9 is below the body
        // capacity, so capacity 2 opens sockets 9 and 10 and keeps 11 and 12 closed.
        return !JewelSocketSlot.isTreeSlot(index) && index - 9 < jewelBodyCapacity();
    }

    public void selectTab(int tab) {
        // Any unknown tab value falls back to processing, so a bad id never leaves an undefined
        // tab selected.
        selectedTab = switch (tab) {
            case TAB_GEAR -> TAB_GEAR;
            case TAB_STATS -> TAB_STATS;
            case TAB_REFINEMENT -> TAB_REFINEMENT;
            case TAB_RULES -> TAB_RULES;
            case TAB_JEWELS -> TAB_JEWELS;
            default -> TAB_PROCESSING;
        };
    }

    public int selectedTab() {
        return selectedTab;
    }

    @Override
    public SorterRules sorterRules() {
        return rules;
    }

    @Override
    public void applySorterRules(SorterRules next) {
        // With no level the menu is treated as client side and the block entity is left untouched.
        if (sorter.getLevel() == null || sorter.getLevel().isClientSide()) {
            // clamp to the framed capacity until the server's rules arrive
            rules = next.limitedTo(ruleCapacity());
            return;
        }
        // Server side: store the rules on the block entity, then read back what it kept so the
        // menu mirrors the stored rules.
        sorter.setSorterRules(next);
        rules = sorter.sorterRules();
    }

    public float processingProgress() {
        // Progress is floored at 0, divided by the processing tick total and clamped; 30 of 120
        // ticks gives 0.25, and a total of 0 or less gives 0 rather than dividing by zero.
        int total = data.get(AffixSorterBlockEntity.DATA_PROCESSING_TICKS);
        return total <= 0 ? 0f : Mth.clamp((float) Math.max(0, data.get(AffixSorterBlockEntity.DATA_PROGRESS)) / total, 0f, 1f);
    }

    public float energyProgress() {
        // Same guard as processing: a capacity of 0 shows an empty bar, and 5000 of 20000 gives
        // 0.25.
        int capacity = energyCapacity();
        return capacity <= 0 ? 0f : Mth.clamp((float) energy() / capacity, 0f, 1f);
    }

    public int energy() {
        return data.get(AffixSorterBlockEntity.DATA_ENERGY);
    }

    public int energyCapacity() {
        return data.get(AffixSorterBlockEntity.DATA_ENERGY_CAPACITY);
    }

    public int energyPerTick() {
        return data.get(AffixSorterBlockEntity.DATA_ENERGY_PER_TICK);
    }

    public int statusCode() {
        return data.get(AffixSorterBlockEntity.DATA_STATUS);
    }

    public int ruleCapacity() {
        return data.get(AffixSorterBlockEntity.DATA_RULE_CAPACITY);
    }

    public int enabledRules() {
        return data.get(AffixSorterBlockEntity.DATA_ENABLED_RULES);
    }

    public int fePerItem() {
        return data.get(AffixSorterBlockEntity.DATA_FE_PER_ITEM);
    }

    public int lastRule() {
        return data.get(AffixSorterBlockEntity.DATA_LAST_RULE);
    }

    public int lastRoute() {
        return data.get(AffixSorterBlockEntity.DATA_LAST_ROUTE);
    }

    /** Configured route of one relative face, synced from the server; floored mod keeps a corrupted value in range. */
    public AffixSorterBlockEntity.FaceRoute faceRoute(AffixSorterBlockEntity.RelativeFace face) {
        // Face routes occupy consecutive data entries from DATA_FACE_START in RelativeFace ordinal
        // order; with n routes a stored -1 maps to route n-1.
        int value = data.get(AffixSorterBlockEntity.DATA_FACE_START + face.ordinal());
        return AffixSorterBlockEntity.FaceRoute.values()[Math.floorMod(value, AffixSorterBlockEntity.FaceRoute.values().length)];
    }

    /**
     * Stats are synced as integers scaled by 100; a stored 250 reads as 2.5.
     */
    public double statValue(int dataIndex) {
        return data.get(dataIndex) / (double) STAT_SCALE;
    }

    /** traits shown by the refinement display slot */
    public MachineTraits machineTraits() {
        return RefinementMenuSupport.displayTraits(getSlot(REFINEMENT_TARGET_SLOT).getItem());
    }

    public int refinementConsumableSlot() {
        return REFINEMENT_CONSUMABLE_SLOT;
    }

    public int refinementTargetSlot() {
        return REFINEMENT_TARGET_SLOT;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Ids 1000000-1000005 select tabs 0-5 on whichever side handles the click; this check runs
        // before the face and refinement ids.
        if (id >= 1000000 && id <= 1000005) {
            selectTab(id - 1000000);
            return true;
        }
        // One id per relative face from BUTTON_FACE_BASE, so 8002 cycles the face with ordinal 2;
        // only the server changes the route, and the client sees it through the synced face data.
        int face = id - BUTTON_FACE_BASE;
        if (face >= 0 && face < AffixSorterBlockEntity.RelativeFace.values().length) {
            if (!player.level().isClientSide()) {
                sorter.cycleFace(face);
            }
            return true;
        }
        // Id 0 is the refinement apply button; every other id is rejected.
        if (id != 0) {
            return false;
        }
        // The client reports success and leaves the refinement itself to the server.
        if (player.level().isClientSide()) {
            return true;
        }
        return RefinementMenuSupport.applyToMachine(player, sorter, refinementTarget, sorter.getBlockState().getBlock());
    }

    @Override
    public MachineStatAccumulator breakdownStats() {
        return sorter.effectiveStats();
    }

    @Override
    public boolean stillValid(Player player) {
        // Valid while the block is still an affix sorter and the player is within 8 blocks
        // (squared distance 64) of its center.
        return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() instanceof AffixSorterBlock
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();

        // Jewel sockets empty into the player's slots, filling from the hotbar end first.
        if (index >= JEWEL_SLOT_START) {
            if (!moveItemStackTo(stack, PLAYER_INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (selectedTab == TAB_JEWELS && index >= PLAYER_INVENTORY_START
                && JewelSockets.accepts(stack) && jewelBodyCapacity() > 0) {
            // On the jewels tab an accepted jewel from the player's slots goes only into open body
            // sockets, menu indices 57 up to 57 plus capacity; if none fits, nothing moves and the
            // later branches are not tried.
            int treeEnd = JEWEL_SLOT_START + 9;
            if (!moveItemStackTo(stack, treeEnd, treeEnd + jewelBodyCapacity(), false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < PLAYER_INVENTORY_START) {
            // Machine slots empty into the player's slots: process slot 0 fills from the main
            // inventory start, every other machine slot from the hotbar end backwards.
            if (!moveItemStackTo(stack, PLAYER_INVENTORY_START, HOTBAR_END, index != 0)) {
                return ItemStack.EMPTY;
            }
        } else if (RefinementMenuSupport.isConsumable(stack)) {
            // Refinement consumables go to slot 10 on any tab, ahead of the gear checks.
            if (!moveItemStackTo(stack, REFINEMENT_CONSUMABLE_SLOT, REFINEMENT_TARGET_SLOT, false)) {
                return ItemStack.EMPTY;
            }
        } else if (selectedTab == TAB_GEAR
                && AffixSorterBlockEntity.isBatteryCell(stack)) {
            // Gear items are routed only while the gear tab is shown; on other tabs they fall
            // through to process slot 0.
            if (!moveToGear(stack, 0)) {
                return ItemStack.EMPTY;
            }
        } else if (selectedTab == TAB_GEAR && AffixSorterBlockEntity.isRuleCore(stack)) {
            if (!moveToGear(stack, 1)) {
                return ItemStack.EMPTY;
            }
        } else if (selectedTab == TAB_GEAR && AffixSorterBlockEntity.isServo(stack)) {
            if (!moveToGear(stack, 2)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 0, 1, false)) {
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        // An unchanged count means nothing moved; returning empty stops the caller from repeating
        // the shift-click.
        if (stack.getCount() == moved.getCount()) {
            return ItemStack.EMPTY;
        }

        // Returns the copy taken before the move so the caller sees what was moved.
        slot.onTake(player, stack);
        return moved;
    }

    private boolean moveToGear(ItemStack stack, int gearSlot) {
        // Gear offset 0-2 maps to menu index 7-9; offset 1 targets only index 8.
        return moveItemStackTo(stack, GEAR_SLOT_START + gearSlot, GEAR_SLOT_START + gearSlot + 1, false);
    }

    private void addPlayerInventory(Inventory playerInventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // The main inventory uses player indices 9-35 in three rows; these and the hotbar
                // are hidden on the stats and rules tabs.
                addSlot(new TabbedInventorySlot(
                        playerInventory,
                        column + row * 9 + 9,
                        39 + column * 18,
                        116 + row * 18,
                        () -> selectedTab != TAB_STATS && selectedTab != TAB_RULES));
            }
        }

        for (int column = 0; column < 9; column++) {
            // The hotbar is player indices 0-8, placed below the main rows at y 174.
            addSlot(new TabbedInventorySlot(playerInventory, column, 39 + column * 18, 174, () -> selectedTab != TAB_STATS && selectedTab != TAB_RULES));
        }
    }

    private static AffixSorterBlockEntity blockEntity(Inventory playerInventory, BlockPos pos) {
        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(pos);
        if (blockEntity instanceof AffixSorterBlockEntity sorter) {
            return sorter;
        }
        // Opening this menu at a position without an affix sorter is treated as an error.
        throw new IllegalStateException("Expected affix sorter block entity at " + pos);
    }

    /**
     * Player inventory slot whose visibility follows a supplier, so it can hide on tabs that have
     * no room for it.
     */
    private static final class TabbedInventorySlot extends Slot {
        private final BooleanSupplier activeSupplier;

        private TabbedInventorySlot(Inventory inventory, int index, int xPosition, int yPosition, BooleanSupplier activeSupplier) {
            super(inventory, index, xPosition, yPosition);
            this.activeSupplier = activeSupplier;
        }

        @Override
        public boolean isActive() {
            return activeSupplier.getAsBoolean();
        }
    }
}
