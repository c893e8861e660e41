package com.cyvazo.content.machine;

import java.util.Locale;

/**
 * Alloy Furnace chassis tiers with their stage. Stage 5 has no Alloy Furnace (WorkOrderFamilies
 * skips it), so the Titanium chassis sits at 6.
 */
public enum AlloyFurnaceChassisMaterial {
    /** Column: stage. */
    BRONZE(3),
    STEEL(4),
    TITANIUM(6);

    private final int stage;
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    AlloyFurnaceChassisMaterial(int stage) {
        this.stage = stage;
    }

    public int stage() {
        return stage;
    }

    /** Block and item id, e.g. {@code bronze_alloy_furnace}. */
    public String blockId() {
        return serializedName + "_alloy_furnace";
    }

    public String getSerializedName() {
        return serializedName;
    }
}
