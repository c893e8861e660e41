/*
 * Rolls crusher traits at level 8 for seeds 0 to 299 and checks each result against the limits of
 * the rarity it rolled as. Seeded randomness makes every roll repeatable, and each failure message
 * names the rarity, count, modifier or potential that broke the rule.
 */
package com.cyvazo.rpg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;

class MachineTraitRollerTest {
    /** Every rarity the roller draws stays within its affix counts, slot limits, tiers and ranges. */
    @Test
    void rollsStayWithinTheirRarityRanges() {
        ModifierEligibilityProfile profile = ModifierEligibilityProfiles.CRUSHER;
        // The potential range comes from the same profile and level as the rolls, so every roll's
        // refinement potential has to fall inside it.
        MachineTraitRoller.RefinementPotentialRange potential = MachineTraitRoller.refinementPotentialRange(profile, 8);
        Set<Rarity> seen = EnumSet.noneOf(Rarity.class);
        for (long seed = 0; seed < 300; seed++) {
            MachineTraits traits = MachineTraitRoller.roll(profile, 8, RandomSource.create(seed));
            Rarity rarity = traits.rarity();
            seen.add(rarity);
            int count = traits.modifiers().size();
            assertTrue(count >= rarity.minAffixes() && count <= rarity.maxAffixes(), rarity + " rolled " + count);
            for (ModifierSlot slot : ModifierSlot.values()) {
                assertTrue(traits.modifiers().stream().filter(m -> m.slot() == slot).count() <= rarity.affixesPerSlot());
            }
            // The distinct mod-group count equalling the affix count means no two affixes on one
            // roll share a group.
            assertEquals(count, traits.modifiers().stream().map(MachineModifier::modGroup).distinct().count());
            for (MachineModifier modifier : traits.modifiers()) {
                assertTrue(modifier.range().contains(modifier.value()), modifier.toString());
                assertTrue(modifier.tier() <= MachineTraitRoller.maxUpgradeTier(), modifier.toString());
            }
            int rp = traits.refinementPotential();
            assertTrue(rp >= potential.min() && rp <= potential.max(), "potential " + rp);
        }
        // The seen set must be exactly these three rarities, so 300 seeds have to reach each of
        // them and nothing else.
        assertEquals(EnumSet.of(Rarity.NORMAL, Rarity.MAGIC, Rarity.RARE), seen);
    }
}
