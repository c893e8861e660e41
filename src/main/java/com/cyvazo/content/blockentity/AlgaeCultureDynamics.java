package com.cyvazo.content.blockentity;

/**
 * The culture model both algae tiers compute from. Growth follows Monod saturation over
 * aeration, normalised to 1.0 at the rated setting; density follows a logistic curve and
 * dies back slowly toward the seeding floor.
 */
public final class AlgaeCultureDynamics {

    /** Lowest aeration setting, in percent. */
    public static final int MIN_AERATION = 40;
    /** Highest aeration setting, in percent. */
    public static final int MAX_AERATION = 100;
    /** The rig's rated setting, calibrating throughput to 1.0. */
    public static final int RATED_AERATION = 70;

    /** A fresh culture's density, and the floor a starved culture dies back to. */
    public static final double SEED_DENSITY = 0.05;
    /** At or above this a culture counts as full-grown. */
    public static final double FULL_DENSITY = 0.995;

    /** Logistic growth rate per processing cycle at rated aeration. */
    private static final double GROWTH_PER_CYCLE = 6.0;
    /** Monod half-saturation constant, as a fraction of full aeration. */
    private static final double HALF_SATURATION = 0.35;
    /** Die-back half-life above the seeding floor: about 5 minutes. */
    private static final double DIE_BACK_HALF_LIFE_TICKS = 6000.0;

    private AlgaeCultureDynamics() {}

    public static int clampAeration(int aeration) {
        return Math.max(MIN_AERATION, Math.min(MAX_AERATION, aeration));
    }

    /** The fraction of rated growth this aeration sustains; always 1.0 at the rated setting. */
    public static double growth(int aeration) {
        // Monod at 70% is 0.7/1.05 ≈ 0.667. At 40% growth is 0.533/0.667 = 0.8; at 100% it is
        // about 1.11.
        return monod(clampAeration(aeration)) / monod(RATED_AERATION);
    }

    /**
     * Carbon drawn per unit of biomass: scales with aeration and is divided by the growth
     * fraction, so slower growth costs more per unit.
     */
    public static double carbonPerBiomass(int aeration) {
        int clamped = clampAeration(aeration);
        // For example, 40% gives (40/70)/0.8 ≈ 0.71 carbon per biomass, and 100% gives
        // (100/70)/1.11 ≈ 1.29.
        return (clamped / (double) RATED_AERATION) / growth(clamped);
    }

    /** The carbon a batch draws, at least 1. */
    public static int carbonAmount(int recipeAmount, int aeration) {
        // For example, a 10-unit recipe at 100% draws round(12.86) = 13; tiny results are raised
        // to 1.
        return Math.max(1, (int) Math.round(recipeAmount * carbonPerBiomass(aeration)));
    }

    /** Progress per tick: the effective density scaled by the growth fraction. */
    public static double progressPerTick(double density, int aeration) {
        return effectiveDensity(density) * growth(aeration);
    }

    /** One tick of logistic growth; snaps to 1.0 once full-grown. */
    public static double grow(double density, int aeration, int processingTicks) {
        // Density is lifted to the seeding floor first, so a zero culture still grows.
        double current = Math.max(SEED_DENSITY, Math.min(1.0, density));
        // Logistic growth only approaches 1.0, so this snap is what lets a culture finish.
        if (current >= FULL_DENSITY) return 1.0;
        // The guard keeps a zero processing time from dividing by zero; 200 ticks at rated
        // aeration give 0.03 per tick.
        double ratePerTick = GROWTH_PER_CYCLE * growth(aeration) / Math.max(1, processingTicks);
        double next = current + ratePerTick * current * (1.0 - current);
        return next >= FULL_DENSITY ? 1.0 : next;
    }

    /** One tick of die-back: half-life above the seeding floor, bounded below by it. */
    public static double dieBack(double density) {
        if (density <= SEED_DENSITY) return Math.max(0.0, density);
        // The per-tick factor is 0.5^(1/6000), so the excess over the floor halves every 6000
        // ticks, e.g. 0.55 falls to 0.30.
        double decay = Math.pow(0.5, 1.0 / DIE_BACK_HALF_LIFE_TICKS);
        return SEED_DENSITY + (density - SEED_DENSITY) * decay;
    }

    private static double effectiveDensity(double density) {
        // A full-grown culture runs at full speed rather than at 0.995.
        return density >= FULL_DENSITY ? 1.0 : Math.max(0.0, Math.min(1.0, density));
    }

    private static double monod(int aeration) {
        double fraction = aeration / 100.0;
        return fraction / (fraction + HALF_SATURATION);
    }
}
