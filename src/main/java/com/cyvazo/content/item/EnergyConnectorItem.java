package com.cyvazo.content.item;

import com.cyvazo.content.cable.EnergyConnectorTier;

import net.minecraft.world.item.Item;

/** An Energy Connector module: goes into an energy row of a Universal Connector and sets its FE cap. */
public class EnergyConnectorItem extends Item {
    private final EnergyConnectorTier tier;

    public EnergyConnectorItem(EnergyConnectorTier tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    public EnergyConnectorTier tier() {
        return tier;
    }
}
