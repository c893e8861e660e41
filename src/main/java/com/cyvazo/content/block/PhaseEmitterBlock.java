package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.PhaseEmitterBlockEntity;
import com.cyvazo.content.blockentity.PhaseLine;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * The emitter at the end of a Phase Array line: FORMED while its line stands, and the Cradle's
 * charge in quarters (0 to 4) on its CHARGE gauge.
 */
public class PhaseEmitterBlock extends BaseMachineBlock {
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");
    public static final IntegerProperty CHARGE = IntegerProperty.create("charge", 0, 4);

    public PhaseEmitterBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FORMED, false).setValue(CHARGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FORMED, CHARGE);
    }

    /** A new Emitter may complete a line: nearby Cradles look again at once. */
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Lighting up (FORMED, CHARGE, ACTIVE) is a change of state, not of block, and asks nothing.
        if (!oldState.is(state.getBlock())) {
            PhaseLine.requestNearbyCradleRescans(level, pos);
        }
    }

    /** A broken Emitter breaks its line: nearby Cradles look again at once. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock())) {
            PhaseLine.requestNearbyCradleRescans(level, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PhaseEmitterBlockEntity(pos, state);
    }
}
