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

    /** Exporting runs on the server only; clients get no ticker. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return serverTicker(level, type, ModBlockEntities.SOLAR_ARRAY_CONTROLLER.get(),
                SolarArrayControllerBlockEntity::serverTick);
    }
}
