package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.PotentialReactorBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

/**
 * The Potential Reactor: it burns salvage and gear with rolled value for FE. The block entity does
 * the work; its burn history leaves with the dropped block item.
 */
public class PotentialReactorBlock extends BaseMachineBlock {
    public PotentialReactorBlock(Properties properties) {
        super(properties, ModBlockEntities.POTENTIAL_REACTOR, PotentialReactorBlockEntity::serverTick);
    }
}
