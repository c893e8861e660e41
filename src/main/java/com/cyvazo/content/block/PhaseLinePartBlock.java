package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.PhaseLine;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * A block a Cradle builds its Phase Array line from (a Coil or the Emitter). The Cradle marks it
 * FORMED while it is part of a line and sets the part's gauge, which starts at 0; placing or breaking
 * one asks nearby Cradles to look at their lines again at once.
 */
public abstract class PhaseLinePartBlock extends BaseMachineBlock {
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");

    protected PhaseLinePartBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FORMED, false).setValue(gauge(), 0));
    }

    /** What the part shows of its line (a static property: the block's state is defined before its fields). */
    protected abstract IntegerProperty gauge();

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FORMED, gauge());
    }

    /** A new part may complete a line. */
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Lighting up (FORMED, the gauge, ACTIVE) is a change of state, not of block, and asks nothing.
        if (!oldState.is(state.getBlock())) {
            PhaseLine.requestNearbyCradleRescans(level, pos);
        }
    }

    /** A broken part breaks its line. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock())) {
            PhaseLine.requestNearbyCradleRescans(level, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
