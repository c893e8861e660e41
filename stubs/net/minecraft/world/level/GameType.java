// Stand-in for Minecraft's net.minecraft.world.level.GameType (the game is not available here).
package net.minecraft.world.level;

/** A player's game mode. */
public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
