package com.cyvazo.content.menu;

import com.cyvazo.content.block.BatteryAssemblerBlock;
import com.cyvazo.content.blockentity.BatteryAssemblerBlockEntity;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.registry.ModMenus;
import com.cyvazo.content.workorder.DriveBays;
import com.cyvazo.content.workorder.WorkOrderDiscovery;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.workorder.WorkOrderFamilies;
import com.cyvazo.rpg.workorder.WorkOrderHost;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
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
 * The Battery Assembler's panel: processing, gear, stats, refinement and orders; the Assembler has
 * no mastery tab. Slot order is inputs 0-3, remainder 4, rack 5-8, battery cell 9, refinement
 * consumable 10, refinement display 11, player inventory 12-38, hotbar 39-47 and drive bays 48-50.
 */
public class BatteryAssemblerMenu extends AbstractContainerMenu implements StatBreakdownMenu, WorkOrderMenuView {
    public static final int TAB_PROCESSING = 0;
    public static final int TAB_GEAR = 1;
    public static final int TAB_STATS = 2;
    public static final int TAB_REFINEMENT = 3;
    public static final int TAB_ORDERS = 4;
    private static final int DATA_COUNT = BatteryAssemblerBlockEntity.DATA_COUNT;
    private static final int GEAR_SLOT_START = BatteryAssemblerBlockEntity.PROCESS_SLOT_COUNT;
    private static final int REFINEMENT_CONSUMABLE_SLOT = GEAR_SLOT_START + BatteryAssemblerBlockEntity.GEAR_SLOT_COUNT;
    private static final int REFINEMENT_TARGET_SLOT = REFINEMENT_CONSUMABLE_SLOT + 1;
    private static final int PLAYER_INVENTORY_START = REFINEMENT_TARGET_SLOT + 1;
    /** Exclusive end of the hotbar; the three drive bays follow. */
    private static final int HOTBAR_END = PLAYER_INVENTORY_START + 36;

    private final ContainerLevelAccess access;
    private final ContainerData data;
    private final BatteryAssemblerBlockEntity assembler;
    private final ItemStackHandler refinementTarget = new ItemStackHandler(1);
    private final DataSlot ordersShown;
    private int selectedTab = TAB_PROCESSING;

    /** Client side: the buffer holds the block position, then the traits. */
    public BatteryAssemblerMenu(int id, Inventory inventory, RegistryFriendlyByteBuf data) {
        this(id, inventory, blockEntity(inventory, data.readBlockPos()), new SimpleContainerData(DATA_COUNT),
                MachineTraits.STREAM_CODEC.decode(data));
    }

    public BatteryAssemblerMenu(int id, Inventory inventory, BatteryAssemblerBlockEntity assembler, ContainerData data) {
        this(id, inventory, assembler, data, assembler.machineTraits());
    }

    private BatteryAssemblerMenu(int id, Inventory inventory, BatteryAssemblerBlockEntity assembler, ContainerData data,
            MachineTraits machineTraits) {
        super(ModMenus.BATTERY_ASSEMBLER.get(), id);
        checkContainerDataCount(data, DATA_COUNT);
        this.access = ContainerLevelAccess.create(assembler.getLevel(), assembler.getBlockPos());
        this.data = data;
        this.assembler = assembler;
        RefinementMenuSupport.setMachineDisplay(refinementTarget, assembler.getBlockState().getBlock(), machineTraits);

        ItemStackHandler process = assembler.getProcessInventory();
        for (int slot = 0; slot < BatteryAssemblerBlockEntity.PROCESS_SLOT_COUNT; slot++) {
            // Inputs on the left, the remainder in the middle, the rack on the right.
            addSlot(new MachineSlot(process, slot, 26 + slot * 18, 40, () -> selectedTab == TAB_PROCESSING));
        }
        ItemStackHandler gear = assembler.getGearInventory();
        for (int slot = 0; slot < BatteryAssemblerBlockEntity.GEAR_SLOT_COUNT; slot++) {
            addSlot(new MachineSlot(gear, slot, 62 + slot * 18, 48, () -> selectedTab == TAB_GEAR));
        }
        addSlot(RefinementMenuSupport.consumableSlot(assembler.getRefinementInventory(), 0, 68, 42,
                () -> selectedTab == TAB_REFINEMENT));
        addSlot(RefinementMenuSupport.targetDisplaySlot(refinementTarget, 24, 42, () -> selectedTab == TAB_REFINEMENT));

        BooleanSupplier inventoryShown = () -> selectedTab != TAB_STATS;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new TabbedSlot(inventory, col + row * 9 + 9, 39 + col * 18, 116 + row * 18, inventoryShown));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new TabbedSlot(inventory, col, 39 + col * 18, 174, inventoryShown));
        }

        IItemHandler bays = inventory.player.level().isClientSide ? DriveBays.client(this) : new DriveBays(assembler);
        for (int bay = 0; bay < 3; bay++) {
            addSlot(new DriveBaySlot(bays, bay, () -> selectedTab == TAB_ORDERS));
        }
        addDataSlots(data);
        this.ordersShown = addDataSlot(WorkOrderDiscovery.shownSlot(inventory.player, assembler));
    }

    /** Any unknown tab falls back to processing. */
    public void selectTab(int tab) {
        selectedTab = tab >= TAB_PROCESSING && tab <= TAB_ORDERS ? tab : TAB_PROCESSING;
    }

    public int selectedTab() {
        return selectedTab;
    }

    @Override
    public WorkOrderHost workOrderHost() {
        return assembler;
    }

    @Override
    public boolean workOrdersShown() {
        return ordersShown.get() != 0;
    }

    @Override
    public String workOrderFamily() {
        return WorkOrderFamilies.COMPONENT_ASSEMBLER;
    }

    @Override
    public int workOrderStage() {
        return assembler.workOrderStage();
    }

    /** The Assembler earns no mastery, so it meets no mastery requirement above 0. */
    @Override
    public int workOrderMasteryLevel() {
        return 0;
    }

    @Override
    public WorkOrderMenuSupport.View workOrderView() {
        return WorkOrderMenuSupport.view(data, BatteryAssemblerBlockEntity.DATA_WORK_ORDERS_START);
    }

    @Override
    public ItemStack workOrderChip(int bay) {
        return bay >= 0 && bay < 3 ? getSlot(HOTBAR_END + bay).getItem() : ItemStack.EMPTY;
    }

    @Override
    public MachineStatAccumulator breakdownStats() {
        return assembler.effectiveStats();
    }

    /** Tabs first (1,000,000 + tab), then refinement on id 0. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id >= WorkOrderMenuSupport.BUTTON_SELECT_TAB && id <= WorkOrderMenuSupport.BUTTON_SELECT_TAB + TAB_ORDERS) {
            selectTab(id - WorkOrderMenuSupport.BUTTON_SELECT_TAB);
            return true;
        }
        if (id != 0) {
            return false;
        }
        return player.level().isClientSide || RefinementMenuSupport.applyToMachine(player, assembler, refinementTarget,
                assembler.getBlockState().getBlock());
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() instanceof BatteryAssemblerBlock
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D, true);
    }

    /** Chips go to the bays on the Orders tab, parts to the gear on the Gear tab, the rest to the inputs. */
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
        } else if (RefinementMenuSupport.isConsumable(stack)) {
            moved = moveItemStackTo(stack, REFINEMENT_CONSUMABLE_SLOT, REFINEMENT_TARGET_SLOT, false);
        } else if (selectedTab == TAB_GEAR) {
            moved = moveItemStackTo(stack, GEAR_SLOT_START, REFINEMENT_CONSUMABLE_SLOT, false);
        } else {
            moved = moveItemStackTo(stack, 0, BatteryAssemblerBlockEntity.INPUT_SLOTS, false);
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

    private static BatteryAssemblerBlockEntity blockEntity(Inventory inventory, BlockPos pos) {
        BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
        if (blockEntity instanceof BatteryAssemblerBlockEntity assembler) {
            return assembler;
        }
        throw new IllegalStateException("Expected a Battery Assembler at " + pos);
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
