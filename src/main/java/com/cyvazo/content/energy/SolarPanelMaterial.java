package com.cyvazo.content.energy;

import java.util.Locale;

/**
 * Solar panel tiers: the block id (also the base of the deck and tracker-step model names) and the
 * FE a panel makes each daylight tick.
 */
public enum SolarPanelMaterial {
    COPPER(8);

    private final int generation;
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    SolarPanelMaterial(int generation) {
        this.generation = generation;
    }

    /** FE per daylight tick before traits. */
    public int generation() {
        return generation;
    }

    /** Block id of the panel, e.g. {@code copper_solar_panel}. */
    public String blockId() {
        return serializedName + "_solar_panel";
    }

    public String getSerializedName() {
        return serializedName;
    }
}
