/*
 * Immutable render snapshot of the corrosion machine that round-trips through NBT via save and
 * load, with IDLE returned for a null or empty tag. key() reduces the float levels to integer
 * steps, so a client cache built from it is rebuilt only on visible change, while Animation holds
 * per-machine client values between syncs.
 */
package com.cyvazo.content.blockentity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * Render state of the corrosion machine: fuel and how much is left, current,
 * cathode, bath, reservoir level and fluid, and sludge.
 */
public record CorrosionVisualState(String fuel, float fuelLeft, float current,
        String cathode, boolean bath, float reservoir, Fluid reservoirFluid,
        float sludge) {
    public static final CorrosionVisualState IDLE =
            new CorrosionVisualState("", 0F, 0F, "", false, 0F, Fluids.EMPTY, 0F);

    /**
     * Each level is scaled by its own step count and rounded: fuelLeft 0.51 gives round(20.4) = 20
     * and 0.52 gives round(20.8) = 21, so only a change across a 1/40 step alters the key.
     */
    public Key key() {
        return new Key(fuel, Math.round(fuelLeft * 40F), Math.round(current * 20F), cathode, bath,
                Math.round(reservoir * 32F), reservoirFluid, Math.round(sludge * 16F));
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Fuel", fuel);
        tag.putFloat("FuelLeft", fuelLeft);
        tag.putFloat("Current", current);
        tag.putString("Cathode", cathode);
        tag.putBoolean("Bath", bath);
        tag.putFloat("Reservoir", reservoir);
        // The fluid is stored as its registry id string and turned back into a Fluid by fluid() on
        // load.
        tag.putString("ReservoirFluid", BuiltInRegistries.FLUID
                .getKey(reservoirFluid).toString());
        tag.putFloat("Sludge", sludge);
        return tag;
    }

    public static CorrosionVisualState load(CompoundTag tag) {
        if (tag == null || tag.isEmpty()) {
            return IDLE;
        }
        return new CorrosionVisualState(tag.getString("Fuel"), tag.getFloat("FuelLeft"),
                tag.getFloat("Current"), tag.getString("Cathode"), tag.getBoolean("Bath"),
                tag.getFloat("Reservoir"), fluid(tag.getString("ReservoirFluid")), tag.getFloat("Sludge"));
    }

    /**
     * An id that does not parse as a ResourceLocation yields Fluids.EMPTY.
     */
    private static Fluid fluid(String id) {
        ResourceLocation key =
                ResourceLocation.tryParse(id);
        return key == null ? Fluids.EMPTY
                : BuiltInRegistries.FLUID.get(key);
    }

    /** Quantised cache key: rebuild on perceptible change only. */
    public record Key(String fuel, int fuelLeft, int current, String cathode, boolean bath,
            int reservoir, Fluid reservoirFluid, int sludge) {}

    /** Client-only animation state. */
    public static final class Animation {
        public float fanAngle;
        public float current;
        public float fuelLeft;
        public double lastTime = Double.NaN;
    }
}
