package com.cyvazo.content.cable;

/** Item Connector tiers: each caps the items one row moves per transfer. */
public enum ItemConnectorTier {
    COPPER(8, 1);

    private final int itemsPerTransfer;
    private final int stage;

    ItemConnectorTier(int itemsPerTransfer, int stage) {
        this.itemsPerTransfer = itemsPerTransfer;
        this.stage = stage;
    }

    public int itemsPerTransfer() {
        return itemsPerTransfer;
    }

    /** Progression stage; 0 means available from the start. */
    public int stage() {
        return stage;
    }
}
