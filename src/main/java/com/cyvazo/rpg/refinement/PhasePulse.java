package com.cyvazo.rpg.refinement;

import com.cyvazo.rpg.PhaseArrayRules;

import java.util.Locale;

import net.minecraft.util.RandomSource;

/**
 * The pulse-ladder shot: each usable coil rolls its own hold in order, and
 * the first coil that fails to hold ends the ladder. Strain above the line's
 * tolerance may fracture the shot before any coil rolls.
 */
public final class PhasePulse {
    public enum Outcome {
        SUCCESS,
        /** Held more coils than the action needed and one of the extra coils overheld. */
        OVERHOLD,
        PARTIAL,
        MISS,
        /** Strain beyond tolerance broke the shot. */
        FRACTURE;

        /** Lang key for the outcome readout. */
        public String translationKey() {
            return "cyvazo.phase_array.outcome." + name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Predicted outcome chances (fractions, 0..1), computed from the same
     * rules {@link #resolve} rolls.
     */
    public record Odds(double success, double overhold, double partial, double miss, double fracture) {
        /**
         * All miss and no fracture share; odds returns this whenever the line cannot reach the
         * requirement, whatever the strain.
         */
        public static final Odds NONE = new Odds(0.0, 0.0, 0.0, 1.0, 0.0);
    }

    private PhasePulse() {
    }

    /**
     * Whether a resolved outcome consumes refinement potential: SUCCESS,
     * OVERHOLD and PARTIAL do; MISS and FRACTURE do not.
     */
    public static boolean spendsRefinementPotential(Outcome outcome) {
        return outcome == Outcome.SUCCESS || outcome == Outcome.OVERHOLD
                || outcome == Outcome.PARTIAL;
    }

    /**
     * Whether a resolved outcome consumes the donor: only an overhold with
     * KEEP_DONOR spares it.
     */
    public static boolean graftConsumesDonor(Outcome outcome, PhaseOutcome.Overhold overhold) {
        return outcome != Outcome.OVERHOLD || overhold != PhaseOutcome.Overhold.KEEP_DONOR;
    }

    /**
     * The fracture chance at a strain reading: each strain point above the
     * line's tolerance adds a fixed chance, capped at 1.
     */
    public static double fractureChance(PhaseLineStats line, int strain) {
        // Strain at or below tolerance gives 0. Example: tolerance 10, strain 14 exposes 4 points,
        // so 4 times the per-strain chance.
        int exposed = Math.max(0, strain - line.strainTolerance());
        return Math.min(1.0, exposed * PhaseArrayRules.fracturePerStrain());
    }

    /**
     * usableCoils must not exceed the list sizes, or a coil lookup throws. The number of random
     * draws varies with the outcome.
     */
    public static Result resolve(PhaseLineStats line, int requiredCoils, int strain, RandomSource random) {
        // The fracture draw comes first, before any coil rolls, matching odds where fracture
        // preempts every other share.
        if (random.nextDouble() < fractureChance(line, strain)) {
            return new Result(Outcome.FRACTURE, 0, 0);
        }
        int coils = line.usableCoils();
        int held = 0;
        int slipped = 0;
        for (int position = 1; position <= coils; position++) {
            // First hold; the second hold only rolls when the first fails.
            double hold = line.holdChance().get(position - 1) / 100.0;
            double second = line.secondHold().get(position - 1) / 100.0;
            // The second draw is taken only when the first fails and second is positive, which
            // gives the hold + (1 - hold) * second that effectiveHold reports.
            boolean holds = random.nextDouble() < hold || (second > 0 && random.nextDouble() < second);
            if (!holds) {
                // held is always slipped - 1 here, since coils before the slip all held.
                slipped = position;
                break;
            }
            held++;
        }
        // A fully held line longer than the requirement gets one overhold
        // roll per coil past the requirement.
        if (held == coils && coils > requiredCoils) {
            for (int position = requiredCoils + 1; position <= coils; position++) {
                if (random.nextDouble() < line.overholdFraction(position)) {
                    return new Result(Outcome.OVERHOLD, held, 0);
                }
            }
            return new Result(Outcome.SUCCESS, held, 0);
        }
        // A slip past the requirement is still SUCCESS: required 3, held 4, slipped 5.
        if (held >= requiredCoils) {
            return new Result(Outcome.SUCCESS, held, slipped);
        }
        // Example: required 4, window 1, so held 3 is PARTIAL. A window at or above the
        // requirement makes even held 0 partial.
        if (held >= requiredCoils - line.partialWindow()) {
            return new Result(Outcome.PARTIAL, held, slipped);
        }
        return new Result(Outcome.MISS, held, slipped);
    }

    /**
     * The pulse's chances, mirrored from {@link #resolve}. {@code success}
     * excludes the overhold share; fracture preempts everything else, as in
     * resolve. A line with fewer usable coils than required gets
     * {@link Odds#NONE}.
     */
    public static Odds odds(PhaseLineStats line, int requiredCoils, int strain) {
        int coils = line.usableCoils();
        if (coils < requiredCoils) {
            return Odds.NONE;
        }
        double fracture = fractureChance(line, strain);
        // reach = chance that every coil so far held.
        double success = 0.0;
        double overhold = 0.0;
        double partial = 0.0;
        double reach = 1.0;
        // P(exactly held) = reach * (1 - next coil's effective hold). Two coils at 0.8 give 0.2,
        // 0.16 and 0.64, summing to 1.
        for (int held = 0; held <= coils; held++) {
            double chance = held == coils
                    ? reach  // a full hold closes the walk
                    : reach * (1.0 - line.effectiveHold(held + 1));
            if (held == coils && coils > requiredCoils) {
                double noOverhold = 1.0;
                for (int position = requiredCoils + 1; position <= coils; position++) {
                    noOverhold *= 1.0 - line.overholdFraction(position);
                }
                overhold += chance * (1.0 - noOverhold);
                success += chance * noOverhold;
            } else if (held >= requiredCoils) {
                success += chance;
            } else if (held >= requiredCoils - line.partialWindow()) {
                partial += chance;
            }
            if (held < coils) {
                reach *= line.effectiveHold(held + 1);
            }
        }
        double live = 1.0 - fracture;
        // Miss is the remainder, floored at 0 so rounding cannot make it negative.
        double miss = Math.max(0.0, 1.0 - success - overhold - partial);
        // Non-fracture shares scale by 1 - fracture, so the five fields sum to 1.
        return new Odds(live * success, live * overhold, live * partial, live * miss, fracture);
    }

    /**
     * @param held coils that held before the pulse ended
     * @param slippedPosition the coil that failed to hold (0 = none)
     */
    public record Result(Outcome outcome, int held, int slippedPosition) {}
}
