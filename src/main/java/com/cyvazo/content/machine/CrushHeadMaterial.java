package com.cyvazo.content.machine;

import java.util.Locale;

/**
 * Crush-head materials with their stage. A head's name is the roll model the Crusher and Melter
 * renderers draw ({@code roll_<name>}); what it adds to its machine is keyed by its item id in
 * ComponentBaseStatCatalog.
 */
public enum CrushHeadMaterial {
    /** Column: stage. */
    FLINT(1),
    IRON(1),
    BRONZE(3),
    STEEL(4),
    TITANIUM(5),
    EXOTIC(8);

    private final int stage;
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    CrushHeadMaterial(int stage) {
        this.stage = stage;
    }

    public int stage() {
        return stage;
    }

    /** Item id of the head, e.g. {@code iron_crush_head}. */
    public String itemId() {
        return serializedName + "_crush_head";
    }

    /** The model and visual-state key, e.g. {@code steel}. */
    public String getSerializedName() {
        return serializedName;
    }
}
