package com.cyvazo.content.blockentity;

/**
 * Shared items-per-minute conversion for machine readouts.
 *
 * <p>A machine grants an output of {@code perCycle} items every {@code ticks}
 * game ticks. One minute is 1200 ticks, so the rate is
 * {@code perCycle × 1200 / ticks} items per minute, returned scaled to tenths so
 * a value below one per minute still shows a digit past the decimal point (e.g.
 * a 100-tick cycle at one item reads {@code 120} tenths, i.e. 12.0/min).
 */
public final class OutputRate {

    /** Game ticks in one minute, scaled to tenths (1200 x 10) for the fixed-point result. */
    private static final double TENTHS_PER_MINUTE = 1200.0 * 10.0;

    /**
     * Items per minute, in tenths, for a machine granting {@code perCycle} items
     * every {@code ticks} game ticks. Zero for a machine with no output or no cycle length.
     *
     * @param perCycle items granted per cycle
     * @param ticks    ticks per cycle
     * @return rate in tenths of an item per minute, capped at {@link Integer#MAX_VALUE}
     */
    public static int perMinuteTenths(double perCycle, int ticks) {
        // A non-positive cycle length would divide by zero or flip the sign, and no output has no
        // rate. Both read as 0 rather than a negative or infinite value.
        if (perCycle <= 0.0 || ticks <= 0) {
            return 0;
        }
        // For example, 0.5 items every 200 ticks gives 0.5 × 12000 / 200 = 30 tenths, which is 3.0
        // per minute.
        long tenths = Math.round(perCycle * TENTHS_PER_MINUTE / ticks);
        // Cap before narrowing so that a huge rate cannot wrap around to a negative int.
        return (int) Math.min(Integer.MAX_VALUE, tenths);
    }

    private OutputRate() {
    }
}
