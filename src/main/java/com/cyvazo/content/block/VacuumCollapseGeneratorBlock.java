package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.VacuumCollapseGeneratorBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

/**
 * The Vacuum Collapse Generator: it collapses Void Catalysts for FE.
 * The block entity does the work; the block opens its panel and ticks it.
 */
public class VacuumCollapseGeneratorBlock extends BaseMachineBlock {
    public VacuumCollapseGeneratorBlock(Properties properties) {
        super(properties, ModBlockEntities.VACUUM_COLLAPSE_GENERATOR, VacuumCollapseGeneratorBlockEntity::serverTick);
    }
}
