/*
 * Ties the dehumidifier controller to its block entity. It creates the entity, gives it a tick
 * that runs on the server, and has it drop its beads when a different block replaces the
 * controller. A change of state on the same block keeps the contents.
 */
package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.SilicaGelDehumidifierBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The controller at the foot of a Silica Gel Dehumidifier column; its block entity does the work. */
public class SilicaGelDehumidifierBlock extends Block implements EntityBlock {
    public SilicaGelDehumidifierBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SilicaGelDehumidifierBlockEntity(pos, state);
    }

    /** A broken controller drops its beads. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // state.is(newState.getBlock()) is true for a mere state change, which must not empty the
        // column. The entity is read here, before super.onRemove, because the parent call removes
        // the block entity once the block changes.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof SilicaGelDehumidifierBlockEntity column) {
            column.dropInventory(level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /** Absorption runs on the server only; clients get no ticker. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The helper receives the type being asked for, the controller's registered type and the
        // tick method.
        return BaseMachineBlock.serverTicker(level, type, ModBlockEntities.SILICA_GEL_DEHUMIDIFIER.get(),
                SilicaGelDehumidifierBlockEntity::serverTick);
    }
}
