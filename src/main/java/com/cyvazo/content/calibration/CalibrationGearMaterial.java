package com.cyvazo.content.calibration;

import java.util.Locale;

/**
 * Materials of the Resonance Calibrator's gear: resonance coils, control boards and stabilizer
 * matrices. A coil lifts the floor of the stability roll, a board narrows its spread and a matrix
 * adds to the floor; each by the material's grade.
 */
public enum CalibrationGearMaterial {
    /** Columns: stage, grade. */
    COPPER(2, 1),
    IRON(3, 2),
    STEEL(4, 3),
    TITANIUM(6, 4),
    NULLITE(7, 5);

    private final int stage;
    private final int grade;
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    CalibrationGearMaterial(int stage, int grade) {
        this.stage = stage;
        this.grade = grade;
    }

    public int stage() {
        return stage;
    }

    /** How much a part of this material improves the roll, 1 (Copper) to 5 (Nullite). */
    public int grade() {
        return grade;
    }

    /** Model and id prefix, e.g. {@code iron}. */
    public String getSerializedName() {
        return serializedName;
    }
}
