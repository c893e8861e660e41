package com.cyvazo.content.registry;

import com.cyvazo.CyvaZo;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/** The item tags the code reads; their members come from the data files. */
public final class ModTags {
    private ModTags() {
    }

    /** Item tags. */
    public static final class Items {
        /** The common plate tag, which every CyvaZo plate joins. */
        public static final TagKey<Item> PLATES = common("plates");
        /** Calibration inputs (circuits) that hydrogen quenching anneals. */
        public static final TagKey<Item> ANNEALED_CALIBRATION_INPUTS = mod("annealed_calibration_inputs");
        /** Every unique item. */
        public static final TagKey<Item> UNIQUES = mod("uniques");
        /** Plant matter the Wooden Composter takes, one compost unit an item. */
        public static final TagKey<Item> COMPOSTABLES = mod("compostables");

        private Items() {
        }

        private static TagKey<Item> mod(String path) {
            return TagKey.create(Registries.ITEM, CyvaZo.id(path));
        }

        private static TagKey<Item> common(String path) {
            return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", path));
        }
    }
}
