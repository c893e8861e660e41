/*
 * Routes an identified trait-bearing stack by testing each rule in list order. A rule matches only
 * if its item, stage, trait, unique-quality, corrupted and mirrored checks all pass. The stack's
 * stored traits are read once per decision and shared by every rule test. A rule hit returns that
 * rule's route, index and pulse flag. With no hit, the result is the fallback route with index -1
 * and no pulse. canSort is a separate precondition that callers check before deciding.
 */
package com.cyvazo.content.affixsorter;

import com.cyvazo.content.item.CraftedTraitOutputs;
import com.cyvazo.content.itemfilter.ItemFilterMatcher;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.refinement.RefinementEngine;
import com.cyvazo.rpg.refinement.RefinementTargets;
import com.cyvazo.rpg.unique.UniqueDefinition;
import com.cyvazo.rpg.unique.UniqueItems;

import java.util.List;
import java.util.OptionalInt;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;

/** First-match routing over a stack's stored traits: the first enabled matching rule decides the
 * route, otherwise the rules' fallback applies. */
public final class SorterMatcher {
    /**
     * A ruleIndex of -1 marks a fallback decision. Otherwise it is the rule's position in the full
     * rule list, disabled rules included.
     */
    public record Decision(SorterRule.Route route, int ruleIndex, boolean pulse) {
    }

    public static Decision decide(SorterRules rules, ItemStack stack) {
        MachineTraits traits = RefinementTargets.storedTraits(stack);
        List<SorterRule> list = rules.rules();
        for (int i = 0; i < list.size(); i++) {
            SorterRule rule = list.get(i);
            // Disabled rules are skipped but still count toward the index, so ruleIndex always
            // points into rules.rules().
            if (rule.enabled() && matches(rule, stack, traits)) {
                return new Decision(rule.route(), i, rule.pulse());
            }
        }
        return new Decision(rules.fallback(), -1, false);
    }

    /** A stack can be sorted only if it is non-empty, carries machine traits and is identified. */
    public static boolean canSort(ItemStack stack) {
        return !stack.isEmpty()
            && stack.has(ModDataComponents.MACHINE_TRAITS.get())
            && !CraftedTraitOutputs.isUnidentified(stack);
    }

    public static boolean matches(SorterRule rule, ItemStack stack, MachineTraits traits) {
        // All checks must pass. Evaluation stops at the first failing one.
        return matchesItem(rule, stack)
            && matchesStage(rule, stack)
            && matchesTraits(rule, traits)
            && matchesUniqueQuality(rule, stack, traits)
            && rule.corrupted().matches(RefinementTargets.isCorrupted(stack))
            && rule.mirrored().matches(RefinementTargets.isMirrored(stack));
    }

    /** Trait half of a rule: rarity set, affix clauses, minimum quality and minimum refinement potential. */
    public static boolean matchesTraits(SorterRule rule, MachineTraits traits) {
        // An empty rarity set accepts any rarity. The quality and refinement minimums always
        // apply.
        return (rule.rarities().isEmpty() || rule.rarities().contains(traits.rarity()))
            && matchesAffixes(rule, traits)
            && RefinementEngine.phaseQuality(traits) >= rule.minQuality()
            && traits.refinementPotential() >= rule.minRefinementPotential();
    }

    private static boolean matchesItem(SorterRule rule, ItemStack stack) {
        // With no item list and no tag, the rule accepts any item.
        if (rule.items().isEmpty() && rule.tag().isEmpty()) {
            return true;
        }
        // Items and tag are alternatives. Matching a listed item is enough even if a tag is also
        // set.
        if (rule.items().stream().anyMatch(stack::is)) {
            return true;
        }
        // The stored tag id is turned into an item TagKey on each call. An absent tag here means
        // no listed item matched, so the check fails.
        return rule.tag().map(tag -> stack.is(TagKey.create(Registries.ITEM, tag))).orElse(false);
    }

    /** Matches items whose component stage lies inside [min, max]. Items with no stage never match
     * when a bound is set. */
    private static boolean matchesStage(SorterRule rule, ItemStack stack) {
        // The full 0 to MAX_STAGE range counts as unbounded and skips the stage lookup.
        if (rule.minStage() == 0 && rule.maxStage() == AffixSorterCosts.MAX_STAGE) {
            return true;
        }
        OptionalInt stage = ItemFilterMatcher.componentStage(stack);
        // Example: a range of 2 to 5 accepts stage 5 and rejects stage 6, since both bounds are
        // inclusive.
        return stage.isPresent()
            && stage.getAsInt() >= rule.minStage()
            && stage.getAsInt() <= rule.maxStage();
    }

    private static boolean matchesAffixes(SorterRule rule, MachineTraits traits) {
        if (rule.affixes().isEmpty()) {
            return true;
        }
        // Counts satisfied conditions. Example: three conditions, minAffixMatches 2 and two
        // present gives a match. A minimum of 0 passes even when none are met.
        int met = 0;
        for (SorterRule.AffixCondition condition : rule.affixes()) {
            if (hasAffix(traits, condition)) {
                met++;
            }
        }
        return met >= rule.minAffixMatches();
    }

    private static boolean hasAffix(MachineTraits traits, SorterRule.AffixCondition condition) {
        for (MachineModifier modifier : traits.modifiers()) {
            // Only affix-slot modifiers count. A tier below 1 is treated as tier 1, so a condition
            // with minTier 1 accepts tier-0 affixes.
            if (modifier.slot().isAffix()
                && modifier.affixId().equals(condition.affixId())
                && Math.max(1, modifier.tier()) >= condition.minTier()) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesUniqueQuality(SorterRule rule, ItemStack stack, MachineTraits traits) {
        // A minimum of zero or below turns the unique-quality check off.
        if (rule.minUniqueQuality() <= 0) {
            return true;
        }
        UniqueDefinition unique = UniqueItems.definition(stack);
        // Non-unique stacks fail once a minimum is set. Quality is scaled to a percentage and
        // rounded: 0.874 becomes 87, which passes a minimum of 87 but not 88.
        return unique != null
            && Math.round(unique.quality(traits.modifiers()) * 100.0) >= rule.minUniqueQuality();
    }

    private SorterMatcher() {
    }
}
