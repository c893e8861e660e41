/*
 * Holds one immutable snapshot of a solid-fuel burner's look: the burn state, the part names, two
 * fuel bins, charge, stoke and tank. It is stored as NBT through save and rebuilt through load,
 * and key turns it into coarse integer steps so that small float changes produce an equal Key.
 */
package com.cyvazo.content.blockentity;

import net.minecraft.nbt.CompoundTag;

/**
 * Client-readable burner snapshot.
 */
public record SolidFuelBurnerVisualState(boolean burning, float burn, float rate, String heatCore, String fuelBox,
        int bins, float fuel0, float fuel1, int fuelTint0, int fuelTint1, float charge, int stoke, String fuelTank,
        float tankFill, String tankFluid) {
    /**
     * A charge of -1 is kept apart from zero charge by key, and a stoke of 100 matches the value
     * load uses when the Stoke entry is missing.
     */
    public static final SolidFuelBurnerVisualState IDLE = new SolidFuelBurnerVisualState(
            false, 0.0F, 0.0F, "", "", 0, 0.0F, 0.0F, 0, 0, -1.0F, 100, "", 0.0F, "");
    public static final int CHARGE_SEGMENTS = 8;

    /**
     * Any bin other than 0 reads the second slot, so bin 1 and bin 5 both return fuel1.
     */
    public float fuel(int bin) {
        return bin == 0 ? this.fuel0 : this.fuel1;
    }

    public int fuelTint(int bin) {
        return bin == 0 ? this.fuelTint0 : this.fuelTint1;
    }

    /**
     * Any positive charge shows at least one segment: 0.05 gives round(0.4) = 0, which is raised
     * to 1, while 1.5 gives 12, which is capped at 8.
     */
    public int chargeSegments() {
        if (this.charge <= 0.0F) {
            return 0;
        }
        return Math.max(1, Math.min(CHARGE_SEGMENTS, Math.round(this.charge * CHARGE_SEGMENTS)));
    }

    /** Quantised key of the visual state; a negative charge maps to -1. */
    public Key key() {
        // burn and rate step in twentieths (0.52 gives 10, 0.53 gives 11), fuel in sixteenths and
        // tank fill in thirty-seconds, so the Key changes only when one of these steps changes.
        return new Key(this.burning, Math.round(this.burn * 20.0F), Math.round(this.rate * 20.0F),
                this.heatCore, this.fuelBox, this.bins, Math.round(this.fuel0 * 16.0F), Math.round(this.fuel1 * 16.0F),
                this.fuelTint0, this.fuelTint1, this.charge < 0.0F ? -1 : this.chargeSegments(), this.stoke,
                this.fuelTank, Math.round(this.tankFill * 32.0F), this.tankFluid);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Burning", this.burning);
        tag.putFloat("Burn", this.burn);
        tag.putFloat("Rate", this.rate);
        tag.putString("HeatCore", this.heatCore);
        tag.putString("FuelBox", this.fuelBox);
        tag.putInt("Bins", this.bins);
        tag.putFloat("Fuel0", this.fuel0);
        tag.putFloat("Fuel1", this.fuel1);
        tag.putInt("FuelTint0", this.fuelTint0);
        tag.putInt("FuelTint1", this.fuelTint1);
        tag.putFloat("Charge", this.charge);
        tag.putInt("Stoke", this.stoke);
        tag.putString("FuelTank", this.fuelTank);
        tag.putFloat("TankFill", this.tankFill);
        tag.putString("TankFluid", this.tankFluid);
        return tag;
    }

    /**
     * A missing key reads as false, 0 or an empty string from the CompoundTag getters, except
     * Stoke, which falls back to 100.
     */
    public static SolidFuelBurnerVisualState load(CompoundTag tag) {
        if (tag == null || tag.isEmpty()) {
            return IDLE;
        }
        return new SolidFuelBurnerVisualState(tag.getBoolean("Burning"), tag.getFloat("Burn"),
                tag.getFloat("Rate"), tag.getString("HeatCore"), tag.getString("FuelBox"), tag.getInt("Bins"),
                tag.getFloat("Fuel0"), tag.getFloat("Fuel1"), tag.getInt("FuelTint0"), tag.getInt("FuelTint1"),
                tag.getFloat("Charge"), tag.contains("Stoke") ? tag.getInt("Stoke") : 100,
                tag.getString("FuelTank"), tag.getFloat("TankFill"), tag.getString("TankFluid"));
    }

    public record Key(boolean burning, int burn, int rate, String heatCore, String fuelBox, int bins, int fuel0,
            int fuel1, int fuelTint0, int fuelTint1, int charge, int stoke, String fuelTank, int tankFill,
            String tankFluid) {
    }

    /** Presentation-side animation state. */
    public static final class Animation {
        public float fire;
        /**
         * The value starts as NaN, so every numeric comparison with it is false until a real time
         * is stored.
         */
        public double lastTime = Double.NaN;
    }
}
