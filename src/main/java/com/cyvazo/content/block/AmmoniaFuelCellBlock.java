package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.AmmoniaFuelCellBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Ammonia Fuel Cell: it burns ammonia or hydrogen through a membrane into FE, given out at its rear port face.
 * The block entity does the work; the block opens its panel, ticks it and drops its slots.
 */
public class AmmoniaFuelCellBlock extends BaseMachineBlock {
    public AmmoniaFuelCellBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AmmoniaFuelCellBlockEntity(pos, state);
    }

    /** The work runs on the server only; clients get no ticker. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return serverTicker(level, type, ModBlockEntities.AMMONIA_FUEL_CELL.get(),
                AmmoniaFuelCellBlockEntity::serverTick);
    }
}
