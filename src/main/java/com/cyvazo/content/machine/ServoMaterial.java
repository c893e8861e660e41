package com.cyvazo.content.machine;

import java.util.Locale;

/**
 * Servo materials with their stage. What a servo adds to its machine is keyed by its item id in
 * ComponentBaseStatCatalog.
 */
public enum ServoMaterial {
    /** Column: stage. */
    STEEL(4),
    TITANIUM(5),
    TUNGSTENSTEEL(6),
    EXOTIC(8);

    private final int stage;
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    ServoMaterial(int stage) {
        this.stage = stage;
    }

    public int stage() {
        return stage;
    }

    /** Item id of the servo, e.g. {@code steel_servo}. */
    public String itemId() {
        return serializedName + "_servo";
    }

    /** The model key, e.g. {@code servo_steel}. */
    public String getSerializedName() {
        return serializedName;
    }
}
