/*
 * Exercises the refinement engine on crusher traits at level 8. One test checks that a full reroll
 * keeps the rarity and spends potential. The other checks that a WARPED corruption keeps the affix
 * ids and tiers and then blocks further refinement. Both start from a RARE roll found by scanning
 * seeds, and fixed random seeds keep the engine's outcomes repeatable.
 */
package com.cyvazo.rpg.refinement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvazo.rpg.CorruptionOutcome;
import com.cyvazo.rpg.MachineTraitRoller;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.ModifierEligibilityProfile;
import com.cyvazo.rpg.ModifierEligibilityProfiles;
import com.cyvazo.rpg.Rarity;

import java.util.List;

import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;

class RefinementEngineTest {
    private static final ModifierEligibilityProfile CRUSHER = ModifierEligibilityProfiles.CRUSHER;

    /** A Chaos reroll keeps the rarity, rolls a full affix set for it and spends potential. */
    @Test
    void chaosRerollKeepsRarity() {
        MachineTraits rare = rare();
        RefinementResult result = RefinementEngine.refine(RefinementAction.FULL_REROLL, CRUSHER, rare, 8,
                RefinementSelection.none(), RandomSource.create(7));
        assertTrue(result.success());
        assertEquals(Rarity.RARE, result.traits().rarity());
        // Potential drops by exactly REFINEMENT_COST, so one reroll is charged once.
        assertEquals(rare.refinementPotential() - RefinementEngine.REFINEMENT_COST,
                result.traits().refinementPotential());
        int affixes = result.traits().modifiers().size();
        assertTrue(affixes >= Rarity.RARE.minAffixes() && affixes <= Rarity.RARE.maxAffixes(), "affixes " + affixes);
    }

    /** A warp stamps itself and keeps every affix at its tier; corrupted traits refuse further currencies. */
    @Test
    void warpedCorruptionKeepsTiersAndLocks() {
        MachineTraits rare = rare();
        MachineTraits warped = RefinementEngine.corrupt(CRUSHER, rare, 8, CorruptionOutcome.WARPED, RandomSource.create(3));
        assertEquals(CorruptionOutcome.WARPED, warped.corruption().outcome());
        // summary reduces each affix to its id and tier in order, so equal lists mean the warp
        // kept the same affixes at the same tiers; values are not compared.
        assertEquals(summary(rare), summary(warped));
        // The same kind of reroll that succeeded on a plain rare reports failure once the traits
        // are corrupted.
        assertFalse(RefinementEngine.refine(RefinementAction.FULL_REROLL, CRUSHER, warped, 8,
                RefinementSelection.none(), RandomSource.create(3)).success());
    }

    private static MachineTraits rare() {
        // Scans seeds from 0 upward and returns the first RARE roll; the loop has no bound and
        // ends only because some seed yields RARE, which the roller test's 300-seed check also
        // requires.
        for (long seed = 0; ; seed++) {
            MachineTraits traits = MachineTraitRoller.roll(CRUSHER, 8, RandomSource.create(seed));
            if (traits.rarity() == Rarity.RARE) {
                return traits;
            }
        }
    }

    private static List<String> summary(MachineTraits traits) {
        return traits.modifiers().stream().map(modifier -> modifier.affixId() + ":" + modifier.tier()).toList();
    }
}
