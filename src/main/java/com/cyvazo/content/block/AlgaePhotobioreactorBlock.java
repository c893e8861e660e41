package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.AlgaePhotobioreactorBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Algae Photobioreactor: a lit culture grows on water and a carbon feed into biomass.
 * The block entity does the work; the block opens its panel, ticks it and drops its slots.
 */
public class AlgaePhotobioreactorBlock extends BaseMachineBlock {
    public AlgaePhotobioreactorBlock(Properties properties) {
        super(properties, ModBlockEntities.ALGAE_PHOTOBIOREACTOR, AlgaePhotobioreactorBlockEntity::serverTick);
    }

    /** A broken reactor drops its harvest and Urea; the culture and its media are lost. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof AlgaePhotobioreactorBlockEntity machine) {
            machine.dropInventory(level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
