package com.cyvazo.content.menu;

import com.cyvazo.content.block.CrusherBlock;
import com.cyvazo.content.blockentity.CrusherBlockEntity;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.jewel.JewelSockets;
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
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Crusher's panel, in the Identifier's tab layout: processing, gear, stats, refinement,
 * mastery, orders and jewels. Slot order is input 0, output 1, battery cell 2, crush head 3,
 * refinement consumable 4, refinement display 5, player inventory 6-32, hotbar 33-41, drive bays
 * 42-44 and jewel sockets 45-57.
 */
public class CrusherMenu extends AbstractContainerMenu
        implements MasteryMenuView<MegaPassiveNode>, StatBreakdownMenu, WorkOrderMenuView, JewelMenuView {
    public static final int TAB_PROCESSING = 0;
    public static final int TAB_GEAR = 1;
    public static final int TAB_STATS = 2;
    public static final int TAB_REFINEMENT = 3;
    public static final int TAB_MASTERY = 4;
    public static final int TAB_ORDERS = 5;
    public static final int TAB_JEWELS = 6;
    private static final int DATA_COUNT = CrusherBlockEntity.DATA_COUNT;
    private static final int PROGRESSION_START = CrusherBlockEntity.DATA_MACHINE_PROGRESSION_START;
    private static final int INPUT_SLOT = 0;
    private static final int CELL_SLOT = 2;
    private static final int HEAD_SLOT = 3;
    private static final int REFINEMENT_CONSUMABLE_SLOT = 4;
    private static final int REFINEMENT_TARGET_SLOT = 5;
    private static final int PLAYER_INVENTORY_START = 6;
    /** Exclusive end of the hotbar; the three drive bays follow, then the 13 jewel sockets. */
    private static final int HOTBAR_END = PLAYER_INVENTORY_START + 36;
    private static final int JEWEL_SLOT_START = HOTBAR_END + 3;

    private final ContainerLevelAccess access;
    private final ContainerData data;
    private final CrusherBlockEntity crusher;
    private final ItemStackHandler refinementTarget = new ItemStackHandler(1);
    private final PassiveProgressionView passiveProgressionView = MasteryMenuSupport.progressionView(
            this::hasPassiveNodeIndex, this::machineLevel, this::unspentPassivePoints,
            MachineMasteryFamily.CRUSHER.startNodeId());
    private final DataSlot ordersShown;
    private int selectedTab = TAB_PROCESSING;

    /** Client side: the buffer holds the block position, then the traits. */
    public CrusherMenu(int id, Inventory inventory, RegistryFriendlyByteBuf data) {
        this(id, inventory, blockEntity(inventory, data.readBlockPos()), new SimpleContainerData(DATA_COUNT),
                MachineTraits.STREAM_CODEC.decode(data));
    }

    public CrusherMenu(int id, Inventory inventory, CrusherBlockEntity crusher, ContainerData data) {
        this(id, inventory, crusher, data, crusher.machineTraits());
    }

    private CrusherMenu(int id, Inventory inventory, CrusherBlockEntity crusher, ContainerData data,
            MachineTraits machineTraits) {
        super(ModMenus.CRUSHER.get(), id);
        checkContainerDataCount(data, DATA_COUNT);
        this.access = ContainerLevelAccess.create(crusher.getLevel(), crusher.getBlockPos());
        this.data = data;
        this.crusher = crusher;
        RefinementMenuSupport.setMachineDisplay(refinementTarget, crusher.getBlockState().getBlock(), machineTraits);

        ItemStackHandler machine = crusher.getInventory();
        addSlot(new MachineSlot(machine, CrusherBlockEntity.SLOT_INPUT, 56, 40, () -> selectedTab == TAB_PROCESSING));
        addSlot(new MachineSlot(machine, CrusherBlockEntity.SLOT_OUTPUT, 116, 40, () -> selectedTab == TAB_PROCESSING));
        addSlot(new MachineSlot(machine, CrusherBlockEntity.SLOT_BATTERY_CELL, 62, 48, () -> selectedTab == TAB_GEAR));
        addSlot(new MachineSlot(machine, CrusherBlockEntity.SLOT_CRUSH_HEAD, 98, 48, () -> selectedTab == TAB_GEAR));
        addSlot(RefinementMenuSupport.consumableSlot(crusher.getRefinementInventory(), 0, 68, 42,
                () -> selectedTab == TAB_REFINEMENT));
        addSlot(RefinementMenuSupport.targetDisplaySlot(refinementTarget, 24, 42, () -> selectedTab == TAB_REFINEMENT));

        BooleanSupplier inventoryShown = () -> selectedTab != TAB_STATS && selectedTab != TAB_MASTERY;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new TabbedSlot(inventory, col + row * 9 + 9, 39 + col * 18, 116 + row * 18, inventoryShown));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new TabbedSlot(inventory, col, 39 + col * 18, 174, inventoryShown));
        }

        boolean client = inventory.player.level().isClientSide;
        IItemHandler bays = client ? DriveBays.client(this) : new DriveBays(crusher);
        for (int bay = 0; bay < 3; bay++) {
            addSlot(new DriveBaySlot(bays, bay, () -> selectedTab == TAB_ORDERS));
        }
        IItemHandler sockets = client ? JewelSockets.client() : new JewelSockets(crusher);
        for (int index = 0; index < 13; index++) {
            int socket = index;
            addSlot(new JewelSocketSlot(sockets, socket, () -> jewelsTabSelected() && jewelSlotOpen(socket)));
        }
        addDataSlots(data);
        this.ordersShown = addDataSlot(WorkOrderDiscovery.shownSlot(inventory.player, crusher));
    }

    /** Any unknown tab falls back to processing. */
    public void selectTab(int tab) {
        selectedTab = tab >= TAB_PROCESSING && tab <= TAB_JEWELS ? tab : TAB_PROCESSING;
    }

    public int selectedTab() {
        return selectedTab;
    }

    // ---- processing values, from the synced data ----

    /** The -1 progress sentinel of an instant finish shows a full bar. */
    public float processingProgress() {
        if (data.get(CrusherBlockEntity.DATA_PROGRESS) == -1) {
            return 1.0F;
        }
        int max = data.get(CrusherBlockEntity.DATA_PROCESSING_TICKS);
        return max <= 0 ? 0.0F : Mth.clamp((float) data.get(CrusherBlockEntity.DATA_PROGRESS) / max, 0.0F, 1.0F);
    }

    public int energy() {
        return data.get(CrusherBlockEntity.DATA_ENERGY);
    }

    public int energyCapacity() {
        return data.get(CrusherBlockEntity.DATA_ENERGY_CAPACITY);
    }

    public int energyPerTick() {
        return data.get(CrusherBlockEntity.DATA_ENERGY_PER_TICK);
    }

    public int statusCode() {
        return data.get(CrusherBlockEntity.DATA_STATUS);
    }

    public int processingLevel() {
        return data.get(CrusherBlockEntity.DATA_PROCESSING_LEVEL);
    }

    public MachineTraits machineTraits() {
        return RefinementMenuSupport.displayTraits(getSlot(REFINEMENT_TARGET_SLOT).getItem());
    }

    // ---- work orders ----

    @Override
    public WorkOrderHost workOrderHost() {
        return crusher;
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
        return data.get(CrusherBlockEntity.DATA_STAGE);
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
        return bay >= 0 && bay < 3 ? getSlot(HOTBAR_END + bay).getItem() : ItemStack.EMPTY;
    }

    // ---- jewels ----

    @Override
    public ItemStack jewel(int index) {
        return index >= 0 && index < 13 ? getSlot(JEWEL_SLOT_START + index).getItem() : ItemStack.EMPTY;
    }

    @Override
    public int jewelTreeCapacity() {
        return MegaPassiveTree.allocatedSocketCount(masterySnapshot());
    }

    @Override
    public int jewelBodyCapacity() {
        return JewelSockets.bodySockets(machineTraits());
    }

    @Override
    public boolean jewelsTabSelected() {
        return selectedTab == TAB_JEWELS;
    }

    @Override
    public boolean hasTreeSockets() {
        return true;
    }

    /** Sockets 0-8 follow the tree's allocated count, 9-12 the body's. */
    private boolean jewelSlotOpen(int index) {
        return JewelSocketSlot.isTreeSlot(index) ? index < jewelTreeCapacity() : index - 9 < jewelBodyCapacity();
    }

    // ---- mastery ----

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
        return crusher;
    }

    @Override
    public double masteryAttribute(MachineStat stat) {
        return MasteryMenuSupport.attribute(data, PROGRESSION_START, stat);
    }

    @Override
    public MachineMasteryFamily masteryFamily() {
        return MachineMasteryFamily.CRUSHER;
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
    public MachineStatAccumulator breakdownStats() {
        return crusher.effectiveStats();
    }

    /** Tabs first (1,000,000 + tab), then passive nodes, and refinement on id 0. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id >= WorkOrderMenuSupport.BUTTON_SELECT_TAB && id <= WorkOrderMenuSupport.BUTTON_SELECT_TAB + TAB_JEWELS) {
            selectTab(id - WorkOrderMenuSupport.BUTTON_SELECT_TAB);
            return true;
        }
        MegaPassiveNode passiveNode = MegaPassiveTree.byButtonId(id);
        if (passiveNode != null) {
            return player.level().isClientSide || crusher.unlockPassiveNode(passiveNode);
        }
        if (id != 0) {
            return false;
        }
        return player.level().isClientSide
                || RefinementMenuSupport.applyToMachine(player, crusher, refinementTarget, crusher.getBlockState().getBlock());
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() instanceof CrusherBlock
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D, true);
    }

    /**
     * Machine, bay and socket slots empty into the player inventory. From the inventory: chips go to
     * the bays on the Orders tab, jewels to the sockets on the Jewels tab, refinement consumables to
     * their slot, cells and heads to the gear, anything else to the input.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved;
        if (index >= HOTBAR_END || index < PLAYER_INVENTORY_START) {
            moved = moveItemStackTo(stack, PLAYER_INVENTORY_START, HOTBAR_END, false);
        } else if (selectedTab == TAB_ORDERS && JobChipItem.isWorkOrder(stack)) {
            moved = moveItemStackTo(stack, HOTBAR_END, HOTBAR_END + 3, false);
        } else if (selectedTab == TAB_JEWELS && JewelSockets.accepts(stack)) {
            moved = moveItemStackTo(stack, JEWEL_SLOT_START, JEWEL_SLOT_START + 13, false);
        } else if (RefinementMenuSupport.isConsumable(stack)) {
            moved = moveItemStackTo(stack, REFINEMENT_CONSUMABLE_SLOT, REFINEMENT_TARGET_SLOT, false);
        } else if (BatteryCellItem.isBatteryCell(stack)) {
            moved = moveItemStackTo(stack, CELL_SLOT, CELL_SLOT + 1, false);
        } else if (CrusherBlockEntity.isCrushHead(stack)) {
            moved = moveItemStackTo(stack, HEAD_SLOT, HEAD_SLOT + 1, false);
        } else {
            moved = moveItemStackTo(stack, INPUT_SLOT, INPUT_SLOT + 1, false);
        }
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        if (stack.getCount() == copy.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return copy;
    }

    private static CrusherBlockEntity blockEntity(Inventory inventory, BlockPos pos) {
        BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
        if (blockEntity instanceof CrusherBlockEntity crusher) {
            return crusher;
        }
        throw new IllegalStateException("Expected a Crusher at " + pos);
    }

    /** A player slot shown only on the tabs that show the inventory. */
    private static final class TabbedSlot extends Slot {
        private final BooleanSupplier active;

        private TabbedSlot(Inventory inventory, int slot, int x, int y, BooleanSupplier active) {
            super(inventory, slot, x, y);
            this.active = active;
        }

        @Override
        public boolean isActive() {
            return active.getAsBoolean();
        }
    }
}
