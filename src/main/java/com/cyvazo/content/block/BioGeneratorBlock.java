package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.BioGeneratorBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

/**
 * The Bio Generator: it digests biomass into gas and burns it into FE, or exports it as Methane.
 * The block entity does the work; the block opens its panel and ticks it.
 */
public class BioGeneratorBlock extends BaseMachineBlock {
    public BioGeneratorBlock(Properties properties) {
        super(properties, ModBlockEntities.BIO_GENERATOR, BioGeneratorBlockEntity::serverTick);
    }
}
