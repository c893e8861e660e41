package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.AmmoniaFuelCellBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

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

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof AmmoniaFuelCellBlockEntity machine) {
            player.openMenu(machine);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /** A broken cell drops its membrane and refinement slots; the fuel is lost. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof AmmoniaFuelCellBlockEntity machine) {
            machine.dropInventory(level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /** The work runs on the server only; clients get no ticker. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide() || type != ModBlockEntities.AMMONIA_FUEL_CELL.get()) {
            return null;
        }
        return (BlockEntityTicker<T>) (BlockEntityTicker<AmmoniaFuelCellBlockEntity>) AmmoniaFuelCellBlockEntity::serverTick;
    }
}
