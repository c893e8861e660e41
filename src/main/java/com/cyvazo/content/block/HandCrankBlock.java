/*
 * Passes a player's use of the crank to the recycler directly beneath it, and the recycler decides
 * whether a turn happens.
 */
package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.ComponentRecyclerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The Hand Crank: set on a Crude Component Recycler, each use turns the runner below a step. */
public class HandCrankBlock extends Block {
    public HandCrankBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server turns the crank, and only when the block below holds a
        // ComponentRecyclerBlockEntity. The crank's own position goes with the call.
        if (!level.isClientSide() && level.getBlockEntity(pos.below()) instanceof ComponentRecyclerBlockEntity recycler) {
            return recycler.turnManualCrank(pos) ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }
        // Reached on the client, or on the server when no recycler is below. sidedSuccess gives
        // SUCCESS on the client and CONSUME on the server, so the click is still taken.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
