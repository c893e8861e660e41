package com.cyvazo.content.energy;

import java.util.Locale;

/**
 * Recovery-filter materials with their stage. A filter catches the secondary returns of a
 * Component Recycler, and in a Potential Reactor more FE the higher its stage; in a Miner's
 * Companion its stage is the Filter stage that recovery recipes ask for. Its name is the filter
 * model the renderer draws ({@code filter_<name>}).
 */
public enum RecoveryFilterMaterial {
    IRON(1),
    COPPER(2),
    BRONZE(3),
    STEEL(4);

    private final int stage;
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    RecoveryFilterMaterial(int stage) {
        this.stage = stage;
    }

    public int stage() {
        return stage;
    }

    /** Item id of the filter, e.g. {@code copper_recovery_filter}. */
    public String itemId() {
        return serializedName + "_recovery_filter";
    }

    public String getSerializedName() {
        return serializedName;
    }
}
