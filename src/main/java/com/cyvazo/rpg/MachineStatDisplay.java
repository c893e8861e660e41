package com.cyvazo.rpg;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats a stat value as the stat tabs and job chips show it, with Locale.ROOT so that 4096 reads
 * "4,096" everywhere. BURST_TRANSFER and PRIMED_CHARGE_RATE are bonuses in percent: positive values
 * carry a "+", zero shows as "0%".
 */
public final class MachineStatDisplay {
    private MachineStatDisplay() {
    }

    public static String statValue(MachineStat stat, double value) {
        String number = number(value);
        return switch (stat) {
            case ENERGY_TRANSFER, CHARGE_RATE -> number + " FE/t";
            case ENERGY_CAPACITY, CHARGE_CAPACITY -> number + " FE";
            case FLUID_CAPACITY -> number + " mB";
            case FLUID_TRANSFER -> number + " mB/t";
            case MAX_TEMPERATURE -> number + " °C";
            case BURST_TRANSFER, PRIMED_CHARGE_RATE -> (value > 0 ? "+" : "") + number + "%";
            case INSTANT_PROCESS_CHANCE, SUPER_OUTPUT_CHANCE, HOLD_CHANCE, SECOND_HOLD, OVERHOLD_CHANCE,
                 FE_THRIFT, FE_RECOVERY, GLYPH_SALVAGE, STRAIN_MERCY -> number + "%";
            case PROCESSING_SPEED, ENERGY_USAGE, ENERGY_GENERATION, FLUID_USAGE, OUTPUT_AMOUNT, HEAT_TRANSFER,
                 HEAT_ISOLATION, THERMAL_CONDUCTIVITY, THERMAL_MASS, TEMPERATURE_STABILITY, COOLING_RATE,
                 OVERHEAT_TOLERANCE, STABILITY, MASTERY_XP_GAIN, MACHINE_NOISE -> "x" + number;
            default -> number;
        };
    }

    private static String number(double value) {
        return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(value);
    }
}
