/*
 * Stores the fuel cell's membrane flag, ammonia and residue fills and hydrogen flag for rendering,
 * round-trips them through NBT, and offers a quantized Key.
 */
package com.cyvazo.content.blockentity;

import net.minecraft.nbt.CompoundTag;

/** Server truth for the ammonia fuel cell visuals. */
public record AmmoniaFuelCellVisualState(boolean membrane, float ammonia, float residue, boolean hydrogen) {

    public static final AmmoniaFuelCellVisualState IDLE = new AmmoniaFuelCellVisualState(false, 0.0f, 0.0f, false);

    public Key key() {
        // Fills are bucketed into 32 steps, so ammonia 0.50 and 0.51 both round to 16 and produce
        // equal keys.
        return new Key(this.membrane, Math.round(this.ammonia * 32.0f), Math.round(this.residue * 32.0f), this.hydrogen);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Membrane", this.membrane);
        tag.putFloat("Ammonia", this.ammonia);
        tag.putFloat("Residue", this.residue);
        tag.putBoolean("Hydrogen", this.hydrogen);
        return tag;
    }

    public static AmmoniaFuelCellVisualState load(CompoundTag tag) {
        // A null or empty tag loads as IDLE: no membrane, no hydrogen, all fills zero.
        if (tag == null || tag.isEmpty()) return IDLE;
        return new AmmoniaFuelCellVisualState(tag.getBoolean("Membrane"), tag.getFloat("Ammonia"),
                tag.getFloat("Residue"), tag.getBoolean("Hydrogen"));
    }

    public record Key(boolean membrane, int ammonia, int residue, boolean hydrogen) {}
}
