package com.cyvazo.content.menu;

import com.cyvazo.content.blockentity.BaseMachineBlockEntity;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.workorder.DriveBays;
import com.cyvazo.content.workorder.WorkOrderDiscovery;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.workorder.WorkOrderHost;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * A machine panel in the Identifier's tab layout: processing, gear, stats and refinement first,
 * the work orders on the menu's orders tab. Slot order is the machine's own slots, refinement
 * consumable, refinement display, player inventory (27), hotbar (9) and the three drive bays.
 * A menu adds its own slots after this constructor, then {@link #addSharedSlots}.
 *
 * @param <M> the machine's block entity
 */
public abstract class TabbedMachineMenu<M extends BaseMachineBlockEntity & WorkOrderHost> extends AbstractContainerMenu
        implements StatBreakdownMenu, WorkOrderMenuView {
    public static final int TAB_PROCESSING = 0;
    public static final int TAB_GEAR = 1;
    public static final int TAB_STATS = 2;
    public static final int TAB_REFINEMENT = 3;

    protected final ContainerData data;
    protected final M machine;
    private final ContainerLevelAccess access;
    private final Class<? extends Block> block;
    private final ItemStackHandler refinementTarget = new ItemStackHandler(1);
    private final int ordersTab;
    private final int refinementConsumableSlot;
    private final int playerInventoryStart;
    /** Exclusive end of the hotbar; the three drive bays follow. */
    private final int hotbarEnd;
    private final DataSlot ordersShown;
    private int selectedTab = TAB_PROCESSING;

    /**
     * @param dataCount                how many ints the machine syncs; fewer is an error
     * @param block                    the block the player must still stand at
     * @param refinementConsumableSlot the slot after the machine's own, where the refinement pair starts
     * @param ordersTab                the tab of the drive bays
     */
    protected TabbedMachineMenu(MenuType<?> type, int id, Inventory inventory, M machine, ContainerData data,
            int dataCount, MachineTraits machineTraits, Class<? extends Block> block, int refinementConsumableSlot,
            int ordersTab) {
        super(type, id);
        checkContainerDataCount(data, dataCount);
        this.access = ContainerLevelAccess.create(machine.getLevel(), machine.getBlockPos());
        this.data = data;
        this.machine = machine;
        this.block = block;
        this.ordersTab = ordersTab;
        this.refinementConsumableSlot = refinementConsumableSlot;
        this.playerInventoryStart = refinementConsumableSlot + 2;
        this.hotbarEnd = playerInventoryStart + 36;
        RefinementMenuSupport.setMachineDisplay(refinementTarget, machine.getBlockState().getBlock(), machineTraits);
        // Data slots sync apart from item slots, so they can come before the machine's slots.
        addDataSlots(data);
        this.ordersShown = addDataSlot(WorkOrderDiscovery.shownSlot(inventory.player, machine));
    }

    /** The machine at {@code pos}, for the client constructor; {@code expected} names it in the error. */
    protected static <T extends BlockEntity> T blockEntity(Inventory inventory, BlockPos pos, Class<T> type,
            String expected) {
        BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
        if (type.isInstance(blockEntity)) {
            return type.cast(blockEntity);
        }
        throw new IllegalStateException("Expected " + expected + " at " + pos);
    }

    /** The refinement pair, the player inventory and hotbar, and the drive bays, after the machine's own slots. */
    protected void addSharedSlots(Inventory inventory) {
        addSlot(RefinementMenuSupport.consumableSlot(machine.getRefinementInventory(), 0, 68, 42,
                shownOnTab(TAB_REFINEMENT)));
        addSlot(RefinementMenuSupport.targetDisplaySlot(refinementTarget, 24, 42, shownOnTab(TAB_REFINEMENT)));

        BooleanSupplier inventoryShown = this::inventoryShown;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new TabbedSlot(inventory, col + row * 9 + 9, 39 + col * 18, 116 + row * 18, inventoryShown));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new TabbedSlot(inventory, col, 39 + col * 18, 174, inventoryShown));
        }

        IItemHandler bays = inventory.player.level().isClientSide ? DriveBays.client(this) : new DriveBays(machine);
        for (int bay = 0; bay < 3; bay++) {
            addSlot(new DriveBaySlot(bays, bay, shownOnTab(ordersTab)));
        }
    }

    /** Whether {@code tab} is the one shown, asked when a slot's visibility is. */
    protected BooleanSupplier shownOnTab(int tab) {
        return () -> selectedTab == tab;
    }

    /** Whether the player inventory shows: on every tab but stats. */
    protected boolean inventoryShown() {
        return selectedTab != TAB_STATS;
    }

    /** The highest tab; the orders tab unless a menu has tabs after it. */
    protected int lastTab() {
        return ordersTab;
    }

    /** The first slot after the three drive bays. */
    protected int driveBaysEnd() {
        return hotbarEnd + 3;
    }

    /** Any unknown tab falls back to processing. */
    public void selectTab(int tab) {
        selectedTab = tab >= TAB_PROCESSING && tab <= lastTab() ? tab : TAB_PROCESSING;
    }

    public int selectedTab() {
        return selectedTab;
    }

    public MachineTraits machineTraits() {
        return RefinementMenuSupport.displayTraits(getSlot(refinementConsumableSlot + 1).getItem());
    }

    // ---- work orders ----

    @Override
    public WorkOrderHost workOrderHost() {
        return machine;
    }

    @Override
    public boolean workOrdersShown() {
        return ordersShown.get() != 0;
    }

    @Override
    public String workOrderFamily() {
        return machine.workOrderFamily();
    }

    @Override
    public int workOrderStage() {
        return machine.workOrderStage();
    }

    /** A machine that earns no mastery meets no mastery requirement above 0. */
    @Override
    public int workOrderMasteryLevel() {
        return 0;
    }

    @Override
    public ItemStack workOrderChip(int bay) {
        return bay >= 0 && bay < 3 ? getSlot(hotbarEnd + bay).getItem() : ItemStack.EMPTY;
    }

    /** Tabs first (1,000,000 + tab), then the machine's own buttons, and refinement on id 0. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id >= WorkOrderMenuSupport.BUTTON_SELECT_TAB && id <= WorkOrderMenuSupport.BUTTON_SELECT_TAB + lastTab()) {
            selectTab(id - WorkOrderMenuSupport.BUTTON_SELECT_TAB);
            return true;
        }
        if (clickMachineButton(player, id)) {
            return true;
        }
        if (id != 0) {
            return false;
        }
        return player.level().isClientSide
                || RefinementMenuSupport.applyToMachine(player, machine, refinementTarget, machine.getBlockState().getBlock());
    }

    /** The machine's own buttons: true when {@code id} is one of them and it took effect. */
    protected boolean clickMachineButton(Player player, int id) {
        return false;
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> block.isInstance(level.getBlockState(pos).getBlock())
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D, true);
    }

    /**
     * Machine and bay slots empty into the player inventory. From the inventory: chips go to the
     * bays on the orders tab, then {@link #moveFromInventory} places the stack.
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
        if (index >= hotbarEnd || index < playerInventoryStart) {
            moved = moveItemStackTo(stack, playerInventoryStart, hotbarEnd, false);
        } else if (selectedTab == ordersTab && JobChipItem.isWorkOrder(stack)) {
            moved = moveItemStackTo(stack, hotbarEnd, hotbarEnd + 3, false);
        } else {
            moved = moveFromInventory(stack);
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

    /** A stack shift-clicked from the inventory: refinement consumables to their slot, the rest to the machine. */
    protected boolean moveFromInventory(ItemStack stack) {
        if (RefinementMenuSupport.isConsumable(stack)) {
            return moveItemStackTo(stack, refinementConsumableSlot, refinementConsumableSlot + 1, false);
        }
        return moveIntoMachine(stack);
    }

    /** Places a shift-clicked stack in the machine's own slots; whether any of it moved. */
    protected abstract boolean moveIntoMachine(ItemStack stack);

    /**
     * On the gear tab, parts go to the gear: from {@code gearStart} up to the refinement pair. On
     * any other tab the stack goes to the slots before {@code inputEnd}.
     */
    protected boolean moveToGearOrInputs(ItemStack stack, int gearStart, int inputEnd) {
        return selectedTab == TAB_GEAR ? moveItemStackTo(stack, gearStart, refinementConsumableSlot, false)
                : moveItemStackTo(stack, 0, inputEnd, false);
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
