package com.cyvazo.content.energy;

import java.util.Locale;

/**
 * Potential Reactor chamber materials: the stage and how fast the chamber burns its fuel, as a
 * multiple of the iron chamber's rate. Its name is what the reactor shows.
 */
public enum ReactorChamberMaterial {
    IRON(2, 1.0D),
    STEEL(3, 1.5D);

    private final int stage;
    private final double burnRate;
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    ReactorChamberMaterial(int stage, double burnRate) {
        this.stage = stage;
        this.burnRate = burnRate;
    }

    public int stage() {
        return stage;
    }

    /** FE per tick as a multiple of the iron chamber's. */
    public double burnRate() {
        return burnRate;
    }

    /** Item id of the chamber, e.g. {@code iron_reactor_chamber}. */
    public String itemId() {
        return serializedName + "_reactor_chamber";
    }

    public String getSerializedName() {
        return serializedName;
    }
}
