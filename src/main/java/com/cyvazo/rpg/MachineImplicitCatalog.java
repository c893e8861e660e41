package com.cyvazo.rpg;

import com.cyvazo.content.affixsorter.RuleCoreMaterial;
import com.cyvazo.content.energy.FuelTankMaterial;

import java.util.List;

/**
 * The implicit traits of parts whose stats come with the part rather than being rolled. The lines
 * sit in the IMPLICIT slot and the traits carry the material's refinement potential.
 */
public final class MachineImplicitCatalog {
    /** One part's implicit traits. */
    public record Implicit(MachineTraits traits) {
    }

    private MachineImplicitCatalog() {
    }

    /**
     * Rule capacity is read from the config on each call, so build this when it is needed rather
     * than keeping it. The core's speed is a factor, so 1.00 leaves the sorter's speed alone.
     */
    public static Implicit ruleCore(RuleCoreMaterial material) {
        return implicit(material.refinementPotential(), List.of(
                line(MachineStat.RULE_CAPACITY, ModifierOperation.ADD, material.ruleCapacity()),
                line(MachineStat.PROCESSING_SPEED, ModifierOperation.MORE, material.processingSpeed())));
    }

    /** A tank holds its capacity; fuel efficiency scales generation and stability scales stability. */
    public static Implicit fuelTank(FuelTankMaterial material) {
        return implicit(material.refinementPotential(), List.of(
                line(MachineStat.FLUID_CAPACITY, ModifierOperation.ADD, material.capacity()),
                line(MachineStat.ENERGY_GENERATION, ModifierOperation.MORE, material.fuelEfficiency()),
                line(MachineStat.STABILITY, ModifierOperation.MORE, material.stability())));
    }

    private static Implicit implicit(int refinementPotential, List<MachineModifier> modifiers) {
        return new Implicit(new MachineTraits(Rarity.NORMAL, refinementPotential, modifiers));
    }

    private static MachineModifier line(MachineStat stat, ModifierOperation operation, double value) {
        return new MachineModifier(ModifierSlot.IMPLICIT, stat, operation, value);
    }
}
