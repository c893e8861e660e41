package com.cyvazo.content.energy;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * Collapse nozzle materials with their stage. Steel is the Cavitation Generator's nozzle; only
 * the others stand the Vacuum Collapse Generator's chamber.
 */
public enum CollapseNozzleMaterial implements StringRepresentable {
    /** Columns: stage, whether a Vacuum Collapse Generator takes it. */
    STEEL(3, false),
    TITANIUM(5, true),
    TUNGSTENSTEEL(6, true);

    private final int stage;
    private final boolean vacuumCollapseCompatible;
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    CollapseNozzleMaterial(int stage, boolean vacuumCollapseCompatible) {
        this.stage = stage;
        this.vacuumCollapseCompatible = vacuumCollapseCompatible;
    }

    public int stage() {
        return stage;
    }

    public boolean vacuumCollapseCompatible() {
        return vacuumCollapseCompatible;
    }

    /** Item id of the nozzle, e.g. {@code titanium_collapse_nozzle}. */
    public String itemId() {
        return serializedName + "_collapse_nozzle";
    }

    @Override
    public String getSerializedName() {
        return serializedName;
    }
}
