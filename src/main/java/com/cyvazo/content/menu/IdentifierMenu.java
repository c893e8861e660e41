/*
 * Runs the identifier machine's container screen on both client and server. It lays out process,
 * gear, refinement, player inventory, drive bay and jewel slots in a fixed order that the index
 * constants encode, and each slot group is active only while its tab is selected. Numeric machine
 * state reaches the client through a ContainerData block, which the getters read directly or hand
 * to MasteryMenuSupport at a progression offset. Button ids switch tabs, start a fluid purge,
 * unlock passive nodes or apply refinement, with world changes made only on the server.
 * Shift-click routing in quickMoveStack depends on the selected tab and the kind of item.
 */
package com.cyvazo.content.menu;

import com.cyvazo.content.block.IdentifierBlock;
import com.cyvazo.content.blockentity.IdentifierBlockEntity;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.jewel.JewelSockets;
import com.cyvazo.content.purge.FluidPurgeSupport;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModMenus;
import com.cyvazo.content.workorder.DriveBays;
import com.cyvazo.content.workorder.WorkOrderDiscovery;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.progression.MachineMasteryFamily;
import com.cyvazo.rpg.progression.MachineMasteryHost;
import com.cyvazo.rpg.progression.MachineProgressionState;
import com.cyvazo.rpg.progression.MegaPassiveNode;
import com.cyvazo.rpg.progression.MegaPassiveTree;
import com.cyvazo.rpg.progression.PassiveNode;
import com.cyvazo.rpg.progression.PassiveProgressionView;
import com.cyvazo.rpg.workorder.WorkOrderFamilies;
import com.cyvazo.rpg.workorder.WorkOrderHost;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

public class IdentifierMenu extends AbstractContainerMenu implements MasteryMenuView<MegaPassiveNode>, StatBreakdownMenu, WorkOrderMenuView, JewelMenuView {
    public static final int TAB_PROCESSING = 0;
    public static final int TAB_GEAR = 1;
    public static final int TAB_STATS = 2;
    public static final int TAB_REFINEMENT = 3;
    public static final int TAB_MASTERY = 4;
    public static final int TAB_ORDERS = 5;
    public static final int TAB_JEWELS = 6;
    /**
     * Both public constructors must supply a ContainerData of at least this size, because
     * checkContainerDataCount in the private constructor rejects a shorter one.
     */
    private static final int DATA_COUNT = IdentifierBlockEntity.DATA_COUNT;
    /**
     * Offset in the data block where the progression values begin; every MasteryMenuSupport call
     * here passes it so the helpers read the same region.
     */
    private static final int PROGRESSION_START = IdentifierBlockEntity.DATA_MACHINE_PROGRESSION_START;
    /**
     * Scaled stats arrive multiplied by 100 and statValue divides them back, so a synced 250 reads
     * as 2.5.
     */
    private static final int STAT_SCALE = 100;
    /**
     * Slot indices follow the addSlot order in the constructor: process slots 0–2, gear 3–5,
     * refinement consumable 6, refinement target 7, player inventory 8–34 and hotbar 35–43, which
     * makes HOTBAR_END 44.
     */
    private static final int PROCESS_SLOT_COUNT = 3;
    private static final int GEAR_SLOT_START = PROCESS_SLOT_COUNT;
    private static final int GEAR_SLOT_END = 6;
    private static final int REFINEMENT_CONSUMABLE_SLOT = GEAR_SLOT_END;
    private static final int REFINEMENT_TARGET_SLOT = REFINEMENT_CONSUMABLE_SLOT + 1;
    private static final int PLAYER_INVENTORY_START = REFINEMENT_TARGET_SLOT + 1;
    private static final int PLAYER_INVENTORY_END = PLAYER_INVENTORY_START + 27;
    private static final int HOTBAR_END = PLAYER_INVENTORY_END + 9;
    /**
     * The three drive bay slots take 44–46, right after the hotbar, so the thirteen jewel sockets
     * run from 47 to 59. Adding a slot anywhere earlier shifts them, and this value and the bay
     * lookup would then point at the wrong slots.
     */
    private static final int JEWEL_SLOT_START = 47;

    private final ContainerLevelAccess access;
    private final ContainerData data;
    private final IdentifierBlockEntity identifier;
    /**
     * One-slot handler owned by this menu, not by the block entity; it holds a display item built
     * from the block and its traits, and machineTraits() reads the traits back from that item.
     */
    private final ItemStackHandler refinementTarget = new ItemStackHandler(1);
    /**
     * Built from method references, so each query reads the current synced data rather than a copy
     * taken at construction.
     */
    private final PassiveProgressionView passiveProgressionView = MasteryMenuSupport.progressionView(
            this::hasPassiveNodeIndex,
            this::machineLevel,
            this::unspentPassivePoints,
            MachineMasteryFamily.IDENTIFIER.startNodeId());
    /**
     * Synced to the client as its own data slot; any nonzero value means work orders are shown.
     */
    private final DataSlot ordersShown;
    /**
     * Not synced: each side keeps its own copy, and the server copy changes through
     * clickMenuButton ids 1000000–1000006.
     */
    private int selectedTab = TAB_PROCESSING;

    /**
     * Client constructor: the buffer must hold the block position first and the encoded
     * MachineTraits after it, because they are read in that order.
     */
    public IdentifierMenu(int id, Inventory inventory, RegistryFriendlyByteBuf data) {
        this(id, inventory, blockEntity(inventory, data.readBlockPos()), new SimpleContainerData(DATA_COUNT),
                MachineTraits.STREAM_CODEC.decode(data));
    }

    /**
     * Server constructor: the traits come straight from the block entity instead of the buffer.
     */
    public IdentifierMenu(int id, Inventory inventory, IdentifierBlockEntity identifier, ContainerData data) {
        this(id, inventory, identifier, data, identifier.machineTraits());
    }

    private IdentifierMenu(int id, Inventory inventory, IdentifierBlockEntity identifier, ContainerData data,
            MachineTraits machineTraits) {
        super(ModMenus.IDENTIFIER.get(), id);
        checkContainerDataCount(data, DATA_COUNT);
        this.access = ContainerLevelAccess.create(identifier.getLevel(), identifier.getBlockPos());
        this.data = data;
        this.identifier = identifier;
        // The display item is set before any slot is added, so the target slot already shows the
        // machine when the menu first syncs.
        RefinementMenuSupport.setMachineDisplay(this.refinementTarget, identifier.getBlockState().getBlock(), machineTraits);

        ItemStackHandler process = identifier.getProcessInventory();
        addSlot(new MachineSlot(process, 0, 72, 52, () -> selectedTab == TAB_PROCESSING));
        addSlot(new MachineSlot(process, 1, 150, 52, () -> selectedTab == TAB_PROCESSING));
        addSlot(new MachineSlot(process, 2, 22, 86, () -> selectedTab == TAB_PROCESSING));

        ItemStackHandler gear = identifier.getGearInventory();
        addSlot(new MachineSlot(gear, 0, 56, 48, () -> selectedTab == TAB_GEAR));
        addSlot(new MachineSlot(gear, 1, 92, 48, () -> selectedTab == TAB_GEAR));
        addSlot(new MachineSlot(gear, 2, 128, 48, () -> selectedTab == TAB_GEAR));

        addSlot(RefinementMenuSupport.consumableSlot(identifier.getRefinementInventory(), 0, 68, 42,
                () -> selectedTab == TAB_REFINEMENT));
        addSlot(RefinementMenuSupport.targetDisplaySlot(this.refinementTarget, 24, 42, () -> selectedTab == TAB_REFINEMENT));

        addPlayerInventory(inventory);

        // Each side builds its own handler: DriveBays.client(this) on the client and a handler
        // over the block entity on the server.
        IItemHandler bays = inventory.player.level().isClientSide ? DriveBays.client(this) : new DriveBays(identifier);
        for (int bay = 0; bay < 3; bay++) {
            addSlot(new DriveBaySlot(bays, bay, () -> selectedTab == TAB_ORDERS));
        }

        IItemHandler sockets = inventory.player.level().isClientSide ? JewelSockets.client() : new JewelSockets(identifier);
        // Sockets 0–8 are the tree row and 9–12 the body row, matching JewelSocketSlot.isTreeSlot.
        for (int index = 0; index < 13; index++) {
            // Copied into a local that is never reassigned, so each lambda keeps its own index
            // instead of the loop variable.
            int socket = index;
            addSlot(new JewelSocketSlot(sockets, socket,
                    () -> jewelsTabSelected() && jewelSlotOpen(socket)));
        }
        // The ContainerData slots are registered before ordersShown, so the indices of ordersShown
        // come after all DATA_COUNT entries.
        addDataSlots(data);
        this.ordersShown = addDataSlot(WorkOrderDiscovery.shownSlot(inventory.player, identifier));
    }

    public void selectTab(int tab) {
        // Any value outside 1–6, negatives included, falls back to the processing tab.
        selectedTab = switch (tab) {
            case TAB_GEAR -> TAB_GEAR;
            case TAB_STATS -> TAB_STATS;
            case TAB_REFINEMENT -> TAB_REFINEMENT;
            case TAB_MASTERY -> TAB_MASTERY;
            case TAB_ORDERS -> TAB_ORDERS;
            case TAB_JEWELS -> TAB_JEWELS;
            default -> TAB_PROCESSING;
        };
    }

    public int selectedTab() {
        return selectedTab;
    }

    @Override
    public WorkOrderHost workOrderHost() {
        return identifier;
    }

    @Override
    public boolean workOrdersShown() {
        return ordersShown.get() != 0;
    }

    @Override
    public String workOrderFamily() {
        return WorkOrderFamilies.of(masteryFamily());
    }

    @Override
    public int workOrderStage() {
        return 8;
    }

    @Override
    public int workOrderMasteryLevel() {
        return machineLevel();
    }

    @Override
    public WorkOrderMenuSupport.View workOrderView() {
        return MasteryMenuSupport.workOrders(data, PROGRESSION_START);
    }

    @Override
    public ItemStack workOrderChip(int bay) {
        // Bays 0–2 map to slots 44–46; any other index gives an empty stack instead of reading a
        // neighbouring slot.
        return bay >= 0 && bay < 3 ? getSlot(HOTBAR_END + bay).getItem() : ItemStack.EMPTY;
    }

    @Override
    public ItemStack jewel(int index) {
        // Indices 0–12 map to slots 47–59; out-of-range indices give an empty stack.
        return index >= 0 && index < 13 ? getSlot(JEWEL_SLOT_START + index).getItem() : ItemStack.EMPTY;
    }

    @Override
    public int jewelTreeCapacity() {
        return MegaPassiveTree.allocatedSocketCount(masterySnapshot());
    }

    @Override
    public boolean jewelsTabSelected() {
        return selectedTab == TAB_JEWELS;
    }

    @Override
    public boolean hasTreeSockets() {
        return true;
    }

    @Override
    public int jewelBodyCapacity() {
        return JewelSockets.bodySockets(machineTraits());
    }

    // Tree sockets open up to the allocated tree count, body sockets up to the traits' bodily count.
    private boolean jewelSlotOpen(int index) {
        // Example: with a body capacity of 2, socket 9 (9−9=0) and socket 10 (1) are open, and
        // socket 11 (2) is closed; tree socket 4 opens only once the tree capacity is at least 5.
        return JewelSocketSlot.isTreeSlot(index)
                ? index < jewelTreeCapacity()
                : index - 9 < jewelBodyCapacity();
    }

    public float processingProgress() {
        // A progress value of −1 marks an instant finish, and the bar is drawn full for it.
        if (instantFlash()) {
            return 1.0F;
        }
        int max = data.get(IdentifierBlockEntity.DATA_PROCESSING_TICKS);
        // Example: progress 30 of 60 ticks gives 0.5. A maximum of zero or below returns 0 so the
        // division never runs.
        return max <= 0 ? 0.0F : Mth.clamp((float) progress() / (float) max, 0.0F, 1.0F);
    }

    public boolean instantFlash() {
        return data.get(IdentifierBlockEntity.DATA_PROGRESS) == -1;
    }

    public int progress() {
        // Negative values, including the −1 flash marker, read as 0.
        return Math.max(0, data.get(IdentifierBlockEntity.DATA_PROGRESS));
    }

    public int processingTicks() {
        return data.get(IdentifierBlockEntity.DATA_PROCESSING_TICKS);
    }

    public float energyProgress() {
        int max = energyCapacity();
        // Same guard as the processing bar: zero capacity gives 0, and the ratio is clamped to
        // 0–1.
        return max <= 0 ? 0.0F : Mth.clamp((float) energy() / (float) max, 0.0F, 1.0F);
    }

    public int energy() {
        return data.get(IdentifierBlockEntity.DATA_ENERGY);
    }

    public int energyCapacity() {
        return data.get(IdentifierBlockEntity.DATA_ENERGY_CAPACITY);
    }

    public int energyPerTick() {
        return data.get(IdentifierBlockEntity.DATA_ENERGY_PER_TICK);
    }

    public int energyPerItem() {
        return data.get(IdentifierBlockEntity.DATA_ENERGY_PER_ITEM);
    }

    public int statusCode() {
        return data.get(IdentifierBlockEntity.DATA_STATUS);
    }

    public int fluidAmount() {
        return data.get(IdentifierBlockEntity.DATA_FLUID);
    }

    public int fluidCapacity() {
        return data.get(IdentifierBlockEntity.DATA_FLUID_CAPACITY);
    }

    public int fluidPerItem() {
        return data.get(IdentifierBlockEntity.DATA_FLUID_PER_ITEM);
    }

    public float fluidProgress() {
        int max = fluidCapacity();
        return max <= 0 ? 0.0F : Mth.clamp((float) fluidAmount() / (float) max, 0.0F, 1.0F);
    }

    public double statValue(int scaledIndex) {
        // Fluid transfer is synced unscaled and returned as is; every other index is divided by
        // STAT_SCALE.
        return scaledIndex == IdentifierBlockEntity.DATA_FLUID_TRANSFER ? data.get(scaledIndex) : data.get(scaledIndex) / (double) STAT_SCALE;
    }

    public MachineTraits machineTraits() {
        // The traits come from the target display item, so on the client they are the ones decoded
        // from the opening buffer, not read from the block entity.
        return RefinementMenuSupport.displayTraits(getSlot(REFINEMENT_TARGET_SLOT).getItem());
    }

    public int refinementConsumableSlot() {
        return REFINEMENT_CONSUMABLE_SLOT;
    }

    public int refinementTargetSlot() {
        return REFINEMENT_TARGET_SLOT;
    }

    @Override
    public long machineXp() {
        return MasteryMenuSupport.machineXp(data, PROGRESSION_START);
    }

    @Override
    public int machineLevel() {
        return MasteryMenuSupport.machineLevel(data, PROGRESSION_START);
    }

    @Override
    public int machineXpInLevel() {
        return MasteryMenuSupport.machineXpInLevel(data, PROGRESSION_START);
    }

    @Override
    public int machineXpToNextLevel() {
        return MasteryMenuSupport.machineXpToNextLevel(data, PROGRESSION_START);
    }

    @Override
    public float machineXpProgress() {
        return MasteryMenuSupport.machineXpProgress(data, PROGRESSION_START);
    }

    @Override
    public int unspentPassivePoints() {
        return MasteryMenuSupport.unspentPassivePoints(data, PROGRESSION_START);
    }

    @Override
    public boolean hasPassiveNode(PassiveNode passiveNode) {
        // A null node counts as not unlocked.
        return passiveNode != null && passiveNode.isUnlocked(passiveProgressionView);
    }

    @Override
    public boolean canUnlockPassiveNode(MegaPassiveNode passiveNode) {
        return MegaPassiveTree.TREE.canUnlock(passiveNode, passiveProgressionView);
    }

    @Override
    public boolean hasUnlockedPassiveConnection(PassiveNode passiveNode) {
        return passiveNode != null && passiveNode.parentUnlocked(passiveProgressionView);
    }

    private boolean hasPassiveNodeIndex(int index) {
        return MasteryMenuSupport.hasPassiveNodeIndex(data, PROGRESSION_START, index);
    }

    @Override
    public MachineMasteryHost masteryHost() {
        return identifier;
    }

    @Override
    public double masteryAttribute(MachineStat stat) {
        return MasteryMenuSupport.attribute(data, PROGRESSION_START, stat);
    }

    @Override
    public MachineMasteryFamily masteryFamily() {
        return MachineMasteryFamily.IDENTIFIER;
    }

    @Override
    public MachineProgressionState masterySnapshot() {
        return MasteryMenuSupport.snapshot(data, PROGRESSION_START, masteryFamily());
    }

    @Override
    public int ascendancyEntryStage() {
        return MasteryMenuSupport.ascendancyEntryStage(data, PROGRESSION_START);
    }

    @Override
    public List<MasteryMenuSupport.GrantedStat> ascendancyStats() {
        return MasteryMenuSupport.grantedStats(data, PROGRESSION_START);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Tab buttons are checked first: subtracting 1000000 gives tabs 0–6, so a tab click never
        // reaches the purge, passive or refinement handlers.
        if (id >= 1000000 && id <= 1000006) {
            selectTab(id - 1000000);
            return true;
        }
        // Fluid purge ids come next and end the dispatch if that helper handles them.
        if (FluidPurgeSupport.handleMenuButton(player, identifier, id)) {
            return true;
        }
        MegaPassiveNode passiveNode = MegaPassiveTree.byButtonId(id);
        if (passiveNode != null) {
            // On the client the click only reports success; the unlock itself happens on the
            // server, and its result comes back through the synced progression data.
            if (player.level().isClientSide) {
                return true;
            }
            return identifier.unlockPassiveNode(passiveNode);
        }
        // Of the remaining ids, only 0 is handled, and it applies refinement.
        if (id != 0) {
            return false;
        }
        if (player.level().isClientSide) {
            return true;
        }
        return RefinementMenuSupport.applyToMachine(player, identifier, refinementTarget, identifier.getBlockState().getBlock());
    }

    @Override
    public MachineStatAccumulator breakdownStats() {
        return identifier.effectiveStats();
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open only while the block at the position is still an IdentifierBlock and
        // the player is within 8 blocks of its centre (64 is 8 squared). The true argument is the
        // result when the access has no level.
        return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() instanceof IdentifierBlock
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D, true);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // Drive bay and jewel slots (44 and up) empty back into the player inventory and hotbar.
        if (index >= HOTBAR_END) {
            if (!moveItemStackTo(stack, PLAYER_INVENTORY_START, HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (selectedTab == TAB_ORDERS && index >= PLAYER_INVENTORY_START && JobChipItem.isWorkOrder(stack)) {
            if (!moveItemStackTo(stack, HOTBAR_END, HOTBAR_END + 3, false)) {
                return ItemStack.EMPTY;
            }
        } else if (selectedTab == TAB_JEWELS && index >= PLAYER_INVENTORY_START && JewelSockets.accepts(stack)) {
            if (!moveItemStackTo(stack, JEWEL_SLOT_START, JEWEL_SLOT_START + 13, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < PLAYER_INVENTORY_START) {
            // Machine slots 0–7 move into the player's slots. For process slot 1 the reverse flag
            // fills from the end of the hotbar backwards.
            if (!moveItemStackTo(stack, PLAYER_INVENTORY_START, HOTBAR_END, index == 1)) {
                return ItemStack.EMPTY;
            }
        } else if (RefinementMenuSupport.isConsumable(stack)) {
            if (!moveItemStackTo(stack, REFINEMENT_CONSUMABLE_SLOT, REFINEMENT_TARGET_SLOT, false)) {
                return ItemStack.EMPTY;
            }
        } else if (IdentifierBlockEntity.isBatteryCell(stack) && selectedTab == TAB_GEAR) {
            if (!moveToGear(stack, 0)) {
                return ItemStack.EMPTY;
            }
        } else if (IdentifierBlockEntity.isFluidPump(stack) && selectedTab == TAB_GEAR) {
            if (!moveToGear(stack, 1)) {
                return ItemStack.EMPTY;
            }
        } else if (IdentifierBlockEntity.isServo(stack) && selectedTab == TAB_GEAR) {
            if (!moveToGear(stack, 2)) {
                return ItemStack.EMPTY;
            }
        } else if (stack.is(ModItems.IDENTIFYING_FLUID_BUCKET.get())) {
            if (!moveItemStackTo(stack, 2, 3, false)) {
                return ItemStack.EMPTY;
            }
        } else if (IdentifierBlockEntity.canIdentify(stack)) {
            if (!moveItemStackTo(stack, 0, 1, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // An unchanged count means nothing moved. Returning empty tells the caller the move failed
        // and skips onTake.
        if (stack.getCount() == copy.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return copy;
    }

    private boolean moveToGear(ItemStack stack, int gearSlot) {
        // Limits the move to one gear slot: gearSlot 1 targets slot 4 alone, because the end index
        // is exclusive.
        return moveItemStackTo(stack, GEAR_SLOT_START + gearSlot, GEAR_SLOT_START + gearSlot + 1, false);
    }

    private void addPlayerInventory(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9–35 are the main rows, placed 18 pixels apart. They are
                // hidden on the stats and mastery tabs, so no hidden slot can be clicked there.
                addSlot(new TabbedInventorySlot(inventory, col + row * 9 + 9, 39 + col * 18, 116 + row * 18,
                        () -> selectedTab != TAB_STATS && selectedTab != TAB_MASTERY));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0–8 sit in a single row at y 174 and are hidden on the same tabs.
            addSlot(new TabbedInventorySlot(inventory, col, 39 + col * 18, 174,
                    () -> selectedTab != TAB_STATS && selectedTab != TAB_MASTERY));
        }
    }

    private static IdentifierBlockEntity blockEntity(Inventory inventory, BlockPos pos) {
        // Opening fails with an exception if the position holds no identifier block entity, so the
        // menu is never built around a missing machine.
        BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
        if (blockEntity instanceof IdentifierBlockEntity identifierBlockEntity) {
            return identifierBlockEntity;
        }
        throw new IllegalStateException("Expected identifier block entity at " + pos);
    }

    /**
     * A player inventory slot whose visibility is asked from its supplier on every check, so it
     * follows the current tab without being rebuilt.
     */
    private static final class TabbedInventorySlot extends Slot {
        private final BooleanSupplier activeSupplier;

        private TabbedInventorySlot(Inventory inventory, int slot, int x, int y, BooleanSupplier activeSupplier) {
            super(inventory, slot, x, y);
            this.activeSupplier = activeSupplier;
        }

        @Override
        public boolean isActive() {
            return activeSupplier.getAsBoolean();
        }
    }
}
