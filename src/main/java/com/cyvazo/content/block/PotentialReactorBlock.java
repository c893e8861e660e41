package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.PotentialReactorBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Potential Reactor: it burns salvage and gear with rolled value for FE. The block entity does
 * the work; its burn history leaves with the dropped block item.
 */
public class PotentialReactorBlock extends BaseMachineBlock {
    public PotentialReactorBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PotentialReactorBlockEntity(pos, state);
    }

    /** Burning runs on the server only; clients get no ticker. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return serverTicker(level, type, ModBlockEntities.POTENTIAL_REACTOR.get(),
                PotentialReactorBlockEntity::serverTick);
    }
}
