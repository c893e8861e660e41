package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.AmmoniaFuelCellBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

/**
 * The Ammonia Fuel Cell: it burns ammonia or hydrogen through a membrane into FE, given out at its rear port face.
 * The block entity does the work; the block opens its panel, ticks it and drops its slots.
 */
public class AmmoniaFuelCellBlock extends BaseMachineBlock {
    public AmmoniaFuelCellBlock(Properties properties) {
        super(properties, ModBlockEntities.AMMONIA_FUEL_CELL, AmmoniaFuelCellBlockEntity::serverTick);
    }
}
