package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.AffixSorterBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Affix Sorter: identified parts go in, and its rule program routes each to the pass or the
 * reject buffer. The block entity does the work; the block opens its panel and ticks it.
 */
public class AffixSorterBlock extends BaseMachineBlock {
    public AffixSorterBlock(Properties properties) {
        super(properties, ModBlockEntities.AFFIX_SORTER, AffixSorterBlockEntity::serverTick);
    }

    /** The sorted-item event goes on to the block entity, which flashes the routed face on clients. */
    @Override
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
        BlockEntity entity = level.getBlockEntity(pos);
        return entity != null && entity.triggerEvent(id, param);
    }
}
