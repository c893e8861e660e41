package com.cyvazo.content.blockentity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * What the bio generator draws (synced to clients): the gas, feed, digestion,
 * engine and vent levels, whether the chamber is shown, the two line values,
 * and the item in the hopper.
 */
public record BioGeneratorVisualState(float gas, float feed, float digestion, float engine,
        float vent, boolean chamber, int lineA, int lineB, Item hopper) {

    /**
     * Nothing is shown, and the hopper holds AIR.
     */
    public static final BioGeneratorVisualState IDLE = new BioGeneratorVisualState(
            0, 0, 0, 0, 0, false, 0, 0, Items.AIR);

    public Key key() {
        // The resolutions differ: gas is keyed in 40 steps, feed in 16, and the rest in 10. Line
        // values, the chamber flag and the hopper item compare exactly.
        return new Key(Math.round(gas * 40), Math.round(feed * 16), Math.round(digestion * 10),
                Math.round(engine * 10), Math.round(vent * 10), chamber, lineA, lineB, hopper);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putFloat("Gas", gas);
        tag.putFloat("Feed", feed);
        tag.putFloat("Digestion", digestion);
        tag.putFloat("Engine", engine);
        tag.putFloat("Vent", vent);
        tag.putBoolean("Chamber", chamber);
        tag.putInt("LineA", lineA);
        tag.putInt("LineB", lineB);
        // The hopper is stored by registry id; AIR saves its own id.
        tag.putString("Hopper", BuiltInRegistries.ITEM.getKey(hopper).toString());
        return tag;
    }

    public static BioGeneratorVisualState load(CompoundTag tag) {
        // A null or empty tag reads as IDLE.
        if (tag == null || tag.isEmpty()) {
            return IDLE;
        }
        // A malformed id parses to null and reads as AIR.
        ResourceLocation hopper = ResourceLocation.tryParse(tag.getString("Hopper"));
        return new BioGeneratorVisualState(
                tag.getFloat("Gas"), tag.getFloat("Feed"), tag.getFloat("Digestion"),
                tag.getFloat("Engine"), tag.getFloat("Vent"), tag.getBoolean("Chamber"),
                tag.getInt("LineA"), tag.getInt("LineB"),
                hopper == null ? Items.AIR : BuiltInRegistries.ITEM.get(hopper));
    }

    public record Key(int gas, int feed, int digestion, int engine, int vent, boolean chamber,
            int lineA, int lineB, Item hopper) {
    }

    /** Client-only animation state: the dome, flywheel, bubbles and slurry. */
    public static final class Animation {
        public float dome, flywheelAngle, flywheelSpeed, bubbles, slurry;
        /** The stack shown in the hopper. */
        public ItemStack hopper = ItemStack.EMPTY;
        /** Client ticks counted for the animation. */
        public long clientTicks;
        public double lastTime = Double.NaN;
    }
}
