package com.cyvazo.content.energy;

import java.util.Locale;

/**
 * Potential Reactor containment-lining materials: the stage and the fuel stability the lining
 * holds a burn at. Its name is what the reactor shows.
 */
public enum ContainmentLiningMaterial {
    COPPER(2, 1.0F),
    BRONZE(3, 1.1F);

    private final int stage;
    private final float stability;
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    ContainmentLiningMaterial(int stage, float stability) {
        this.stage = stage;
        this.stability = stability;
    }

    public int stage() {
        return stage;
    }

    /** Stability of a burn held by this lining; an unlined chamber burns less stably. */
    public float stability() {
        return stability;
    }

    /** Item id of the lining, e.g. {@code copper_containment_lining}. */
    public String itemId() {
        return serializedName + "_containment_lining";
    }

    public String getSerializedName() {
        return serializedName;
    }
}
