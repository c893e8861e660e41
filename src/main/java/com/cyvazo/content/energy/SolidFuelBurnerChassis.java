package com.cyvazo.content.energy;

import java.util.Locale;

/**
 * The Solid Fuel Burner's chassis: each is one block. A Copper chassis brings Quick Feed, and only
 * the Steel and Alloy chassis have room for a Fuel Tank in place of a Fuel Box.
 */
public enum SolidFuelBurnerChassis {
    /** Columns: stage, Quick Feed, takes a Fuel Tank. */
    CRUDE(0, false, false),
    COPPER(1, true, false),
    STEEL(4, false, true),
    ALLOY(5, false, true);

    private final int stage;
    private final boolean quickFeed;
    private final boolean takesFuelTank;
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    SolidFuelBurnerChassis(int stage, boolean quickFeed, boolean takesFuelTank) {
        this.stage = stage;
        this.quickFeed = quickFeed;
        this.takesFuelTank = takesFuelTank;
    }

    public int stage() {
        return stage;
    }

    /** Whether the chassis eases its fire as the cell fills. */
    public boolean quickFeed() {
        return quickFeed;
    }

    public boolean takesFuelTank() {
        return takesFuelTank;
    }

    /** The block id, e.g. {@code copper_solid_fuel_burner}. */
    public String blockId() {
        return serializedName + "_solid_fuel_burner";
    }

    public String getSerializedName() {
        return serializedName;
    }
}
