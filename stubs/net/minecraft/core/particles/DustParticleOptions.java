// Stand-in for Minecraft's net.minecraft.core.particles.DustParticleOptions (the game is not available here).
package net.minecraft.core.particles;

import org.joml.Vector3f;

/** Coloured dust of a size. */
public record DustParticleOptions(Vector3f color, float scale) implements ParticleOptions {
}
