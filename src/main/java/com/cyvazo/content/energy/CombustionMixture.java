package com.cyvazo.content.energy;

/**
 * Shared combustion mixture maths for fuel-powered generators.
 *
 * <p>Mixture is a 70-140% air/fuel band. 100% is rated mixture: the reference
 * burn uses exactly one recipe process-unit per tick. Leaner mixtures feed less
 * fuel and get more energy out of each unit, richer mixtures pump more fuel and
 * waste proportionally more into exhaust. The power curve is sub-linear and the
 * exhaust curve super-linear around the same knee.
 */
public final class CombustionMixture {

    public static final int MIN_MIXTURE = 70;
    public static final int MAX_MIXTURE = 140;
    /** Rated mixture: one recipe fuel process-unit per tick. */
    public static final int RATED_MIXTURE = 100;

    /** Sub-linear power curve around the rated knee. */
    private static final double POWER_EXPONENT = 0.75;
    /** Super-linear exhaust curve: rich mixtures waste more than they gain. */
    private static final double EXHAUST_EXPONENT = 2.0;

    private CombustionMixture() {}

    public static int clamp(int percent) {
        return Math.max(MIN_MIXTURE, Math.min(MAX_MIXTURE, percent));
    }

    /** Fuel consumed per tick, in reference process-units. */
    public static double fuelRate(int mixturePercent) {
        // Runs from 0.7 at 70% to 1.4 at 140%.
        return clamp(mixturePercent) / (double) RATED_MIXTURE;
    }

    /** Generated power relative to rated output, sub-linear in fuel rate. */
    public static double power(int mixturePercent) {
        // About 0.765 at 70% and 1.287 at 140%.
        return Math.pow(fuelRate(mixturePercent), POWER_EXPONENT);
    }

    /** Generated energy per fuel process-unit. Highest at the leanest mixture. */
    public static double energyPerFuel(int mixturePercent) {
        // Equals fuelRate^-0.25, which is about 1.093 at 70% and 0.919 at 140%.
        return power(mixturePercent) / fuelRate(mixturePercent);
    }

    /** Exhaust per fuel process-unit. */
    public static double exhaustPerFuel(int mixturePercent) {
        // 0.49 at 70% and 1.96 at 140%.
        return Math.pow(fuelRate(mixturePercent), EXHAUST_EXPONENT);
    }

    /** Exhaust residue for one consumed fuel recipe amount. */
    public static int exhaustAmount(int fuelInput, int mixturePercent) {
        // Rounded to the nearest unit. 1000 fuel at 140% gives 1960.
        return (int) Math.round(fuelInput * exhaustPerFuel(mixturePercent));
    }
}
