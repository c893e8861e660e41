package com.cyvazo.content.cable;

/** Energy Connector tiers: each caps the FE per tick of the row it sits in. */
public enum EnergyConnectorTier {
    BASIC(100, 0),
    COPPER(400, 1);

    private final int transferRate;
    private final int stage;

    EnergyConnectorTier(int transferRate, int stage) {
        this.transferRate = transferRate;
        this.stage = stage;
    }

    /** FE per tick one row with this connector moves at most. */
    public int transferRate() {
        return transferRate;
    }

    /** Progression stage; 0 means available from the start. */
    public int stage() {
        return stage;
    }
}
