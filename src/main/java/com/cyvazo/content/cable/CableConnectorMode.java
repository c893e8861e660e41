package com.cyvazo.content.cable;

import net.minecraft.util.StringRepresentable;

/** Which way a connector row moves: INPUT pulls from its target into the network, OUTPUT pushes out. */
public enum CableConnectorMode implements StringRepresentable {
    INPUT("input"),
    OUTPUT("output");

    private final String name;

    CableConnectorMode(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /** The mode saved under a name; unknown names fall back to INPUT. */
    public static CableConnectorMode byName(String name) {
        for (CableConnectorMode mode : values()) {
            if (mode.name.equals(name)) {
                return mode;
            }
        }
        return INPUT;
    }

    /** The mode with an ordinal, as menu data carries it; out of range gives INPUT. */
    public static CableConnectorMode byOrdinal(int ordinal) {
        return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : INPUT;
    }
}
