package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.PhaseCradleBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Phase Array's Cradle (the Exotic Affix Forge block): it holds the part being refined and
 * roots the line of Coils and an Emitter. Its block entity scans the line, charges and fires;
 * once a line forms, the Cradle turns to face along it.
 */
public class PhaseCradleBlock extends WorkstationBlock {
    public PhaseCradleBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PhaseCradleBlockEntity(pos, state);
    }

    /**
     * A broken Cradle lets its line go dark and drops everything it holds: target, glyphs,
     * donor, output, cells, seated glyphs and items held from an old forge save.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Turning to face the line is a change of state only; the Cradle stays.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof PhaseCradleBlockEntity cradle) {
            cradle.clearFormedMembers();
            cradle.dropInventory(level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /** The line is scanned, charged and fired on the server only; clients get no ticker. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return BaseMachineBlock.serverTicker(level, type, ModBlockEntities.EXOTIC_AFFIX_FORGE.get(),
                PhaseCradleBlockEntity::serverTick);
    }
}
