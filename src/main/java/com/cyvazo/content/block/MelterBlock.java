package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.MelterBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

/**
 * The Melter: it heats its ingredients with FE into fluids and works job chips. The block entity
 * does the work; the block opens its panel and ticks it.
 */
public class MelterBlock extends WorkOrderMachineBlock {
    public MelterBlock(Properties properties) {
        super(properties, ModBlockEntities.MELTER, MelterBlockEntity::serverTick);
    }
}
