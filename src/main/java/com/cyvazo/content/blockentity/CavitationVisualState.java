/*
 * Holds the cavitator's drawn state as one immutable record. The server writes it to NBT with
 * save, and the client reads it back with load, which falls back to IDLE for a null or empty tag.
 * key() turns the floats into coarse integer steps so that small drifts compare equal. The nested
 * Animation holds per-client motion that save never writes.
 */
package com.cyvazo.content.blockentity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * What the cavitator draws (synced to clients): the rotor's speed, kind, wear
 * and strain, the input and output tanks with their fluids, whether it is
 * cavitating, and the calm level.
 */
public record CavitationVisualState(float speed, String rotor, float wear, float strain,
        float input, Fluid inputFluid, float output, Fluid outputFluid,
        boolean cavitating, float calm) {

    public static final CavitationVisualState IDLE = new CavitationVisualState(
            0, "", 0, 0, 0, Fluids.EMPTY, 0, Fluids.EMPTY, false, 0);

    public Key key() {
        // Each float is scaled and then rounded to a step count. Speed 0.5 becomes 25 and 0.51
        // becomes 26, while an input of 0.50 and one of 0.51 both become 16 on the 32-step tank
        // scale.
        return new Key(Math.round(speed * 50), rotor, Math.round(wear * 20), Math.round(strain * 40),
                Math.round(input * 32), inputFluid, Math.round(output * 32), outputFluid,
                cavitating, Math.round(calm * 10));
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putFloat("Speed", speed);
        tag.putString("Rotor", rotor);
        tag.putFloat("Wear", wear);
        tag.putFloat("Strain", strain);
        tag.putFloat("Input", input);
        // Fluids are stored by their registry id string so that load can look them up again.
        tag.putString("InputFluid", BuiltInRegistries.FLUID.getKey(inputFluid).toString());
        tag.putFloat("Output", output);
        tag.putString("OutputFluid", BuiltInRegistries.FLUID.getKey(outputFluid).toString());
        tag.putBoolean("Cavitating", cavitating);
        tag.putFloat("Calm", calm);
        return tag;
    }

    public static CavitationVisualState load(CompoundTag tag) {
        if (tag == null || tag.isEmpty()) {
            return IDLE;
        }
        return new CavitationVisualState(
                tag.getFloat("Speed"), tag.getString("Rotor"),
                tag.getFloat("Wear"), tag.getFloat("Strain"),
                tag.getFloat("Input"), fluid(tag.getString("InputFluid")),
                tag.getFloat("Output"), fluid(tag.getString("OutputFluid")),
                tag.getBoolean("Cavitating"), tag.getFloat("Calm"));
    }

    /**
     * An id that fails to parse falls back to the empty fluid instead of reaching the registry.
     */
    private static Fluid fluid(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        return key == null ? Fluids.EMPTY : BuiltInRegistries.FLUID.get(key);
    }

    public record Key(int speed, String rotor, int wear, int strain, int input, Fluid inputFluid,
            int output, Fluid outputFluid, boolean cavitating, int calm) {
    }

    /** Client-only motion state: the rotor angle and speed, and the glow. */
    public static final class Animation {
        public float angle, speed, glow;
        public double lastTime = Double.NaN;
    }
}
