package com.cyvazo.content.menu;

import com.cyvazo.content.block.AlloyFurnaceBlock;
import com.cyvazo.content.blockentity.AlloyFurnaceBlockEntity;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.registry.ModMenus;
import com.cyvazo.content.workorder.DriveBays;
import com.cyvazo.content.workorder.WorkOrderDiscovery;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.progression.MachineMasteryFamily;
import com.cyvazo.rpg.progression.MegaPassiveNode;
import com.cyvazo.rpg.progression.MegaPassiveTree;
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
 * The Alloy Furnace's panel, in the Identifier's tab layout: processing, gear, stats, refinement,
 * mastery and orders. Slot order is hoppers 0-3, alloy 4, gear 5-8, refinement consumable 9,
 * refinement display 10, player inventory 11-37, hotbar 38-46 and drive bays 47-49.
 */
public class AlloyFurnaceMenu extends AbstractContainerMenu implements StatBreakdownMenu, WorkOrderMenuView {
    public static final int TAB_PROCESSING = 0;
    public static final int TAB_GEAR = 1;
    public static final int TAB_STATS = 2;
    public static final int TAB_REFINEMENT = 3;
    public static final int TAB_MASTERY = 4;
    public static final int TAB_ORDERS = 5;
    private static final int DATA_COUNT = AlloyFurnaceBlockEntity.DATA_COUNT;
    private static final int PROGRESSION_START = AlloyFurnaceBlockEntity.DATA_MACHINE_PROGRESSION_START;
    private static final int GEAR_SLOT_START = AlloyFurnaceBlockEntity.PROCESS_SLOT_COUNT;
    private static final int REFINEMENT_CONSUMABLE_SLOT = GEAR_SLOT_START + AlloyFurnaceBlockEntity.GEAR_SLOT_COUNT;
    private static final int REFINEMENT_TARGET_SLOT = REFINEMENT_CONSUMABLE_SLOT + 1;
    private static final int PLAYER_INVENTORY_START = REFINEMENT_TARGET_SLOT + 1;
    /** Exclusive end of the hotbar; the three drive bays follow. */
    private static final int HOTBAR_END = PLAYER_INVENTORY_START + 36;

    private final ContainerLevelAccess access;
    private final ContainerData data;
    private final AlloyFurnaceBlockEntity furnace;
    private final ItemStackHandler refinementTarget = new ItemStackHandler(1);
    private final DataSlot ordersShown;
    private int selectedTab = TAB_PROCESSING;

    /** Client side: the buffer holds the block position, then the traits. */
    public AlloyFurnaceMenu(int id, Inventory inventory, RegistryFriendlyByteBuf data) {
        this(id, inventory, blockEntity(inventory, data.readBlockPos()), new SimpleContainerData(DATA_COUNT),
                MachineTraits.STREAM_CODEC.decode(data));
    }

    public AlloyFurnaceMenu(int id, Inventory inventory, AlloyFurnaceBlockEntity furnace, ContainerData data) {
        this(id, inventory, furnace, data, furnace.machineTraits());
    }

    private AlloyFurnaceMenu(int id, Inventory inventory, AlloyFurnaceBlockEntity furnace, ContainerData data,
            MachineTraits machineTraits) {
        super(ModMenus.ALLOY_FURNACE.get(), id);
        checkContainerDataCount(data, DATA_COUNT);
        this.access = ContainerLevelAccess.create(furnace.getLevel(), furnace.getBlockPos());
        this.data = data;
        this.furnace = furnace;
        RefinementMenuSupport.setMachineDisplay(refinementTarget, furnace.getBlockState().getBlock(), machineTraits);

        ItemStackHandler process = furnace.getProcessInventory();
        for (int slot = 0; slot < AlloyFurnaceBlockEntity.PROCESS_SLOT_COUNT; slot++) {
            addSlot(new MachineSlot(process, slot, 44 + slot * 18 + (slot == AlloyFurnaceBlockEntity.SLOT_OUTPUT ? 18 : 0),
                    40, () -> selectedTab == TAB_PROCESSING));
        }
        ItemStackHandler gear = furnace.getGearInventory();
        for (int slot = 0; slot < AlloyFurnaceBlockEntity.GEAR_SLOT_COUNT; slot++) {
            addSlot(new MachineSlot(gear, slot, 44 + slot * 18, 48, () -> selectedTab == TAB_GEAR));
        }
        addSlot(RefinementMenuSupport.consumableSlot(furnace.getRefinementInventory(), 0, 68, 42,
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

        IItemHandler bays = inventory.player.level().isClientSide ? DriveBays.client(this) : new DriveBays(furnace);
        for (int bay = 0; bay < 3; bay++) {
            addSlot(new DriveBaySlot(bays, bay, () -> selectedTab == TAB_ORDERS));
        }
        addDataSlots(data);
        this.ordersShown = addDataSlot(WorkOrderDiscovery.shownSlot(inventory.player, furnace));
    }

    /** Any unknown tab falls back to processing. */
    public void selectTab(int tab) {
        selectedTab = tab >= TAB_PROCESSING && tab <= TAB_ORDERS ? tab : TAB_PROCESSING;
    }

    public int selectedTab() {
        return selectedTab;
    }

    /** The heat slider, 0 to 100. */
    public int heatSlider() {
        return data.get(AlloyFurnaceBlockEntity.DATA_SLIDER);
    }

    @Override
    public WorkOrderHost workOrderHost() {
        return furnace;
    }

    @Override
    public boolean workOrdersShown() {
        return ordersShown.get() != 0;
    }

    @Override
    public String workOrderFamily() {
        return WorkOrderFamilies.of(MachineMasteryFamily.ALLOY_FURNACE);
    }

    @Override
    public int workOrderStage() {
        return furnace.workOrderStage();
    }

    @Override
    public int workOrderMasteryLevel() {
        return MasteryMenuSupport.machineLevel(data, PROGRESSION_START);
    }

    @Override
    public WorkOrderMenuSupport.View workOrderView() {
        return MasteryMenuSupport.workOrders(data, PROGRESSION_START);
    }

    @Override
    public ItemStack workOrderChip(int bay) {
        return bay >= 0 && bay < 3 ? getSlot(HOTBAR_END + bay).getItem() : ItemStack.EMPTY;
    }

    @Override
    public MachineStatAccumulator breakdownStats() {
        return furnace.effectiveStats();
    }

    /**
     * Tabs first (1,000,000 + tab), then the heat slider, passive nodes, and refinement on id 0.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id >= WorkOrderMenuSupport.BUTTON_SELECT_TAB && id <= WorkOrderMenuSupport.BUTTON_SELECT_TAB + TAB_ORDERS) {
            selectTab(id - WorkOrderMenuSupport.BUTTON_SELECT_TAB);
            return true;
        }
        if (HeatSliderSupport.handle(player, id, furnace::setHeatSlider)) {
            return true;
        }
        MegaPassiveNode passiveNode = MegaPassiveTree.byButtonId(id);
        if (passiveNode != null) {
            return player.level().isClientSide || furnace.unlockPassiveNode(passiveNode);
        }
        if (id != 0) {
            return false;
        }
        return player.level().isClientSide
                || RefinementMenuSupport.applyToMachine(player, furnace, refinementTarget, furnace.getBlockState().getBlock());
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() instanceof AlloyFurnaceBlock
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D, true);
    }

    /** Chips go to the bays on the Orders tab, parts to the gear on the Gear tab, the rest to the hoppers. */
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
            moved = moveItemStackTo(stack, 0, AlloyFurnaceBlockEntity.SLOT_OUTPUT, false);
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

    private static AlloyFurnaceBlockEntity blockEntity(Inventory inventory, BlockPos pos) {
        BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
        if (blockEntity instanceof AlloyFurnaceBlockEntity furnace) {
            return furnace;
        }
        throw new IllegalStateException("Expected an Alloy Furnace at " + pos);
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
