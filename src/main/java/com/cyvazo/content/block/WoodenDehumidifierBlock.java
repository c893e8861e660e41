package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.WoodenDehumidifierBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Wooden Dehumidifier's controller. Set into a face centre of a hollow 3x3x3 cube of
 * dehumidifier frames, it forms the structure whichever way it faces.
 */
public class WoodenDehumidifierBlock extends BaseMachineBlock {
    public WoodenDehumidifierBlock(Properties properties) {
        super(properties, ModBlockEntities.WOODEN_DEHUMIDIFIER, WoodenDehumidifierBlockEntity::serverTick);
    }

    /** A broken controller drops its input and output. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof WoodenDehumidifierBlockEntity controller) {
            controller.dropInventory(level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
