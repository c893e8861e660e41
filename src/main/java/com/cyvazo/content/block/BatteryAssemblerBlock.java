package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.BatteryAssemblerBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Battery Assembler: it assembles battery cells, servos and catalysts from parts and a dose of
 * fluid, and works job chips. The block entity does the work; the block opens its panel and ticks it.
 */
public class BatteryAssemblerBlock extends WorkOrderMachineBlock {
    public BatteryAssemblerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BatteryAssemblerBlockEntity(pos, state);
    }

    /** Assembly runs on the server only; clients get no ticker. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return serverTicker(level, type, ModBlockEntities.BATTERY_ASSEMBLER.get(),
                BatteryAssemblerBlockEntity::serverTick);
    }
}
