package com.cyvazo.rpg.refinement;

import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.rpg.CorruptionOutcome;
import com.cyvazo.rpg.MachineCorruption;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineTraitRoller;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.ModifierDefinition;
import com.cyvazo.rpg.ModifierEligibilityProfile;
import com.cyvazo.rpg.ModifierFlag;
import com.cyvazo.rpg.ModifierSlot;
import com.cyvazo.rpg.ModifierValueRange;
import com.cyvazo.rpg.Rarity;
import com.cyvazo.rpg.jewel.JewelColour;
import com.cyvazo.rpg.workorder.WorkOrder;
import com.cyvazo.rpg.workorder.WorkOrderConditions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;
import net.minecraft.util.Unit;
import net.minecraft.world.item.ItemStack;

/**
 * Every refinement: the currencies spent in the Affix Forge or a machine's Refinement tab (one per
 * {@link RefinementAction}), the corruption, the Mirror, and the Phase Array's actions.
 *
 * <p>Affixes are the prefix and suffix lines; an affix index counts them only, in list order, so
 * implicit and corruption lines are never touched or shifted. A rarity holds at most
 * {@link Rarity#affixesPerSlot()} affixes per slot and one line per mod group. Trait operations
 * return null (or a refused {@link RefinementResult}) when they cannot apply: the target then
 * stays unchanged. The phase operations spend no refinement potential themselves, because the
 * Cradle charges its recipe's cost; the currencies spend {@link #REFINEMENT_COST}.
 */
public final class RefinementEngine {
    /** Refinement potential one currency spends. A corruption is free: it ends all refining. */
    public static final int REFINEMENT_COST = 1;
    private static final int MAX_STAGE = 8;

    /**
     * Why a donor affix cannot be grafted into the selected empty slot. NONE allows the graft; the
     * other names key {@code cyvazo.phase_cradle.screen.donor.<name>}, which takes the donor's slot.
     */
    public enum GraftBlock {
        NONE,
        /** A prefix only goes into a prefix slot, a suffix into a suffix slot. */
        WRONG_SLOT,
        /** The target's rarity has no room left in that slot. */
        NO_OPEN_SLOT,
        /** The target cannot roll this affix at all. */
        NOT_ELIGIBLE,
        /** The target already carries a line of the affix's mod group. */
        GROUP_TAKEN
    }

    private RefinementEngine() {
    }

    // region slots and quality

    public static boolean hasOpenAffixSlot(MachineTraits traits, ModifierSlot slot) {
        return slot.isAffix()
                && affixes(traits).stream().filter(affix -> affix.slot() == slot).count()
                < traits.rarity().affixesPerSlot();
    }

    public static boolean hasAnyOpenAffixSlot(MachineTraits traits) {
        return hasOpenAffixSlot(traits, ModifierSlot.PREFIX) || hasOpenAffixSlot(traits, ModifierSlot.SUFFIX);
    }

    /**
     * The sum of the affix tiers, an untiered affix counting as one. A Rare with six affixes at the
     * exalted tier reaches 42, inside the sorter's 0..60 range; it drives the pulse cost.
     */
    public static int phaseQuality(MachineTraits traits) {
        return affixes(traits).stream().mapToInt(affix -> Math.max(1, affix.tier())).sum();
    }

    // endregion
    // region phase actions

    /** Definitions that IMPRINT may write into the open slot: rollable, and of a group not yet held. */
    public static List<ModifierDefinition> phaseImprintCandidates(@Nullable ModifierEligibilityProfile profile,
                                                                  MachineTraits traits, ModifierSlot slot) {
        if (profile == null || !hasOpenAffixSlot(traits, slot)) {
            return List.of();
        }
        Set<String> groups = groups(traits);
        return profile.rollableDefinitions(slot).stream()
                .filter(definition -> !groups.contains(definition.modGroup()))
                .toList();
    }

    public static GraftBlock phaseGraftBlock(@Nullable ModifierEligibilityProfile profile, MachineTraits traits,
                                             MachineModifier donor, ModifierSlot slot) {
        if (donor.slot() != slot) {
            return GraftBlock.WRONG_SLOT;
        }
        if (!hasOpenAffixSlot(traits, slot)) {
            return GraftBlock.NO_OPEN_SLOT;
        }
        if (definition(profile, donor.affixId()) == null) {
            return GraftBlock.NOT_ELIGIBLE;
        }
        return groups(traits).contains(donor.modGroup()) ? GraftBlock.GROUP_TAKEN : GraftBlock.NONE;
    }

    public static boolean phaseCanGraft(@Nullable ModifierEligibilityProfile profile, MachineTraits traits,
                                        MachineModifier donor, ModifierSlot slot) {
        return phaseGraftBlock(profile, traits, donor, slot) == GraftBlock.NONE;
    }

    /**
     * The tier the affix would reach when raised by {@code steps}, capped at {@code cap} and at the
     * tiers its definition has; 0 when it cannot rise (no such affix, untiered, unknown to the
     * profile, or already at the cap). EXALT asks with cap + 1 and gets cap + 1 only from the cap.
     */
    public static int phaseRaisedTier(@Nullable ModifierEligibilityProfile profile, MachineTraits traits,
                                      int affixIndex, int steps, int cap) {
        MachineModifier affix = affix(traits, affixIndex);
        ModifierDefinition definition = affix == null ? null : definition(profile, affix.affixId());
        if (definition == null || affix.tier() <= 0 || !definition.isTiered()) {
            return 0;
        }
        int raised = Math.min(affix.tier() + steps, Math.min(cap, definition.tierRanges().size()));
        return raised > affix.tier() ? raised : 0;
    }

    /** Rerolls the affix at its raised tier; null when {@link #phaseRaisedTier} says it cannot rise. */
    @Nullable
    public static MachineTraits phaseRaiseTier(@Nullable ModifierEligibilityProfile profile, MachineTraits traits,
                                               int affixIndex, int steps, int cap, RandomSource random) {
        int tier = phaseRaisedTier(profile, traits, affixIndex, steps, cap);
        if (tier == 0) {
            return null;
        }
        MachineModifier affix = affix(traits, affixIndex);
        return replaceAffix(traits, affixIndex, definition(profile, affix.affixId()).roll(tier, random));
    }

    /**
     * Takes the affix off; index -1 takes a random removable one. Null when there is none, or when
     * the affix is fixed (its definition is NON_TARGETABLE).
     */
    @Nullable
    public static MachineTraits phaseRemove(@Nullable ModifierEligibilityProfile profile, MachineTraits traits,
                                            int affixIndex, RandomSource random) {
        int index = affixIndex >= 0 ? affixIndex
                : pick(removable(profile, traits), random);
        MachineModifier affix = affix(traits, index);
        if (affix == null || fixed(profile, affix)) {
            return null;
        }
        List<MachineModifier> modifiers = new ArrayList<>(traits.modifiers());
        modifiers.remove(modifierIndex(traits, index));
        return withModifiers(traits, modifiers);
    }

    /** Redraws one affix's value inside its own tier range; index -1 picks a random affix. */
    @Nullable
    public static MachineTraits phaseRerollValue(@Nullable ModifierEligibilityProfile profile, MachineTraits traits,
                                                 int affixIndex, RandomSource random) {
        int index = affixIndex >= 0 ? affixIndex : random.nextInt(Math.max(1, affixes(traits).size()));
        MachineModifier affix = affix(traits, index);
        return affix == null ? null : replaceAffix(traits, index, withValue(affix, affix.range().roll(random)));
    }

    /**
     * Redraws every affix value inside its tier, so affixes and tiers stay; with {@code bestOfTwo}
     * each keeps the higher of two draws. Null when there is no affix.
     */
    @Nullable
    public static MachineTraits phaseRerollValues(@Nullable ModifierEligibilityProfile profile, MachineTraits traits,
                                                  boolean bestOfTwo, RandomSource random) {
        if (affixes(traits).isEmpty()) {
            return null;
        }
        List<MachineModifier> modifiers = new ArrayList<>();
        for (MachineModifier modifier : traits.modifiers()) {
            if (!modifier.slot().isAffix()) {
                modifiers.add(modifier);
                continue;
            }
            double value = modifier.range().roll(random);
            if (bestOfTwo) {
                value = Math.max(value, modifier.range().roll(random));
            }
            modifiers.add(withValue(modifier, value));
        }
        return withModifiers(traits, modifiers);
    }

    /** A fresh set of affixes for the same rarity, as the partial Reforge leaves it. */
    @Nullable
    public static MachineTraits phaseRerollAffixes(@Nullable ModifierEligibilityProfile profile, MachineTraits traits,
                                                   int componentStage, RandomSource random) {
        return profile == null ? null
                : withAffixes(traits, traits.rarity(), rollAffixes(profile, traits.rarity(), componentStage, random));
    }

    /**
     * Writes {@code pick} into the open slot at a random tier the stage allows (the better of two
     * with {@code bestOfTwoTiers}); {@code randomOfFamily} writes a random candidate of the slot
     * instead. Null when the slot is not open or the pick is no candidate.
     */
    @Nullable
    public static MachineTraits phaseAdd(@Nullable ModifierEligibilityProfile profile, MachineTraits traits,
                                         ModifierSlot slot, ModifierDefinition pick, int componentStage,
                                         boolean bestOfTwoTiers, boolean randomOfFamily, RandomSource random) {
        List<ModifierDefinition> candidates = phaseImprintCandidates(profile, traits, slot);
        if (!candidates.contains(pick)) {
            return null;
        }
        ModifierDefinition definition = randomOfFamily ? weighted(profile, candidates, random) : pick;
        int tier = rollTier(componentStage, random);
        if (bestOfTwoTiers) {
            tier = Math.max(tier, rollTier(componentStage, random));
        }
        return withAdded(traits, definition.roll(tier, random));
    }

    /**
     * Turns the affix into another candidate of its slot at the same tier. With
     * {@code keepValueQuality} the new value sits as high in its range as the old one did.
     */
    @Nullable
    public static MachineTraits phaseTransmute(@Nullable ModifierEligibilityProfile profile, MachineTraits traits,
                                               int affixIndex, boolean keepValueQuality, RandomSource random) {
        MachineModifier affix = affix(traits, affixIndex);
        if (profile == null || affix == null || fixed(profile, affix)) {
            return null;
        }
        Set<String> groups = groups(traits);
        List<ModifierDefinition> others = profile.rollableDefinitions(affix.slot()).stream()
                .filter(definition -> !groups.contains(definition.modGroup()))
                .toList();
        if (others.isEmpty()) {
            return null;
        }
        MachineModifier rolled = weighted(profile, others, random).roll(Math.max(1, affix.tier()), random);
        if (keepValueQuality) {
            ModifierValueRange range = rolled.range();
            double value = range.min() + fraction(affix) * (range.max() - range.min());
            rolled = withValue(rolled, range.whole() ? Math.round(value) : value);
        }
        return replaceAffix(traits, affixIndex, rolled);
    }

    /**
     * Copies the donor affix into the open slot; {@code donorTierDown} lands it one tier lower.
     * Null when {@link #phaseGraftBlock} blocks it.
     */
    @Nullable
    public static MachineTraits phaseGraft(@Nullable ModifierEligibilityProfile profile, MachineTraits traits,
                                           MachineModifier donor, ModifierSlot slot, boolean donorTierDown,
                                           RandomSource random) {
        if (!phaseCanGraft(profile, traits, donor, slot)) {
            return null;
        }
        MachineModifier grafted = donor;
        if (donorTierDown && donor.tier() > 1) {
            grafted = definition(profile, donor.affixId()).roll(donor.tier() - 1, random);
        }
        return withAdded(traits, grafted);
    }

    /**
     * A fractured shot damages the target: a random affix drops a tier, or breaks off when it has
     * no tier to lose. Null when there is no affix to damage.
     */
    @Nullable
    public static MachineTraits phaseFracture(@Nullable ModifierEligibilityProfile profile, MachineTraits traits,
                                              RandomSource random) {
        List<MachineModifier> affixes = affixes(traits);
        if (affixes.isEmpty()) {
            return null;
        }
        int index = random.nextInt(affixes.size());
        MachineModifier affix = affixes.get(index);
        ModifierDefinition definition = definition(profile, affix.affixId());
        if (definition == null || affix.tier() <= 1) {
            List<MachineModifier> modifiers = new ArrayList<>(traits.modifiers());
            modifiers.remove(modifierIndex(traits, index));
            return withModifiers(traits, modifiers);
        }
        return replaceAffix(traits, index, definition.roll(affix.tier() - 1, random));
    }

    /**
     * A full reforge of a phase target: rarity and affixes roll afresh, the refinement potential,
     * behaviours and non-affix lines stay. Refused for a target that cannot be phased or is locked.
     */
    public static RefinementResult reforgeTarget(ItemStack target, RandomSource random) {
        MachineTraits traits = RefinementTargets.storedTraits(target);
        ModifierEligibilityProfile profile = RefinementTargets.eligibilityProfile(target);
        if (profile == null || !RefinementTargets.canPhase(target) || RefinementTargets.isMirrored(target)
                || locked(traits)) {
            return RefinementResult.refused(traits);
        }
        MachineTraits rolled = MachineTraitRoller.roll(profile, RefinementTargets.modifierRollComponentStage(target),
                random);
        return RefinementResult.done(withAffixes(traits, rolled.rarity(), rolled.modifiers()));
    }

    // endregion
    // region currencies

    /**
     * Applies a currency to traits. Corrupted traits take nothing more, a unique only takes a
     * corruption, and every other currency needs a profile and {@link #REFINEMENT_COST} potential,
     * which it spends. MIRROR copies stacks, not traits: see {@link #mirror}.
     *
     * <ul>
     * <li>RANDOM_ADD (Affix Injector): a random affix in an open slot; a Normal item turns Magic to make room.</li>
     * <li>RANDOM_UPGRADE / SELECTED_UPGRADE: a random or the selected affix rises one tier.</li>
     * <li>ASCEND_RARITY: Normal to Magic or Magic to Rare, adding one affix.</li>
     * <li>CATALYZE_ASCENSION: the same step, filled up to the new rarity's least affix count.</li>
     * <li>RANDOM_REMOVE (Null Crystal): a random affix is taken off.</li>
     * <li>TARGETED_ADD_OR_UPGRADE: adds into the selected empty slot, or raises the selected affix.</li>
     * <li>FULL_REROLL (Chaos Crystal): every affix rerolls; rarity stays.</li>
     * <li>FILL_OPEN_SLOTS: random affixes fill every open slot.</li>
     * <li>CORRUPT (Volatile Catalyst): see {@link #corrupt(ModifierEligibilityProfile, MachineTraits, int, RandomSource)}.</li>
     * </ul>
     */
    public static RefinementResult refine(RefinementAction action, @Nullable ModifierEligibilityProfile profile,
                                          MachineTraits traits, int componentStage, RefinementSelection selection,
                                          RandomSource random) {
        if (traits.isCorrupted() || action == RefinementAction.MIRROR
                || traits.rarity() == Rarity.UNIQUE && action != RefinementAction.CORRUPT) {
            return RefinementResult.refused(traits);
        }
        if (action == RefinementAction.CORRUPT) {
            return RefinementResult.done(corrupt(profile, traits, componentStage, random));
        }
        if (profile == null || traits.refinementPotential() < REFINEMENT_COST) {
            return RefinementResult.refused(traits);
        }
        int cap = MachineTraitRoller.maxUpgradeTier();
        MachineTraits refined = switch (action) {
            case RANDOM_ADD -> addRandom(profile,
                    traits.rarity() == Rarity.NORMAL ? withRarity(traits, Rarity.MAGIC) : traits,
                    null, componentStage, random);
            case RANDOM_UPGRADE -> {
                List<Integer> raisable = new ArrayList<>();
                for (int index = 0; index < affixes(traits).size(); index++) {
                    if (phaseRaisedTier(profile, traits, index, 1, cap) > 0) {
                        raisable.add(index);
                    }
                }
                yield raisable.isEmpty() ? null
                        : phaseRaiseTier(profile, traits, raisable.get(random.nextInt(raisable.size())), 1, cap, random);
            }
            case SELECTED_UPGRADE -> phaseRaiseTier(profile, traits, selection.affixIndex(), 1, cap, random);
            case ASCEND_RARITY -> {
                Rarity next = nextRarity(traits.rarity());
                yield next == null ? null : addRandom(profile, withRarity(traits, next), null, componentStage, random);
            }
            case CATALYZE_ASCENSION -> {
                Rarity next = nextRarity(traits.rarity());
                if (next == null) {
                    yield null;
                }
                MachineTraits ascended = withRarity(traits, next);
                MachineTraits added = ascended;
                while (added != null && affixes(added).size() < next.minAffixes()) {
                    ascended = added;
                    added = addRandom(profile, ascended, null, componentStage, random);
                }
                yield added == null ? ascended : added;
            }
            case RANDOM_REMOVE -> phaseRemove(profile, traits, -1, random);
            case TARGETED_ADD_OR_UPGRADE -> switch (selection.kind()) {
                case EMPTY_SLOT -> addRandom(profile, traits, selection.emptySlot(), componentStage, random);
                case EXISTING_MODIFIER -> phaseRaiseTier(profile, traits, selection.affixIndex(), 1, cap, random);
                case NONE -> null;
            };
            case FULL_REROLL -> traits.rarity().maxAffixes() == 0 ? null
                    : withAffixes(traits, traits.rarity(),
                    rollAffixes(profile, traits.rarity(), componentStage, random));
            case FILL_OPEN_SLOTS -> {
                MachineTraits filled = null;
                for (MachineTraits next = addRandom(profile, traits, null, componentStage, random); next != null;
                     next = addRandom(profile, next, null, componentStage, random)) {
                    filled = next;
                }
                yield filled;
            }
            case CORRUPT, MIRROR -> null;
        };
        return refined == null ? RefinementResult.refused(traits)
                : RefinementResult.done(withPotential(refined, traits.refinementPotential() - REFINEMENT_COST));
    }

    /**
     * Applies a currency to a target stack and writes the result back; false leaves the stack
     * untouched. Mirrored copies take nothing. A job chip is refused here: its conditions come from
     * {@link #refineChip}, written with JobChipItem.setJob so its rewards follow its bounty.
     */
    public static boolean applyToStack(ItemStack target, RefinementAction action, RefinementSelection selection,
                                       RandomSource random) {
        boolean allowed = action == RefinementAction.CORRUPT ? RefinementTargets.canCorrupt(target)
                : action != RefinementAction.MIRROR && RefinementTargets.canRefine(target);
        if (!allowed || target.has(ModDataComponents.WORK_ORDER.get())) {
            return false;
        }
        RefinementResult result = refine(action, RefinementTargets.eligibilityProfile(target),
                RefinementTargets.storedTraits(target), RefinementTargets.modifierRollComponentStage(target), selection,
                random);
        if (!result.success()) {
            return false;
        }
        RefinementTargets.setTraits(target, result.traits());
        return true;
    }

    /**
     * A currency on a job chip's order and conditions; null when refused. A chip takes only the
     * Chaos reroll, which rolls new conditions of the same rarity for {@link #REFINEMENT_COST}
     * potential and rebalances the bounty, and the corruption, which works on the order too.
     */
    @Nullable
    public static WorkOrderConditions.Rolled refineChip(RefinementAction action, WorkOrder order, MachineTraits traits,
                                                        RandomSource random) {
        if (traits.isCorrupted()) {
            return null;
        }
        if (action == RefinementAction.CORRUPT) {
            CorruptionOutcome[] outcomes = CorruptionOutcome.values();
            return WorkOrderConditions.corrupt(order, traits, outcomes[random.nextInt(outcomes.length)], random);
        }
        if (action != RefinementAction.FULL_REROLL || traits.refinementPotential() < REFINEMENT_COST) {
            return null;
        }
        // Only the conditions are taken from the roll; the bounty swaps the old ones' pay for the new.
        MachineTraits rolled = new MachineTraits(traits.rarity(), traits.refinementPotential() - REFINEMENT_COST,
                WorkOrderConditions.roll(order, traits.rarity(), random).traits().modifiers(), traits.behaviors());
        return new WorkOrderConditions.Rolled(WorkOrderConditions.rebalance(order, traits, rolled), rolled);
    }

    /**
     * The Mirror Catalyst's copy: one item equal to the target but for the Mirrored mark, and
     * without tank contents, which stay with the original. EMPTY when the target cannot be mirrored.
     */
    public static ItemStack mirror(ItemStack target) {
        if (!RefinementTargets.canMirror(target)) {
            return ItemStack.EMPTY;
        }
        ItemStack copy = target.copyWithCount(1);
        copy.set(ModDataComponents.MIRRORED.get(), Unit.INSTANCE);
        copy.remove(ModDataComponents.TANK_CONTENTS.get());
        return copy;
    }

    /** A corruption with an outcome drawn evenly from every {@link CorruptionOutcome}. */
    public static MachineTraits corrupt(@Nullable ModifierEligibilityProfile profile, MachineTraits traits,
                                        int componentStage, RandomSource random) {
        CorruptionOutcome[] outcomes = CorruptionOutcome.values();
        return corrupt(profile, traits, componentStage, outcomes[random.nextInt(outcomes.length)], random);
    }

    /**
     * Corrupts traits; every outcome stamps itself, even one that changes nothing else.
     * <ul>
     * <li>BLESSED: a random affix rises one tier, up to the exalted tier.</li>
     * <li>BLIGHTED: an extra tier 1 line from the item's pool joins as a corruption line, which
     * acts like the item's own.</li>
     * <li>REFORGED: every affix rerolls; rarity and potential stay.</li>
     * <li>WARPED: every line's value is redrawn inside its range, so tiers stay.</li>
     * </ul>
     */
    public static MachineTraits corrupt(@Nullable ModifierEligibilityProfile profile, MachineTraits traits,
                                        int componentStage, CorruptionOutcome outcome, RandomSource random) {
        MachineTraits next = traits;
        MachineCorruption corruption = MachineCorruption.of(outcome);
        switch (outcome) {
            case BLESSED -> {
                int cap = MachineTraitRoller.maxUpgradeTier() + 1;
                List<Integer> raisable = new ArrayList<>();
                for (int index = 0; index < affixes(traits).size(); index++) {
                    if (phaseRaisedTier(profile, traits, index, 1, cap) > 0) {
                        raisable.add(index);
                    }
                }
                if (!raisable.isEmpty()) {
                    next = phaseRaiseTier(profile, traits, raisable.get(random.nextInt(raisable.size())), 1, cap,
                            random);
                }
            }
            case BLIGHTED -> {
                List<ModifierDefinition> open = new ArrayList<>();
                if (profile != null) {
                    Set<String> groups = groups(traits);
                    for (ModifierSlot slot : List.of(ModifierSlot.PREFIX, ModifierSlot.SUFFIX)) {
                        profile.rollableDefinitions(slot).stream()
                                .filter(definition -> !groups.contains(definition.modGroup()))
                                .forEach(open::add);
                    }
                }
                if (!open.isEmpty()) {
                    corruption = new MachineCorruption(outcome, List.of(weighted(profile, open, random).roll(1, random)),
                            List.of());
                }
            }
            case REFORGED -> {
                if (profile != null) {
                    next = withAffixes(traits, traits.rarity(),
                            rollAffixes(profile, traits.rarity(), componentStage, random));
                }
            }
            case WARPED -> next = withModifiers(traits, traits.modifiers().stream()
                    .map(modifier -> withValue(modifier, modifier.range().roll(random))).toList());
        }
        return next.withCorruption(corruption);
    }

    // endregion
    // region helpers

    /** Corrupted and unique traits take no refinement at all. */
    private static boolean locked(MachineTraits traits) {
        return traits.isCorrupted() || traits.rarity() == Rarity.UNIQUE;
    }

    private static List<MachineModifier> affixes(MachineTraits traits) {
        return traits.modifiers().stream().filter(modifier -> modifier.slot().isAffix()).toList();
    }

    @Nullable
    private static MachineModifier affix(MachineTraits traits, int affixIndex) {
        List<MachineModifier> affixes = affixes(traits);
        return affixIndex >= 0 && affixIndex < affixes.size() ? affixes.get(affixIndex) : null;
    }

    /** The position in the full modifier list of the affix at {@code affixIndex}. */
    private static int modifierIndex(MachineTraits traits, int affixIndex) {
        int seen = -1;
        for (int index = 0; index < traits.modifiers().size(); index++) {
            if (traits.modifiers().get(index).slot().isAffix() && ++seen == affixIndex) {
                return index;
            }
        }
        return -1;
    }

    private static Set<String> groups(MachineTraits traits) {
        Set<String> groups = new HashSet<>();
        traits.modifiers().forEach(modifier -> groups.add(modifier.modGroup()));
        return groups;
    }

    @Nullable
    private static ModifierDefinition definition(@Nullable ModifierEligibilityProfile profile, String affixId) {
        if (profile == null) {
            return null;
        }
        return profile.definitions().stream()
                .filter(definition -> definition.id().equals(affixId))
                .findFirst()
                .orElse(null);
    }

    private static boolean fixed(@Nullable ModifierEligibilityProfile profile, MachineModifier affix) {
        ModifierDefinition definition = definition(profile, affix.affixId());
        return definition != null && definition.flags().contains(ModifierFlag.NON_TARGETABLE);
    }

    private static List<Integer> removable(@Nullable ModifierEligibilityProfile profile, MachineTraits traits) {
        List<Integer> removable = new ArrayList<>();
        List<MachineModifier> affixes = affixes(traits);
        for (int index = 0; index < affixes.size(); index++) {
            if (!fixed(profile, affixes.get(index))) {
                removable.add(index);
            }
        }
        return removable;
    }

    private static int pick(List<Integer> indices, RandomSource random) {
        return indices.isEmpty() ? -1 : indices.get(random.nextInt(indices.size()));
    }

    /** Where the value sits in its range, 0..1; a fixed range counts as the top. */
    private static double fraction(MachineModifier modifier) {
        ModifierValueRange range = modifier.range();
        return range.max() <= range.min() ? 1.0
                : Math.clamp((modifier.value() - range.min()) / (range.max() - range.min()), 0.0, 1.0);
    }

    private static MachineModifier withValue(MachineModifier modifier, double value) {
        return new MachineModifier(modifier.affixId(), modifier.modGroup(), modifier.slot(), modifier.stat(),
                modifier.operation(), modifier.tier(), modifier.range(), value, modifier.extraEffects());
    }

    private static MachineTraits withModifiers(MachineTraits traits, List<MachineModifier> modifiers) {
        return new MachineTraits(traits.rarity(), traits.refinementPotential(), modifiers, traits.behaviors(),
                traits.corruption(), traits.retired());
    }

    private static MachineTraits withRarity(MachineTraits traits, Rarity rarity) {
        return new MachineTraits(rarity, traits.refinementPotential(), traits.modifiers(), traits.behaviors(),
                traits.corruption(), traits.retired());
    }

    private static MachineTraits withPotential(MachineTraits traits, int potential) {
        return new MachineTraits(traits.rarity(), potential, traits.modifiers(), traits.behaviors(),
                traits.corruption(), traits.retired());
    }

    /** Keeps the non-affix lines and puts {@code affixes} in place of the old affixes. */
    private static MachineTraits withAffixes(MachineTraits traits, Rarity rarity, List<MachineModifier> affixes) {
        List<MachineModifier> modifiers = new ArrayList<>(traits.modifiers().stream()
                .filter(modifier -> !modifier.slot().isAffix()).toList());
        modifiers.addAll(affixes);
        return withRarity(withModifiers(traits, modifiers), rarity);
    }

    private static MachineTraits replaceAffix(MachineTraits traits, int affixIndex, MachineModifier affix) {
        List<MachineModifier> modifiers = new ArrayList<>(traits.modifiers());
        modifiers.set(modifierIndex(traits, affixIndex), affix);
        return withModifiers(traits, modifiers);
    }

    private static MachineTraits withAdded(MachineTraits traits, MachineModifier affix) {
        List<MachineModifier> modifiers = new ArrayList<>(traits.modifiers());
        modifiers.add(affix);
        return withModifiers(traits, modifiers);
    }

    @Nullable
    private static Rarity nextRarity(Rarity rarity) {
        return switch (rarity) {
            case NORMAL -> Rarity.MAGIC;
            case MAGIC -> Rarity.RARE;
            case RARE, UNIQUE -> null;
        };
    }

    /** A tier from 1 up to what the component stage allows, as fresh rolls get. */
    private static int rollTier(int componentStage, RandomSource random) {
        int cap = MachineTraitRoller.maxUpgradeTier();
        return 1 + random.nextInt(1 + Math.clamp(componentStage, 0, MAX_STAGE) * (cap - 1) / MAX_STAGE);
    }

    /**
     * Adds one random affix into {@code slot}, or into either open slot when it is null. Null when
     * no slot is open or no group is left.
     */
    @Nullable
    private static MachineTraits addRandom(ModifierEligibilityProfile profile, MachineTraits traits,
                                           @Nullable ModifierSlot slot, int componentStage, RandomSource random) {
        List<ModifierDefinition> open = new ArrayList<>();
        for (ModifierSlot candidate : List.of(ModifierSlot.PREFIX, ModifierSlot.SUFFIX)) {
            if (slot == null || slot == candidate) {
                open.addAll(phaseImprintCandidates(profile, traits, candidate));
            }
        }
        return open.isEmpty() ? null
                : withAdded(traits, weighted(profile, open, random).roll(rollTier(componentStage, random), random));
    }

    /** A full affix roll for the rarity: its affix count, one per group, at most its limit per slot. */
    private static List<MachineModifier> rollAffixes(ModifierEligibilityProfile profile, Rarity rarity,
                                                     int componentStage, RandomSource random) {
        MachineTraits traits = new MachineTraits(rarity, 0, List.of());
        int wanted = rarity.minAffixes() + random.nextInt(rarity.maxAffixes() - rarity.minAffixes() + 1);
        for (int count = 0; count < wanted; count++) {
            MachineTraits next = addRandom(profile, traits, null, componentStage, random);
            if (next == null) {
                break;
            }
            traits = next;
        }
        return traits.modifiers();
    }

    /** Draws by roll weight; a jewel colour weighs its home groups up, as fresh rolls do. */
    private static ModifierDefinition weighted(@Nullable ModifierEligibilityProfile profile,
                                               List<ModifierDefinition> definitions, RandomSource random) {
        JewelColour colour = profile == null ? null : JewelColour.forProfile(profile.id());
        int[] weights = definitions.stream()
                .mapToInt(definition -> Math.max(0, colour == null ? definition.rollWeight()
                        : colour.rollWeight(definition)))
                .toArray();
        int total = 0;
        for (int weight : weights) {
            total += weight;
        }
        if (total <= 0) {
            return definitions.get(random.nextInt(definitions.size()));
        }
        int pick = random.nextInt(total);
        for (int index = 0; index < weights.length; index++) {
            pick -= weights[index];
            if (pick < 0) {
                return definitions.get(index);
            }
        }
        return definitions.getLast();
    }

    // endregion
}
