package com.cyvazo.content.menu;

import com.cyvazo.content.block.MelterBlock;
import com.cyvazo.content.blockentity.MelterBlockEntity;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.purge.FluidPurgeSupport;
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
import net.minecraft.core.registries.BuiltInRegistries;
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
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Melter's panel, in the Identifier's tab layout: processing, gear, stats, refinement,
 * mastery and orders. Slot order is process 0-1, gear 2-6, refinement consumable 7, refinement
 * display 8, player inventory 9-35, hotbar 36-44 and drive bays 45-47.
 */
public class MelterMenu extends AbstractContainerMenu implements StatBreakdownMenu, WorkOrderMenuView {
    public static final int TAB_PROCESSING = 0;
    public static final int TAB_GEAR = 1;
    public static final int TAB_STATS = 2;
    public static final int TAB_REFINEMENT = 3;
    public static final int TAB_MASTERY = 4;
    public static final int TAB_ORDERS = 5;
    private static final int DATA_COUNT = MelterBlockEntity.DATA_COUNT;
    private static final int PROGRESSION_START = MelterBlockEntity.DATA_MACHINE_PROGRESSION_START;
    private static final int GEAR_SLOT_START = 2;
    private static final int REFINEMENT_CONSUMABLE_SLOT = GEAR_SLOT_START + MelterBlockEntity.GEAR_SLOT_COUNT;
    private static final int REFINEMENT_TARGET_SLOT = REFINEMENT_CONSUMABLE_SLOT + 1;
    private static final int PLAYER_INVENTORY_START = REFINEMENT_TARGET_SLOT + 1;
    /** Exclusive end of the hotbar; the three drive bays follow. */
    private static final int HOTBAR_END = PLAYER_INVENTORY_START + 36;

    private final ContainerLevelAccess access;
    private final ContainerData data;
    private final MelterBlockEntity melter;
    private final ItemStackHandler refinementTarget = new ItemStackHandler(1);
    private final DataSlot ordersShown;
    private int selectedTab = TAB_PROCESSING;

    /** Client side: the buffer holds the block position, then the traits. */
    public MelterMenu(int id, Inventory inventory, RegistryFriendlyByteBuf data) {
        this(id, inventory, blockEntity(inventory, data.readBlockPos()), new SimpleContainerData(DATA_COUNT),
                MachineTraits.STREAM_CODEC.decode(data));
    }

    public MelterMenu(int id, Inventory inventory, MelterBlockEntity melter, ContainerData data) {
        this(id, inventory, melter, data, melter.machineTraits());
    }

    private MelterMenu(int id, Inventory inventory, MelterBlockEntity melter, ContainerData data,
            MachineTraits machineTraits) {
        super(ModMenus.MELTER.get(), id);
        checkContainerDataCount(data, DATA_COUNT);
        this.access = ContainerLevelAccess.create(melter.getLevel(), melter.getBlockPos());
        this.data = data;
        this.melter = melter;
        RefinementMenuSupport.setMachineDisplay(refinementTarget, melter.getBlockState().getBlock(), machineTraits);

        ItemStackHandler process = melter.getProcessInventory();
        addSlot(new MachineSlot(process, 0, 62, 40, () -> selectedTab == TAB_PROCESSING));
        addSlot(new MachineSlot(process, 1, 80, 40, () -> selectedTab == TAB_PROCESSING));
        ItemStackHandler gear = melter.getGearInventory();
        for (int slot = 0; slot < MelterBlockEntity.GEAR_SLOT_COUNT; slot++) {
            addSlot(new MachineSlot(gear, slot, 44 + slot * 18, 48, () -> selectedTab == TAB_GEAR));
        }
        addSlot(RefinementMenuSupport.consumableSlot(melter.getRefinementInventory(), 0, 68, 42,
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

        IItemHandler bays = inventory.player.level().isClientSide ? DriveBays.client(this) : new DriveBays(melter);
        for (int bay = 0; bay < 3; bay++) {
            addSlot(new DriveBaySlot(bays, bay, () -> selectedTab == TAB_ORDERS));
        }
        addDataSlots(data);
        this.ordersShown = addDataSlot(WorkOrderDiscovery.shownSlot(inventory.player, melter));
    }

    /** Any unknown tab falls back to processing. */
    public void selectTab(int tab) {
        selectedTab = tab >= TAB_PROCESSING && tab <= TAB_ORDERS ? tab : TAB_PROCESSING;
    }

    public int selectedTab() {
        return selectedTab;
    }

    /** The input tank's contents, from the synced fluid and amount. */
    public FluidStack inputFluid() {
        Fluid fluid = BuiltInRegistries.FLUID.byId(data.get(MelterBlockEntity.DATA_INPUT_FLUID_ID) - 1);
        return new FluidStack(fluid == null ? Fluids.EMPTY : fluid, data.get(MelterBlockEntity.DATA_INPUT_FLUID));
    }

    /** The heat slider, 0 to 100. */
    public int heatSlider() {
        return data.get(MelterBlockEntity.DATA_SLIDER);
    }

    @Override
    public WorkOrderHost workOrderHost() {
        return melter;
    }

    @Override
    public boolean workOrdersShown() {
        return ordersShown.get() != 0;
    }

    @Override
    public String workOrderFamily() {
        return WorkOrderFamilies.of(MachineMasteryFamily.MELTER);
    }

    @Override
    public int workOrderStage() {
        return MelterBlockEntity.STAGE;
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
        return melter.effectiveStats();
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
        if (HeatSliderSupport.handle(player, id, melter::setHeatSlider)) {
            return true;
        }
        if (FluidPurgeSupport.handleMenuButton(player, melter, id)) {
            return true;
        }
        MegaPassiveNode passiveNode = MegaPassiveTree.byButtonId(id);
        if (passiveNode != null) {
            return player.level().isClientSide || melter.unlockPassiveNode(passiveNode);
        }
        if (id != 0) {
            return false;
        }
        return player.level().isClientSide
                || RefinementMenuSupport.applyToMachine(player, melter, refinementTarget, melter.getBlockState().getBlock());
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() instanceof MelterBlock
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D, true);
    }

    /** Chips go to the bays on the Orders tab, parts to the gear on the Gear tab, the rest to the crucible. */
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
            moved = moveItemStackTo(stack, 0, GEAR_SLOT_START, false);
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

    private static MelterBlockEntity blockEntity(Inventory inventory, BlockPos pos) {
        BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
        if (blockEntity instanceof MelterBlockEntity melter) {
            return melter;
        }
        throw new IllegalStateException("Expected a Melter at " + pos);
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
