// Stand-in for Almost Unified's com.almostreliable.unified.api.AlmostUnified (that mod is not available here).
package com.almostreliable.unified.api;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/** Almost Unified's entry point. The mod is never loaded here, so it unifies nothing. */
public interface AlmostUnified {
    AlmostUnified INSTANCE = new AlmostUnified() {
        @Override
        public boolean isRuntimeLoaded() {
            return false;
        }

        @Override
        public Item getTagTargetItem(TagKey<Item> tag) {
            return null;
        }
    };

    boolean isRuntimeLoaded();

    Item getTagTargetItem(TagKey<Item> tag);
}
