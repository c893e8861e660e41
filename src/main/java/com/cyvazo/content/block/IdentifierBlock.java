package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.IdentifierBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

/**
 * The Identifier: it spends FE and identifying fluid to reveal the traits of unidentified parts,
 * and works job chips. The block entity does the work; the block opens its panel and ticks it.
 */
public class IdentifierBlock extends WorkOrderMachineBlock {
    public IdentifierBlock(Properties properties) {
        super(properties, ModBlockEntities.IDENTIFIER, IdentifierBlockEntity::serverTick);
    }
}
