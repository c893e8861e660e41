package com.cyvazo.content.blockentity;

import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineType;
import com.cyvazo.rpg.workorder.WorkOrderHost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A powered machine that works job chips: the chips in its drive read its mastery level, the game
 * time and its effective stats from it, and it runs on an FE buffer that the battery cell in its
 * cell slot adds to. Each machine still names its work-order family and stage, its cell slot, and
 * which sides of the buffer automation sees.
 */
public abstract class WorkOrderMachineBlockEntity extends BaseMachineBlockEntity implements WorkOrderHost {
    /** Counts the FE that really goes in and out, for the info panel. */
    protected final EnergyTelemetry energyFlow = new EnergyTelemetry(this::getLevel);
    protected final InstalledBatteryCell batteryCell = new InstalledBatteryCell(this::batteryCellStack);
    protected final MachineEnergyBuffer energy =
            new MachineEnergyBuffer(batteryCell, this::effectiveStats, this::setChanged);

    /** The parameters are {@link BaseMachineBlockEntity}'s. */
    protected WorkOrderMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
            MachineType machineType, int reservedSlots, int reservedHandler, int refinementSlots) {
        super(type, pos, state, machineType, reservedSlots, reservedHandler, refinementSlots);
    }

    @Override
    public int workOrderMasteryLevel() {
        return masteryState().level();
    }

    @Override
    public long workOrderGameTime() {
        return level == null ? 0L : level.getGameTime();
    }

    /** A stat the machine does not know reads as 0. */
    @Override
    public double workOrderStat(String stat) {
        MachineStat value = MachineStat.bySerializedName(stat);
        return value == null ? 0.0 : effectiveStats().value(value);
    }

    /** The stack in the machine's battery-cell slot; empty where it takes none. */
    protected abstract ItemStack batteryCellStack();
}
