package com.cyvazo.content.recycling;

import java.util.Locale;

/**
 * Component Recycler chassis with their stage and pace. The Crude chassis has no gear and no
 * power: a Hand Crank above it turns its runner, and its pace counts crank turns, not ticks.
 */
public enum ComponentRecyclerChassis {
    /** Columns: stage, base ticks (crank turns for Crude) per recycle, FE per tick. */
    CRUDE(0, 8, 0),
    IRON(1, 72, 20),
    COPPER(2, 64, 24),
    BRONZE(3, 56, 28),
    STEEL(4, 48, 32),
    ALUMINUM(5, 40, 40),
    TITANIUM(6, 32, 48),
    EXOTIC(8, 24, 64);

    private final int stage;
    private final int craftTicks;
    private final int energyPerTick;
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    ComponentRecyclerChassis(int stage, int craftTicks, int energyPerTick) {
        this.stage = stage;
        this.craftTicks = craftTicks;
        this.energyPerTick = energyPerTick;
    }

    public int stage() {
        return stage;
    }

    /** Base ticks of one recycle; for the hand-cranked chassis, the crank turns it takes. */
    public int craftTicks() {
        return craftTicks;
    }

    /** FE of one recycle at the base pace. */
    public int energyPerCraft() {
        return energyPerTick * craftTicks;
    }

    /** Turned by a Hand Crank rather than run on FE; takes no gear. */
    public boolean manual() {
        return this == CRUDE;
    }

    /** Block and item id, e.g. {@code iron_component_recycler}. */
    public String blockId() {
        return serializedName + "_component_recycler";
    }

    public String getSerializedName() {
        return serializedName;
    }
}
