package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.PhaseCoilBlockEntity;
import com.cyvazo.content.blockentity.PhaseLine;
import com.cyvazo.rpg.PhaseArrayRules;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * A coil of the Phase Array line. The Cradle marks it FORMED while it is part of a line and shows
 * the glyph tier at its position; an unformed coil shows tier 0.
 */
public class PhaseCoilBlock extends BaseMachineBlock {
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");
    public static final IntegerProperty TIER = IntegerProperty.create("tier", 0, PhaseArrayRules.GLYPH_TIERS);

    public PhaseCoilBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FORMED, false).setValue(TIER, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FORMED, TIER);
    }

    /** A new Coil may complete a line: nearby Cradles look again at once. */
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Lighting up (FORMED, TIER, ACTIVE) is a change of state, not of block, and asks nothing.
        if (!oldState.is(state.getBlock())) {
            PhaseLine.requestNearbyCradleRescans(level, pos);
        }
    }

    /** A broken Coil breaks its line: nearby Cradles look again at once. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock())) {
            PhaseLine.requestNearbyCradleRescans(level, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PhaseCoilBlockEntity(pos, state);
    }
}
