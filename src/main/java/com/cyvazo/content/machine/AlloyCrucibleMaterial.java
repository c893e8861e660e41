package com.cyvazo.content.machine;

import java.util.Locale;

/**
 * Alloy crucible materials with their stage. The crucible decides how many hoppers feed the Alloy
 * Furnace, and so how many different ingredients one alloy may have.
 */
public enum AlloyCrucibleMaterial {
    /** Columns: stage, hoppers. */
    BRONZE(3, 3),
    STEEL(4, 3),
    TITANIUM(5, 4);

    private final int stage;
    private final int hoppers;
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    AlloyCrucibleMaterial(int stage, int hoppers) {
        this.stage = stage;
        this.hoppers = hoppers;
    }

    public int stage() {
        return stage;
    }

    /** Input hoppers the crucible opens on the furnace. */
    public int hoppers() {
        return hoppers;
    }

    /** Item id of the crucible, e.g. {@code bronze_alloy_crucible}. */
    public String itemId() {
        return serializedName + "_alloy_crucible";
    }

    /** The model key, e.g. {@code crucible_bronze}. */
    public String getSerializedName() {
        return serializedName;
    }
}
