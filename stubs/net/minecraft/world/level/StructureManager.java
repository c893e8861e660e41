// Stand-in for Minecraft's net.minecraft.world.level.StructureManager (the game is not available here).
package net.minecraft.world.level;

/** Which structures stand where. No world is generated here, so it tracks nothing. */
public class StructureManager {
}
