// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions (the game is not available here).
package net.minecraft.core.particles;

/** A particle kind with its settings. Nothing is drawn here. */
public interface ParticleOptions {
}
