package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.SolidFuelBurnerBlockEntity;
import com.cyvazo.content.energy.SolidFuelBurnerChassis;
import com.cyvazo.content.registry.ModBlockEntities;

/**
 * A Solid Fuel Burner of one chassis: its Heat Core burns fuel from a Fuel Box (or a Fuel Tank)
 * into its battery cell and gives the FE to its neighbours.
 */
public class SolidFuelBurnerBlock extends BaseMachineBlock {
    private final SolidFuelBurnerChassis chassis;

    public SolidFuelBurnerBlock(SolidFuelBurnerChassis chassis, Properties properties) {
        super(properties, ModBlockEntities.SOLID_FUEL_BURNER, SolidFuelBurnerBlockEntity::serverTick);
        this.chassis = chassis;
    }

    public SolidFuelBurnerChassis chassis() {
        return chassis;
    }
}
