package com.cyvazo.content.calibration;

import java.util.Locale;

/**
 * Resonance Calibrator chassis with their stage, lane count and pace. Each lane holds one input
 * item, and one cycle calibrates as many items as there are lanes filled.
 */
public enum ResonanceCalibratorChassis {
    /** Columns: stage, lanes, base ticks per cycle, FE per tick. */
    IRON(3, 1, 200, 24),
    LEAD(4, 1, 180, 32),
    STEEL(5, 1, 160, 40),
    TITANIUM(6, 2, 140, 56),
    TUNGSTENSTEEL(7, 3, 120, 72),
    NULLITE(7, 3, 100, 96);

    private final int stage;
    private final int lanes;
    private final int cycleTicks;
    private final int energyPerTick;
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    ResonanceCalibratorChassis(int stage, int lanes, int cycleTicks, int energyPerTick) {
        this.stage = stage;
        this.lanes = lanes;
        this.cycleTicks = cycleTicks;
        this.energyPerTick = energyPerTick;
    }

    public int stage() {
        return stage;
    }

    /** Input pins, 1 to 3. */
    public int lanes() {
        return lanes;
    }

    /** Base ticks of one cycle. */
    public int cycleTicks() {
        return cycleTicks;
    }

    /** FE of one cycle at the base pace. */
    public int energyPerCycle() {
        return energyPerTick * cycleTicks;
    }

    /** Block and item id, e.g. {@code iron_resonance_calibrator}. */
    public String blockId() {
        return serializedName + "_resonance_calibrator";
    }

    public String getSerializedName() {
        return serializedName;
    }
}
