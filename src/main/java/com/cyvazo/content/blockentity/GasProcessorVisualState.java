/*
 * Holds an immutable snapshot of a gas processor's displayed activity, speed, progress, tank
 * levels, fitted parts and charge, and converts it to and from an NBT compound. key() rounds each
 * continuous value to a fixed number of steps, so small drift leaves the Key unchanged, while
 * save() and load() keep full precision. Animation is separate mutable storage for heat, spin and
 * angle values that the record's methods never touch.
 */
package com.cyvazo.content.blockentity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public record GasProcessorVisualState(boolean active, float speed, float progress, float water, float input, Fluid inputFluid, float output,
                                      float secondary, float feed, float residue, String heatCore, String servo,
                                      String cell, float charge, boolean catalyst) {
    /**
     * The idle state uses speed 1 rather than 0 and an empty input fluid, with every level and the
     * charge at 0.
     */
    public static final GasProcessorVisualState IDLE =
            new GasProcessorVisualState(false, 1F, 0F, 0F, 0F, Fluids.EMPTY, 0F, 0F, 0F, 0F, "", "", "", 0F, false);

    /**
     * Speed becomes twentieths and progress becomes eighths; the water, input, output and
     * secondary levels become 32nds; feed, residue and charge become 16ths. For example, progress
     * 0.3 becomes round(2.4)=2 and 0.32 becomes round(2.56)=3.
     */
    public Key key() {
        return new Key(active, Math.round(speed * 20F), Math.round(progress * 8F),
                Math.round(water * 32F), Math.round(input * 32F), inputFluid,
                Math.round(output * 32F), Math.round(secondary * 32F), Math.round(feed * 16F),
                Math.round(residue * 16F), heatCore, servo, cell, Math.round(charge * 16F), catalyst);
    }

    public net.minecraft.nbt.CompoundTag save() {
        var tag = new net.minecraft.nbt.CompoundTag();
        tag.putBoolean("Active", active);
        tag.putFloat("Speed", speed);
        tag.putFloat("Progress", progress);
        tag.putFloat("Water", water);
        tag.putFloat("Input", input);
        // The fluid is stored as its registry id string so that load() can resolve it back.
        tag.putString("InputFluid", BuiltInRegistries.FLUID.getKey(inputFluid).toString());
        tag.putFloat("Output", output);
        tag.putFloat("Secondary", secondary);
        tag.putFloat("Feed", feed);
        tag.putFloat("Residue", residue);
        tag.putString("HeatCore", heatCore);
        tag.putString("Servo", servo);
        tag.putString("Cell", cell);
        tag.putFloat("Charge", charge);
        tag.putBoolean("Catalyst", catalyst);
        return tag;
    }

    public static GasProcessorVisualState load(net.minecraft.nbt.CompoundTag tag) {
        // Active serves as the presence marker, so a tag lacking it gives IDLE. Any other missing
        // float reads as 0 and any missing string as empty.
        if (tag == null || !tag.contains("Active")) return IDLE;
        // An InputFluid string that fails to parse falls back to the empty fluid.
        var fluidId = net.minecraft.resources.ResourceLocation.tryParse(tag.getString("InputFluid"));
        return new GasProcessorVisualState(tag.getBoolean("Active"), tag.getFloat("Speed"), tag.getFloat("Progress"),
                tag.getFloat("Water"), tag.getFloat("Input"), fluidId == null ? Fluids.EMPTY : BuiltInRegistries.FLUID.get(fluidId),
                tag.getFloat("Output"), tag.getFloat("Secondary"), tag.getFloat("Feed"), tag.getFloat("Residue"),
                tag.getString("HeatCore"), tag.getString("Servo"), tag.getString("Cell"), tag.getFloat("Charge"),
                tag.getBoolean("Catalyst"));
    }

    /**
     * Quantized fingerprint of the visual state.
     */
    public record Key(boolean active, int speed, int progress, int water, int input, Fluid inputFluid, int output,
                      int secondary, int feed, int residue, String heatCore, String servo, String cell, int charge,
                      boolean catalyst) {
    }

    public static final class Animation {
        public float heat;
        public float spin;
        public float angle;
        /**
         * Starts as NaN, which compares unequal to every time, including itself.
         */
        public double lastTime = Double.NaN;
    }
}
