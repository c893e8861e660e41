/*
 * Gathers the numeric rules for the phase array: fixed coil and glyph limits, a set of line stats,
 * and config-backed values for charge, hold chances, partial window, fracture, stage factors,
 * pulse cost and glyph floors. Getters check the config spec on every call and cache nothing, so
 * values switch to configured ones as soon as the spec loads. pulseCost combines stageFactor,
 * qualityBase and qualityDivisor. lowestGlyphTier maps a coil position to its floor and bounds the
 * result through clampGlyphTier.
 */
package com.cyvazo.rpg;

import com.cyvazo.CyvaZoConfig;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Every getter reads CyvaZoConfig once its spec is loaded. Until then it returns the matching
 * DEFAULT_ constant, so early callers still get usable numbers.
 */
public final class PhaseArrayRules {
    /**
     * Coil count bounds; MAX_COILS also fixes the length a glyph floor list must have to be used.
     */
    public static final int MIN_COILS = 3;
    public static final int MAX_COILS = 9;
    /**
     * Highest glyph tier; clampGlyphTier bounds every tier to 1..GLYPH_TIERS.
     */
    public static final int GLYPH_TIERS = 5;
    public static final int PART_STAGE = 8;

    public static final long DEFAULT_EMITTER_CHARGE_CAPACITY = 16_000_000L;
    public static final int DEFAULT_EMITTER_CHARGE_RATE = 8_000;
    public static final long DEFAULT_COIL_CHARGE_CAPACITY = 4_000_000L;
    public static final int DEFAULT_COIL_CHARGE_RATE = 2_000;
    public static final double DEFAULT_COIL_HOLD_CHANCE = 92.0D;
    public static final double DEFAULT_COIL_OVERHOLD_CHANCE = 8.0D;
    public static final int DEFAULT_PARTIAL_WINDOW = 2;
    /**
     * Already a fraction, matching what fracturePerStrain returns once the configured percentage
     * is divided by 100; a configured 1 gives this same 0.01.
     */
    public static final double DEFAULT_FRACTURE_PER_STRAIN = 0.01D;
    public static final double DEFAULT_QUALITY_BASE = 1.5D;
    public static final double DEFAULT_QUALITY_DIVISOR = 3.5D;

    /**
     * Nine entries, one per coil position 1 to 9. lowestGlyphTier falls back to this list when the
     * configured one has any other size.
     */
    public static final List<Integer> DEFAULT_GLYPH_FLOORS = List.of(1, 1, 1, 2, 2, 3, 3, 4, 5);

    /**
     * EnumSet iterates these stats in MachineStat declaration order, not the order they are listed
     * here.
     */
    public static final Set<MachineStat> LINE_STATS = EnumSet.of(
            MachineStat.CHARGE_CAPACITY,
            MachineStat.CHARGE_RATE,
            MachineStat.HOLD_CHANCE,
            MachineStat.SECOND_HOLD,
            MachineStat.OVERHOLD_CHANCE,
            MachineStat.PARTIAL_WINDOW,
            MachineStat.STRAIN_TOLERANCE,
            MachineStat.FE_THRIFT,
            MachineStat.FE_RECOVERY,
            MachineStat.GLYPH_SALVAGE,
            MachineStat.STRAIN_MERCY,
            MachineStat.PRIMED_CHARGE_RATE);

    private PhaseArrayRules() {
    }

    /**
     * Shared by most getters; the isLoaded check on each call decides between the live config
     * value and the fallback.
     */
    private static <T> T configured(ModConfigSpec.ConfigValue<T> value, T fallback) {
        return CyvaZoConfig.SPEC.isLoaded() ? value.get() : fallback;
    }

    public static long emitterChargeCapacity() {
        return configured(CyvaZoConfig.PHASE_EMITTER_CHARGE_CAPACITY, DEFAULT_EMITTER_CHARGE_CAPACITY);
    }

    public static int emitterChargeRate() {
        return configured(CyvaZoConfig.PHASE_EMITTER_CHARGE_RATE, DEFAULT_EMITTER_CHARGE_RATE);
    }

    public static long coilChargeCapacity() {
        return configured(CyvaZoConfig.PHASE_COIL_CHARGE_CAPACITY, DEFAULT_COIL_CHARGE_CAPACITY);
    }

    public static int coilChargeRate() {
        return configured(CyvaZoConfig.PHASE_COIL_CHARGE_RATE, DEFAULT_COIL_CHARGE_RATE);
    }

    public static double coilHoldChance() {
        return configured(CyvaZoConfig.PHASE_COIL_HOLD_CHANCE, DEFAULT_COIL_HOLD_CHANCE);
    }

    public static double coilOverholdChance() {
        return configured(CyvaZoConfig.PHASE_COIL_OVERHOLD_CHANCE, DEFAULT_COIL_OVERHOLD_CHANCE);
    }

    public static int basePartialWindow() {
        return configured(CyvaZoConfig.PHASE_PARTIAL_WINDOW, DEFAULT_PARTIAL_WINDOW);
    }

    /**
     * Does its own isLoaded check because the config value needs converting; the fallback is
     * already a fraction.
     */
    public static double fracturePerStrain() {
        // The config holds a percentage; convert it to a fraction.
        return CyvaZoConfig.SPEC.isLoaded()
                ? CyvaZoConfig.PHASE_FRACTURE_PER_STRAIN.get() / 100.0D
                : DEFAULT_FRACTURE_PER_STRAIN;
    }

    public static double qualityBase() {
        return configured(CyvaZoConfig.PHASE_QUALITY_BASE, DEFAULT_QUALITY_BASE);
    }

    public static double qualityDivisor() {
        return configured(CyvaZoConfig.PHASE_QUALITY_DIVISOR, DEFAULT_QUALITY_DIVISOR);
    }

    /**
     * Maps a stage to a cost multiplier by bands (defaults shown): 2 or below gives 0.10, 3–4
     * gives 0.25, 5–6 gives 0.50, 7 gives 1.0, and 8 or anything higher gives 1.5. Negative stages
     * fall into the first band.
     */
    public static double stageFactor(int stage) {
        if (stage <= 2) {
            return configured(CyvaZoConfig.PHASE_STAGE_FACTOR_0_TO_2, 0.10D);
        }
        if (stage <= 4) {
            return configured(CyvaZoConfig.PHASE_STAGE_FACTOR_3_TO_4, 0.25D);
        }
        if (stage <= 6) {
            return configured(CyvaZoConfig.PHASE_STAGE_FACTOR_5_TO_6, 0.50D);
        }
        return stage == 7
                ? configured(CyvaZoConfig.PHASE_STAGE_FACTOR_7, 1.0D)
                : configured(CyvaZoConfig.PHASE_STAGE_FACTOR_8, 1.5D);
    }

    /**
     * Computes baseFe × stageFactor × qualityBase^(quality / qualityDivisor) in doubles, then
     * rounds to long. With defaults, baseFe 1000, stage 7 and quality 7 give 1000 × 1.0 × 1.5^2 =
     * 2250.
     */
    public static long pulseCost(long baseFe, int stage, int quality) {
        return Math.round(baseFe * stageFactor(stage) * Math.pow(qualityBase(), quality / qualityDivisor()));
    }

    public static int lowestGlyphTier(int position) {
        List<? extends Integer> floors = CyvaZoConfig.SPEC.isLoaded()
                ? CyvaZoConfig.PHASE_GLYPH_FLOORS.get()
                : DEFAULT_GLYPH_FLOORS;
        // A configured list of the wrong length is replaced by the defaults, which keeps the index
        // computed below within the list.
        if (floors.size() != MAX_COILS) {
            floors = DEFAULT_GLYPH_FLOORS;
        }
        // Clamps the position to 1..9, then shifts it to a zero-based index, so 0 or less reads
        // the first floor and 12 reads the ninth. With defaults, position 6 reads index 5, which
        // is 3.
        int index = Math.max(1, Math.min(MAX_COILS, position)) - 1;
        // Configured floors are clamped as well, so an entry of 0 yields 1 and an entry of 7
        // yields 5.
        return clampGlyphTier(floors.get(index));
    }

    /**
     * Bounds a tier to 1..GLYPH_TIERS; for example 0 becomes 1, 3 stays 3 and 9 becomes 5.
     */
    public static int clampGlyphTier(int tier) {
        return Math.max(1, Math.min(GLYPH_TIERS, tier));
    }
}
