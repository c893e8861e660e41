package com.cyvazo.rpg;

import com.cyvazo.rpg.jewel.JewelAffixes;
import com.cyvazo.rpg.jewel.JewelColour;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;

/**
 * Rolls fresh traits for an item from its eligibility profile. The rarity is drawn by weight, the
 * affix count from the rarity's range, each affix from the open slot's pool by roll weight (one per
 * mod group, at most the rarity's limit per slot), its tier uniformly up to what the component stage
 * allows, and the refinement potential uniformly from the stage's range.
 */
public final class MachineTraitRoller {
    /** Highest tier a roll or an ordinary upgrade reaches; exalting goes one above. */
    private static final int MAX_UPGRADE_TIER = 6;
    private static final int MAX_STAGE = 8;

    /** Refinement potential bounds, both inclusive. */
    public record RefinementPotentialRange(int min, int max) {
    }

    private MachineTraitRoller() {
    }

    public static int maxUpgradeTier() {
        return MAX_UPGRADE_TIER;
    }

    /** Highest tier a fresh roll can reach: tier 1 at stage 0, rising to the cap at stage 8. */
    private static int maxRollTier(int componentStage) {
        return Math.clamp(1 + Math.clamp(componentStage, 0, MAX_STAGE) * (MAX_UPGRADE_TIER - 1) / MAX_STAGE,
                1, MAX_UPGRADE_TIER);
    }

    /**
     * Jewels take the cut-stone range of 2..4. Everything else gets 4 + 2·stage .. 8 + 2·stage, so a
     * stage 4 part centres on 14 and a stage 8 part reaches 24.
     */
    public static RefinementPotentialRange refinementPotentialRange(@Nullable ModifierEligibilityProfile profile,
                                                                   int componentStage) {
        if (profile != null && JewelColour.forProfile(profile.id()) != null) {
            return new RefinementPotentialRange(JewelAffixes.MIN_REFINEMENT_POTENTIAL,
                    JewelAffixes.MAX_REFINEMENT_POTENTIAL);
        }
        int stage = Math.clamp(componentStage, 0, MAX_STAGE);
        return new RefinementPotentialRange(4 + 2 * stage, 8 + 2 * stage);
    }

    /** A null profile has nothing to roll and gives EMPTY. */
    public static MachineTraits roll(@Nullable ModifierEligibilityProfile profile, int componentStage,
                                     RandomSource random) {
        if (profile == null) {
            return MachineTraits.EMPTY;
        }
        Rarity rarity = rollRarity(random);
        int wanted = rarity.minAffixes() + random.nextInt(rarity.maxAffixes() - rarity.minAffixes() + 1);
        JewelColour colour = JewelColour.forProfile(profile.id());
        List<MachineModifier> modifiers = new ArrayList<>();
        Set<String> groups = new HashSet<>();
        int tierCap = maxRollTier(componentStage);
        for (int count = 0; count < wanted; count++) {
            List<ModifierDefinition> open = new ArrayList<>();
            for (ModifierSlot slot : List.of(ModifierSlot.PREFIX, ModifierSlot.SUFFIX)) {
                long taken = modifiers.stream().filter(modifier -> modifier.slot() == slot).count();
                if (taken < rarity.affixesPerSlot()) {
                    profile.rollableDefinitions(slot).stream()
                            .filter(definition -> !groups.contains(definition.modGroup()))
                            .filter(definition -> weight(colour, definition) > 0)
                            .forEach(open::add);
                }
            }
            // Running out of open groups ends the roll early with fewer affixes.
            if (open.isEmpty()) {
                break;
            }
            ModifierDefinition picked = pick(open, colour, random);
            modifiers.add(picked.roll(1 + random.nextInt(tierCap), random));
            groups.add(picked.modGroup());
        }
        RefinementPotentialRange potential = refinementPotentialRange(profile, componentStage);
        return new MachineTraits(rarity, potential.min() + random.nextInt(potential.max() - potential.min() + 1),
                modifiers);
    }

    private static Rarity rollRarity(RandomSource random) {
        int total = 0;
        for (Rarity rarity : Rarity.values()) {
            total += rarity.rollWeight();
        }
        int pick = random.nextInt(total);
        for (Rarity rarity : Rarity.values()) {
            pick -= rarity.rollWeight();
            if (pick < 0) {
                return rarity;
            }
        }
        return Rarity.NORMAL;
    }

    /** Jewel colours weigh their home groups up; other profiles use the definition's own weight. */
    private static int weight(@Nullable JewelColour colour, ModifierDefinition definition) {
        return colour == null ? definition.rollWeight() : colour.rollWeight(definition);
    }

    private static ModifierDefinition pick(List<ModifierDefinition> open, @Nullable JewelColour colour,
                                           RandomSource random) {
        int total = open.stream().mapToInt(definition -> weight(colour, definition)).sum();
        int pick = random.nextInt(total);
        for (ModifierDefinition definition : open) {
            pick -= weight(colour, definition);
            if (pick < 0) {
                return definition;
            }
        }
        return open.getLast();
    }
}
