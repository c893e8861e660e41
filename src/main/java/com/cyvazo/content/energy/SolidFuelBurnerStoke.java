package com.cyvazo.content.energy;

import net.minecraft.util.Mth;

/**
 * Shared solid-fuel burn model.
 *
 * <p>Stoke is the operator's constant-burn setpoint. Generation scales linearly from
 * rated at 100% down to 25% at minimum, and gentler stokes stretch the fuel. Quick
 * feed keeps the setpoint up to 50% cell fill, then eases the cap down to the
 * minimum stoke at a full cell.
 */
public final class SolidFuelBurnerStoke {

    public static final int MIN_STOKE = 25;
    public static final int MAX_STOKE = 100;
    public static final int RATED_STOKE = 100;

    /** Maximum economy bonus at minimum stoke. */
    public static final double MAX_FUEL_BONUS = 0.20;

    /** Fill ratio above which quick feed eases the stoke cap down. */
    public static final double QUICK_FEED_EASE_START = 0.5;

    private SolidFuelBurnerStoke() {}

    public static int clamp(int stoke) {
        return Mth.clamp(stoke, MIN_STOKE, MAX_STOKE);
    }

    /** Generation at a stoke, at least one while the rated generation is positive. */
    public static int generation(int ratedGeneration, int stoke) {
        if (ratedGeneration <= 0) return 0;
        // Rated 50 at stoke 25 gives 12.5, which rounds to 13. Any positive rated value yields at
        // least 1.
        return Math.max(1, (int) Math.round(ratedGeneration * clamp(stoke) / (double) RATED_STOKE));
    }

    /** The stoke a quick feed runs at for the given cell fill. */
    public static int quickFeed(int setStoke, double cellFill) {
        double fill = Mth.clamp(cellFill, 0.0, 1.0);
        // Up to half fill the setpoint is used unchanged, apart from clamping.
        if (fill <= QUICK_FEED_EASE_START) {
            return clamp(setStoke);
        }

        double phase = (fill - QUICK_FEED_EASE_START) / (1.0 - QUICK_FEED_EASE_START);
        // The cap falls linearly from 100 at half fill to 25 at full. Fill 0.75 gives 62.5, which
        // rounds to 63. Min means the cap only lowers the setpoint.
        double eased = MAX_STOKE - (MAX_STOKE - MIN_STOKE) * phase;
        return clamp(Math.min(setStoke, (int) Math.round(eased)));
    }

    /** Fuel economy multiplier, rising by up to {@link #MAX_FUEL_BONUS} at minimum stoke. */
    public static double fuelEconomy(int stoke) {
        // 1.2 at stoke 25, 1.0 at 100, and about 1.10 at 62.
        return 1.0 + MAX_FUEL_BONUS * (RATED_STOKE - clamp(stoke))
                / (double) (RATED_STOKE - MIN_STOKE);
    }
}
