package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.PhaseCoilBlockEntity;
import com.cyvazo.rpg.PhaseArrayRules;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * A coil of the Phase Array line. The Cradle marks it FORMED while it is part of a line and shows
 * the glyph tier at its position; an unformed coil shows tier 0.
 */
public class PhaseCoilBlock extends PhaseLinePartBlock {
    public static final IntegerProperty TIER = IntegerProperty.create("tier", 0, PhaseArrayRules.GLYPH_TIERS);

    public PhaseCoilBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected IntegerProperty gauge() {
        return TIER;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PhaseCoilBlockEntity(pos, state);
    }
}
