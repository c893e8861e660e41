package com.cyvazo.content.energy;

import java.util.Locale;

/**
 * Battery Chassis materials with the stats the chassis lends its cells: how many cells it holds,
 * its transfer rating, the burst it may deliver above that rating and for how long, how much of
 * what leaves the cells arrives (efficiency), how much of a burst survives (stability), its idle
 * loss, and how strongly its own modifiers act on the cells (10 is plain strength).
 */
public enum BatteryChassisMaterial {
    /**
     * Columns: material id (plate and wire metal), stage, cell slots, transfer rating in FE per
     * tick, burst transfer in percent above the rating, burst window in ticks, efficiency,
     * stability, idle loss in percent of the stored FE per minute, modifier strength.
     */
    WOODEN("wooden", 0, 1, 32, 0, 0, 0.85, 1.0, 1.0, 8),
    IRON("iron", 1, 2, 128, 0, 0, 0.90, 1.0, 0.5, 13),
    COPPER("copper", 2, 3, 256, 0, 0, 0.92, 1.0, 0.4, 11),
    GOLD("gold", 2, 3, 256, 150, 40, 0.92, 0.6, 0.8, 12),
    STEEL("steel", 4, 4, 512, 20, 20, 0.94, 0.9, 0.3, 14),
    SPARKSTEEL("sparksteel", 5, 5, 1_024, 40, 30, 0.95, 0.85, 0.25, 15),
    ARCLITE("arclite", 6, 6, 2_048, 60, 40, 0.96, 0.8, 0.2, 16),
    NULLITE("nullite", 7, 7, 3_072, 80, 50, 0.97, 0.75, 0.15, 17),
    AETHERGOLD("aethergold", 7, 7, 3_072, 200, 60, 0.96, 0.7, 0.2, 18),
    EXOTIC("naquadah", 8, 9, 4_096, 100, 60, 0.98, 0.9, 0.1, 20);

    private final String materialId;
    private final int stage;
    private final int slots;
    private final int transferRate;
    private final double burstTransfer;
    private final int burstDuration;
    private final double efficiency;
    private final double stability;
    private final double idleLossPercentPerMinute;
    private final int globalModifierStrength;
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    BatteryChassisMaterial(String materialId, int stage, int slots, int transferRate, double burstTransfer,
            int burstDuration, double efficiency, double stability, double idleLossPercentPerMinute,
            int globalModifierStrength) {
        this.materialId = materialId;
        this.stage = stage;
        this.slots = slots;
        this.transferRate = transferRate;
        this.burstTransfer = burstTransfer;
        this.burstDuration = burstDuration;
        this.efficiency = efficiency;
        this.stability = stability;
        this.idleLossPercentPerMinute = idleLossPercentPerMinute;
        this.globalModifierStrength = globalModifierStrength;
    }

    /** The metal the renderer names plates and wires after; Exotic is naquadah. */
    public String materialId() {
        return materialId;
    }

    public int stage() {
        return stage;
    }

    public int slots() {
        return slots;
    }

    /** The chassis's transfer rating: the most FE per tick it moves in or out outside a burst. */
    public int transferRate() {
        return transferRate;
    }

    /** How far above the rated output a burst goes, in percent (150 = 2.5 times the rating). */
    public double burstTransfer() {
        return burstTransfer;
    }

    /** Bursting ticks in a full window; an idle tick gives one back. */
    public int burstDuration() {
        return burstDuration;
    }

    /** The share of the FE drawn from the cells that reaches the receiver. */
    public double efficiency() {
        return efficiency;
    }

    /** The share of the burst part that survives on top of efficiency. */
    public double stability() {
        return stability;
    }

    public double idleLossPercentPerMinute() {
        return idleLossPercentPerMinute;
    }

    /** The chassis's percentage modifiers act on its cells at strength / 10. */
    public int globalModifierStrength() {
        return globalModifierStrength;
    }

    /** Block and item id, e.g. {@code iron_battery_chassis}. */
    public String blockId() {
        return serializedName + "_battery_chassis";
    }

    public String getSerializedName() {
        return serializedName;
    }
}
