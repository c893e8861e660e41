package com.cyvazo.content.blockentity;

import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;

import net.minecraft.world.level.Level;

/**
 * The Instant Process roll a machine makes at the start of each cycle: a job of an instant
 * roll finishes at once instead of running its ticks.
 */
public final class ProcessingChance {
    private ProcessingChance() {
    }

    /**
     * Rolls the INSTANT_PROCESS_CHANCE stat, a percent: 0 or less never rolls (an active Hand
     * Feeding chip drives it there), 100 or more always does.
     */
    public static boolean rollInstant(Level level, MachineStatAccumulator stats) {
        double chance = stats.value(MachineStat.INSTANT_PROCESS_CHANCE);
        if (chance <= 0.0D) {
            return false;
        }
        return chance >= 100.0D || level.random.nextDouble() * 100.0D < chance;
    }
}
