package com.cyvazo.rpg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class MachineStatAccumulatorTest {
    private static MachineModifier line(ModifierOperation operation, double value) {
        return new MachineModifier(ModifierSlot.PREFIX, MachineStat.FLUID_CAPACITY, operation, value);
    }

    /** Flat additions, then the summed percents, then each factor, whatever order they arrive in. */
    @Test
    void appliesFlatThenPercentThenFactors() {
        List<MachineModifier> lines = List.of(line(ModifierOperation.LESS, 0.8), line(ModifierOperation.INCREASED_PERCENT, 50),
                line(ModifierOperation.MORE, 1.5), line(ModifierOperation.DECREASED_PERCENT, 25),
                line(ModifierOperation.ADD, 2000));
        MachineStatAccumulator stats = new MachineStatAccumulator().base(MachineStat.FLUID_CAPACITY, 8000);
        lines.forEach(stats::apply);
        // (8,000 + 2,000) x (1 + 0.50 - 0.25) x 0.8 x 1.5
        assertEquals(15000, stats.value(MachineStat.FLUID_CAPACITY), 1e-9);
        MachineStatAccumulator reversed = new MachineStatAccumulator().base(MachineStat.FLUID_CAPACITY, 8000);
        lines.reversed().forEach(reversed::apply);
        assertEquals(15000, reversed.value(MachineStat.FLUID_CAPACITY), 1e-9);
        // A LESS 0 zeroes the stat, and an untouched multiplier stat reads its default of 1.
        stats.apply(line(ModifierOperation.LESS, 0));
        assertEquals(0, stats.value(MachineStat.FLUID_CAPACITY));
        assertEquals(1, stats.value(MachineStat.PROCESSING_SPEED));
    }
}
