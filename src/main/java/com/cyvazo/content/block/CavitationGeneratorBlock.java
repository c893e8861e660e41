package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.CavitationGeneratorBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Cavitation Generator: water through a rotor for FE. The block entity does the work; the
 * block opens its panel, ticks it and drops its gear when broken.
 */
public class CavitationGeneratorBlock extends BaseMachineBlock {
    public CavitationGeneratorBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CavitationGeneratorBlockEntity(pos, state);
    }

    /** The rotor runs on the server only; clients get no ticker. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return serverTicker(level, type, ModBlockEntities.CAVITATION_GENERATOR.get(),
                CavitationGeneratorBlockEntity::serverTick);
    }
}
