package com.cyvazo.content.blockentity;

import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineType;
import com.cyvazo.rpg.jewel.JewelEffects;
import com.cyvazo.rpg.progression.MachineMasteryHost;
import com.cyvazo.rpg.progression.MachineProgressionState;
import com.cyvazo.rpg.progression.MegaPassiveNode;
import com.cyvazo.rpg.progression.MegaPassiveTree;
import com.cyvazo.rpg.workorder.WorkOrderConditions;
import com.cyvazo.rpg.workorder.WorkOrderFamilies;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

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

    /**
     * The mastery machines' order of stat sources on top of the base values: traits, passive nodes
     * and jewel lines; then the parts in the given slots; then passive attributes, jewel thresholds
     * and work-order conditions.
     */
    protected void applyMasterySources(MachineStatAccumulator stats, ItemStackHandler parts, int... slots) {
        stats.apply(effectiveTraits());
        MegaPassiveTree.applyNodeStats(stats, machineProgression(), masteryFamily());
        JewelEffects.applyLines(stats, this, machineProgression(), masteryFamily());
        applyGearPartStats(stats, parts, slots);
        MegaPassiveTree.applyAttributeStats(stats, machineProgression(), masteryFamily());
        JewelEffects.applyThresholds(stats, this, machineProgression(), masteryFamily());
        WorkOrderConditions.apply(stats, workOrders().activeOrder());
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
