package com.cyvazo.client.renderer;

import net.minecraft.world.level.Level;

/** The clock the block-entity renderers animate against. */
final class AnimationClock {
    /** One game day, in ticks. */
    private static final long DAY_TICKS = 24_000L;

    private AnimationClock() {
    }

    /**
     * Game time in ticks plus the partial tick, wrapped to one game day so the float keeps its
     * fraction in long-running worlds. Once a day the wrap makes one frame's step negative, which
     * the renderers' clamped frame deltas count as no time passing.
     */
    static float ticks(Level level, float partialTick) {
        return (level.getGameTime() % DAY_TICKS) + partialTick;
    }
}
