package com.cyvazo.content.menu;

import com.cyvazo.content.block.BatteryChassisBlock;
import com.cyvazo.content.blockentity.BatteryChassisBlockEntity;
import com.cyvazo.content.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The Battery Chassis's panel: its cell slots in a row, the player inventory below, and the synced
 * charge and stats. Slot order is cells 0..n-1, player inventory n..n+26, hotbar n+27..n+35.
 */
public class BatteryChassisMenu extends AbstractContainerMenu {
    private final ContainerLevelAccess access;
    private final ContainerData data;
    private final int cellSlots;

    /** Client side: the buffer holds the block position. */
    public BatteryChassisMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer.readBlockPos()),
                new SimpleContainerData(BatteryChassisBlockEntity.DATA_COUNT));
    }

    public BatteryChassisMenu(int id, Inventory inventory, BatteryChassisBlockEntity chassis, ContainerData data) {
        super(ModMenus.BATTERY_CHASSIS.get(), id);
        checkContainerDataCount(data, BatteryChassisBlockEntity.DATA_COUNT);
        this.access = ContainerLevelAccess.create(chassis.getLevel(), chassis.getBlockPos());
        this.data = data;
        this.cellSlots = chassis.getInventory().getSlots();
        for (int slot = 0; slot < cellSlots; slot++) {
            addSlot(new MachineSlot(chassis.getInventory(), slot, 8 + slot * 18, 36));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
        addDataSlots(data);
    }

    public static int cellSlotsDataIndex() {
        return BatteryChassisBlockEntity.DATA_CELL_SLOTS;
    }

    public static int energyTransferDataIndex() {
        return BatteryChassisBlockEntity.DATA_TRANSFER;
    }

    public static int burstTransferDataIndex() {
        return BatteryChassisBlockEntity.DATA_BURST_TRANSFER;
    }

    public static int burstDurationDataIndex() {
        return BatteryChassisBlockEntity.DATA_BURST_DURATION;
    }

    public static int efficiencyDataIndex() {
        return BatteryChassisBlockEntity.DATA_EFFICIENCY;
    }

    public static int stabilityDataIndex() {
        return BatteryChassisBlockEntity.DATA_STABILITY;
    }

    public static int idleLossDataIndex() {
        return BatteryChassisBlockEntity.DATA_IDLE_LOSS;
    }

    public static int globalModifierStrengthDataIndex() {
        return BatteryChassisBlockEntity.DATA_MODIFIER_STRENGTH;
    }

    /** A synced stat as the Stats tab shows it; fractional stats travel in thousandths. */
    public double statValue(int dataIndex) {
        int raw = data.get(dataIndex);
        return switch (dataIndex) {
            case BatteryChassisBlockEntity.DATA_BURST_TRANSFER, BatteryChassisBlockEntity.DATA_EFFICIENCY,
                 BatteryChassisBlockEntity.DATA_STABILITY, BatteryChassisBlockEntity.DATA_IDLE_LOSS ->
                    raw / (double) BatteryChassisBlockEntity.PERMILLE;
            default -> raw;
        };
    }

    /** The chassis's transfer rating, the Process tab's ceiling. */
    public int chassisCeiling() {
        return data.get(BatteryChassisBlockEntity.DATA_TRANSFER);
    }

    public int burstWindow() {
        return data.get(BatteryChassisBlockEntity.DATA_BURST_WINDOW);
    }

    public int cellOutputSum() {
        return data.get(BatteryChassisBlockEntity.DATA_CELL_OUTPUT);
    }

    public int cellInputSum() {
        return data.get(BatteryChassisBlockEntity.DATA_CELL_INPUT);
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() instanceof BatteryChassisBlock
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D, true);
    }

    /** Cells go to the chassis, anything in the chassis back to the player. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved = index < cellSlots
                ? moveItemStackTo(stack, cellSlots, cellSlots + 36, true)
                : moveItemStackTo(stack, 0, cellSlots, false);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    private static BatteryChassisBlockEntity blockEntity(Inventory inventory, BlockPos pos) {
        BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
        if (blockEntity instanceof BatteryChassisBlockEntity chassis) {
            return chassis;
        }
        throw new IllegalStateException("Expected a Battery Chassis at " + pos);
    }
}
