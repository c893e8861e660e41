// Stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType (the game is not available here).
package net.minecraft.core.particles;

/** A particle kind without settings. */
public final class SimpleParticleType implements ParticleOptions {
    SimpleParticleType() {
    }
}
