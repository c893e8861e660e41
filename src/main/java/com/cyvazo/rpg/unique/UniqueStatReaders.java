package com.cyvazo.rpg.unique;

/**
 * The machines whose open menu a unique's tooltip can read its stats against: the tooltip shows
 * what the unique would do in the machine whose screen is open.
 */
public final class UniqueStatReaders {
    private UniqueStatReaders() {
    }

    /** One reader per machine menu that hosts unique tooltips. */
    public enum Reader {
        CRUSHER,
        FURNACE,
        ALLOY_FURNACE,
        METAL_PRESS,
        MELTER,
        IDENTIFIER,
        AFFIX_SORTER,
        SOLID_FUEL_BURNER,
        CAVITATION_GENERATOR,
        GAS_CHEMISTRY,
        COMPRESSOR_TANK,
        CORROSION_CELL,
        FORESTRY_CART,
        RESONANCE_CALIBRATOR,
        BATTERY_CHASSIS,
        MINERS_COMPANION,
        BIO_GENERATOR
    }
}
