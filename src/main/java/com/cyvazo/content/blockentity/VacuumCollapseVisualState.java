/*
 * Immutable snapshot of a vacuum collapse structure: the chamber, nozzle and stabilizer names,
 * whether it is collapsing, its progress and its instability. save writes it to NBT under fixed
 * keys and load reads it back. key quantises the floats so that nearby values give an equal
 * record, and Animation holds mutable per-instance presentation values beside it.
 */
package com.cyvazo.content.blockentity;

import net.minecraft.nbt.CompoundTag;

/** Client-readable structure state of the vacuum collapse. */
public record VacuumCollapseVisualState(String chamber, String nozzle, String stabilizer,
        boolean collapsing, float progress, float instability) {
    /**
     * The same state that load returns for a null or empty tag.
     */
    public static final VacuumCollapseVisualState IDLE = new VacuumCollapseVisualState(
            "", "", "", false, 0.0F, 0.0F);

    /** Quantised key of the visual state; instability is capped at 2.0. */
    public Key key() {
        // Progress steps in twenty-fourths and instability in tenths, so an instability of 2.0 and
        // one of 3.5 both give 20.
        return new Key(this.chamber, this.nozzle, this.stabilizer, this.collapsing,
                Math.round(this.progress * 24.0F), Math.round(Math.min(this.instability, 2.0F) * 10.0F));
    }

    public CompoundTag save() {
        var tag = new CompoundTag();
        tag.putString("Chamber", this.chamber);
        tag.putString("Nozzle", this.nozzle);
        tag.putString("Stabilizer", this.stabilizer);
        tag.putBoolean("Collapsing", this.collapsing);
        tag.putFloat("Progress", this.progress);
        tag.putFloat("Instability", this.instability);
        return tag;
    }

    public static VacuumCollapseVisualState load(CompoundTag tag) {
        if (tag == null || tag.isEmpty()) {
            return IDLE;
        }
        // Missing entries read as empty strings, false or 0.
        return new VacuumCollapseVisualState(
                tag.getString("Chamber"),
                tag.getString("Nozzle"),
                tag.getString("Stabilizer"),
                tag.getBoolean("Collapsing"),
                tag.getFloat("Progress"),
                tag.getFloat("Instability")
        );
    }

    public record Key(String chamber, String nozzle, String stabilizer, boolean collapsing,
            int progress, int instability) {
    }

    /** Presentation-side animation state. */
    public static final class Animation {
        public float progress;
        public float intensity;
        public float pulse;
        public float spin;
        /**
         * The value starts as NaN, so every numeric comparison with it is false until a time is
         * stored.
         */
        public double lastTime = Double.NaN;
    }
}
