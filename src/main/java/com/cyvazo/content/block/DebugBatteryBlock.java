/*
 * Makes a Debug Battery block whose block entity is created right here and ticked only on the
 * server, through BaseMachineBlock's shared ticker helper.
 */
package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.DebugBatteryBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The Debug Battery: a creative FE source that powers its neighbours. */
public class DebugBatteryBlock extends Block implements EntityBlock {
    /**
     * Properties pass through unchanged, so no Glow light function is added as BaseMachineBlock
     * adds one.
     */
    public DebugBatteryBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed block gets a fresh block entity, and the block has no facing, lamp or glow
        // state.
        return new DebugBatteryBlockEntity(pos, state);
    }

    /** It exports on the server only; clients get no ticker. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // serverTicker gives null on clients or for any type other than DEBUG_BATTERY, so the
        // ticker is cast only on a match.
        return BaseMachineBlock.serverTicker(level, type, ModBlockEntities.DEBUG_BATTERY.get(),
                DebugBatteryBlockEntity::serverTick);
    }
}
