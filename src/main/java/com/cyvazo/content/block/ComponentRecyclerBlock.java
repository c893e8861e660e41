package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.ComponentRecyclerBlockEntity;
import com.cyvazo.content.recycling.ComponentRecyclerChassis;
import com.cyvazo.content.registry.ModBlockEntities;

/**
 * A Component Recycler of one chassis: its disassembly head pulls gear and salvage apart into
 * parts, and it works job chips. The Crude chassis is turned by a Hand Crank set on top.
 */
public class ComponentRecyclerBlock extends WorkOrderMachineBlock {
    private final ComponentRecyclerChassis chassis;

    public ComponentRecyclerBlock(ComponentRecyclerChassis chassis, Properties properties) {
        super(properties, ModBlockEntities.COMPONENT_RECYCLER, ComponentRecyclerBlockEntity::serverTick);
        this.chassis = chassis;
    }

    public ComponentRecyclerChassis chassis() {
        return chassis;
    }
}
