// Stand-in for Minecraft's net.minecraft.world.level.LevelHeightAccessor (the game is not available here).
package net.minecraft.world.level;

/** The height range a generator works in; passed through to the generator unread. */
public interface LevelHeightAccessor {
}
