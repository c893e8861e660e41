package com.cyvazo.content.chemistry;

import com.cyvazo.rpg.MachineType;

/**
 * The three machines the gas-chemistry block entity runs: which one a block is decides its tanks,
 * its recipes and its renderer.
 */
public enum GasChemistryMachine {
    /** Coal Dust and water into Syngas. */
    COAL_GASIFIER(MachineType.COAL_GASIFIER, "coal_gasifier"),
    /** Burns Syngas (or Carbon Monoxide) into FE and Carbon Exhaust. */
    SYNGAS_COMBUSTOR(MachineType.SYNGAS_COMBUSTOR, "syngas_combustor"),
    /** Methane or Carbon Monoxide and water over a catalyst bed into Hydrogen. */
    STEAM_METHANE_REFORMER(MachineType.STEAM_METHANE_REFORMER, "steam_methane_reformer");

    private final MachineType machineType;
    private final String id;

    GasChemistryMachine(MachineType machineType, String id) {
        this.machineType = machineType;
        this.id = id;
    }

    public MachineType machineType() {
        return machineType;
    }

    /** The block id, also the key of its container name and status lines. */
    public String id() {
        return id;
    }
}
