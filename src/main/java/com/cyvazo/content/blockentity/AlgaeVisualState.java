package com.cyvazo.content.blockentity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** Server truth for the algae bioreactor renderers. */
public record AlgaeVisualState(
        float density,      // 0..1 culture density; 1.0 = full grown
        int aeration,      // % setting the growth curve derives from
        boolean growing,    // the culture is currently growing
        boolean lit,        // the lamp is on
        float water,        // water fill 0..1
        float carbon,       // carbon-source fill 0..1
        Fluid carbonFluid,  // the carbon-source fluid; empty when none
        float harvest       // harvest output fill 0..1
) {

    /** An empty culture. */
    public static final AlgaeVisualState IDLE = new AlgaeVisualState(
            0.0f, 70, false, false, 0.0f, 0.0f, Fluids.EMPTY, 0.0f);

    /**
     * Everything the renderer keys on, quantized so float jitter between near-equal states
     * collapses to one key.
     */
    public Key key() {
        // Density uses 40 steps and fills use 32, so densities 0.50 and 0.51 both key as 20. A
        // different carbon fluid gives a new key.
        return new Key(Math.round(density * 40.0f), aeration, growing, lit,
                Math.round(water * 32.0f), Math.round(carbon * 32.0f),
                carbonFluid, Math.round(harvest * 32.0f));
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putFloat("Density", this.density);
        tag.putInt("Aeration", this.aeration);
        tag.putBoolean("Growing", this.growing);
        tag.putBoolean("Lit", this.lit);
        tag.putFloat("Water", this.water);
        tag.putFloat("Carbon", this.carbon);
        // The fluid is stored by registry id and resolved again on load.
        tag.putString("CarbonFluid", BuiltInRegistries.FLUID.getKey(this.carbonFluid).toString());
        tag.putFloat("Harvest", this.harvest);
        return tag;
    }

    public static AlgaeVisualState load(CompoundTag tag) {
        // A null or empty tag yields IDLE. Otherwise absent numbers and flags read as 0 and false,
        // and aeration is taken as stored, without clamping.
        if (tag == null || tag.isEmpty()) return IDLE;
        return new AlgaeVisualState(
                tag.getFloat("Density"), tag.getInt("Aeration"),
                tag.getBoolean("Growing"), tag.getBoolean("Lit"),
                tag.getFloat("Water"), tag.getFloat("Carbon"),
                fluid(tag.getString("CarbonFluid")),
                tag.getFloat("Harvest"));
    }

    private static Fluid fluid(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        // Unparseable ids give Fluids.EMPTY; a valid but unknown id gets the fluid registry's
        // default.
        return key == null ? Fluids.EMPTY : BuiltInRegistries.FLUID.get(key);
    }

    /** Quantized render key. */
    public record Key(int density, int aeration, boolean growing, boolean lit,
                      int water, int carbon, Fluid carbonFluid, int harvest) {}

    /**
     * Client-side animation state, kept across frames: smoothed density, flow and bubble clock,
     * plus the frame-delta clock.
     */
    public static final class Animation {
        /** Smoothed density; negative until first set. */
        public float density = -1.0f;
        public float flow;
        public float bubbleClock;
        /**
         * NaN until the first frame stores its time.
         */
        public double lastTime = Double.NaN;
    }
}
