/*
 * Builds the fixed modifier pools that item profiles roll from. Machine affixes sit in one table
 * of capability and definition pairs. machine() gives each machine or part profile the table
 * entries whose capability is in its set, in table order. The jewel profiles all get the one jewel
 * list instead. Tiered lines get their ranges from tiers(step), so one step number sets every
 * tier. Static fields initialise top to bottom, so TIERS and both affix lists must stay above the
 * profile constants that read them, and ALL must stay below those constants.
 */
package com.cyvazo.rpg;

import com.cyvazo.rpg.jewel.JewelAffixes;
import com.cyvazo.rpg.jewel.JewelColour;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The affix pools. Each machine or part profile takes every definition whose capability it has,
 * so a stat only rolls where something reads it; the jewel profiles share one pool, and each
 * colour weights it through JewelColour.rollWeight.
 */
public final class ModifierEligibilityProfiles {
    /** Tiers 1..MachineTraitRoller.maxUpgradeTier() roll; the one above is reached only by exalting. */
    private static final int TIERS = MachineTraitRoller.maxUpgradeTier() + 1;

    /** Definition and the capability an item needs to roll it. */
    private record Entry(ModifierCapability capability, ModifierDefinition definition) {
    }

    /**
     * Each entry becomes a definition once, at class load, and that same definition object goes to
     * every profile whose capability matches. Tiered lines use their id as their mod group, so no
     * two of them share a group. Among the untiered lines, only the telemetry readouts share one.
     * The last number of a tiered call is its step: swift at 5 rolls 1..5 at tier 1 and 6..10 at
     * tier 2.
     */
    private static final List<Entry> MACHINE_AFFIXES = List.of(
            tiered(ModifierCapability.HAS_PROCESSING, "swift", ModifierSlot.PREFIX, MachineStat.PROCESSING_SPEED,
                    ModifierOperation.INCREASED_PERCENT, 5),
            tiered(ModifierCapability.HAS_PROCESSING, "instant", ModifierSlot.SUFFIX,
                    MachineStat.INSTANT_PROCESS_CHANCE, ModifierOperation.ADD, 2),
            tiered(ModifierCapability.HAS_PROCESSING, "plenty", ModifierSlot.SUFFIX,
                    MachineStat.SUPER_OUTPUT_CHANCE, ModifierOperation.ADD, 2),
            tiered(ModifierCapability.HAS_PROCESSING, "efficient", ModifierSlot.SUFFIX, MachineStat.ENERGY_USAGE,
                    ModifierOperation.DECREASED_PERCENT, 3),
            tiered(ModifierCapability.HAS_FE_STORAGE, "capacious", ModifierSlot.PREFIX, MachineStat.ENERGY_CAPACITY,
                    ModifierOperation.INCREASED_PERCENT, 8),
            tiered(ModifierCapability.HAS_FE_INPUT, "conductive", ModifierSlot.PREFIX, MachineStat.ENERGY_TRANSFER,
                    ModifierOperation.INCREASED_PERCENT, 8),
            tiered(ModifierCapability.HAS_FE_GENERATION, "generous", ModifierSlot.PREFIX,
                    MachineStat.ENERGY_GENERATION, ModifierOperation.INCREASED_PERCENT, 5),
            tiered(ModifierCapability.HAS_FLUID_STORAGE, "deep_tanks", ModifierSlot.PREFIX,
                    MachineStat.FLUID_CAPACITY, ModifierOperation.INCREASED_PERCENT, 10),
            tiered(ModifierCapability.HAS_FLUID_INPUT, "flowing", ModifierSlot.SUFFIX, MachineStat.FLUID_TRANSFER,
                    ModifierOperation.INCREASED_PERCENT, 8),
            tiered(ModifierCapability.HAS_FLUID_USE, "sparing", ModifierSlot.SUFFIX, MachineStat.FLUID_USAGE,
                    ModifierOperation.DECREASED_PERCENT, 3),
            tiered(ModifierCapability.HAS_HEAT, "searing", ModifierSlot.PREFIX, MachineStat.MAX_TEMPERATURE,
                    ModifierOperation.ADD, 25),
            tiered(ModifierCapability.HAS_HEAT, "steady", ModifierSlot.SUFFIX, MachineStat.TEMPERATURE_STABILITY,
                    ModifierOperation.INCREASED_PERCENT, 5),
            tiered(ModifierCapability.HAS_HEAT, "conducting", ModifierSlot.PREFIX,
                    MachineStat.THERMAL_CONDUCTIVITY, ModifierOperation.INCREASED_PERCENT, 5),
            tiered(ModifierCapability.HAS_STABILITY, "stable", ModifierSlot.PREFIX, MachineStat.STABILITY,
                    ModifierOperation.INCREASED_PERCENT, 4),
            tiered(ModifierCapability.HAS_RULES, "ordered", ModifierSlot.PREFIX, MachineStat.RULE_CAPACITY,
                    ModifierOperation.ADD, 1),
            tiered(ModifierCapability.HAS_MACHINE_NOISE, "discreet", ModifierSlot.PREFIX, MachineStat.MACHINE_NOISE,
                    ModifierOperation.DECREASED_PERCENT, 10),
            tiered(ModifierCapability.HAS_MASTERY_ATTRIBUTES, "studious", ModifierSlot.SUFFIX,
                    MachineStat.MASTERY_XP_GAIN, ModifierOperation.INCREASED_PERCENT, 5),
            tiered(ModifierCapability.HAS_MASTERY_ATTRIBUTES, "controlled", ModifierSlot.SUFFIX, MachineStat.CONTROL,
                    ModifierOperation.ADD, 10),
            tiered(ModifierCapability.HAS_MASTERY_ATTRIBUTES, "driven", ModifierSlot.SUFFIX, MachineStat.DRIVE,
                    ModifierOperation.ADD, 10),
            tiered(ModifierCapability.HAS_MASTERY_ATTRIBUTES, "reserved", ModifierSlot.SUFFIX, MachineStat.RESERVE,
                    ModifierOperation.ADD, 10),
            untiered(ModifierCapability.HAS_BATCHING, "batching", "batching", ModifierSlot.SUFFIX,
                    MachineStat.BATCH_SIZE, new ModifierValueRange(1, 3, true)),
            untiered(ModifierCapability.HAS_WORK_LIGHT, "glow", "glow", ModifierSlot.SUFFIX, MachineStat.LIGHT_LEVEL,
                    new ModifierValueRange(8, 15, true)),
            untiered(ModifierCapability.HAS_JEWEL_SOCKETS, "socketed", "socketed", ModifierSlot.SUFFIX,
                    MachineStat.JEWEL_SOCKETS, ModifierValueRange.fixed(1)),
            // The four readouts share one group, so a machine carries at most one of them.
            telemetry(TelemetryReadout.ENERGY),
            telemetry(TelemetryReadout.PROGRESS),
            telemetry(TelemetryReadout.OUTPUT),
            telemetry(TelemetryReadout.HEAT),
            tiered(ModifierCapability.HAS_PHASE_ARRAY, "charged", ModifierSlot.PREFIX, MachineStat.CHARGE_CAPACITY,
                    ModifierOperation.INCREASED_PERCENT, 8),
            tiered(ModifierCapability.HAS_PHASE_ARRAY, "quick_charge", ModifierSlot.PREFIX, MachineStat.CHARGE_RATE,
                    ModifierOperation.INCREASED_PERCENT, 8),
            tiered(ModifierCapability.HAS_PHASE_ARRAY, "steadfast", ModifierSlot.PREFIX, MachineStat.HOLD_CHANCE,
                    ModifierOperation.ADD, 1),
            tiered(ModifierCapability.HAS_PHASE_ARRAY, "second_hold", ModifierSlot.SUFFIX, MachineStat.SECOND_HOLD,
                    ModifierOperation.ADD, 3),
            tiered(ModifierCapability.HAS_PHASE_ARRAY, "overholding", ModifierSlot.SUFFIX,
                    MachineStat.OVERHOLD_CHANCE, ModifierOperation.ADD, 1),
            tiered(ModifierCapability.HAS_PHASE_ARRAY, "tolerant", ModifierSlot.SUFFIX, MachineStat.STRAIN_TOLERANCE,
                    ModifierOperation.ADD, 1),
            tiered(ModifierCapability.HAS_PHASE_ARRAY, "thrifty", ModifierSlot.SUFFIX, MachineStat.FE_THRIFT,
                    ModifierOperation.ADD, 2),
            tiered(ModifierCapability.HAS_PHASE_ARRAY, "recovering", ModifierSlot.SUFFIX, MachineStat.FE_RECOVERY,
                    ModifierOperation.ADD, 3),
            tiered(ModifierCapability.HAS_PHASE_ARRAY, "salvaging", ModifierSlot.SUFFIX, MachineStat.GLYPH_SALVAGE,
                    ModifierOperation.ADD, 3),
            tiered(ModifierCapability.HAS_PHASE_ARRAY, "merciful", ModifierSlot.SUFFIX, MachineStat.STRAIN_MERCY,
                    ModifierOperation.ADD, 3));

    /** Ordinary jewel lines, one per home group, and the rarer chase words at their own weight. */
    private static final List<ModifierDefinition> JEWEL_AFFIXES = List.of(
            jewel(JewelAffixes.CAPACITIVE_GROUP, ModifierSlot.PREFIX, MachineStat.ENERGY_CAPACITY, 4),
            jewel(JewelAffixes.CONDUCTIVE_GROUP, ModifierSlot.PREFIX, MachineStat.ENERGY_TRANSFER, 4),
            jewel(JewelAffixes.DEEP_GROUP, ModifierSlot.PREFIX, MachineStat.FLUID_CAPACITY, 5),
            jewel(JewelAffixes.PACE_GROUP, ModifierSlot.PREFIX, MachineStat.PROCESSING_SPEED, 3),
            jewel(JewelAffixes.YIELDING_GROUP, ModifierSlot.PREFIX, MachineStat.OUTPUT_AMOUNT, 2),
            jewel(JewelAffixes.OUTPUT_GROUP, ModifierSlot.PREFIX, MachineStat.ENERGY_GENERATION, 3),
            flatJewel(JewelAffixes.CONTROL_GROUP, ModifierSlot.PREFIX, MachineStat.CONTROL, 8),
            flatJewel(JewelAffixes.DRIVE_GROUP, ModifierSlot.PREFIX, MachineStat.DRIVE, 8),
            flatJewel(JewelAffixes.RESERVE_GROUP, ModifierSlot.PREFIX, MachineStat.RESERVE, 8),
            decreasedJewel(JewelAffixes.FRUGAL_GROUP, MachineStat.ENERGY_USAGE, 2),
            decreasedJewel(JewelAffixes.THRIFTY_GROUP, MachineStat.FLUID_USAGE, 2),
            jewel(JewelAffixes.STEADY_GROUP, ModifierSlot.SUFFIX, MachineStat.TEMPERATURE_STABILITY, 3),
            jewel(JewelAffixes.INSULATED_GROUP, ModifierSlot.SUFFIX, MachineStat.HEAT_ISOLATION, 3),
            jewel(JewelAffixes.STUDY_GROUP, ModifierSlot.SUFFIX, MachineStat.MASTERY_XP_GAIN, 3),
            flatJewel(JewelAffixes.FORTUNATE_GROUP, ModifierSlot.SUFFIX, MachineStat.SUPER_OUTPUT_CHANCE, 1),
            flatJewel(JewelAffixes.FLASHES_GROUP, ModifierSlot.SUFFIX, MachineStat.INSTANT_PROCESS_CHANCE, 1),
            flatJewel(JewelAffixes.HEADROOM_GROUP, ModifierSlot.PREFIX, MachineStat.MAX_TEMPERATURE, 20)
                    .withRollWeight(20),
            jewel(JewelAffixes.MOMENTUM_GROUP, ModifierSlot.SUFFIX, MachineStat.PROCESSING_SPEED, 6)
                    .withRollWeight(10),
            jewel(JewelAffixes.POISE_GROUP, ModifierSlot.SUFFIX, MachineStat.TEMPERATURE_STABILITY, 6)
                    .withRollWeight(10),
            jewel(JewelAffixes.DEPTH_GROUP, ModifierSlot.SUFFIX, MachineStat.FLUID_CAPACITY, 8)
                    .withRollWeight(10));

    /**
     * The crusher holds HAS_PROCESSING but not HAS_HEAT, so it gets swift, instant, plenty and
     * efficient but not searing, steady or conducting.
     */
    public static final ModifierEligibilityProfile CRUSHER = machine("crusher",
            ModifierCapability.HAS_PROCESSING, ModifierCapability.HAS_FE_STORAGE, ModifierCapability.HAS_FE_INPUT,
            ModifierCapability.HAS_BATCHING, ModifierCapability.HAS_WORK_LIGHT, ModifierCapability.HAS_MACHINE_NOISE,
            ModifierCapability.HAS_TELEMETRY, ModifierCapability.HAS_JEWEL_SOCKETS,
            ModifierCapability.HAS_MASTERY_ATTRIBUTES);
    public static final ModifierEligibilityProfile FURNACE = machine("furnace",
            ModifierCapability.HAS_PROCESSING, ModifierCapability.HAS_FE_STORAGE, ModifierCapability.HAS_FE_INPUT,
            ModifierCapability.HAS_HEAT, ModifierCapability.HAS_BATCHING, ModifierCapability.HAS_WORK_LIGHT,
            ModifierCapability.HAS_MACHINE_NOISE, ModifierCapability.HAS_TELEMETRY,
            ModifierCapability.HAS_JEWEL_SOCKETS, ModifierCapability.HAS_MASTERY_ATTRIBUTES);
    /**
     * The identifier is the only profile here with all three fluid capabilities, so deep_tanks,
     * flowing and sparing join its processing and energy lines.
     */
    public static final ModifierEligibilityProfile IDENTIFIER = machine("identifier",
            ModifierCapability.HAS_PROCESSING, ModifierCapability.HAS_FE_STORAGE, ModifierCapability.HAS_FE_INPUT,
            ModifierCapability.HAS_FLUID_STORAGE, ModifierCapability.HAS_FLUID_INPUT, ModifierCapability.HAS_FLUID_USE,
            ModifierCapability.HAS_MACHINE_NOISE, ModifierCapability.HAS_TELEMETRY,
            ModifierCapability.HAS_JEWEL_SOCKETS, ModifierCapability.HAS_MASTERY_ATTRIBUTES);
    /**
     * Without batching, work light, jewel sockets or mastery attributes, the sorter's pool lacks
     * batching, glow, socketed and the four mastery lines, but HAS_RULES gives it ordered.
     */
    public static final ModifierEligibilityProfile AFFIX_SORTER = machine("affix_sorter",
            ModifierCapability.HAS_PROCESSING, ModifierCapability.HAS_FE_STORAGE, ModifierCapability.HAS_FE_INPUT,
            ModifierCapability.HAS_RULES, ModifierCapability.HAS_MACHINE_NOISE, ModifierCapability.HAS_TELEMETRY);
    /**
     * Both phase parts hold only HAS_PHASE_ARRAY, so their pools are the same ten lines: charged,
     * quick_charge and steadfast as prefixes, and seven suffixes.
     */
    public static final ModifierEligibilityProfile PHASE_COIL = machine("phase_coil",
            ModifierCapability.HAS_PHASE_ARRAY);
    public static final ModifierEligibilityProfile PHASE_EMITTER = machine("phase_emitter",
            ModifierCapability.HAS_PHASE_ARRAY);
    /**
     * Capacious, conductive and stable are all prefixes, so rollableDefinitions(SUFFIX) on a
     * battery cell returns an empty list.
     */
    public static final ModifierEligibilityProfile BATTERY_CELL = machine("battery_cell",
            ModifierCapability.HAS_FE_STORAGE, ModifierCapability.HAS_FE_INPUT, ModifierCapability.HAS_STABILITY);
    /**
     * Searing, conducting and stable are prefixes, which leaves steady as the heat core's only
     * suffix.
     */
    public static final ModifierEligibilityProfile HEAT_CORE = machine("heat_core",
            ModifierCapability.HAS_HEAT, ModifierCapability.HAS_STABILITY);
    /**
     * Processing and mastery give the servo eight lines, of which swift is the only prefix.
     */
    public static final ModifierEligibilityProfile SERVO = machine("servo",
            ModifierCapability.HAS_PROCESSING, ModifierCapability.HAS_MASTERY_ATTRIBUTES);
    /**
     * Flowing, sparing and the four mastery lines are all suffixes, so the fluid pump has no
     * prefix to roll.
     */
    public static final ModifierEligibilityProfile FLUID_PUMP = machine("fluid_pump",
            ModifierCapability.HAS_FLUID_INPUT, ModifierCapability.HAS_FLUID_USE,
            ModifierCapability.HAS_MASTERY_ATTRIBUTES);
    /**
     * Capability order here does not matter: the pool follows table order, so swift through
     * efficient come before ordered.
     */
    public static final ModifierEligibilityProfile RULE_CORE = machine("rule_core",
            ModifierCapability.HAS_RULES, ModifierCapability.HAS_PROCESSING);
    /**
     * Generous and discreet are both prefixes, so a solar panel has no suffix to roll.
     */
    public static final ModifierEligibilityProfile SOLAR_PANEL = machine("solar_panel",
            ModifierCapability.HAS_FE_GENERATION, ModifierCapability.HAS_MACHINE_NOISE);
    /**
     * The three colours differ only in profile id. Each gets the same JEWEL_AFFIXES definitions,
     * where the chase words carry weight 20 or 10 against the default of 100.
     */
    public static final ModifierEligibilityProfile CONTROL_JEWEL = jewelProfile(JewelColour.CONTROL);
    public static final ModifierEligibilityProfile DRIVE_JEWEL = jewelProfile(JewelColour.DRIVE);
    public static final ModifierEligibilityProfile RESERVE_JEWEL = jewelProfile(JewelColour.RESERVE);

    /**
     * Holds fifteen profiles. A new profile constant is returned by allProfiles only once it is
     * also listed here.
     */
    private static final List<ModifierEligibilityProfile> ALL = List.of(CRUSHER, FURNACE, IDENTIFIER, AFFIX_SORTER,
            PHASE_COIL, PHASE_EMITTER, BATTERY_CELL, HEAT_CORE, SERVO, FLUID_PUMP, RULE_CORE, SOLAR_PANEL,
            CONTROL_JEWEL, DRIVE_JEWEL, RESERVE_JEWEL);

    private ModifierEligibilityProfiles() {
    }

    /**
     * Returns the same unmodifiable list on every call.
     */
    public static List<ModifierEligibilityProfile> allProfiles() {
        return ALL;
    }

    /**
     * EnumSet.copyOf on a collection that is not an EnumSet throws when that collection is empty,
     * so every machine profile needs at least one capability. List.of rejects a null capability,
     * and a repeated capability collapses in the set.
     */
    private static ModifierEligibilityProfile machine(String id, ModifierCapability... capabilities) {
        Set<ModifierCapability> set = EnumSet.copyOf(List.of(capabilities));
        List<ModifierDefinition> definitions = new ArrayList<>();
        // The walk is over the table, not over the capabilities, so each matching entry is added
        // once and in table order.
        for (Entry entry : MACHINE_AFFIXES) {
            if (set.contains(entry.capability())) {
                definitions.add(entry.definition());
            }
        }
        // The profile record copies both the set and the list, so this ArrayList is not kept.
        return new ModifierEligibilityProfile(id, set, definitions);
    }

    private static ModifierEligibilityProfile jewelProfile(JewelColour colour) {
        // Every jewel profile has the single capability HAS_JEWEL, which no machine table entry
        // uses.
        return new ModifierEligibilityProfile(colour.profileId(), Set.of(ModifierCapability.HAS_JEWEL), JEWEL_AFFIXES);
    }

    /** Whole-number tiers: tier t rolls step·(t−1)+1 .. step·t, so tiers never overlap. */
    private static List<ModifierValueRange> tiers(double step) {
        // Each definition gets TIERS ranges, and ModifierDefinition.roll clamps any requested tier
        // into 1..TIERS. Step 1, as for ordered, gives tier t the range t..t, which always rolls
        // exactly t. Step 25 for searing gives tier 3 the range 51..75. Whole-number steps keep
        // both bounds whole, which the integer draw of a whole range relies on.
        List<ModifierValueRange> ranges = new ArrayList<>(TIERS);
        for (int tier = 1; tier <= TIERS; tier++) {
            ranges.add(new ModifierValueRange(step * (tier - 1) + 1, step * tier, true));
        }
        return ranges;
    }

    private static Entry tiered(ModifierCapability capability, String id, ModifierSlot slot, MachineStat stat,
                                ModifierOperation operation, double step) {
        // The id doubles as the mod group. rollable sets weight 100 and only CAN_ROLL, so these
        // lines roll at the tier asked.
        return new Entry(capability, ModifierDefinition.rollable(id, id, slot, stat, operation, tiers(step)));
    }

    private static Entry untiered(ModifierCapability capability, String id, String group, ModifierSlot slot,
                                  MachineStat stat, ModifierValueRange range) {
        // Untiered lines are always ADD with one range. Their rolls carry tier 0 whatever tier is
        // asked. Batching's whole range 1..3 draws 1, 2 or 3.
        return new Entry(capability,
                ModifierDefinition.rollableUntiered(id, group, slot, stat, ModifierOperation.ADD, range));
    }

    private static Entry telemetry(TelemetryReadout readout) {
        // The readout's affix id is what tells the four lines apart, since each writes the fixed
        // value 1 to COMPARATOR_READOUT.
        return untiered(ModifierCapability.HAS_TELEMETRY, readout.affixId(), "comparator_readout",
                ModifierSlot.SUFFIX, MachineStat.COMPARATOR_READOUT, ModifierValueRange.fixed(1));
    }

    /** A jewel line's id is its group, which is how threshold words are found by id. */
    private static ModifierDefinition jewel(String group, ModifierSlot slot, MachineStat stat, double step) {
        // Percent jewel lines, for example DEEP at step 5, rolling 1..5 percent at tier 1 and
        // 6..10 at tier 2.
        return ModifierDefinition.rollable(group, group, slot, stat, ModifierOperation.INCREASED_PERCENT, tiers(step));
    }

    private static ModifierDefinition flatJewel(String group, ModifierSlot slot, MachineStat stat, double step) {
        // Flat ADD jewel lines: CONTROL at step 8 rolls 1..8 at tier 1 and 9..16 at tier 2.
        // HEADROOM at step 20 rolls 21..40 at tier 2.
        return ModifierDefinition.rollable(group, group, slot, stat, ModifierOperation.ADD, tiers(step));
    }

    private static ModifierDefinition decreasedJewel(String group, MachineStat stat, double step) {
        // The slot is always SUFFIX. Frugal at step 2 rolls a 1..2 percent decrease at tier 1 and
        // 3..4 at tier 2.
        return ModifierDefinition.rollable(group, group, ModifierSlot.SUFFIX, stat,
                ModifierOperation.DECREASED_PERCENT, tiers(step));
    }
}
