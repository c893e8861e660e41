package com.cyvazo.content.calibration;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * The component families a Resonance Calibrator can tune for. Saved by lowercase name, so
 * renaming a constant breaks saved values.
 */
public enum CalibrationFamily implements StringRepresentable {
    STRUCTURAL,
    KINETIC,
    THERMAL,
    CONDUCTIVE,
    STORAGE,
    LOGIC;

    public static final Codec<CalibrationFamily> CODEC = StringRepresentable.fromEnum(CalibrationFamily::values);

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
