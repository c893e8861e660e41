package com.cyvazo.content.blockentity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** Server truth for the affix forge visuals: the inserted items and the reforge count. */
public record AffixForgeVisualState(Item target, Item catalyst, Item focus, int reforges) {
    public static final AffixForgeVisualState IDLE = new AffixForgeVisualState(
            Items.AIR, Items.AIR, Items.AIR, 0);

    /**
     * Each item is stored as its registry id string, so the state can round-trip through NBT.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Target", BuiltInRegistries.ITEM.getKey(this.target).toString());
        tag.putString("Catalyst", BuiltInRegistries.ITEM.getKey(this.catalyst).toString());
        tag.putString("Focus", BuiltInRegistries.ITEM.getKey(this.focus).toString());
        tag.putInt("Reforges", this.reforges);
        return tag;
    }

    public static AffixForgeVisualState load(CompoundTag tag) {
        // A null or empty tag means nothing has been synced yet. Otherwise, absent keys read as
        // the tag's defaults.
        if (tag == null || tag.isEmpty()) return IDLE;
        return new AffixForgeVisualState(
                item(tag.getString("Target")),
                item(tag.getString("Catalyst")),
                item(tag.getString("Focus")),
                tag.getInt("Reforges"));
    }

    private static Item item(String id) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        // An unparseable id becomes AIR; a valid but unknown id resolves to the item registry's
        // default.
        return location == null ? Items.AIR : BuiltInRegistries.ITEM.get(location);
    }

    /** Client-side animation state: the reforge flash and the item spin phase. */
    public static final class Animation {
        public float flash;
        public float turn;
        /** The last reforge count seen; -1 before the first sync. */
        public int reforges = -1;
        /**
         * NaN until the first frame stores its time, so a delta taken from it is never a real
         * frame gap.
         */
        public double lastTime = Double.NaN;
    }
}
