// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory (the game is not available here).
package net.minecraft.world.entity;

/** How the game counts an entity for spawning; MISC ones are not counted. */
public enum MobCategory {
    MISC
}
