/*
 * Declares the mod's common config as one ModConfigSpec: a static block walks a single shared
 * builder through named sections, defining each value with its default and allowed range, and SPEC
 * is built from that builder afterwards. Game code reads the public value fields at run time, and
 * two helpers combine values for energy output and jewel loot. Per-material, per-ore and
 * per-colour switches are made in loops, so the number of keys follows MaterialCatalog and
 * JewelColour. Define order matters: every value must be defined in the static block before SPEC
 * is built.
 */
package com.cyvazo;

import com.cyvazo.content.material.MaterialCatalog;
import com.cyvazo.rpg.PhaseArrayRules;
import com.cyvazo.rpg.jewel.JewelColour;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The common config: energy, machine costs, Phase Array rules, ores and tools, dormant sites and
 * soul transfer, recipe groups, work orders and jewel loot. It is common rather than server
 * because recipe and structure load conditions read it while data packs load.
 */
public final class CyvaZoConfig {
    /**
     * Shared by the static block and switches(); each push must be matched by a pop, or later keys
     * land in the wrong section.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    /** Machine stages run 1..8 here; Stage 0 machines take only the global multiplier. */
    private static final int STAGES = 8;
    /**
     * Upper bound for every multiplier and Phase Array stage factor; the lower bound is 0, which
     * switches that output off entirely.
     */
    private static final double MAX_MULTIPLIER = 1000.0D;

    /** What a restricted tool (item tag {@code cyvazo:restricted_tools}) is left able to do. */
    public enum RestrictedToolMode {
        NORMAL,
        /**
         * Break speed is scaled by RESTRICTED_TOOLS_WEAKENED_SPEED_MULTIPLIER in this mode.
         */
        WEAKENED,
        USELESS
    }

    /** How vanilla pickaxe tiers reach ore hardness. */
    public enum VanillaOreBridgePolicy {
        /** Tiers 1, 2, 3 and 4 reach hardness 1, 3, 6 and 8. */
        TIER_LADDER,
        /** Vanilla tiers give no reach; only the {@code cyvazo:ore_reach} data map does. */
        NONE
    }

    /** What a failed Soul Transfer absorb does to a dormant machine. NOTHING stays first: its ordinal is synced. */
    public enum DormantFailedAbsorb {
        NOTHING,
        HUSK,
        EXPLODE
    }

    // Energy
    public static final ModConfigSpec.DoubleValue ENERGY_GENERATION_MULTIPLIER;
    /** Index 0 is Stage 1, so index 3 is Stage 4. */
    public static final List<ModConfigSpec.DoubleValue> ENERGY_STAGE_GENERATION_MULTIPLIERS;

    // Identifier and Affix Sorter
    public static final ModConfigSpec.IntValue IDENTIFIER_FE_PER_ITEM;
    /**
     * Like FE, this is the Stage 8 amount; lower stages pay a share of it.
     */
    public static final ModConfigSpec.IntValue IDENTIFIER_FLUID_PER_ITEM;
    public static final ModConfigSpec.IntValue IDENTIFIER_TICKS_PER_ITEM;
    public static final ModConfigSpec.IntValue AFFIX_SORTER_BASE_FE;
    public static final ModConfigSpec.IntValue AFFIX_SORTER_TICKS_PER_ITEM;
    public static final ModConfigSpec.IntValue AFFIX_SORTER_BASE_RULE_CAPACITY;

    // Phase Array
    public static final ModConfigSpec.LongValue PHASE_EMITTER_CHARGE_CAPACITY;
    public static final ModConfigSpec.IntValue PHASE_EMITTER_CHARGE_RATE;
    public static final ModConfigSpec.LongValue PHASE_COIL_CHARGE_CAPACITY;
    public static final ModConfigSpec.IntValue PHASE_COIL_CHARGE_RATE;
    /**
     * Percent, from 0 to 100, like the overhold chance below it.
     */
    public static final ModConfigSpec.DoubleValue PHASE_COIL_HOLD_CHANCE;
    public static final ModConfigSpec.DoubleValue PHASE_COIL_OVERHOLD_CHANCE;
    public static final ModConfigSpec.IntValue PHASE_PARTIAL_WINDOW;
    /** A percentage; PhaseArrayRules turns it into a fraction. */
    public static final ModConfigSpec.DoubleValue PHASE_FRACTURE_PER_STRAIN;
    public static final ModConfigSpec.DoubleValue PHASE_QUALITY_BASE;
    public static final ModConfigSpec.DoubleValue PHASE_QUALITY_DIVISOR;
    public static final ModConfigSpec.DoubleValue PHASE_STAGE_FACTOR_0_TO_2;
    public static final ModConfigSpec.DoubleValue PHASE_STAGE_FACTOR_3_TO_4;
    public static final ModConfigSpec.DoubleValue PHASE_STAGE_FACTOR_5_TO_6;
    public static final ModConfigSpec.DoubleValue PHASE_STAGE_FACTOR_7;
    public static final ModConfigSpec.DoubleValue PHASE_STAGE_FACTOR_8;
    /**
     * Filled by defineList below; each entry must be an Integer from 1 to
     * PhaseArrayRules.GLYPH_TIERS.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> PHASE_GLYPH_FLOORS;

    // Ores and tools
    public static final ModConfigSpec.BooleanValue ORE_WORLDGEN_ENABLED;
    /** One switch per material that has an ore of its own, keyed by material id. */
    public static final Map<String, ModConfigSpec.BooleanValue> ORE_WORLDGEN;
    /** One switch per catalogued material, keyed by material id. */
    public static final Map<String, ModConfigSpec.BooleanValue> MATERIALS_ENABLED;
    public static final ModConfigSpec.BooleanValue ORE_COMMON_TAG_HARDNESS;
    public static final ModConfigSpec.EnumValue<VanillaOreBridgePolicy> ORE_VANILLA_BRIDGE_POLICY;
    public static final ModConfigSpec.EnumValue<RestrictedToolMode> RESTRICTED_TOOLS_MODE;
    public static final ModConfigSpec.DoubleValue RESTRICTED_TOOLS_WEAKENED_SPEED_MULTIPLIER;

    // Dormant sites and Soul Transfer
    public static final ModConfigSpec.BooleanValue DORMANT_SITES_ENABLED;
    /**
     * Default NOTHING, so a failed absorb by default only costs the soul XP or levels.
     */
    public static final ModConfigSpec.EnumValue<DormantFailedAbsorb> DORMANT_FAILED_ABSORB;
    public static final ModConfigSpec.BooleanValue SOUL_TRANSFER_ALWAYS_SUCCEEDS;
    /**
     * Percent, from 0 to 100; the level loss below is a count from 0 to 100, and both default to
     * 0.
     */
    public static final ModConfigSpec.IntValue SOUL_TRANSFER_FAILURE_XP_LOSS;
    public static final ModConfigSpec.IntValue SOUL_TRANSFER_FAILURE_LEVEL_LOSS;

    // Recipe groups and work orders
    public static final ModConfigSpec.BooleanValue VANILLA_TOOL_RECIPES_ENABLED;
    public static final ModConfigSpec.BooleanValue VOLATILE_CATALYST_RECIPES_ENABLED;
    public static final ModConfigSpec.BooleanValue WORK_ORDER_RECIPES_ENABLED;
    public static final ModConfigSpec.BooleanValue WORK_ORDER_RANDOM_ENABLED;

    // Jewel loot
    public static final ModConfigSpec.BooleanValue JEWEL_LOOT_ENABLED;
    /**
     * Holds an entry for every JewelColour, since the loop below defines one for each constant.
     */
    public static final Map<JewelColour, ModConfigSpec.BooleanValue> JEWEL_LOOT_COLOURS;

    static {
        BUILDER.push("energy");
        ENERGY_GENERATION_MULTIPLIER = BUILDER.comment("Multiplies the FE every generator makes.")
                .defineInRange("generationMultiplier", 1.0D, 0.0D, MAX_MULTIPLIER);
        // Each stage value defaults to 1.0, so with no edits only the global multiplier changes
        // output.
        BUILDER.comment("Multiplies the FE of generators whose heat source is of that stage, on top of the global multiplier.");
        // Builds the keys stage1GenerationMultiplier up to stage8GenerationMultiplier in order, so
        // list index stage - 1 holds that stage's value.
        ENERGY_STAGE_GENERATION_MULTIPLIERS = IntStream.rangeClosed(1, STAGES)
                .mapToObj(stage -> BUILDER.defineInRange("stage" + stage + "GenerationMultiplier", 1.0D, 0.0D, MAX_MULTIPLIER))
                .toList();
        BUILDER.pop();

        BUILDER.push("identifier");
        IDENTIFIER_FE_PER_ITEM = BUILDER.comment("FE to identify one Stage 8 item; lower stages pay a share.")
                .defineInRange("fePerItem", 16_000, 1, Integer.MAX_VALUE);
        IDENTIFIER_FLUID_PER_ITEM = BUILDER.comment("Identifying fluid (mB) for one Stage 8 item; lower stages pay a share.")
                .defineInRange("fluidPerItem", 100, 1, 1_000_000);
        // 72,000 ticks is one hour at 20 ticks per second; the same cap applies to the sorter.
        IDENTIFIER_TICKS_PER_ITEM = BUILDER.defineInRange("ticksPerItem", 100, 1, 72_000);
        BUILDER.pop();

        BUILDER.push("affixSorter");
        AFFIX_SORTER_BASE_FE = BUILDER.comment("FE per sorted item for one rule; n rules cost base x n^1.5.")
                .defineInRange("baseFe", 4_000, 1, Integer.MAX_VALUE);
        AFFIX_SORTER_TICKS_PER_ITEM = BUILDER.defineInRange("ticksPerItem", 20, 1, 72_000);
        AFFIX_SORTER_BASE_RULE_CAPACITY = BUILDER.defineInRange("baseRuleCapacity", 8, 1, 64);
        BUILDER.pop();

        BUILDER.push("phaseArray");
        // The capacities are longs, ranged from 1 to Long.MAX_VALUE; the rates are ints.
        PHASE_EMITTER_CHARGE_CAPACITY = BUILDER.defineInRange("emitterChargeCapacity",
                PhaseArrayRules.DEFAULT_EMITTER_CHARGE_CAPACITY, 1L, Long.MAX_VALUE);
        PHASE_EMITTER_CHARGE_RATE = BUILDER.defineInRange("emitterChargeRate",
                PhaseArrayRules.DEFAULT_EMITTER_CHARGE_RATE, 1, Integer.MAX_VALUE);
        PHASE_COIL_CHARGE_CAPACITY = BUILDER.defineInRange("coilChargeCapacity",
                PhaseArrayRules.DEFAULT_COIL_CHARGE_CAPACITY, 1L, Long.MAX_VALUE);
        PHASE_COIL_CHARGE_RATE = BUILDER.defineInRange("coilChargeRate",
                PhaseArrayRules.DEFAULT_COIL_CHARGE_RATE, 1, Integer.MAX_VALUE);
        PHASE_COIL_HOLD_CHANCE = BUILDER.comment("Percent.")
                .defineInRange("coilHoldChance", PhaseArrayRules.DEFAULT_COIL_HOLD_CHANCE, 0.0D, 100.0D);
        PHASE_COIL_OVERHOLD_CHANCE = BUILDER.comment("Percent.")
                .defineInRange("coilOverholdChance", PhaseArrayRules.DEFAULT_COIL_OVERHOLD_CHANCE, 0.0D, 100.0D);
        // A whole-number window from 0 to 100.
        PHASE_PARTIAL_WINDOW = BUILDER.defineInRange("partialWindow", PhaseArrayRules.DEFAULT_PARTIAL_WINDOW, 0, 100);
        PHASE_FRACTURE_PER_STRAIN = BUILDER.comment("Percent chance of a fracture per point of strain.")
                .defineInRange("fracturePerStrain", PhaseArrayRules.DEFAULT_FRACTURE_PER_STRAIN * 100.0D, 0.0D, 100.0D);
        PHASE_QUALITY_BASE = BUILDER.comment("Pulse cost grows by base^(quality / divisor).")
                .defineInRange("qualityBase", PhaseArrayRules.DEFAULT_QUALITY_BASE, 1.0D, 100.0D);
        // The lower bound 0.01 keeps the divisor above zero.
        PHASE_QUALITY_DIVISOR = BUILDER.defineInRange("qualityDivisor", PhaseArrayRules.DEFAULT_QUALITY_DIVISOR, 0.01D, 1000.0D);
        // Each factor covers a band of machine stages; defaults rise from 0.10 for stages 0 to 2
        // up to 1.5 for stage 8.
        PHASE_STAGE_FACTOR_0_TO_2 = BUILDER.defineInRange("stageFactor0To2", 0.10D, 0.0D, MAX_MULTIPLIER);
        PHASE_STAGE_FACTOR_3_TO_4 = BUILDER.defineInRange("stageFactor3To4", 0.25D, 0.0D, MAX_MULTIPLIER);
        PHASE_STAGE_FACTOR_5_TO_6 = BUILDER.defineInRange("stageFactor5To6", 0.50D, 0.0D, MAX_MULTIPLIER);
        PHASE_STAGE_FACTOR_7 = BUILDER.defineInRange("stageFactor7", 1.0D, 0.0D, MAX_MULTIPLIER);
        PHASE_STAGE_FACTOR_8 = BUILDER.defineInRange("stageFactor8", 1.5D, 0.0D, MAX_MULTIPLIER);
        PHASE_GLYPH_FLOORS = BUILDER.comment("Lowest glyph tier per coil position 1..9; exactly nine entries, or the default applies.")
                .defineList("glyphFloors", PhaseArrayRules.DEFAULT_GLYPH_FLOORS, () -> 1,
                        value -> value instanceof Integer tier && tier >= 1 && tier <= PhaseArrayRules.GLYPH_TIERS);
        BUILDER.pop();

        BUILDER.push("materials");
        // One switch per catalogued material, all true by default, under the materials section.
        MATERIALS_ENABLED = switches(MaterialCatalog.ids());
        BUILDER.pop();

        BUILDER.push("ores");
        // Master switch; the per-ore switches below sit in the nested ores.worldgen section.
        ORE_WORLDGEN_ENABLED = BUILDER.comment("Whether any of the mod's ores generate in new chunks.")
                .define("worldgenEnabled", true);
        BUILDER.push("worldgen");
        // Only materials with an ore of their own get a switch here, so this map can be smaller
        // than MATERIALS_ENABLED.
        ORE_WORLDGEN = switches(MaterialCatalog.oreIds());
        BUILDER.pop();
        ORE_COMMON_TAG_HARDNESS = BUILDER.comment("Also read ore hardness from the common c:ores/* tags.")
                .define("commonTagHardness", false);
        // Default TIER_LADDER lets vanilla pickaxe tiers reach ore hardness.
        ORE_VANILLA_BRIDGE_POLICY = BUILDER.defineEnum("vanillaBridgePolicy", VanillaOreBridgePolicy.TIER_LADDER);
        BUILDER.pop();

        BUILDER.push("restrictedTools");
        RESTRICTED_TOOLS_MODE = BUILDER.comment("What tools in #cyvazo:restricted_tools can do: NORMAL, WEAKENED or USELESS.")
                .defineEnum("mode", RestrictedToolMode.NORMAL);
        RESTRICTED_TOOLS_WEAKENED_SPEED_MULTIPLIER = BUILDER.comment("Break speed multiplier under WEAKENED.")
                .defineInRange("weakenedSpeedMultiplier", 0.5D, 0.0D, 1.0D);
        BUILDER.pop();

        BUILDER.push("dormant");
        DORMANT_SITES_ENABLED = BUILDER.define("sitesEnabled", true);
        DORMANT_FAILED_ABSORB = BUILDER.comment("A failed absorb: NOTHING (the soul loses XP or levels), HUSK or EXPLODE.")
                .defineEnum("failedAbsorb", DormantFailedAbsorb.NOTHING);
        BUILDER.pop();

        BUILDER.push("soulTransfer");
        // Default false; the failure losses below apply only while this is off.
        SOUL_TRANSFER_ALWAYS_SUCCEEDS = BUILDER.define("alwaysSucceeds", false);
        SOUL_TRANSFER_FAILURE_XP_LOSS = BUILDER.comment("Percent of the current level's XP lost on a failure.")
                .defineInRange("failureXpLoss", 0, 0, 100);
        SOUL_TRANSFER_FAILURE_LEVEL_LOSS = BUILDER.defineInRange("failureLevelLoss", 0, 0, 100);
        BUILDER.pop();

        BUILDER.push("recipes");
        VANILLA_TOOL_RECIPES_ENABLED = BUILDER.define("vanillaToolsEnabled", true);
        VOLATILE_CATALYST_RECIPES_ENABLED = BUILDER.define("volatileCatalystsEnabled", true);
        WORK_ORDER_RECIPES_ENABLED = BUILDER.define("workOrdersEnabled", true);
        BUILDER.pop();

        BUILDER.push("workOrders");
        // When off, only templates join the Dispatch Terminal's roll.
        WORK_ORDER_RANDOM_ENABLED = BUILDER.comment("Whether objective entries join the Dispatch Terminal's roll beside templates.")
                .define("randomEnabled", true);
        BUILDER.pop();

        BUILDER.push("jewelLoot");
        // Master switch; each colour's switch below counts only while this is true.
        JEWEL_LOOT_ENABLED = BUILDER.comment("Whether jewels drop from loot at all.").define("enabled", true);
        // An EnumMap, so iteration follows the enum's declaration order; each key is the colour's
        // serialized name, defaulting to true.
        Map<JewelColour, ModConfigSpec.BooleanValue> colours = new EnumMap<>(JewelColour.class);
        for (JewelColour colour : JewelColour.values()) {
            colours.put(colour, BUILDER.define(colour.getSerializedName(), true));
        }
        JEWEL_LOOT_COLOURS = Collections.unmodifiableMap(colours);
        BUILDER.pop();
    }

    /**
     * Must stay below every define call: the spec holds what the builder has at this point.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Holds only static values, so it is never built.
     */
    private CyvaZoConfig() {
    }

    /** The global generation multiplier times the pack's multiplier for {@code stage} (1..8; others take none). */
    public static double packGenerationMultiplier(int stage) {
        // Stages outside 1 to 8, such as Stage 0, take 1.0; with global 2.0 and stage 4 set to
        // 1.5, stage 4 gives 3.0 and stage 0 gives 2.0.
        double perStage = stage >= 1 && stage <= STAGES ? ENERGY_STAGE_GENERATION_MULTIPLIERS.get(stage - 1).get() : 1.0D;
        return ENERGY_GENERATION_MULTIPLIER.get() * perStage;
    }

    /** Whether jewel loot drops: the global switch, and the colour's own switch unless the colour is null. */
    public static boolean jewelLootEnabled(JewelColour colour) {
        // A null colour checks only the master switch; any non-null colour has an entry, since the
        // static block defines one for each.
        return JEWEL_LOOT_ENABLED.get() && (colour == null || JEWEL_LOOT_COLOURS.get(colour).get());
    }

    /** One true-by-default switch per id, in the current section. */
    private static Map<String, ModConfigSpec.BooleanValue> switches(List<String> ids) {
        // A LinkedHashMap keeps the ids in the order they were defined; the result is read-only.
        Map<String, ModConfigSpec.BooleanValue> values = new LinkedHashMap<>();
        ids.forEach(id -> values.put(id, BUILDER.define(id, true)));
        return Collections.unmodifiableMap(values);
    }
}
