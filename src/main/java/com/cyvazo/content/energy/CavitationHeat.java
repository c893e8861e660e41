package com.cyvazo.content.energy;

/**
 * Pure hydrodynamic-cavitation thermal model: cooling, strain limits, the fouling
 * penalty and water use per cycle.
 */
public final class CavitationHeat {

    /** Base strain limit. */
    public static final double BASE_STRAIN_CAP = 1000.0;

    /** Base ceiling of the fouling penalty. */
    public static final double BASE_MAX_PENALTY = 0.5;

    /** Divisor applied to the max temperature when easing the penalty ceiling. */
    private static final double MAX_TEMPERATURE_SCALE = 4.0;

    /** Floor on the output amount per cycle. */
    private static final double MIN_OUTPUT_AMOUNT = 0.5;

    private CavitationHeat() {}

    /** Cooling per tick from the heat-core stage, heat-transfer bonus and strain recovery. */
    public static double cooling(int heatCoreStage, double heatTransferBonus, double strainRecovery) {
        // Integer halving means stages 0 and 1 add nothing. Stage 4 with bonus 1.0 and no recovery
        // gives 3.0. The result is never below 1.0.
        return 1.0 + Math.max(0, heatCoreStage / 2) * Math.max(0.1, heatTransferBonus) + Math.max(0.0, strainRecovery);
    }

    /** Strain-accumulation threshold, scaled by tolerance. */
    public static double strainCap(double overheatTolerance) {
        return BASE_STRAIN_CAP * Math.max(1.0, overheatTolerance);
    }

    /** Fouling-penalty ceiling, eased by high peak temperatures. */
    public static double maxPenalty(double maxTemperature) {
        // 0.5 at temperature 0, and 500 / (1000 + 1000) = 0.25 at 4000. Negative temperatures
        // count as 0.
        return (BASE_MAX_PENALTY * BASE_STRAIN_CAP) / (BASE_STRAIN_CAP + Math.max(0.0, maxTemperature) / MAX_TEMPERATURE_SCALE);
    }

    /** Fouling-penalty multiplier, non-decreasing in strain. */
    public static double penalty(double strain, double cap, double maxPenalty) {
        // The cap is floored at 1 so a zero cap cannot divide by zero. The strain ratio is clamped
        // to 0..1.
        return maxPenalty * Math.max(0.0, Math.min(1.0, strain / Math.max(1.0, cap)));
    }

    /** Process-water units consumed per cycle, at least one. */
    public static int waterPerCycle(int recipeAmount, double outputAmount) {
        // The tiny subtraction keeps exact quotients from rounding up on float noise. The 0.5
        // floor caps water at twice the recipe amount. For example, 100 / 3 gives 34 and 100 / 0.2
        // gives 200.
        return Math.max(1, (int) Math.ceil(recipeAmount / Math.max(MIN_OUTPUT_AMOUNT, outputAmount) - 1.0e-9));
    }
}
