package com.cyvazo.content.machine;

import java.util.Locale;

/**
 * Furnace chassis tiers. PRIMITIVE is the Stage 0 fuel-fired furnace (a kiln, not electric); the
 * rest run on FE through a Heat Core. The Lead chassis is the multi-lane one.
 */
public enum FurnaceChassisMaterial {
    /** Columns: stage, electric, processing slots (lanes). */
    PRIMITIVE(0, false, 1),
    IRON(1, true, 1),
    LEAD(4, true, 4),
    STEEL(4, true, 1),
    TITANIUM(5, true, 1),
    TUNGSTENSTEEL(6, true, 1);

    private final int stage;
    private final boolean electric;
    private final int processingSlots;
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    FurnaceChassisMaterial(int stage, boolean electric, int processingSlots) {
        this.stage = stage;
        this.electric = electric;
        this.processingSlots = processingSlots;
    }

    public int stage() {
        return stage;
    }

    /** False for the fuel-fired kiln. */
    public boolean electric() {
        return electric;
    }

    /** Lanes the chassis smelts in side by side. */
    public int processingSlots() {
        return processingSlots;
    }

    public String getSerializedName() {
        return serializedName;
    }
}
