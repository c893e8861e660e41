package com.cyvazo.content.item;

import com.cyvazo.content.cable.ItemConnectorTier;

import net.minecraft.world.item.Item;

/** An Item Connector module: goes into an item row of a Universal Connector. */
public class ItemConnectorItem extends Item {
    private final ItemConnectorTier tier;

    public ItemConnectorItem(ItemConnectorTier tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    public ItemConnectorTier tier() {
        return tier;
    }
}
