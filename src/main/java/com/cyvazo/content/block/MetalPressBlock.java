package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.MetalPressBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A Metal Press: the Crude screw press or the Steel press. Both press metal under a Mold with FE
 * heat and work job chips; only the Steel press has a strain meter and a gas cylinder. The block
 * entity does the work; the block opens its panel and ticks it.
 */
public class MetalPressBlock extends WorkOrderMachineBlock {
    private final boolean crude;

    public MetalPressBlock(boolean crude, Properties properties) {
        super(properties);
        this.crude = crude;
    }

    /** Whether this is the Crude press (no strain meter, no gas cylinder). */
    public boolean isCrude() {
        return crude;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MetalPressBlockEntity(pos, state);
    }

    /** Pressing runs on the server only; clients get no ticker. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return serverTicker(level, type, ModBlockEntities.METAL_PRESS.get(), MetalPressBlockEntity::serverTick);
    }
}
