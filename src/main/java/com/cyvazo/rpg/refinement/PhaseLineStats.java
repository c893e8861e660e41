package com.cyvazo.rpg.refinement;

import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.PhaseArrayRules;

import java.util.ArrayList;
import java.util.List;

/**
 * A read-out of the charging line wired to a phase array — emitter and coils
 * standing together. Summed stats read the whole line; hold, second-hold and
 * overhold chances are kept per coil.
 *
 * <p>This record only sums and reads; it never validates pairings.
 */
public record PhaseLineStats(
        long chargeCapacity,
        int chargeRate,
        double primedChargeRate, // percent boost while charging cells are socketed
        List<Double> holdChance,
        List<Double> secondHold,
        List<Double> overholdChance,
        int partialWindow,
        int strainTolerance,
        double feThrift,
        double feRecovery,
        double glyphSalvage,
        double strainMercy,
        int usableCoils // coils the line holds, as the shot sees it
) {
    /**
     * Caps each per-coil chance and the summed recovery, salvage and mercy; thrift has its own
     * lower cap.
     */
    private static final double PERCENT_CAP = 100.0;

    // A capped thrift discount so stacked gems cannot make an action free.
    private static final double THRIFT_CAP = 50.0;

    /** A line holding no coils — the read-out of an emitter-only stand. */
    public static PhaseLineStats empty() {
        // The partial window keeps the rules' base value rather than 0, so an empty line still
        // reports the default window.
        return new PhaseLineStats(0, 0, 0.0, List.of(), List.of(), List.of(),
                PhaseArrayRules.basePartialWindow(), 0, 0.0, 0.0, 0.0, 0.0, 0);
    }

    /**
     * Sums an emitter-plus-coils line into its stats. Capacity, charge rate,
     * tolerance, thrift, recovery, salvage and mercy sum from emitter + coils;
     * the primed charge rate and partial window come from the emitter alone.
     * The per-coil chances stay as lists, each capped at 100%; thrift caps at
     * 50%, recovery, salvage and mercy at 100%.
     */
    public static PhaseLineStats of(MachineStatAccumulator emitter, List<MachineStatAccumulator> coilsFromEmitter,
                                    int usableCoils) {
        // Capacity rounds per accumulator before summing, so fractions are dropped per part:
        // emitter 10.4 plus coil 10.4 gives 20, not round(20.8) = 21.
        long capacity = Math.round(emitter.value(MachineStat.CHARGE_CAPACITY));
        // Rate and tolerance stay doubles while summing and round once at the end.
        double rate = emitter.value(MachineStat.CHARGE_RATE);
        double tolerance = emitter.value(MachineStat.STRAIN_TOLERANCE);
        double thrift = emitter.value(MachineStat.FE_THRIFT);
        double recovery = emitter.value(MachineStat.FE_RECOVERY);
        double salvage = emitter.value(MachineStat.GLYPH_SALVAGE);
        double mercy = emitter.value(MachineStat.STRAIN_MERCY);
        // The emitter gets no list entry of its own; its overhold is added onto every coil
        // instead.
        double emitterOverhold = emitter.value(MachineStat.OVERHOLD_CHANCE);

        // One entry per coil, in coilsFromEmitter order; position 1 is the first coil.
        List<Double> hold = new ArrayList<>();
        List<Double> second = new ArrayList<>();
        List<Double> overhold = new ArrayList<>();
        for (MachineStatAccumulator coil : coilsFromEmitter) {
            capacity += Math.round(coil.value(MachineStat.CHARGE_CAPACITY));
            rate += coil.value(MachineStat.CHARGE_RATE);
            tolerance += coil.value(MachineStat.STRAIN_TOLERANCE);
            thrift += coil.value(MachineStat.FE_THRIFT);
            recovery += coil.value(MachineStat.FE_RECOVERY);
            salvage += coil.value(MachineStat.GLYPH_SALVAGE);
            mercy += coil.value(MachineStat.STRAIN_MERCY);
            // Per-coil chances cap at 100 each. Overhold adds the emitter's
            // flat chance on every coil.
            hold.add(Math.min(PERCENT_CAP, coil.value(MachineStat.HOLD_CHANCE)));
            second.add(Math.min(PERCENT_CAP, coil.value(MachineStat.SECOND_HOLD)));
            // The cap applies after adding the emitter's share: coil 30 plus emitter 80 stores
            // 100, not 110.
            overhold.add(Math.min(PERCENT_CAP, coil.value(MachineStat.OVERHOLD_CHANCE) + emitterOverhold));
        }
        return new PhaseLineStats(capacity, (int) Math.round(rate),
                // A negative percent must not turn the primed-charge rate
                // into a charge drain.
                Math.max(0.0, emitter.value(MachineStat.PRIMED_CHARGE_RATE)),
                List.copyOf(hold), List.copyOf(second), List.copyOf(overhold),
                (int) Math.round(emitter.value(MachineStat.PARTIAL_WINDOW)),
                (int) Math.round(tolerance),
                Math.min(THRIFT_CAP, thrift), Math.min(PERCENT_CAP, recovery),
                Math.min(PERCENT_CAP, salvage), Math.min(PERCENT_CAP, mercy),
                usableCoils);
    }

    /** The line's coil count — one per hold-chance entry. */
    public int coilCount() {
        // This counts listed coils; usableCoils is passed in separately and is what PhasePulse
        // walks.
        return holdChance.size();
    }

    /** Charge poured per tick — boosted while charging cells are socketed. */
    public int chargeRate(boolean cellsSocketed) {
        // Example: rate 40 with a primed boost of 25 gives round(40 * 1.25) = 50.
        return cellsSocketed
                ? (int) Math.round(chargeRate * (1.0 + primedChargeRate / 100.0))
                : chargeRate;
    }

    /**
     * One coil's effective hold on one pulse (1-based position): the first
     * hold, or the second hold when the first fails.
     */
    public double effectiveHold(int position) {
        // Position is 1-based and must be within the lists. Example: hold 60, second 50 gives 0.6
        // + 0.4 * 0.5 = 0.8.
        double hold = holdChance.get(position - 1) / 100.0;
        double second = secondHold.get(position - 1) / 100.0;
        return hold + (1.0 - hold) * second;
    }

    /** One coil's overhold chance on one pulse, fraction 0..1. */
    public double overholdFraction(int position) {
        return overholdChance.get(position - 1) / 100.0;
    }
}
