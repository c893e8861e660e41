package com.cyvazo.content.machine;

import java.util.Locale;

/**
 * Fluid pump materials with their stage; Osmium is the entry pump that pairs with a Steel servo.
 * What a pump adds to its machine is keyed by its item id in ComponentBaseStatCatalog.
 */
public enum FluidPumpMaterial {
    /** Column: stage. */
    OSMIUM(4),
    TITANIUM(5),
    TUNGSTENSTEEL(6),
    EXOTIC(8);

    private final int stage;
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    FluidPumpMaterial(int stage) {
        this.stage = stage;
    }

    public int stage() {
        return stage;
    }

    /** Item id of the pump, e.g. {@code osmium_fluid_pump}. */
    public String itemId() {
        return serializedName + "_fluid_pump";
    }

    /** The model key, e.g. {@code pump_osmium}. */
    public String getSerializedName() {
        return serializedName;
    }
}
