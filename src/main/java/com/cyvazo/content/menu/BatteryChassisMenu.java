package com.cyvazo.content.menu;

import com.cyvazo.content.block.BatteryChassisBlock;
import com.cyvazo.content.blockentity.BatteryChassisBlockEntity;
import com.cyvazo.content.registry.ModMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;

/**
 * The Battery Chassis's panel: its cell slots in a row, the player inventory below, and the synced
 * charge and stats. Slot order is cells 0..n-1, player inventory n..n+26, hotbar n+27..n+35.
 * Shift-clicks move cells to the chassis, anything in the chassis back to the player.
 */
public class BatteryChassisMenu extends MachinePanelMenu {
    /** Client side: the buffer holds the block position. */
    public BatteryChassisMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer, BatteryChassisBlockEntity.class, "a Battery Chassis"),
                new SimpleContainerData(BatteryChassisBlockEntity.DATA_COUNT));
    }

    public BatteryChassisMenu(int id, Inventory inventory, BatteryChassisBlockEntity chassis, ContainerData data) {
        super(ModMenus.BATTERY_CHASSIS.get(), id, data, BatteryChassisBlockEntity.DATA_COUNT,
                nearBlock(chassis, BatteryChassisBlock.class));
        addMachineSlotRow(chassis.getInventory(), 8, 36);
        addPlayerInventory(inventory, 8, 84);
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
}
