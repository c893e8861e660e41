package com.cyvazo.content.blockentity;

import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineType;
import com.cyvazo.rpg.workorder.WorkOrderHost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A machine that works job chips: the chips in its drive read its mastery level, the game time
 * and its effective stats from it. Each machine still names its work-order family and stage.
 */
public abstract class WorkOrderMachineBlockEntity extends BaseMachineBlockEntity implements WorkOrderHost {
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
}
