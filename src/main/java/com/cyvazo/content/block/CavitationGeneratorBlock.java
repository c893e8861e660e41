package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.CavitationGeneratorBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

/**
 * The Cavitation Generator: water through a rotor for FE. The block entity does the work; the
 * block opens its panel, ticks it and drops its gear when broken.
 */
public class CavitationGeneratorBlock extends BaseMachineBlock {
    public CavitationGeneratorBlock(Properties properties) {
        super(properties, ModBlockEntities.CAVITATION_GENERATOR, CavitationGeneratorBlockEntity::serverTick);
    }
}
