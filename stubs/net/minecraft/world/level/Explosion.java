// Stand-in for Minecraft's net.minecraft.world.level.Explosion (the game is not available here).
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

/** A blast: where it went off, how strong it was, what set it off and what it does to blocks. */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire,
            BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    /** What a blast does to the blocks it reaches; both kinds here break them. */
    public enum BlockInteraction {
        DESTROY,
        /** Breaks blocks; in the game blast-sensitive loot then survives only by chance, which block drops here don't have. */
        DESTROY_WITH_DECAY
    }
}
