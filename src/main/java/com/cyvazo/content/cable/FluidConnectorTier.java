package com.cyvazo.content.cable;

/** Fluid Connector tiers: each caps the millibuckets one row moves per tick. */
public enum FluidConnectorTier {
    COPPER(250, 1);

    private final int transferRate;
    private final int stage;

    FluidConnectorTier(int transferRate, int stage) {
        this.transferRate = transferRate;
        this.stage = stage;
    }

    public int transferRate() {
        return transferRate;
    }

    /** Progression stage; 0 means available from the start. */
    public int stage() {
        return stage;
    }
}
