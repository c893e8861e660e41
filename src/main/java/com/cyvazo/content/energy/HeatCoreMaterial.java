package com.cyvazo.content.energy;

import java.util.Locale;

/** Heat core materials, from the Copper starter core up to Titanium, with their stage. */
public enum HeatCoreMaterial {
    /** Column: stage. */
    COPPER(1),
    IRON(1),
    BRONZE(3),
    STEEL(4),
    ALUMINUM(4),
    TITANIUM(5);

    private final int stage;
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    HeatCoreMaterial(int stage) {
        this.stage = stage;
    }

    public int stage() {
        return stage;
    }

    /** Item id of the core, e.g. {@code bronze_heat_core}. */
    public String itemId() {
        return serializedName + "_heat_core";
    }

    /** The model key, e.g. {@code heat_core_bronze}. */
    public String getSerializedName() {
        return serializedName;
    }
}
