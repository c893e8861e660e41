/*
 * For every unique definition, checks that each line's stat is supported by the mastery family
 * whose enum name matches the unique's machine. It also checks that the quality of a roll seeded
 * with 5 lies between 0 and 1 inclusive.
 */
package com.cyvazo.rpg.unique;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvazo.rpg.ModifierDefinition;
import com.cyvazo.rpg.progression.MachineMasteryFamily;

import java.util.Arrays;

import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;

class UniqueItemsTest {
    /** Every line of a unique is a stat its Mastery machine reads, and a fresh roll rates 0..1. */
    @Test
    void uniqueStatsAreWhatTheirMachineReads() {
        for (UniqueDefinition unique : UniqueItems.all()) {
            // Families are matched by enum name; a unique whose machine has no family of the same
            // name gets no stat check, only the quality check.
            Arrays.stream(MachineMasteryFamily.values())
                    .filter(family -> family.name().equals(unique.machine().name()))
                    .forEach(family -> unique.lines().stream().map(ModifierDefinition::stat)
                            .forEach(stat -> assertTrue(family.supports(stat), unique.id() + " " + stat)));
            double quality = unique.quality(unique.roll(RandomSource.create(5)).modifiers());
            assertTrue(quality >= 0.0 && quality <= 1.0, unique.id() + " " + quality);
        }
    }
}
