package com.cyvazo.content.energy;

import java.util.Locale;

/** Fuel boxes: the Solid Fuel Burner's hoppers, with their stage and number of fuel bins. */
public enum FuelBoxMaterial {
    /** Columns: stage, bins, Quick Feed. */
    IRON(1, 1, false),
    COPPER(1, 1, true),
    BRONZE(3, 2, false),
    STEEL(4, 2, false);

    private final int stage;
    private final int bins;
    private final boolean quickFeed;
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    FuelBoxMaterial(int stage, int bins, boolean quickFeed) {
        this.stage = stage;
        this.bins = bins;
        this.quickFeed = quickFeed;
    }

    public int stage() {
        return stage;
    }

    /** How many fuel stacks the box holds. */
    public int bins() {
        return bins;
    }

    /** Whether the box eases the fire as the cell fills. */
    public boolean quickFeed() {
        return quickFeed;
    }

    /** Item id of the box, e.g. {@code copper_fuel_box}. */
    public String itemId() {
        return serializedName + "_fuel_box";
    }

    public String getSerializedName() {
        return serializedName;
    }
}
