package com.cyvazo.content.energy;

import java.util.Locale;

/**
 * Battery cell kinds with their item id, stage, capacity and transfer rates. The Potato, the
 * Bastion coin stack and the Shipwreck salt-water Zinc anode are odd cells: they have no charge
 * window and their own model heights.
 */
public enum BatteryCellMaterial {
    /** Columns: item id, stage, capacity in FE, output and input in FE per tick. */
    IRON("iron_battery_cell", 1, 10_000, 64, 64),
    COPPER("copper_battery_cell", 2, 20_000, 128, 128),
    LEAD("lead_battery_cell", 3, 40_000, 256, 256),
    INVAR("invar_battery_cell", 4, 80_000, 512, 512),
    SPARKSTEEL("sparksteel_battery_cell", 5, 160_000, 1_024, 1_024),
    ARCLITE("arclite_battery_cell", 6, 320_000, 2_048, 2_048),
    NULLITE("nullite_battery_cell", 7, 640_000, 4_096, 4_096),
    EXOTIC("exotic_battery_cell", 8, 1_280_000, 8_192, 8_192),
    POTATO("potato_battery_cell", 0, 1_000, 8, 8),
    BASTION_COIN_STACK("bastion_coin_stack", 3, 60_000, 512, 128),
    SHIPWRECK_SALT_ZINC("shipwreck_salt_zinc_anode", 1, 15_000, 96, 96);

    private final String itemId;
    private final int stage;
    private final int capacity;
    private final int outputRate;
    private final int inputRate;
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    BatteryCellMaterial(String itemId, int stage, int capacity, int outputRate, int inputRate) {
        this.itemId = itemId;
        this.stage = stage;
        this.capacity = capacity;
        this.outputRate = outputRate;
        this.inputRate = inputRate;
    }

    public String itemId() {
        return itemId;
    }

    public int stage() {
        return stage;
    }

    public int capacity() {
        return capacity;
    }

    public int outputRate() {
        return outputRate;
    }

    public int inputRate() {
        return inputRate;
    }

    /** The model key, e.g. {@code cell_iron}. */
    public String getSerializedName() {
        return serializedName;
    }
}
