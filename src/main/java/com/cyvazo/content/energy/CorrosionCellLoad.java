package com.cyvazo.content.energy;

/**
 * Shared maths for the corrosion cell's load setting. A lower load draws less current,
 * so a cycle stretches by {@code 1 / current}, while idle bias adds a bonus of up to
 * {@link #POLARIZATION} per fuel.
 */
public final class CorrosionCellLoad {

    public static final int MIN_LOAD = 40;
    public static final int MAX_LOAD = 100;
    /**
     * Rated equals the maximum, so current never exceeds 1.
     */
    public static final int RATED_LOAD = 100;
    /** Slider granularity, as a whole percent. */
    public static final int STEP = 5;
    /** Idle-bias energy per fuel at zero current, as a fraction of the rated cell. */
    public static final double POLARIZATION = 0.25;
    /** Rated cell voltage at full load. */
    public static final double RATED_VOLTS = 1.4;

    /** Float tolerance when judging a cycle finished, so a slow current still completes. */
    private static final double FINISH_TOLERANCE = 1.0e-6;

    private CorrosionCellLoad() {}

    /** Clamps a load to the accepted band. */
    public static int clamp(int loadPercent) {
        return Math.max(MIN_LOAD, Math.min(MAX_LOAD, loadPercent));
    }

    /** Snaps a raw slider position to the controlled-feed granularity. */
    public static int snap(int loadPercent) {
        // Rounds to the nearest step before clamping, so the result is always a multiple of 5 in
        // 40..100. 42 gives 40 and 43 gives 45.
        return clamp(Math.round(loadPercent / (float) STEP) * STEP);
    }

    public static double current(int loadPercent) {
        // Runs from 0.4 at minimum load to 1.0 at full load.
        return clamp(loadPercent) / (double) RATED_LOAD;
    }

    /** Fuel energy (rated fractions) delivered per fuel, including idle bias. */
    public static double fePerFuel(int loadPercent) {
        // 1.15 at 40% load and exactly 1.0 at full load.
        return 1.0 + POLARIZATION * (1.0 - current(loadPercent));
    }

    /** Energy (rated fractions) delivered per tick. */
    public static double fePerTick(int loadPercent) {
        // At 40% load, 0.4 × 1.15 = 0.46.
        return current(loadPercent) * fePerFuel(loadPercent);
    }

    /** Cycle length relative to rated. */
    public static double cycleLength(int loadPercent) {
        // 2.5 at 40% load.
        return 1.0 / current(loadPercent);
    }

    /** Cell voltage at this load. */
    public static double volts(int loadPercent) {
        // 1.61 V at 40% load.
        return RATED_VOLTS * fePerFuel(loadPercent);
    }

    /** Fuel-dissolution progress added to the cycle each tick. */
    public static double dissolve(double progress, int ratedTicks, int loadPercent) {
        double rate = current(loadPercent);
        // Adds the current each tick but never past ratedTicks. Once progress reaches or exceeds
        // it, the result is 0.
        return Math.max(0.0, Math.min(rate, ratedTicks - progress));
    }

    /** Whether a cycle has dissolved its fuel and shipped its energy, with float tolerance. */
    public static boolean finished(double progress, int ratedTicks) {
        // Repeated float additions such as 0.45 per tick can land just short of ratedTicks. The
        // tolerance still lets those cycles finish.
        return progress >= ratedTicks - FINISH_TOLERANCE;
    }

    /** Ticks a cycle occupies at this load; a lower load runs proportionally longer. */
    public static int displayTicks(int ratedTicks, int loadPercent) {
        // 100 rated ticks gives 250 at 40% load and ceil(222.2) = 223 at 45%. The tolerance keeps
        // 250.0000001 from becoming 251. A non-positive rated length gives 0.
        return ratedTicks <= 0 ? 0 : (int) Math.ceil(ratedTicks * cycleLength(loadPercent) - FINISH_TOLERANCE);
    }
}
