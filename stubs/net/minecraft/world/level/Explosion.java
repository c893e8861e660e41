// Stand-in for Minecraft's net.minecraft.world.level.Explosion (the game is not available here).
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

/** A blast: where it went off, how strong it was and what set it off. */
public record Explosion(Entity source, double x, double y, double z, float radius) {
}
