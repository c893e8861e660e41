/*
 * Lists the machine chassis kinds, each carrying a lowercase name used both as its serialized form
 * and as the suffix of its translation key.
 */
package com.cyvazo.rpg;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public enum MachineChassisType implements StringRepresentable {
    FURNACE,
    CRUSHER,
    WASHER,
    SOLID_FUEL_BURNER;

    /**
     * Computed once per constant with Locale.ROOT, so SOLID_FUEL_BURNER always becomes
     * solid_fuel_burner whatever the default locale.
     */
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    public String translationKey() {
        return "cyvazo.machine_chassis_type." + serializedName;
    }

    @Override
    public String getSerializedName() {
        return serializedName;
    }
}
