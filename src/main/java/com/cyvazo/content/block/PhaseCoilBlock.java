package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.PhaseCoilBlockEntity;
import com.cyvazo.rpg.PhaseArrayRules;

import net.minecraft.core.BlockPos;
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

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PhaseCoilBlockEntity(pos, state);
    }
}
