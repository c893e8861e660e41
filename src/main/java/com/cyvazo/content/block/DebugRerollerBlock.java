/*
 * Binds a plain block to its block entity: each placed Debug Reroller gets its own
 * DebugRerollerBlockEntity, and this block supplies no ticker.
 */
package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.DebugRerollerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The Debug Reroller: rolls the traits of an item put into it anew. */
public class DebugRerollerBlock extends Block implements EntityBlock {
    public DebugRerollerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The entity is built from the position and state the level passes in.
        return new DebugRerollerBlockEntity(pos, state);
    }
}
