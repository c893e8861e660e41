/*
 * Enumerates the kinds of machine part as plain constants with no fields or behaviour. Renaming or
 * reordering them changes the name() and ordinal() values that callers see.
 */
package com.cyvazo.rpg;

public enum MachinePartType {
    CRUSH_HEAD,
    HEAT_CORE,
    KILN_CORE,
    BIO_CHAMBER,
    ALLOY_CRUCIBLE,
    SERVO,
    FUEL_BOX,
    FUEL_TANK,
    REACTOR_CHAMBER,
    RECOVERY_FILTER,
    CONTAINMENT_LINING,
    DISASSEMBLY_HEAD,
    FLUID_PUMP,
    CATHODE,
    REFORMING_CATALYST_BED,
    AMMONIA_CATALYST_BED,
    FUEL_CELL_MEMBRANE,
    CAVITATION_ROTOR,
    VOID_CHAMBER,
    COLLAPSE_NOZZLE,
    DIMENSIONAL_STABILIZER,
    SOLAR_ARRAY_EXTENDER,
    RESONANCE_COIL,
    CONTROL_BOARD,
    STABILIZER_MATRIX,
    RULE_CORE
}
