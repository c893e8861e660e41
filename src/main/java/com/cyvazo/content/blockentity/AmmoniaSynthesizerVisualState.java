/*
 * Holds the ammonia synthesizer's render state, namely activity, speed, progress, three fluid
 * fills and whether a catalyst is present, with NBT save and load, a quantized Key, and
 * client-only Animation values kept between frames.
 */
package com.cyvazo.content.blockentity;

import net.minecraft.nbt.CompoundTag;

/** Server truth for the ammonia synthesizer visuals. */
public record AmmoniaSynthesizerVisualState(
        boolean active,
        float speed,
        float progress,
        float nitrogen,
        float hydrogen,
        float ammonia,
        boolean catalyst
) {

    /**
     * IDLE keeps speed at 1.0 while every other field is off or zero.
     */
    public static final AmmoniaSynthesizerVisualState IDLE = new AmmoniaSynthesizerVisualState(false, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, false);

    public Key key() {
        // Speed is bucketed in twentieths, so 1.0 and 1.02 both give 20; progress only in eighths,
        // so 0.5 gives 4; fluid fills in 32 steps.
        return new Key(this.active, Math.round(this.speed * 20.0f), Math.round(this.progress * 8.0f),
                Math.round(this.nitrogen * 32.0f), Math.round(this.hydrogen * 32.0f), Math.round(this.ammonia * 32.0f), this.catalyst);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Active", this.active);
        tag.putFloat("Speed", this.speed);
        tag.putFloat("Progress", this.progress);
        tag.putFloat("Nitrogen", this.nitrogen);
        tag.putFloat("Hydrogen", this.hydrogen);
        tag.putFloat("Ammonia", this.ammonia);
        tag.putBoolean("Catalyst", this.catalyst);
        return tag;
    }

    public static AmmoniaSynthesizerVisualState load(CompoundTag tag) {
        // A tag counts as saved state only if it holds Active, which save always writes; any other
        // tag, empty or not, loads as IDLE.
        if (tag == null || !tag.contains("Active")) return IDLE;
        return new AmmoniaSynthesizerVisualState(tag.getBoolean("Active"), tag.getFloat("Speed"),
                tag.getFloat("Progress"), tag.getFloat("Nitrogen"), tag.getFloat("Hydrogen"),
                tag.getFloat("Ammonia"), tag.getBoolean("Catalyst"));
    }

    public record Key(boolean active, int speed, int progress, int nitrogen, int hydrogen, int ammonia, boolean catalyst) {}

    public static final class Animation {
        public float heat;
        public float spin;
        public float angle;
        public double lastTime = Double.NaN;
    }
}
