// Stand-in for Minecraft's net.minecraft.sounds.SoundSource (the game is not available here).
package net.minecraft.sounds;

/** The volume slider a sound plays under. */
public enum SoundSource {
    BLOCKS,
    PLAYERS
}
