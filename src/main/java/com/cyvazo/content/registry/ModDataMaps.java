/*
 * Defines one item data map that attaches an OreReach value to items, and hands it to NeoForge
 * when the data-map registration event fires; values are synced to clients with the same codec and
 * are not marked mandatory.
 */
package com.cyvazo.content.registry;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.tool.OreReach;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

/** Data-map type registrations. */
public final class ModDataMaps {
    /** Per-item ore reach, synced to clients. */
    public static final DataMapType<Item, OreReach> ORE_REACH = DataMapType.builder(
            CyvaZo.id("ore_reach"), Registries.ITEM, OreReach.CODEC)
            .synced(OreReach.CODEC, false)
            .build();

    /**
     * Only a type passed to this event becomes known to NeoForge's data map loader.
     */
    public static void register(RegisterDataMapTypesEvent event) {
        event.register(ORE_REACH);
    }

    private ModDataMaps() {
    }
}
