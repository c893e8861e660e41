package com.cyvazo.rpg.workorder;

import com.cyvazo.rpg.MachineTraits;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.random.RandomGenerator;

import net.minecraft.resources.ResourceLocation;

/**
 * The rules every work order follows: rolling, loading, progress and rushes.
 */
public final class WorkOrderRules {
    private WorkOrderRules() {
    }

    /** 
     * @param orders the workbook after the step
     * @param fulfilled the order this step fulfilled, or null
    */
    public record Progress(MachineWorkOrders orders, LoadedWorkOrder fulfilled) {
    }

    /**
     * Rolls a job at a random tier from 1 to 5.
     * 
     * @param entries loaded objective entries to pick from
     * @param random the random generator
     * @param itemAvailable true if the subject of a part is available
     * @return the rolled work order
     */
    public static WorkOrder roll(Collection<WorkObjectiveEntry> entries, RandomGenerator random,
        Predicate<String> itemAvailable) {
        // nextInt(5) gives 0 to 4, so the tier is 1 to 5.
        return roll(entries, 1 + random.nextInt(5), random, itemAvailable);
    }

    /** 
     * Every authored objective is eligible, no pool, tier chosen fairly.
     * 
     * @param entries loaded objective entries to pick from
     * @param random the random generator
     * @return the rolled work order
    */
    public static WorkOrder roll(Collection<WorkObjectiveEntry> entries, RandomGenerator random) {
        return roll(entries, random, item -> true);
    }

    /**
     * Rolls a job for a given tier.
     * 
     * @param entries loaded objective entries to pick from
     * @param tier the tier to roll for
     * @param random the random generator
     * @return the rolled work order
     */
    public static WorkOrder roll(Collection<WorkObjectiveEntry> entries, int tier, RandomGenerator random) {
        return roll(entries, tier, random, item -> true);
    }

    /**
     * Rolls a job for a given tier from the objective entries alone.
     * 
     * @param entries loaded objective entries to pick from
     * @param tier the tier to roll for, or 0 to roll one
     * @param random the random generator
     * @param itemAvailable true if the subject of a part is available
     * @return the rolled work order, or null when no entry can roll at the tier
     */
    public static WorkOrder roll(Collection<WorkObjectiveEntry> entries, int tier, RandomGenerator random,
        Predicate<String> itemAvailable) {
        return roll(entries, true, List.of(), tier, random, itemAvailable);
    }

    /**
     * Rolls a job from the named objectives and from the pooled templates, weighted together.
     * 
     * @param objectives loaded objective entries to pick from
     * @param randomJobs whether the objective entries themselves join the roll
     * @param templates loaded work order templates to pick from
     * @param tier the tier to roll for, or 0 to roll one among the tiers that have candidates
     * @param random the random generator
     * @param itemAvailable true if the subject of a part is available
     * @return the rolled work order, or null when nothing can roll
     */
    public static WorkOrder roll(Collection<WorkObjectiveEntry> objectives, boolean randomJobs,
            Collection<WorkOrderTemplate> templates, int tier, RandomGenerator random,
            Predicate<String> itemAvailable) {
        final Map<ResourceLocation, WorkObjectiveEntry> byId = new HashMap<>();
        // When two entries share an id, the later one wins the lookup.
        objectives.forEach(entry -> byId.put(entry.id(), entry));

        // Sorting by id makes the pick depend only on the random draws and not on the input
        // collection's order.
        final List<WorkObjectiveEntry> entries = randomJobs
            ? objectives.stream().sorted(Comparator.comparing(entry -> entry.id().toString())).toList()
            : List.<WorkObjectiveEntry>of();
        final List<WorkOrderTemplate> pooled = templates.stream()
                .filter(WorkOrderTemplate::pooled)
                .sorted(Comparator.comparing(template -> template.id().toString()))
                .toList();
        int resolved = tier;
        // Tier 0 picks uniformly among the tiers that have at least one candidate. It is not
        // weighted by how many candidates a tier has.
        if(resolved == 0) {
            final List<Integer> tiers = new ArrayList<>();
            for(int candidate = 1; candidate <= 5; candidate++) {
                if(!candidates(entries, pooled, byId, candidate, itemAvailable).isEmpty()) {
                    tiers.add(candidate);
                }
            }
            if(tiers.isEmpty()) {
                return null;
            }
            resolved = tiers.get(random.nextInt(tiers.size()));
        }
        final List<Candidate> candidates = candidates(entries, pooled, byId, resolved, itemAvailable);
        if(candidates.isEmpty()) {
            return null;
        }
        // Weighted pick. For weights 3 and 1 the sum is 4; draws 0 to 2 pick the first and draw 3
        // picks the second. nextInt throws if the weights sum to 0.
        int pick = random.nextInt(candidates.stream().mapToInt(Candidate::weight).sum());
        // This is the fallback. With non-negative weights the loop always breaks before it is
        // needed.
        Candidate chosen = candidates.getLast();
        for(Candidate candidate : candidates) {
            if((pick -= candidate.weight()) < 0) {
                chosen = candidate;
                break;
            }
        }
        if(chosen.template() != null) {
            // A template's own roll may still return null.
            return chosen.template().roll(resolved, byId, random, itemAvailable);
        }
        final WorkObjectiveEntry entry = chosen.entry();
        final WorkObjective objective = entry.roll(resolved, stageCap(resolved, entry), random, itemAvailable);
        // A plain objective job has no mastery gate and no prestige, and its bounty is 100 plus
        // the objective's bonus.
        return new WorkOrder(entry.family(), resolved, objective,
            WorkOrderFamilies.requiredStage(entry.family(), resolved), 0, 100 + objective.bonus(), 0);
    }

    private record Candidate(WorkObjectiveEntry entry, WorkOrderTemplate template, int weight) {
    }

    private static List<Candidate> candidates(List<WorkObjectiveEntry> entries,
            List<WorkOrderTemplate> pooled, Map<ResourceLocation, WorkObjectiveEntry> byId, int tier,
            Predicate<String> itemAvailable) {
        final List<Candidate> candidates = new ArrayList<>();
        for(WorkObjectiveEntry entry : entries) {
            // Entries of unknown families never become candidates.
            if(!WorkOrderFamilies.known(entry.family())) {
                continue;
            }
            // A named entry with no options under the tier's stage cap is left out, so the draw
            // can only land on something that can roll.
            if(entry.filter().named() && entry.options(stageCap(tier, entry), itemAvailable).isEmpty()) {
                continue;
            }
            candidates.add(new Candidate(entry, null, entry.weight()));
        }
        for(WorkOrderTemplate template : pooled) {
            if(template.canRoll(tier, byId, itemAvailable)) {
                candidates.add(new Candidate(null, template, template.weight()));
            }
        }
        return candidates;
    }

    private static int stageCap(int tier, WorkObjectiveEntry entry) {
        return WorkOrderFamilies.stageCap(entry.family(), tier);
    }

    /**
     * Whether {@code order} may be loaded by this machine; a reason token, or null when it may.
     * 
     * @param orders the machine's workbook
     * @param family the machine's family
     * @param stage the machine's stage
     * @param masteryLevel the machine's mastery level
     * @param order nullable work order to check for loadability
     * @return a reason token, or null when it may
     */
    public static String loadFailure(MachineWorkOrders orders, String family, int stage, int masteryLevel,
            WorkOrder order) {
        // The order of the checks decides which reason is reported: a wrong-family order reports
        // "family" even when the workbook is full.
        if(order == null) {
            return "blank";
        }
        if(!order.family().equals(family)) {
            return "family";
        }
        if(orders.full()) {
            return "full";
        }
        if(stage < order.minStage()) {
            return "stage";
        }
        // A mastery requirement of 0 never gates.
        if(order.minMasteryLevel() > 0 && masteryLevel < order.minMasteryLevel()) {
            return "level";
        }
        return null;
    }

    /**
     * Folds a cycle's report into the active order. Work parts count the report's work weighed
     * against the family's reference ticks, the rest count its finished amount. Reports the order
     * it fulfilled, if any.
     * 
     * @param orders the machine's workbook
     * @param report the report of the cycle
     * @return the workbook after the cycle and the order it fulfilled
     */
    public static Progress progress(MachineWorkOrders orders, WorkReport report) {
        final LoadedWorkOrder active = orders.activeOrder();
        // Nothing finished this cycle, so nothing advances.
        if(active == null || report.amount() <= 0) {
            return new Progress(orders, null);

        }
        LoadedWorkOrder result = active;
        final String family = active.order().family();
        final int reference = WorkOrderFamilies.workTicks(family);
        // Work parts are weighed only when both the family's reference ticks and the report's
        // ticks are positive; otherwise they count the amount like any other part.
        final boolean weighed = reference > 0 && report.ticks() > 0;
        // Example: amount 2, ticks 150, carry 40 and reference 100 give a recipe time of 340. That
        // conveys 3 units of work and leaves 40 as the new carry.
        final long recipeTime = weighed ? report.amount() * report.ticks() + active.workCarry() : 0L;
        long outputs = report.amount();
        long conveyed = weighed ? recipeTime / reference : report.amount();
        boolean moved = false;
        final List<WorkPart> parts = active.order().objective().parts();
        // While weighed, every part is visited even after both budgets reach 0, so a work part can
        // still mark the carry as spent.
        for(int index = 0; index < parts.size() && (outputs > 0 || conveyed > 0 || weighed); index++) {
            final WorkPart part = parts.get(index);
            // The progress list must hold one counter per part, or this get throws.
            final long progress = result.progress().get(index);
            final boolean counts = WorkOrderConditions.counts(active.order(), part, report, active.traits());
            // A partial part that breaks on its condition resets when a report of its own type
            // does not count. Finished and untouched parts keep their progress.
            if(!counts && progress > 0 && progress < part.target() && report.type().id().equals(part.type())
                    && WorkOrderConditions.breaks(part, active.traits())) {
                result = result.withPartProgress(index, 0L);
            }
            else if(progress < part.target() && counts) {
                final boolean work = WorkOrderFamilies.countsWork(family, part.filter());
                // A work part marks the carry as spent even when it adds nothing.
                final long credit = Math.min(work ? conveyed : outputs, part.target() - progress);
                if(credit > 0) {
                    result = result.withPartProgress(index, progress + credit);
                }
                if(work) {
                    conveyed -= credit;
                    moved = true;
                }
                else {
                    outputs -= credit;
                }
            }
        }
        // Only the remainder of the recipe time carries over. Conveyed work beyond what the parts
        // needed is dropped, and the old carry stays when no work part took part.
        result = moved && weighed ? result.withWorkCarry(recipeTime % reference) : result;
        // If no part changed, the workbook instance is returned unchanged.
        if(result == active) {
            return new Progress(orders, null);
        }
        return new Progress(orders.withReplaced(orders.active(), result),
            result.fulfilled() ? result : null);
    }

    /** 
     * The shortest clock a rush order gets, in game ticks.
     */
    public static final long MIN_RUSH_TICKS = 1200L;

    /**
     * How long a rush order may run, in game ticks: an estimate from the work its parts measure and
     * the family's job speed, or the tier's own clock when that cannot be measured or a part is a
     * stat goal. Fuse then shortens it, never below {@link #MIN_RUSH_TICKS}.
     * 
     * @param order the order to read the work estimate from
     * @param traits the captures whose fuse narrows the clock
     * @return how long a rush order may run in ticks
     */
    public static long rushTicks(WorkOrder order, MachineTraits traits) {
        long base = WorkOrder.rushTicks(order.tier());
        final int reference = WorkOrderFamilies.workTicks(order.family());
        final int speed = WorkOrderFamilies.jobSpeed(order.family(), order.tier());
        final List<WorkPart> parts = order.objective().parts();
        // Any stat goal makes the work unmeasurable, so the tier's own clock is used.
        if(reference > 0 && speed > 0 && parts.stream().noneMatch(WorkPart::statGoal)) {
            long estimate = 0L;
            for(WorkPart part : parts) {
                estimate += part.target() * reference;
            }
            // Example: targets 10 and 20 with reference 200 give an estimate of 6000. At speed 100
            // that is 6000 * 100 / 100 / 2 = 3000 ticks.
            base = estimate * 100L / speed / 2L;
        }
        // Fuse 25 turns 3000 into 2250. A fuse of 100 or more would reach 0 or below, so the floor
        // of 1200 applies.
        return Math.max(MIN_RUSH_TICKS, base * (100 - WorkOrderConditions.fuse(traits)) / 100L);
    }

    /**
     * A rush's premium over the rolled bounty, raised by fuse.
     * 
     * @param traits the captures whose fuse adds to the premium
     * @return a rush's premium over the rolled bounty
     */
    public static int rushBonus(MachineTraits traits) {
        return 50 + WorkOrderConditions.fuseBonus(traits);
    }

    /** 
     * Resets every streak part of the active order that is partly done.
     * 
     * @param orders the machine's workbook
     * @return the workbook with the broken streaks reset, or the same workbook when nothing changed
     */
    public static MachineWorkOrders breakStreaks(MachineWorkOrders orders) {
        final LoadedWorkOrder active = orders.activeOrder();
        if(active == null) {
            return orders;
        }
        LoadedWorkOrder result = active;
        final List<WorkPart> parts = active.order().objective().parts();
        for(int index = 0; index < parts.size(); index++) {
            final WorkPart part = parts.get(index);
            // Only partial streak parts reset; finished and untouched ones are kept.
            if(WorkFilter.STREAK.id().equals(part.filter()) && active.progress().get(index) > 0
                    && active.progress().get(index) < part.target()) {
                result = result.withPartProgress(index, 0L);
            }
        }
        // This is compared by equality, so a rebuilt but identical order still returns the
        // original workbook.
        return result.equals(active) ? orders : orders.withReplaced(orders.active(), result);
    }

    /** 
     * Sets each unfinished stat goal of the active order to the stat's current value in hundredths,
     * capped at its target.
     * 
     * @param orders the machine's workbook
     * @param statValue the current value of a stat by serialized name
     * @return the workbook after reaching the stat goals, or the same workbook when nothing changed
    */
    public static MachineWorkOrders reachStats(MachineWorkOrders orders, ToDoubleFunction<String> statValue) {
        final LoadedWorkOrder active = orders.activeOrder();
        if(active == null) {
            return orders;
        }
        LoadedWorkOrder result = active;
        final List<WorkPart> parts = active.order().objective().parts();
        for(int index = 0; index < parts.size(); index++) {
            final WorkPart part = parts.get(index);
            // Finished goals are skipped, so a later drop in the stat never lowers them. An
            // unfinished goal follows the stat down as well as up.
            if(part.statGoal() && active.progress().get(index) < part.target()) {
                // Hundredths: a stat of 0.257 gives 26. A negative stat gives 0.
                final long reached = Math.max(0L, Math.round(statValue.applyAsDouble(part.item()) * 100));
                result = result.withPartProgress(index, Math.min(part.target(), reached));
            }
        }
        return result.equals(active) ? orders : orders.withReplaced(orders.active(), result);
    }

    /**
     * A base amount scaled by a bounty in percent, never below one. Works in hundredths and rounds
     * the fraction up at random.
     * 
     * @param base the base amount
     * @param bounty the bounty in percent
     * @param random the random generator
     * @return the scaled amount, at least one
     */
    public static int scaledAmount(int base, int bounty, RandomGenerator random) {
        // The base is at least 1 and a negative bounty counts as 0, so a bounty of 0 still ends at
        // the floor of 1.
        final long scaled = (long)Math.max(1, base) * Math.max(0, bounty);
        // Example: base 3 with bounty 150 gives 450, which is 4 plus a 50 in 100 chance of 1 more.
        final int amount = (int)(scaled / 100) + (random.nextInt(100) < scaled % 100 ? 1 : 0);
        return Math.max(1, amount);
    }
}
