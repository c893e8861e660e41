package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.AmmoniaSynthesizerBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Ammonia Synthesizer: nitrogen and hydrogen over a catalyst bed make ammonia, and ammonia with carbon exhaust makes Urea.
 * The block entity does the work; the block opens its panel, ticks it and drops its slots.
 */
public class AmmoniaSynthesizerBlock extends BaseMachineBlock {
    public AmmoniaSynthesizerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AmmoniaSynthesizerBlockEntity(pos, state);
    }

    /** The work runs on the server only; clients get no ticker. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return serverTicker(level, type, ModBlockEntities.AMMONIA_SYNTHESIZER.get(),
                AmmoniaSynthesizerBlockEntity::serverTick);
    }
}
