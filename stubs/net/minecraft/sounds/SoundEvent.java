// Stand-in for Minecraft's net.minecraft.sounds.SoundEvent (the game is not available here).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound by id. Nothing is played here: there is no audio. */
public record SoundEvent(ResourceLocation location) {
    /** A sound heard as far as its volume carries. */
    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location);
    }
}
