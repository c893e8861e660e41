/*
 * Holds the catalogue of work order conditions and everything done with them: rolling them onto an
 * order's machine traits by rarity, pricing them into bounty and prestige, applying corruption
 * outcomes, and turning them into stat modifiers, text and rule checks. Every path finds a
 * condition by modifier affix id through get, so a modifier whose id is not in the catalogue earns
 * nothing and has no text. Innate modifiers both act and earn. A blighted corruption's extra
 * modifiers act on the machine but earn nothing, while a blessed corruption's extras earn bounty
 * and prestige but never act. roll and corrupt return the order and traits together so the order's
 * totals stay in step with the traits, and rebalance swaps one trait set's rewards for another's.
 */
package com.cyvazo.rpg.workorder;

import com.cyvazo.rpg.CorruptionOutcome;
import com.cyvazo.rpg.MachineCorruption;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineTraitRoller;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.ModifierDefinition;
import com.cyvazo.rpg.ModifierEligibilityProfile;
import com.cyvazo.rpg.ModifierOperation;
import com.cyvazo.rpg.ModifierSlot;
import com.cyvazo.rpg.ModifierValueRange;
import com.cyvazo.rpg.Rarity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.RandomSource;

/**
 * Work order conditions: affix-shaped modifiers rolled onto a work order's
 * machine traits. They adjust the machine's stats or its rules and add to
 * the order's bounty and prestige.
 */
public final class WorkOrderConditions {

    /**
     * Condition ids, matched against condition ids and modifier affix ids, and used to build the
     * translation keys cyvazo.work_order.condition.<id>.
     */
    public static final String STARVED_FEED = "starved_feed";
    public static final String POWER_SURCHARGE = "power_surcharge";
    public static final String SHORT_CREW = "short_crew";
    public static final String COLD_START = "cold_start";
    public static final String HAND_FEEDING = "hand_feeding";
    public static final String BRITTLE_LINING = "brittle_lining";
    public static final String JAMMED_LINE = "jammed_line";
    public static final String DEEP_ORE = "deep_ore";
    public static final String UNSTEADY_HANDS = "unsteady_hands";
    public static final String FINE_TOLERANCE = "fine_tolerance";
    public static final String SHORT_FUSE = "short_fuse";

    /** Short fuse bonus by tier, shown in its effect text and returned by fuseBonus. */
    private static final int[] FUSE_BONUS = {25, 40, 60};

    /**
     * One catalogue entry. An empty families set matches any family, and needs, when set, requires
     * a matching objective part. pressure marks conditions whose stat modifier apply pushes onto
     * the machine; the others are rules found by id and shown through ruleText. bounty holds one
     * amount per tier, while prestige is flat per modifier.
     */
    public record Condition(ModifierDefinition definition,
                            Set<String> families,
                            WorkFilter needs,
                            boolean pressure,
                            int[] bounty,
                            int prestige) {
        /**
         * Delegates to the definition, so lookups, profiles and text keys all use the same id.
         */
        public String id() {
            return definition.id();
        }

        /**
         * Both tests must pass: family membership, where empty means any, and, only when needs is
         * set, some objective part whose filter equals its id. Example: deep ore fits every
         * family, but only objectives with a stage part.
         */
        boolean fits(String family, WorkObjective objective) {
            return (families.isEmpty() || families.contains(family))
                    && (needs == null || objective.parts().stream().anyMatch(part -> needs.id().equals(part.filter())));
        }

        /**
         * The tier is clamped into 1..length before indexing. For starved feed {15, 22, 30}, tier
         * 0 gives 15 and tier 5 gives 30, and a one-entry array like short crew's gives 30 at
         * every tier. Every array in the list has at least one entry, so the clamp range is valid.
         */
        public int bounty(int tier) {
            return bounty[Math.clamp(tier, 1, bounty.length) - 1];
        }
    }

    /** An empty family set: the condition fits every family. */
    private static final Set<String> ALL = Set.of();

    /** Families that can roll hand feeding. */
    public static final Set<String> INSTANT_PROCESS = Set.of(
            "crusher", "furnace", "alloy_furnace", "metal_press", "melter",
            "resonance_calibrator", "component_assembler",
            "component_recycler", "identifier");

    /** Every condition a work order can roll. */
    private static final List<Condition> CONDITIONS = List.of(
            new Condition(tiered(STARVED_FEED, ModifierSlot.PREFIX, MachineStat.PROCESSING_SPEED,
                    ModifierOperation.LESS, range(0.80, 0.85), range(0.75, 0.80), range(0.70, 0.75)),
                    ALL, null, true, new int[] {15, 22, 30}, 0),
            new Condition(tiered(POWER_SURCHARGE, ModifierSlot.PREFIX, MachineStat.ENERGY_USAGE,
                    ModifierOperation.INCREASED_PERCENT, whole(25, 33), whole(34, 41), whole(42, 50)),
                    Set.of("crusher", "furnace", "alloy_furnace", "metal_press", "melter",
                            "resonance_calibrator", "component_assembler", "component_recycler", "identifier"),
                    null, true, new int[] {10, 17, 25}, 0),
            new Condition(fixed(SHORT_CREW, ModifierSlot.PREFIX, MachineStat.BATCH_SIZE,
                    ModifierOperation.ADD, -1),
                    Set.of("crusher", "furnace", "alloy_furnace", "metal_press", "melter",
                            "resonance_calibrator"),
                    null, true, new int[] {30}, 0),
            new Condition(tiered(COLD_START, ModifierSlot.PREFIX, MachineStat.TEMPERATURE_STABILITY,
                    ModifierOperation.DECREASED_PERCENT, whole(10, 13), whole(14, 16), whole(17, 20)),
                    Set.of("furnace", "alloy_furnace", "metal_press"),
                    null, true, new int[] {15, 20, 25}, 0),
            new Condition(fixed(HAND_FEEDING, ModifierSlot.SUFFIX, MachineStat.INSTANT_PROCESS_CHANCE,
                    ModifierOperation.LESS, 0),
                    INSTANT_PROCESS, null, true, new int[] {20}, 0),
            new Condition(rule(BRITTLE_LINING),
                    Set.of("furnace", "alloy_furnace", "metal_press"), null, false, new int[] {35}, 1),
            new Condition(rule(JAMMED_LINE),
                    Set.of("crusher"), null, false, new int[] {30}, 1),
            new Condition(rule(DEEP_ORE),
                    ALL, WorkFilter.STAGE, false, new int[] {25}, 1),
            new Condition(tiered(UNSTEADY_HANDS, ModifierSlot.PREFIX, MachineStat.STABILITY,
                    ModifierOperation.DECREASED_PERCENT, whole(10, 13), whole(14, 16), whole(17, 20)),
                    Set.of("resonance_calibrator", "metal_press"),
                    null, true, new int[] {15, 20, 25}, 0),
            new Condition(rule(FINE_TOLERANCE),
                    Set.of("resonance_calibrator"), WorkFilter.SETTING, false, new int[] {35}, 1),
            new Condition(tiered(SHORT_FUSE, ModifierSlot.SUFFIX, MachineStat.PROCESSING_SPEED,
                    ModifierOperation.ADD, whole(25, 35), whole(36, 47), whole(48, 60)),
                    ALL, null, false, new int[] {0, 0, 0}, 0));

    private WorkOrderConditions() {
    }

    /**
     * Returns the shared list built with List.of, which rejects changes.
     */
    public static List<Condition> all() {
        return CONDITIONS;
    }

    /**
     * Linear search by id that returns the first match, or null for an unknown id, which bounty,
     * prestige, effectText and the rest treat as no condition.
     */
    public static Condition get(String id) {
        return CONDITIONS.stream().filter(condition -> condition.id().equals(id)).findFirst().orElse(null);
    }

    /** Eligibility profile of every condition the family can roll. */
    public static ModifierEligibilityProfile profile(String family) {
        // Filters by family only and ignores needs, so it can include conditions like fine
        // tolerance that a given order's objective cannot take. The order overload below applies
        // the full fits test.
        return new ModifierEligibilityProfile("work_order_" + family, Set.of(),
                CONDITIONS.stream()
                        .filter(condition -> condition.families().isEmpty()
                                || condition.families().contains(family))
                        .map(Condition::definition)
                        .toList());
    }

    /** Eligibility profile of the conditions that fit the order's family and objective. */
    public static ModifierEligibilityProfile profile(WorkOrder order) {
        // roll uses this to pick the refinement potential range, so the range reflects exactly the
        // conditions this order could roll.
        return new ModifierEligibilityProfile("work_order_" + order.family(), Set.of(),
                CONDITIONS.stream()
                        .filter(condition -> condition.fits(order.family(), order.objective()))
                        .map(Condition::definition)
                        .toList());
    }

    /** Modifiers in effect: the innate traits plus a blight's extra modifiers. */
    public static List<MachineModifier> active(MachineTraits traits) {
        // Copies the innate list, so adding corruption modifiers leaves the traits untouched.
        List<MachineModifier> active = new ArrayList<>(traits.modifiers());
        // Only a blighted corruption adds its modifiers here, so blessed extras never reach apply,
        // has or fuse.
        if (traits.corruption() != null && traits.corruption().outcome() == CorruptionOutcome.BLIGHTED) {
            active.addAll(traits.corruption().modifiers());
        }
        return active;
    }

    /** Modifiers that earn bounty and prestige: the innate traits plus a blessing's extra modifiers. */
    public static List<MachineModifier> rewarded(MachineTraits traits) {
        List<MachineModifier> rewarded = new ArrayList<>(traits.modifiers());
        // Mirror of active: only a blessed corruption's modifiers earn rewards, so a blight's
        // extra condition hurts without paying.
        if (traits.corruption() != null && traits.corruption().outcome() == CorruptionOutcome.BLESSED) {
            rewarded.addAll(traits.corruption().modifiers());
        }
        return rewarded;
    }

    /**
     * Sums the tier bounty of each rewarded modifier that names a catalogue condition. Example:
     * starved feed at tier 2 plus jammed line gives 22 + 30 = 52.
     */
    public static int bounty(MachineTraits traits) {
        int bounty = 0;
        for (MachineModifier modifier : rewarded(traits)) {
            Condition condition = get(modifier.affixId());
            bounty += condition == null ? 0 : condition.bounty(modifier.tier());
        }
        return bounty;
    }

    /**
     * Only the rule conditions carry prestige 1, so two rule conditions give 2 whatever their
     * tiers.
     */
    public static int prestige(MachineTraits traits) {
        int prestige = 0;
        for (MachineModifier modifier : rewarded(traits)) {
            Condition condition = get(modifier.affixId());
            prestige += condition == null ? 0 : condition.prestige();
        }
        return prestige;
    }

    /** Swaps the bounty and prestige of the old traits for those of the new ones, never below zero. */
    public static WorkOrder rebalance(WorkOrder order, MachineTraits before, MachineTraits after) {
        // Keeps every other field of the order. Example: bounty 40, old traits worth 30 and new
        // traits worth 0 give 10. Had the order been lowered to 20 earlier, the result clamps to 0
        // instead of -10.
        return new WorkOrder(order.family(), order.tier(), order.objective(), order.minStage(),
                order.minMasteryLevel(),
                Math.max(0, order.bounty() - bounty(before) + bounty(after)),
                Math.max(0, order.prestige() - prestige(before) + prestige(after)),
                order.rewards(), order.template(), order.name(), order.rewardTable());
    }

    /** A work order together with its machine traits. */
    public record Rolled(WorkOrder order, MachineTraits traits) {
    }

    /** Applies a corruption outcome to the order and its machine traits. */
    public static Rolled corrupt(WorkOrder order, MachineTraits traits, CorruptionOutcome outcome, RandomSource random) {
        // Starts from the unchanged order and traits and the outcome's default corruption. Each
        // case replaces only what it changes, and the chosen corruption is attached to the traits
        // at the end.
        WorkOrder next = order;
        MachineTraits nextTraits = traits;
        MachineCorruption corruption = MachineCorruption.of(outcome);
        switch (outcome) {
            case BLESSED -> {
                // A blessing adds a fitting extra condition, raises prestige, or raises the bounty.
                int blessingRoll = random.nextInt(3);
                // Only a roll of 2 tries for an extra condition. If none is open, extra is null,
                // and since the roll is not 1, the blessing falls through to the bounty raise.
                MachineModifier extra = blessingRoll == 2 ? extraCondition(order, traits, random) : null;
                if (extra != null) {
                    corruption = new MachineCorruption(outcome, List.of(extra), List.of());
                    Condition condition = get(extra.affixId());
                    // The extra is a blessed modifier, which rewarded counts, so its tier bounty
                    // and prestige are added now to keep the order in step with bounty(traits).
                    next = order.withBounty(order.bounty() + condition.bounty(extra.tier()));
                    next = new WorkOrder(next.family(), next.tier(), next.objective(),
                            next.minStage(), next.minMasteryLevel(), next.bounty(), next.prestige() + condition.prestige(),
                            next.rewards(), next.template(), next.name(), next.rewardTable());
                } else if (blessingRoll == 1) {
                    next = new WorkOrder(order.family(), order.tier(), order.objective(),
                            order.minStage(), order.minMasteryLevel(), order.bounty(), order.prestige() + 1,
                            order.rewards(), order.template(), order.name(), order.rewardTable());
                } else {
                    next = order.withBounty(WorkOrder.rushAmount(order.bounty()));
                }
            }
            case BLIGHTED -> {
                // A blight draws the same kind of extra but leaves bounty and prestige alone,
                // because rewarded ignores blighted modifiers.
                MachineModifier extra = extraCondition(order, traits, random);
                if (extra != null) {
                    corruption = new MachineCorruption(outcome, List.of(extra), List.of());
                }
            }
            case REFORGED -> {
                // First strips the old traits' bounty and prestige from the order. Rolling fresh
                // conditions at the same rarity then adds the new ones back.
                Rolled rerolled = roll(rebalance(order, traits, MachineTraits.EMPTY), traits.rarity(), random);
                // Keeps the original rarity and refinement potential and takes only the rerolled
                // modifiers, so the potential drawn inside roll is dropped.
                nextTraits = new MachineTraits(traits.rarity(), traits.refinementPotential(), rerolled.traits().modifiers(), List.of());
                next = rerolled.order();
            }
            case WARPED -> {
                List<MachineModifier> warped = new ArrayList<>();
                // Each condition modifier is rerolled within its own definition at its current
                // tier, raised to at least 1. Modifiers that are no condition pass through
                // unchanged, and the order is left as it is.
                for (MachineModifier modifier : traits.modifiers()) {
                    Condition condition = get(modifier.affixId());
                    warped.add(condition == null ? modifier
                            : condition.definition().roll(Math.max(1, modifier.tier()), random));
                }
                nextTraits = new MachineTraits(traits.rarity(), traits.refinementPotential(), warped, List.of());
            }
            // Any other outcome changes neither the order nor the modifiers but still records its
            // corruption.
            default -> {
            }
        }
        // withCorruption comes last, so every case carries the chosen corruption, including
        // reforged and warped, which build new traits.
        return new Rolled(next, nextTraits.withCorruption(corruption));
    }

    /** A tier one condition fitting the order whose mod group the traits do not carry yet, or null. */
    private static MachineModifier extraCondition(WorkOrder order, MachineTraits traits, RandomSource random) {
        // Only the innate modifiers' groups are excluded; modifiers already on a corruption are
        // not checked.
        Set<String> groups = new HashSet<>();
        traits.modifiers().forEach(modifier -> groups.add(modifier.modGroup()));
        List<Condition> open = CONDITIONS.stream()
                .filter(condition -> condition.fits(order.family(), order.objective()))
                .filter(condition -> !groups.contains(condition.definition().modGroup()))
                .toList();
        // Null when every fitting condition's group is taken. A blessing then falls back to a
        // bounty raise, and a blight keeps its default corruption.
        if (open.isEmpty()) {
            return null;
        }
        // Uniform pick among the open conditions, rolled at tier 1 whatever the order's tier.
        return open.get(random.nextInt(open.size())).definition().roll(1, random);
    }

    /** Draws a rarity by weight. */
    public static Rarity rollRarity(RandomSource random) {
        // The weights 50, 35 and 15 sum to 100: picks 0–49 give NORMAL, 50–84 MAGIC and 85–99
        // RARE.
        int pick = random.nextInt(RARITY_WEIGHTS[0] + RARITY_WEIGHTS[1] + RARITY_WEIGHTS[2]);
        return pick < RARITY_WEIGHTS[0] ? Rarity.NORMAL
                : pick < RARITY_WEIGHTS[0] + RARITY_WEIGHTS[1] ? Rarity.MAGIC : Rarity.RARE;
    }

    private static final int[] RARITY_WEIGHTS = {50, 35, 15};

    /**
     * Rolls conditions for the order by rarity, drawing the rarity when it is
     * null, and adds their bounty and prestige to the order.
     */
    public static Rolled roll(WorkOrder order, Rarity rarity, RandomSource random) {
        // A null rarity is drawn here, so a caller can fix the rarity, as reforging does, or let
        // it vary.
        if (rarity == null) {
            rarity = rollRarity(random);
        }
        // Normal orders roll no conditions, magic ones want 1 or 2, and rare ones want 3 or 4.
        int wanted = switch (rarity) {
            case MAGIC -> 1 + random.nextInt(2);
            case RARE -> 3 + random.nextInt(2);
            default -> 0;
        };
        // Caps modifiers per slot. Rare allows three prefixes and three suffixes, and the others
        // one of each, so a magic order wanting 2 gets at most one prefix plus one suffix.
        int slotLimit = rarity == Rarity.RARE ? 3 : 1;
        // The pool is fixed once from the order's family and objective, and each pass narrows it
        // further.
        List<Condition> pool = new ArrayList<>(CONDITIONS.stream()
                .filter(condition -> condition.fits(order.family(), order.objective()))
                .toList());
        List<MachineModifier> modifiers = new ArrayList<>();
        Set<String> groups = new HashSet<>();
        for (int count = 0; count < wanted; count++) {
            // Recomputed on every pass: it drops conditions whose mod group is already rolled and
            // conditions whose slot is already at the limit.
            List<Condition> open = pool.stream()
                    .filter(condition -> !groups.contains(condition.definition().modGroup()))
                    .filter(condition -> modifiers.stream()
                            .filter(modifier -> modifier.slot() == condition.definition().slot())
                            .count() < slotLimit)
                    .toList();
            // Stops early when nothing is open, so an order can end with fewer conditions than
            // wanted, for example a rare order on a family with a small fitting pool.
            if (open.isEmpty()) {
                break;
            }
            Condition picked = open.get(random.nextInt(open.size()));
            // Tiered definitions draw a tier from 1 to their number of ranges, 1–3 for the
            // three-range entries. Untiered definitions use tier 1.
            int tier = picked.definition().isTiered()
                    ? 1 + random.nextInt(picked.definition().tierRanges().size()) : 1;
            modifiers.add(picked.definition().roll(tier, random));
            groups.add(picked.definition().modGroup());
        }
        // The potential range depends on the tier's stage and on the order's full eligibility
        // profile. The draw min + nextInt(max − min + 1) includes both ends, so a range of 2 to 5
        // yields 2..5.
        int stage = WorkOrder.tierStage(order.tier());
        MachineTraitRoller.RefinementPotentialRange potential =
                MachineTraitRoller.refinementPotentialRange(profile(order), stage);
        MachineTraits traits = new MachineTraits(rarity,
                potential.min() + random.nextInt(potential.max() - potential.min() + 1),
                modifiers, List.of());
        // The conditions' bounty and prestige are added on top of the order's own, which is why
        // reforging rebalances to empty traits first.
        int bounty = order.bounty() + bounty(traits);
        int prestige = order.prestige() + prestige(traits);
        return new Rolled(new WorkOrder(order.family(), order.tier(), order.objective(),
                order.minStage(), order.minMasteryLevel(), bounty, prestige,
                order.rewards(), order.template(), order.name(), order.rewardTable()), traits);
    }

    /** The effect line of a condition modifier, or null when the modifier is no condition. */
    public static Component effectText(MachineModifier modifier) {
        // Unknown ids give null, so callers can skip modifiers that are no condition.
        Condition condition = get(modifier.affixId());
        if (condition == null) {
            return null;
        }
        String key = "cyvazo.work_order.condition." + condition.id() + ".effect";
        // Starved feed stores a multiplier and shows the percent taken off: 0.78 shows as 22. The
        // percent conditions show their rounded value, short fuse also passes its tier bonus (tier
        // 2 gives 40), and the rest take no argument.
        return switch (condition.id()) {
            // Values are shown as whole percents.
            case STARVED_FEED -> Component.translatable(key,
                    Math.round((1.0 - modifier.value()) * 100));
            case POWER_SURCHARGE, COLD_START, UNSTEADY_HANDS -> Component.translatable(key,
                    Math.round(modifier.value()));
            case SHORT_FUSE -> Component.translatable(key, Math.round(modifier.value()),
                    FUSE_BONUS[Math.clamp(modifier.tier(), 1, FUSE_BONUS.length) - 1]);
            default -> Component.translatable(key);
        };
    }

    /** The rule line of a non-pressure condition, or null. */
    public static Component ruleText(ModifierDefinition definition) {
        // Pressure conditions return null because effectText shows their effect, so only rule
        // conditions get a line here.
        Condition condition = get(definition.id());
        if (condition == null || condition.pressure()) {
            return null;
        }
        // Short fuse is the one rule condition with a separate .rule key; the others reuse their
        // .effect key.
        return Component.translatable("cyvazo.work_order.condition." + condition.id()
                + (SHORT_FUSE.equals(condition.id()) ? ".rule" : ".effect"));
    }

    /** The highest short fuse value among the active modifiers, clamped to 0..90. */
    public static int fuse(MachineTraits traits) {
        // Null traits count as no fuse.
        if (traits == null) {
            return 0;
        }
        int percent = 0;
        // Reads active modifiers, so a blight's short fuse counts and a blessing's does not.
        // Several short fuses don't add up: the largest wins, and the result is held in 0..90.
        for (MachineModifier modifier : active(traits)) {
            if (SHORT_FUSE.equals(modifier.affixId())) {
                percent = Math.max(percent, (int) Math.round(modifier.value()));
            }
        }
        return Math.clamp(percent, 0, 90);
    }

    /** The highest short fuse bonus among the rewarded modifiers. */
    public static int fuseBonus(MachineTraits traits) {
        if (traits == null) {
            return 0;
        }
        int bonus = 0;
        // Reads rewarded instead, so only innate or blessed short fuses give a bonus. The tier is
        // clamped as in effectText, so tier 3 and above give 60.
        for (MachineModifier modifier : rewarded(traits)) {
            if (SHORT_FUSE.equals(modifier.affixId())) {
                bonus = Math.max(bonus,
                        FUSE_BONUS[Math.clamp(modifier.tier(), 1, FUSE_BONUS.length) - 1]);
            }
        }
        return bonus;
    }

    public static boolean has(MachineTraits traits, String id) {
        // Checks active modifiers only, so a blessed rule condition never switches on its rule.
        return traits != null && active(traits).stream().anyMatch(modifier -> modifier.affixId().equals(id));
    }

    /** Under deep ore a stage part counts against its raised minimum; other parts count as ordered. */
    public static boolean counts(WorkOrder order, WorkPart part, WorkReport report, MachineTraits traits) {
        // Without deep ore, or for parts that are not stage parts, the part's own test is used
        // unchanged.
        if (!has(traits, DEEP_ORE) || !WorkFilter.STAGE.id().equals(part.filter())) {
            return part.counts(report);
        }
        // Tests the report against a copy of the part carrying the raised minimum from minimum();
        // the order's part itself is not changed.
        return new WorkPart(part.type(), part.filter(), minimum(order, part, traits), part.item(), part.target()).counts(report);
    }

    /** Streak parts always break; setting parts break under fine tolerance. */
    public static boolean breaks(WorkPart part, MachineTraits traits) {
        // && binds tighter than ||, so streak parts break whatever the traits, and setting parts
        // break only while fine tolerance is active.
        return WorkFilter.STREAK.id().equals(part.filter())
                || has(traits, FINE_TOLERANCE) && WorkFilter.SETTING.id().equals(part.filter());
    }

    public static int minimum(WorkOrder order, WorkPart part, MachineTraits traits) {
        if (has(traits, DEEP_ORE) && WorkFilter.STAGE.id().equals(part.filter())) {
            // Raises the stage to the next non-empty stage above the part's minimum, within the
            // tier's stage cap. Example: a crusher part with minimum 6 skips empty stage 7 and
            // gets 8 if the cap reaches 8. If no stage above is within the cap, the minimum stays.
            return WorkOrderFamilies.deepMinimum(order.family(), order.tier(), part.minimum());
        }
        return part.minimum();
    }

    /** Applies the active pressure conditions of an unfinished order to the stats as implicit modifiers. */
    public static void apply(MachineStatAccumulator stats, LoadedWorkOrder active) {
        // Absent or fulfilled orders apply nothing, so conditions stop acting once the order is
        // done.
        if (active == null || active.fulfilled()) {
            return;
        }
        for (MachineModifier modifier : active(active.traits())) {
            Condition condition = get(modifier.affixId());
            // Only pressure conditions change stats; rule conditions carry a zero-value modifier
            // and are skipped here.
            if (condition != null && condition.pressure()) {
                // Re-wrapped as an IMPLICIT modifier with the same stat, operation and value, and
                // labelled in the stat breakdown with the condition's name.
                stats.apply(Component.translatable("cyvazo.stat.breakdown.source.work_order",
                        Component.translatable("cyvazo.work_order.condition." + condition.id())),
                        new MachineModifier(ModifierSlot.IMPLICIT, modifier.stat(), modifier.operation(),
                                modifier.value()));
            }
        }
    }

    /**
     * The ranges are passed in order, one per tier, and roll draws a tier from 1 up to their
     * count.
     */
    private static ModifierDefinition tiered(String id, ModifierSlot slot, MachineStat stat, ModifierOperation operation,
                                             ModifierValueRange... tiers) {
        return ModifierDefinition.rollable(id, id, slot, stat, operation, List.of(tiers));
    }

    /** Untiered definition with a fixed value. */
    private static ModifierDefinition fixed(String id, ModifierSlot slot, MachineStat stat, ModifierOperation operation,
                                            double value) {
        return ModifierDefinition.rollableUntiered(id, id, slot, stat, operation, ModifierValueRange.fixed(value));
    }

    /** Rule conditions carry a zero-value stat modifier; code checks them by id. */
    private static ModifierDefinition rule(String id) {
        // Every rule condition sits in the suffix slot. So, as with short fuse and hand feeding, a
        // non-rare order can carry at most one of them.
        return fixed(id, ModifierSlot.SUFFIX, MachineStat.PROCESSING_SPEED, ModifierOperation.ADD, 0);
    }

    /**
     * range builds the fractional multiplier bounds, such as starved feed's 0.80–0.85, while whole
     * sets the flag for the percent bounds, such as 25–33.
     */
    private static ModifierValueRange range(double min, double max) {
        return new ModifierValueRange(min, max, false);
    }

    private static ModifierValueRange whole(double min, double max) {
        return new ModifierValueRange(min, max, true);
    }
}
