package com.cyvazo.content.blockentity;

/** Shared curves for the vacuum collapse. */
public final class VacuumCollapseDynamics {
    /** Minimum depth percentage. */
    public static final int MIN_DEPTH = 50;
    /** Maximum depth percentage. */
    public static final int MAX_DEPTH = 150;
    /** Depth at which energy, duration and instability are all 1.0. */
    public static final int RATED_DEPTH = 100;

    /**
     * At depth 100 the fraction is 1, so each curve gives 1.0. At depth 50: energy ≈ 0.66,
     * duration ≈ 0.71, instability 0.25.
     */
    private static final double ENERGY_EXPONENT = 0.6D;
    private static final double DURATION_EXPONENT = 0.5D;
    private static final double INSTABILITY_EXPONENT = 2.0D;
    private static final int VENT_STEPS = 400;

    private VacuumCollapseDynamics() {
    }

    public static int clampDepth(int percent) {
        return Math.max(MIN_DEPTH, Math.min(MAX_DEPTH, percent));
    }

    public static double energy(int depth) {
        return Math.pow(fraction(depth), ENERGY_EXPONENT);
    }

    public static double duration(int depth) {
        return Math.pow(fraction(depth), DURATION_EXPONENT);
    }

    public static double instability(int depth) {
        return Math.pow(fraction(depth), INSTABILITY_EXPONENT);
    }

    /**
     * Start falls from 0.7 at depth 50 to 0.1 at depth 150, while peak rises from 1.3 to 2.7.
     */
    public static double startRate(int depth) {
        return 1.0D - 0.6D * fraction(depth);
    }

    public static double peakRate(int depth) {
        return 0.6D + 1.4D * fraction(depth);
    }

    /** Instantaneous collapse-consumption ratio at a normalised progress value. */
    public static double rate(int depth, double progress) {
        double start = startRate(depth);
        double x = clampProgress(progress);
        // This is the derivative of cumulative, so its mean over progress 0..1 is 1.
        return start + (peakRate(depth) - start) * Math.pow(x, exponent(depth) - 1.0D);
    }

    /** Cumulative consumption up to a normalised progress value; reaches 1.0 at full progress. */
    public static double cumulative(int depth, double progress) {
        double start = startRate(depth);
        double x = clampProgress(progress);
        return start * x + (1.0D - start) * Math.pow(x, exponent(depth));
    }

    /** Share of the average demand that lies above the cap, sampled over the whole progress range. */
    public static double fractionAbove(int depth, double average, double cap) {
        // This also avoids dividing by zero.
        if (average <= 0.0D) {
            return 0.0D;
        }
        double above = 0.0D;
        for (int step = 0; step < VENT_STEPS; step++) {
            // Midpoint samples over 400 equal slices.
            double x = (step + 0.5D) / VENT_STEPS;
            above += Math.max(0.0D, average * rate(depth, x) - cap);
        }
        return (above / VENT_STEPS) / average;
    }

    /**
     * 1 - start = 0.6 * fraction, which is at least 0.3, so the division is never by zero. Depth
     * 100 gives 1.4 / 0.6 ≈ 2.33.
     */
    private static double exponent(int depth) {
        double start = startRate(depth);
        return (peakRate(depth) - start) / (1.0D - start);
    }

    private static double fraction(int depth) {
        // Depths outside 50..150 act as the nearest bound.
        return clampDepth(depth) / 100.0D;
    }

    private static double clampProgress(double progress) {
        return Math.max(0.0D, Math.min(1.0D, progress));
    }
}
