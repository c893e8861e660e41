package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.BioGeneratorBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Bio Generator: it digests biomass into gas and burns it into FE, or exports it as Methane.
 * The block entity does the work; the block opens its panel and ticks it.
 */
public class BioGeneratorBlock extends BaseMachineBlock {
    public BioGeneratorBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BioGeneratorBlockEntity(pos, state);
    }

    /** Digestion runs on the server only; clients get no ticker. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return serverTicker(level, type, ModBlockEntities.BIO_GENERATOR.get(), BioGeneratorBlockEntity::serverTick);
    }
}
