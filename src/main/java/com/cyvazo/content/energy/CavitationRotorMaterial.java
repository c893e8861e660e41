package com.cyvazo.content.energy;

import java.util.Locale;

/**
 * Cavitation-rotor materials: the rotor's stage and how much wear it takes before it is spent.
 * Its name is the rotor model the renderer draws ({@code rotor_<name>}).
 */
public enum CavitationRotorMaterial {
    STEEL(4, 1_000);

    private final int stage;
    private final int maxWear;
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    CavitationRotorMaterial(int stage, int maxWear) {
        this.stage = stage;
        this.maxWear = maxWear;
    }

    public int stage() {
        return stage;
    }

    /** Wear points at which the rotor is spent and leaves its slot. */
    public int maxWear() {
        return maxWear;
    }

    /** Item id of the rotor, e.g. {@code steel_cavitation_rotor}. */
    public String itemId() {
        return serializedName + "_cavitation_rotor";
    }

    public String getSerializedName() {
        return serializedName;
    }
}
