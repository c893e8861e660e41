package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.IdentifierBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Identifier: it spends FE and identifying fluid to reveal the traits of unidentified parts,
 * and works job chips. The block entity does the work; the block opens its panel and ticks it.
 */
public class IdentifierBlock extends WorkOrderMachineBlock {
    public IdentifierBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new IdentifierBlockEntity(pos, state);
    }

    /** Identifying runs on the server only; clients get no ticker. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return serverTicker(level, type, ModBlockEntities.IDENTIFIER.get(), IdentifierBlockEntity::serverTick);
    }
}
