package com.cyvazo.content.menu;

import com.cyvazo.CyvaZoConfig;

/**
 * Packs generation multipliers into int container data as fixed-point values.
 */
public final class GenerationMenuSupport {
    /** Fixed-point scale: fractional multipliers survive the int slot. */
    private static final double PACK_MULTIPLIER_SCALE = 1000.0D;

    private GenerationMenuSupport() {}

    public static int packMultiplierData(int stage) {
        return packMultiplierData(CyvaZoConfig.packGenerationMultiplier(stage));
    }

    public static int packMultiplierData(double multiplier) {
        // Three decimals survive: 1.25 packs to 1250. Anything under 0.0005 rounds to 0 and reads
        // back as 1.0.
        return (int) Math.round(multiplier * PACK_MULTIPLIER_SCALE);
    }

    /** A zero or unset slot reads as 1.0x. */
    static double packMultiplier(int data) {
        return data <= 0 ? 1.0D : data / PACK_MULTIPLIER_SCALE;
    }
}
