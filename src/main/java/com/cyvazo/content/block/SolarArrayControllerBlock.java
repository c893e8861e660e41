package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.SolarArrayControllerBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

/** The Solar Array Controller: it gathers its panels' FE and banks it in a battery cell. */
public class SolarArrayControllerBlock extends BaseMachineBlock {
    public SolarArrayControllerBlock(Properties properties) {
        super(properties, ModBlockEntities.SOLAR_ARRAY_CONTROLLER, SolarArrayControllerBlockEntity::serverTick);
    }
}
