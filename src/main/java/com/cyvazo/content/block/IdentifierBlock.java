package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.IdentifierBlockEntity;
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
 * The Identifier: it spends FE and identifying fluid to reveal the traits of unidentified parts,
 * and works job chips. The block entity does the work; the block opens its panel and ticks it.
 */
public class IdentifierBlock extends WorkOrderMachineBlock {
    public IdentifierBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new IdentifierBlockEntity(pos, state);
    }

    /** Opens the Identifier's panel; the client gets the position and the machine's traits. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof IdentifierBlockEntity identifier) {
            player.openMenu(identifier);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /** A broken Identifier drops its items, gear and refinement slots; the tank's fluid is lost. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A lamp or facing change is a change of state only; the Identifier stays.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof IdentifierBlockEntity identifier) {
            identifier.dropInventory(level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /** Identifying runs on the server only; clients get no ticker. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide() || type != ModBlockEntities.IDENTIFIER.get()) {
            return null;
        }
        return (BlockEntityTicker<T>) (BlockEntityTicker<IdentifierBlockEntity>) IdentifierBlockEntity::serverTick;
    }
}
