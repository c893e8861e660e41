package com.cyvazo.rpg;

/**
 * The base stats of each machine, before traits, mastery, jewels and parts. Every call returns a
 * fresh accumulator that the caller goes on applying to. Stats left out keep their defaults
 * (multipliers 1, the rest 0). The phase parts read PhaseArrayRules, so their config applies.
 */
public final class MachineBaseStatCatalog {
    private MachineBaseStatCatalog() {
    }

    /** The internal buffer covers several ticks of an eight-rule sort; the battery cell adds to it. */
    public static MachineStatAccumulator affixSorter() {
        return new MachineStatAccumulator()
                .base(MachineStat.ENERGY_CAPACITY, 32_000)
                .base(MachineStat.ENERGY_TRANSFER, 4_096);
    }

    /** The identifying-fluid tank starts at the block entity's 8,000 mB; the pump gives the transfer. */
    public static MachineStatAccumulator identifier() {
        return new MachineStatAccumulator()
                .base(MachineStat.ENERGY_CAPACITY, 32_000)
                .base(MachineStat.ENERGY_TRANSFER, 1_024)
                .base(MachineStat.FLUID_CAPACITY, 8_000);
    }

    /** Both tanks start at the block entity's 8,000 mB; the heat core sets the max temperature. */
    public static MachineStatAccumulator melter() {
        return new MachineStatAccumulator()
                .base(MachineStat.ENERGY_CAPACITY, 32_000)
                .base(MachineStat.ENERGY_TRANSFER, 1_024)
                .base(MachineStat.FLUID_CAPACITY, 8_000);
    }

    public static MachineStatAccumulator phaseCoil() {
        return new MachineStatAccumulator()
                .base(MachineStat.CHARGE_CAPACITY, PhaseArrayRules.coilChargeCapacity())
                .base(MachineStat.CHARGE_RATE, PhaseArrayRules.coilChargeRate())
                .base(MachineStat.HOLD_CHANCE, PhaseArrayRules.coilHoldChance())
                .base(MachineStat.OVERHOLD_CHANCE, PhaseArrayRules.coilOverholdChance());
    }

    /** The emitter's own overhold starts at 0; it is added onto every coil's. */
    public static MachineStatAccumulator phaseEmitter() {
        return new MachineStatAccumulator()
                .base(MachineStat.CHARGE_CAPACITY, PhaseArrayRules.emitterChargeCapacity())
                .base(MachineStat.CHARGE_RATE, PhaseArrayRules.emitterChargeRate())
                .base(MachineStat.PARTIAL_WINDOW, PhaseArrayRules.basePartialWindow());
    }
}
