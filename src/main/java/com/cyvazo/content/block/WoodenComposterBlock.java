/*
 * Places the Wooden Composter as a block with a block entity. A use on the server opens the
 * composter's menu, removing the block drops what it holds, and only the server gets a ticker,
 * which runs the composter's serverTick.
 */
package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.WoodenComposterBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The Wooden Composter, a Stage 0 machine without FE; the block opens its panel and ticks it. */
public class WoodenComposterBlock extends Block implements EntityBlock {
    public WoodenComposterBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WoodenComposterBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The menu opens only on the server, and only when the block entity at pos really is a
        // composter; the client does nothing here but still reports success.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof WoodenComposterBlockEntity composter) {
            player.openMenu(composter);
        }
        // sidedSuccess gives SUCCESS on the client, so the arm swings, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /** A broken composter drops what it holds. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The block check skips state changes that keep the same block, so only a real break or
        // replacement drops the inventory. The drop runs before super.onRemove, which removes the
        // block entity.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof WoodenComposterBlockEntity composter) {
            composter.dropInventory(level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /** Composting runs on the server only; clients get no ticker. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return BaseMachineBlock.serverTicker(level, type, ModBlockEntities.WOODEN_COMPOSTER.get(),
                WoodenComposterBlockEntity::serverTick);
    }
}
