/*
 * Fixed table of fuel tank materials. Each constant carries its item id, stage, whether it holds
 * liquid or gas, its capacity and its base stats. Modifier traits are not stored on the constant;
 * they are looked up from the machine implicit catalog when requested.
 */
package com.cyvazo.content.energy;

import com.cyvazo.rpg.MachineImplicitCatalog;
import com.cyvazo.rpg.ModifierSet;

import java.util.Locale;

/** Fuel tank materials with their item, stage, fuel form, capacity and stats. */
public enum FuelTankMaterial {
    /**
     * The arguments are item id, stage, fuel form, capacity, fuel efficiency, stability and
     * refinement potential. For example, steel holds 8000 liquid against bronze's 4000, and the
     * gas jet keeps steel's stats but holds 4000 of gas.
     */
    BRONZE("bronze_fuel_tank", 3, FluidFuelForm.LIQUID, 4000, 1.0, 1.0, 12),
    STEEL("steel_fuel_tank", 4, FluidFuelForm.LIQUID, 8000, 1.1, 1.15, 14),
    GAS_JET("steel_gas_jet", 4, FluidFuelForm.GAS, 4000, 1.1, 1.15, 14);

    private final String itemId;
    private final int stage;
    private final FluidFuelForm form;
    private final int capacity;
    private final double fuelEfficiency;
    private final double stability;
    private final int refinementPotential;
    private final String serializedName;

    FuelTankMaterial(String itemId, int stage, FluidFuelForm form, int capacity,
                     double fuelEfficiency, double stability, int refinementPotential) {
        this.itemId = itemId;
        this.stage = stage;
        this.form = form;
        this.capacity = capacity;
        this.fuelEfficiency = fuelEfficiency;
        this.stability = stability;
        this.refinementPotential = refinementPotential;
        // The serialized name is the lowercased constant name, such as gas_jet, and is independent
        // of the item id.
        serializedName = name().toLowerCase(Locale.ROOT);
    }

    public String itemId() {
        return itemId;
    }

    public int stage() {
        return stage;
    }

    public FluidFuelForm form() {
        return form;
    }

    public int capacity() {
        return capacity;
    }

    public double fuelEfficiency() {
        return fuelEfficiency;
    }

    public double stability() {
        return stability;
    }

    public int refinementPotential() {
        return refinementPotential;
    }

    public String getSerializedName() {
        return serializedName;
    }

    /**
     * Each call asks the catalog again rather than caching a set on the constant.
     */
    public ModifierSet modifierSet() {
        return MachineImplicitCatalog.fuelTank(this).traits().modifierSet();
    }
}
