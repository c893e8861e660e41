package com.cyvazo.content.energy;

import net.minecraft.util.Mth;

/** Pure biogas-plant chemistry for the digester, holder, engine, and membranes. */
public final class BiogasDigestion {

    /** Hydraulic retention time bounds and rated value, in days. */
    public static final int MIN_RETENTION_DAYS = 10;
    public static final int RATED_RETENTION_DAYS = 20;
    /**
     * With the rated value of 20, retention ratios run from 0.5 at 10 days to 2.0 at 40 days.
     */
    public static final int MAX_RETENTION_DAYS = 40;

    /** Digestion constant shaping the retention curves. */
    public static final double RATED_DIGESTION = 3.0;

    public static final int HOLDER_CAPACITY = 1600;
    public static final int ENGINE_START_GAS = 400;

    public static final double METHANE_PER_FE = 0.05;
    /**
     * 20 exhaust per 600 FE, about 0.0333 per FE.
     */
    public static final double CARBON_EXHAUST_PER_FE = 20.0 / 600.0;

    public static final double PUMP_RECOVERY = 0.7;

    public static final double MEMBRANE_BASE_RECOVERY = 0.85;
    public static final double MEMBRANE_RECOVERY_SPAN = 0.13;

    public static final int TAKE_OFF_TANK_CAPACITY = 1000;

    private BiogasDigestion() {}

    /** Recovered fraction for a given membrane stability. */
    public static double membraneRecovery(int stability) {
        // Stability is clamped to 0..100, so recovery runs from 0.85 to 0.98.
        return MEMBRANE_BASE_RECOVERY + MEMBRANE_RECOVERY_SPAN * Mth.clamp(stability, 0, 100) / 100.0;
    }

    public static int clampRetention(int retentionDays) {
        return Mth.clamp(retentionDays, MIN_RETENTION_DAYS, MAX_RETENTION_DAYS);
    }

    /** Methane per input; the rated retention yields exactly one methane per input. */
    public static double gasYield(int retentionDays) {
        // At 20 days: 1 × 1 = 1. At 10 days: 0.5 × 1.6 = 0.8. At 40 days: 2 × 0.571 ≈ 1.14.
        return ratio(retentionDays) * digestionRate(retentionDays);
    }

    /** Digestion rate relative to rated; longer retention digests slower. */
    public static double digestionRate(int retentionDays) {
        // At 10 days: 4 / 2.5 = 1.6. At 40 days: 4 / 7 ≈ 0.571.
        return (RATED_DIGESTION + 1.0) / (1.0 + RATED_DIGESTION * ratio(retentionDays));
    }

    /** Share of the inlet actually transformed, since short retention flushes feedstock out. */
    public static double digestedShare(int retentionDays) {
        double kt = RATED_DIGESTION * ratio(retentionDays);
        // At 20 days 3 / 4 = 0.75. At 10 days 1.5 / 2.5 = 0.6.
        return kt / (1.0 + kt);
    }

    /** Engine rate per tick scaled by the digestion rate in effect, at least one. */
    public static int engineRate(double ratedGeneration, int retentionDays) {
        // Rounds up, then floors at 1. A rated 10 at 40 days gives ceil(5.71) = 6.
        return Math.max(1, Mth.ceil(ratedGeneration * digestionRate(retentionDays)));
    }

    private static double ratio(int retentionDays) {
        // Out-of-range days act as the nearest bound.
        return clampRetention(retentionDays) / (double) RATED_RETENTION_DAYS;
    }
}
