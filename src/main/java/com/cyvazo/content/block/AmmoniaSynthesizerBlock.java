package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.AmmoniaSynthesizerBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

/**
 * The Ammonia Synthesizer: nitrogen and hydrogen over a catalyst bed make ammonia, and ammonia with carbon exhaust makes Urea.
 * The block entity does the work; the block opens its panel, ticks it and drops its slots.
 */
public class AmmoniaSynthesizerBlock extends BaseMachineBlock {
    public AmmoniaSynthesizerBlock(Properties properties) {
        super(properties, ModBlockEntities.AMMONIA_SYNTHESIZER, AmmoniaSynthesizerBlockEntity::serverTick);
    }
}
