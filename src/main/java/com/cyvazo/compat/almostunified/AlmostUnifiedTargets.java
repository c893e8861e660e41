package com.cyvazo.compat.almostunified;

import com.almostreliable.unified.api.AlmostUnified;

import java.util.Optional;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.neoforged.fml.ModList;

public final class AlmostUnifiedTargets {
    /**
     * Evaluated once at class load, and a null mod list counts as absent.
     */
    private static final boolean LOADED = ModList.get() != null
            && ModList.get().isLoaded("almostunified");

    /** Returns the unification target for the tag, or empty when Almost Unified is absent. */
    public static Optional<Item> target(TagKey<Item> tag) {
        return LOADED ? Api.target(tag) : Optional.empty();
    }

    /**
     * The Almost Unified types are referenced only here, so this class loads only once the LOADED
     * branch calls it.
     */
    private static final class Api {
        static Optional<Item> target(TagKey<Item> tag) {
            // Nothing to look up until Almost Unified's runtime is loaded.
            if (!AlmostUnified.INSTANCE.isRuntimeLoaded()) {
                return Optional.empty();
            }
            // A null target becomes empty.
            return Optional.ofNullable(AlmostUnified.INSTANCE.getTagTargetItem(tag));
        }
    }

    private AlmostUnifiedTargets() {
    }
}
