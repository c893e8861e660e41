package com.cyvazo.content.energy;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** Materials of the Vacuum Collapse Generator's void chamber and dimensional stabilizer, with their stage. */
public enum VacuumCollapsePartMaterial implements StringRepresentable {
    /** Column: stage. */
    TUNGSTENSTEEL(6),
    NULLITE(7);

    private final int stage;
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    VacuumCollapsePartMaterial(int stage) {
        this.stage = stage;
    }

    public int stage() {
        return stage;
    }

    /** Item id of the void chamber, e.g. {@code tungstensteel_void_chamber}. */
    public String chamberItemId() {
        return serializedName + "_void_chamber";
    }

    /** Item id of the dimensional stabilizer, e.g. {@code nullite_dimensional_stabilizer}. */
    public String stabilizerItemId() {
        return serializedName + "_dimensional_stabilizer";
    }

    @Override
    public String getSerializedName() {
        return serializedName;
    }
}
