package com.cyvazo.content.energy;

import net.minecraft.util.Mth;
import net.minecraft.util.StringRepresentable;

/**
 * Solar tracker position. Tracking faces east for the first half of each
 * half-day cycle and west for the second.
 */
public enum SolarTracker implements StringRepresentable {
    STOWED("stowed"),
    EAST("east"),
    WEST("west");

    /** Peak tilt from horizontal, in degrees. */
    public static final float MAX_TILT = 25.0F;

    /** Pivot height of the panel. */
    public static final float PIVOT_Y = 4.0F;

    /** Half a day in ticks; one tracking cycle. */
    private static final long HALF_DAY = 12000L;

    private final String name;

    SolarTracker(String name) {
        this.name = name;
    }

    /** The tracking position for a day time. */
    public static SolarTracker tracking(long dayTime) {
        // floorMod keeps negative day times in 0..11999. The first 6000 ticks of each half day
        // face east.
        return Math.floorMod(dayTime, HALF_DAY) < HALF_DAY / 2 ? EAST : WEST;
    }

    /**
     * Continuous tilt, running from {@code -MAX_TILT} through level to {@code MAX_TILT}
     * over each half-day cycle.
     */
    public static float tilt(double dayTime) {
        double whole = Math.floor(dayTime);
        // The fractional tick is added back so the tilt moves smoothly between ticks. The phase
        // stays in 0..1.
        double phase = (Math.floorMod((long) whole, HALF_DAY) + (dayTime - whole))
                / (double) HALF_DAY;
        // Phase 0 gives -25°, phase 0.5 gives level, and near 1 it approaches +25°. It then drops
        // back to -25° as the next cycle starts.
        return -MAX_TILT * Mth.cos((float) (phase * Math.PI));
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
