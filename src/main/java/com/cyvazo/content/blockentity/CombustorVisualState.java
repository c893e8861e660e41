/*
 * Holds the combustor's drawn state as an immutable record that save writes to NBT and load reads
 * back. key() rounds the floats into coarse steps for change checks. The nested Animation keeps
 * the client-side flame, spin and angle, which save never writes.
 */
package com.cyvazo.content.blockentity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * What the combustor draws (synced to clients): whether it is firing, its
 * speed, the mixture, both tanks with their fluids, the servo, and the cell
 * with its charge.
 */
public record CombustorVisualState(boolean firing, float speed, int mixture,
        float fuel, Fluid fuelFluid, float exhaust, Fluid exhaustFluid,
        String servo, String cell, float charge) {

    /**
     * Idle speed is 1 and mixture is 100, not zero. Load uses the same 100 when the Mixture entry
     * is absent.
     */
    public static final CombustorVisualState IDLE = new CombustorVisualState(
            false, 1, 100, 0, Fluids.EMPTY, 0, Fluids.EMPTY, "", "", 0);

    public Key key() {
        // Mixture is already an integer and goes in unchanged. Charge uses 16 steps, so 0.5 and
        // 0.52 both become 8.
        return new Key(firing, Math.round(speed * 20), mixture, Math.round(fuel * 32), fuelFluid,
                Math.round(exhaust * 32), exhaustFluid, servo, cell, Math.round(charge * 16));
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Firing", firing);
        tag.putFloat("Speed", speed);
        tag.putInt("Mixture", mixture);
        tag.putFloat("Fuel", fuel);
        tag.putString("FuelFluid", BuiltInRegistries.FLUID.getKey(fuelFluid).toString());
        tag.putFloat("Exhaust", exhaust);
        tag.putString("ExhaustFluid", BuiltInRegistries.FLUID.getKey(exhaustFluid).toString());
        tag.putString("Servo", servo);
        tag.putString("Cell", cell);
        tag.putFloat("Charge", charge);
        return tag;
    }

    public static CombustorVisualState load(CompoundTag tag) {
        // A tag without the Firing entry counts as no data and yields IDLE, rather than a state
        // built from zero defaults.
        if (tag == null || !tag.contains("Firing")) {
            return IDLE;
        }
        return new CombustorVisualState(
                tag.getBoolean("Firing"), tag.getFloat("Speed"),
                tag.contains("Mixture") ? tag.getInt("Mixture") : 100, tag.getFloat("Fuel"), fluid(tag.getString("FuelFluid")),
                tag.getFloat("Exhaust"), fluid(tag.getString("ExhaustFluid")),
                tag.getString("Servo"), tag.getString("Cell"), tag.getFloat("Charge"));
    }

    /**
     * An id that fails to parse becomes the empty fluid.
     */
    private static Fluid fluid(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        return key == null ? Fluids.EMPTY : BuiltInRegistries.FLUID.get(key);
    }

    public record Key(boolean firing, int speed, int mixture, int fuel, Fluid fuelFluid,
            int exhaust, Fluid exhaustFluid,
            String servo, String cell, int charge) {
    }

    /** Client-only motion state: the flame, the spin and the rotor angle. */
    public static final class Animation {
        public float flame, spin, angle;
        public double lastTime = Double.NaN;
    }
}
