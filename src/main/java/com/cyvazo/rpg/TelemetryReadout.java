package com.cyvazo.rpg;

import java.util.Locale;

// Telemetry stat affixes. Each member's affixId is its lowercase name prefixed with "telemetry_",
// and byAffixId maps an id back to its member, or null when none matches.
public enum TelemetryReadout {
    ENERGY,
    PROGRESS,
    OUTPUT,
    HEAT;

    /**
     * Derived once per constant, for example HEAT gives "telemetry_heat"; Locale.ROOT keeps the id
     * the same under every default locale.
     */
    private final String affixId = "telemetry_" + name().toLowerCase(Locale.ROOT);

    public String affixId() {
        return affixId;
    }

    /**
     * A null id matches no member and returns null.
     */
    public static TelemetryReadout byAffixId(String affixId) {
        for (TelemetryReadout readout : values()) {
            if (readout.affixId.equals(affixId)) {
                return readout;
            }
        }
        return null;
    }
}
