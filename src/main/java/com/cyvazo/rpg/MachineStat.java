package com.cyvazo.rpg;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * Every stat a machine, part or jewel can carry, with the value it has before anything is applied.
 * Multiplier stats (speed, usage, thermal factors, XP gain, noise) start at 1 so that percent
 * modifiers scale them; counts and flat amounts start at 0. Order fixes ordinal() and byId(), which
 * menus sync, so append new stats at the end.
 */
public enum MachineStat implements StringRepresentable {
    PROCESSING_SPEED(1.0D),
    PROCESSING_LEVEL(0.0D),
    ENERGY_CAPACITY(0.0D),
    ENERGY_TRANSFER(0.0D),
    ENERGY_USAGE(1.0D),
    ENERGY_GENERATION(1.0D),
    BURST_TRANSFER(0.0D),
    FLUID_CAPACITY(0.0D),
    FLUID_TRANSFER(0.0D),
    FLUID_USAGE(1.0D),
    OUTPUT_AMOUNT(1.0D),
    INSTANT_PROCESS_CHANCE(0.0D),
    SUPER_OUTPUT_CHANCE(0.0D),
    BATCH_SIZE(1.0D),
    BATCH_OVERHEAD(0.0D),
    MAX_TEMPERATURE(0.0D),
    HEAT_TRANSFER(1.0D),
    HEAT_ISOLATION(1.0D),
    THERMAL_CONDUCTIVITY(1.0D),
    THERMAL_MASS(1.0D),
    TEMPERATURE_STABILITY(1.0D),
    COOLING_RATE(1.0D),
    OVERHEAT_TOLERANCE(1.0D),
    STABILITY(1.0D),
    MASTERY_XP_GAIN(1.0D),
    MACHINE_NOISE(1.0D),
    LIGHT_LEVEL(0.0D),
    COMPARATOR_READOUT(0.0D),
    JEWEL_SOCKETS(0.0D),
    RULE_CAPACITY(0.0D),
    CONTROL(0.0D),
    DRIVE(0.0D),
    RESERVE(0.0D),
    CHARGE_CAPACITY(0.0D),
    CHARGE_RATE(0.0D),
    PRIMED_CHARGE_RATE(0.0D),
    HOLD_CHANCE(0.0D),
    SECOND_HOLD(0.0D),
    OVERHOLD_CHANCE(0.0D),
    PARTIAL_WINDOW(0.0D),
    STRAIN_TOLERANCE(0.0D),
    STRAIN_MERCY(0.0D),
    FE_THRIFT(0.0D),
    FE_RECOVERY(0.0D),
    GLYPH_SALVAGE(0.0D);

    /** Saves by the lowercase name. */
    public static final Codec<MachineStat> CODEC = StringRepresentable.fromEnum(MachineStat::values);

    private static final MachineStat[] BY_ID = values();

    private final double defaultValue;
    /** Lowercase name; work-order parts store it, so renaming a constant breaks saved orders. */
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    MachineStat(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** The value of the stat on a machine whose base stats do not name it. */
    public double defaultValue() {
        return defaultValue;
    }

    public String translationKey() {
        return "cyvazo.stat." + serializedName;
    }

    @Override
    public String getSerializedName() {
        return serializedName;
    }

    /** The stat with this lowercase name, or null when none has it (unknown names read as 0). */
    public static MachineStat bySerializedName(String name) {
        for (MachineStat stat : BY_ID) {
            if (stat.serializedName.equals(name)) {
                return stat;
            }
        }
        return null;
    }

    /** The stat at this ordinal; callers check the range first. */
    public static MachineStat byId(int id) {
        return BY_ID[id];
    }
}
