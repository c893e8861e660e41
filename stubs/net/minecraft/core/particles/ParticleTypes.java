// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes (the game is not available here).
package net.minecraft.core.particles;

/** The vanilla particles the mod sends. */
public final class ParticleTypes {
    /**
     * These are not put in any registry, unlike the game's particle types.
     */
    public static final SimpleParticleType CRIT = new SimpleParticleType();
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType();
    public static final SimpleParticleType END_ROD = new SimpleParticleType();
    public static final SimpleParticleType FIREWORK = new SimpleParticleType();
    public static final SimpleParticleType FLASH = new SimpleParticleType();
    public static final SimpleParticleType GLOW = new SimpleParticleType();
    public static final SimpleParticleType LARGE_SMOKE = new SimpleParticleType();
    public static final SimpleParticleType SMOKE = new SimpleParticleType();

    private ParticleTypes() {
    }
}
