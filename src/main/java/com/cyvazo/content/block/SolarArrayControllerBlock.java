package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.SolarArrayControllerBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The Solar Array Controller: it gathers its panels' FE and banks it in a battery cell. */
public class SolarArrayControllerBlock extends BaseMachineBlock {
    public SolarArrayControllerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SolarArrayControllerBlockEntity(pos, state);
    }

    /** A broken controller drops its cell and refinement slots. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof SolarArrayControllerBlockEntity controller) {
            controller.dropInventory(level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /** Exporting runs on the server only; clients get no ticker. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return serverTicker(level, type, ModBlockEntities.SOLAR_ARRAY_CONTROLLER.get(),
                SolarArrayControllerBlockEntity::serverTick);
    }
}
