package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.CorrosionCellBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

/**
 * The Corrosion Cell: it dissolves metal plates in electrolyte for FE.
 * The block entity does the work; the block opens its panel and ticks it.
 */
public class CorrosionCellBlock extends BaseMachineBlock {
    public CorrosionCellBlock(Properties properties) {
        super(properties, ModBlockEntities.CORROSION_CELL, CorrosionCellBlockEntity::serverTick);
    }
}
