// Stand-in for Minecraft's net.minecraft.world.level.levelgen.RandomState (the game is not available here).
package net.minecraft.world.level.levelgen;

/** A generator's noise for one world seed; the void generator here needs none. */
public class RandomState {
}
