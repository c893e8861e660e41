// Stand-in for Minecraft's net.minecraft.world.item.component.CustomData (the game is not available here).
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

/** A tag carried on an item; it keeps its own copy, so later changes to the caller's tag don't leak in. */
public final class CustomData {
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CustomData data && tag.equals(data.tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
