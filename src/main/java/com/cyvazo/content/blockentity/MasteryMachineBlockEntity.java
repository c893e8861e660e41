package com.cyvazo.content.blockentity;

import com.cyvazo.rpg.MachineType;
import com.cyvazo.rpg.progression.MachineMasteryHost;
import com.cyvazo.rpg.progression.MachineProgressionState;
import com.cyvazo.rpg.progression.MegaPassiveNode;
import com.cyvazo.rpg.workorder.WorkOrderFamilies;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A job-chip machine with a mastery tree of its own: its progression is read for its mastery
 * family, which also names its work-order family, and finished work earns XP at its Mastery XP
 * Gain. Each machine still names its family, its ascendancy stage and what a mastery change resets.
 */
public abstract class MasteryMachineBlockEntity extends WorkOrderMachineBlockEntity implements MachineMasteryHost {
    /** The parameters are {@link BaseMachineBlockEntity}'s. */
    protected MasteryMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
            MachineType machineType, int reservedSlots, int reservedHandler, int refinementSlots) {
        super(type, pos, state, machineType, reservedSlots, reservedHandler, refinementSlots);
    }

    /** Takes a passive node if the tree allows it, as the mastery tab asks; answers whether it was taken. */
    public boolean unlockPassiveNode(MegaPassiveNode node) {
        return allocateMastery(node);
    }

    @Override
    public double masteryXpGain() {
        return MachineMasteryHost.xpGain(effectiveStats());
    }

    @Override
    public MachineProgressionState machineProgression() {
        return super.machineProgression().forFamily(masteryFamily());
    }

    @Override
    public String workOrderFamily() {
        return WorkOrderFamilies.of(masteryFamily());
    }

    @Override
    public String workOrderAscendancy() {
        return masteryState().ascendancy();
    }
}
