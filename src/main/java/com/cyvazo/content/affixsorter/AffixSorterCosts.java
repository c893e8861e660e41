package com.cyvazo.content.affixsorter;

import com.cyvazo.CyvaZoConfig;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Energy, fluid and time costs for identifiers and affix sorters. A sorter costs base FE x enabled
 * rules^1.5 per item; an identifier costs FE and fluid per item scaled by stage. Configured values
 * fall back to these defaults when the config isn't loaded. */
public final class AffixSorterCosts {
    public static final int DEFAULT_IDENTIFIER_FE_PER_ITEM = 16_000;
    public static final int DEFAULT_IDENTIFIER_FLUID_PER_ITEM = 100;
    public static final int DEFAULT_IDENTIFIER_TICKS_PER_ITEM = 100;
    public static final int DEFAULT_SORTER_BASE_FE = 4_000;
    public static final int DEFAULT_SORTER_TICKS_PER_ITEM = 20;
    public static final int DEFAULT_BASE_RULE_CAPACITY = 8;
    public static final double RULE_EXPONENT = 1.5;
    public static final int MAX_STAGE = 8;

    private static <T> T configured(ModConfigSpec.ConfigValue<T> value, T fallback) {
        // The defaults apply whenever the spec isn't loaded, so costs can be computed before
        // config loading.
        return CyvaZoConfig.SPEC.isLoaded() ? value.get() : fallback;
    }

    /** Smooth stage scaling: stage 8 (top) costs the full amount, stage 0 a ninth of it. */
    public static double stageShare(int stage) {
        // Stage is clamped to 0..8, so the share runs from 1/9 to 9/9. Stage 2 gives 3/9 ≈ 0.333.
        int clamped = Math.max(0, Math.min(MAX_STAGE, stage));
        return (clamped + 1) / (double) (MAX_STAGE + 1);
    }

    public static long identifierFePerItem(int stage) {
        // Stage 0 with the default gives 16000 / 9 ≈ 1777.8, which rounds to 1778 FE. The result
        // never drops below 1.
        return Math.max(1L, Math.round(configured(CyvaZoConfig.IDENTIFIER_FE_PER_ITEM, DEFAULT_IDENTIFIER_FE_PER_ITEM) * stageShare(stage)));
    }

    public static int identifierFluidPerItem(int stage) {
        // Stage 0 with the default gives 100 / 9 ≈ 11.1, which rounds to 11. The result never
        // drops below 1.
        return Math.max(1, (int) Math.round(configured(CyvaZoConfig.IDENTIFIER_FLUID_PER_ITEM, DEFAULT_IDENTIFIER_FLUID_PER_ITEM) * stageShare(stage)));
    }

    public static int identifierTicksPerItem() {
        return configured(CyvaZoConfig.IDENTIFIER_TICKS_PER_ITEM, DEFAULT_IDENTIFIER_TICKS_PER_ITEM);
    }

    /** FE charged per sorted item: the configurable base scaled by the rule count^1.5. */
    public static long sorterFePerItem(int enabledRules) {
        // Zero or negative rule counts are charged as one rule. Four rules cost 4000 × 4^1.5 =
        // 32000 FE.
        double rules = Math.max(1, enabledRules);
        return Math.round(configured(CyvaZoConfig.AFFIX_SORTER_BASE_FE, DEFAULT_SORTER_BASE_FE) * Math.pow(rules, RULE_EXPONENT));
    }

    public static int sorterTicksPerItem() {
        return configured(CyvaZoConfig.AFFIX_SORTER_TICKS_PER_ITEM, DEFAULT_SORTER_TICKS_PER_ITEM);
    }

    /** Rules a sorter exposes by default. */
    public static int baseRuleCapacity() {
        return configured(CyvaZoConfig.AFFIX_SORTER_BASE_RULE_CAPACITY, DEFAULT_BASE_RULE_CAPACITY);
    }

    private AffixSorterCosts() {
    }
}
