package com.cyvazo.content.machine;

import java.util.Locale;

/**
 * Crusher chassis materials: the stage of the machine and its base work. Higher chassis crush
 * faster; Tungstensteel and Exotic show the secondary rolls of a batching machine.
 */
public enum CrusherChassisMaterial {
    /** Columns: stage, base ticks per craft, FE per craft. */
    WOODEN(0, 160, 800),
    IRON(1, 120, 1_200),
    COPPER(2, 100, 1_200),
    ALUMINUM(3, 90, 1_350),
    STEEL(4, 80, 1_600),
    TUNGSTENSTEEL(6, 60, 2_400),
    EXOTIC(8, 40, 3_200);

    private final int stage;
    private final int craftTicks;
    private final int energyPerCraft;
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    CrusherChassisMaterial(int stage, int craftTicks, int energyPerCraft) {
        this.stage = stage;
        this.craftTicks = craftTicks;
        this.energyPerCraft = energyPerCraft;
    }

    /** The machine's stage: what work orders, Soul Transfer and the stage search ask. */
    public int stage() {
        return stage;
    }

    /** Base ticks per craft, before Processing Speed. */
    public int craftTicks() {
        return craftTicks;
    }

    /** Base FE per craft, before Energy Usage. */
    public int energyPerCraft() {
        return energyPerCraft;
    }

    /** Block and item id, e.g. {@code iron_crusher_chassis}. */
    public String blockId() {
        return serializedName + "_crusher_chassis";
    }

    public String getSerializedName() {
        return serializedName;
    }
}
