/*
 * Carries the sorter's server-side visual state, the held item and its cycle tick count, to and
 * from NBT, with IDLE standing for an empty sorter; the nested Animation holds per-frame client
 * values that are never saved.
 */
package com.cyvazo.content.blockentity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** Server truth for the affix sorter visuals: the held item and the current cycle. */
public record AffixSorterVisualState(Item input, int cycleTicks) {
    public static final AffixSorterVisualState IDLE = new AffixSorterVisualState(Items.AIR, 0);

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // The item is stored as its registry id string, so load can resolve it back through the
        // same registry.
        tag.putString("Input", BuiltInRegistries.ITEM.getKey(this.input).toString());
        tag.putInt("CycleTicks", this.cycleTicks);
        return tag;
    }

    public static AffixSorterVisualState load(CompoundTag tag) {
        // Null or empty tags fall back to IDLE; an id that fails to parse becomes AIR instead of
        // failing the load, and a missing CycleTicks reads as 0.
        if (tag == null || tag.isEmpty()) return IDLE;
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Input"));
        return new AffixSorterVisualState(
                id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id),
                tag.getInt("CycleTicks"));
    }

    /** Client-side animation state: scan glow, nozzle sweep and exit-flap phases. */
    public static final class Animation {
        public float scan;
        public float sweep;
        public float flap;
        public double lastTime = Double.NaN;
    }
}
