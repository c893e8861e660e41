package com.cyvazo.rpg.progression;

import com.cyvazo.rpg.MachineStat;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * The machine families that earn Mastery. Each has its own start node in the shared passive
 * tree, a top chassis stage and the stats its machines have. The order is part of saves and
 * sync (menus send the ordinal, weighted dormant picks walk the enum order), so append new
 * families at the end. The lowercase name is the family's work-order id.
 */
public enum MachineMasteryFamily {
    CRUSHER(8, Set.of(PassiveStatType.COMPONENT_STAGE_SUPPORT), EnumSet.of(MachineStat.PROCESSING_LEVEL,
            MachineStat.OUTPUT_AMOUNT, MachineStat.SUPER_OUTPUT_CHANCE, MachineStat.BATCH_SIZE)),
    FURNACE(8, Set.of(PassiveStatType.COMPONENT_STAGE_SUPPORT), heat(MachineStat.SUPER_OUTPUT_CHANCE,
            MachineStat.BATCH_SIZE, MachineStat.BATCH_OVERHEAD, MachineStat.FLUID_CAPACITY)),
    ALLOY_FURNACE(8, Set.of(PassiveStatType.COMPONENT_STAGE_SUPPORT), heat(MachineStat.OUTPUT_AMOUNT,
            MachineStat.BATCH_SIZE, MachineStat.BATCH_OVERHEAD)),
    METAL_PRESS(4, Set.of(PassiveStatType.COMPONENT_STAGE_SUPPORT), heat(MachineStat.SUPER_OUTPUT_CHANCE,
            MachineStat.FLUID_CAPACITY, MachineStat.FLUID_USAGE, MachineStat.STABILITY)),
    MELTER(6, Set.of(PassiveStatType.COMPONENT_STAGE_SUPPORT), EnumSet.of(MachineStat.MAX_TEMPERATURE,
            MachineStat.HEAT_TRANSFER, MachineStat.OUTPUT_AMOUNT, MachineStat.FLUID_CAPACITY,
            MachineStat.FLUID_TRANSFER)),
    // The calibrator's stage ladder stops at 7: its Nullite chassis serves the two top tiers.
    RESONANCE_CALIBRATOR(7, Set.of(PassiveStatType.COMPONENT_STAGE_SUPPORT), EnumSet.of(MachineStat.STABILITY,
            MachineStat.BATCH_SIZE)),
    IDENTIFIER(8, Set.of(PassiveStatType.COMPONENT_STAGE_SUPPORT), EnumSet.of(MachineStat.FLUID_CAPACITY,
            MachineStat.FLUID_TRANSFER, MachineStat.FLUID_USAGE)),
    // The cart's station gear has no stages to stretch, but it manages the cells it carries.
    FORESTRY(4, Set.of(PassiveStatType.MANAGED_CELLS), EnumSet.of(MachineStat.OUTPUT_AMOUNT,
            MachineStat.SUPER_OUTPUT_CHANCE));

    /** Stats every Mastery machine has: its work rate, power, XP, presence and jewel attributes. */
    private static final Set<MachineStat> COMMON = EnumSet.of(MachineStat.PROCESSING_SPEED,
            MachineStat.ENERGY_CAPACITY, MachineStat.ENERGY_TRANSFER, MachineStat.ENERGY_USAGE,
            MachineStat.INSTANT_PROCESS_CHANCE, MachineStat.MASTERY_XP_GAIN, MachineStat.MACHINE_NOISE,
            MachineStat.LIGHT_LEVEL, MachineStat.COMPARATOR_READOUT, MachineStat.JEWEL_SOCKETS,
            MachineStat.CONTROL, MachineStat.DRIVE, MachineStat.RESERVE);

    private final int topStage;
    private final Set<PassiveStatType> passives;
    private final Set<MachineStat> stats;

    MachineMasteryFamily(int topStage, Set<PassiveStatType> passives, Set<MachineStat> stats) {
        this.topStage = topStage;
        this.passives = passives;
        this.stats = stats;
    }

    /** The heat stats of a fired machine, plus its own. */
    private static Set<MachineStat> heat(MachineStat... own) {
        Set<MachineStat> stats = EnumSet.of(MachineStat.MAX_TEMPERATURE, MachineStat.HEAT_TRANSFER,
                MachineStat.HEAT_ISOLATION, MachineStat.THERMAL_CONDUCTIVITY, MachineStat.THERMAL_MASS,
                MachineStat.TEMPERATURE_STABILITY, MachineStat.COOLING_RATE, MachineStat.OVERHEAT_TOLERANCE);
        stats.addAll(Set.of(own));
        return stats;
    }

    /** The family's starter node in {@link MegaPassiveTree}, held for free. */
    public String startNodeId() {
        return name().toLowerCase(Locale.ROOT) + "_start";
    }

    /** The highest chassis stage of the family; soul release stages are capped at it. */
    public int topStage() {
        return topStage;
    }

    public String translationKey() {
        return "cyvazo.mastery.family." + name().toLowerCase(Locale.ROOT);
    }

    /** Whether the family's machines have this stat, so lines on it do something. */
    public boolean supports(MachineStat stat) {
        return COMMON.contains(stat) || stats.contains(stat);
    }

    public boolean supports(PassiveStatType stat) {
        return passives.contains(stat);
    }

    /**
     * Whether a node may pin or cap this stat at an absolute value on this family. Only flat stats
     * qualify: a multiplier's absolute value depends on each machine's base, so pinning it would
     * mean something different on every chassis.
     */
    public boolean supportsAbsolute(MachineStat stat) {
        return supports(stat) && stat.defaultValue() == 0.0D;
    }
}
