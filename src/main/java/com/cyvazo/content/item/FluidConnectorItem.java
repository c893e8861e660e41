package com.cyvazo.content.item;

import com.cyvazo.content.cable.FluidConnectorTier;

import net.minecraft.world.item.Item;

/** A Fluid Connector module: goes into a fluid row of a Universal Connector. */
public class FluidConnectorItem extends Item {
    private final FluidConnectorTier tier;

    public FluidConnectorItem(FluidConnectorTier tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    public FluidConnectorTier tier() {
        return tier;
    }
}
