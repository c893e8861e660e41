package com.cyvazo.content.machine;

import java.util.Locale;

/**
 * Tank materials. Iron makes the plain Fluid Tank, with no compressed store; the others keep a
 * compressed store of {@code compressedPhysicalBuckets} buckets of room holding
 * {@code compressionRatio} times as much fluid.
 */
public enum CompressorTankMaterial {
    /** Columns: stage, loose buckets, compressed physical buckets, compression ratio. */
    IRON(1, 8, 0, 1),
    COPPER(1, 4, 4, 4),
    BRONZE(3, 8, 8, 8),
    STEEL(4, 16, 8, 16);

    private final int stage;
    private final int looseBuckets;
    private final int compressedPhysicalBuckets;
    private final int compressionRatio;
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    CompressorTankMaterial(int stage, int looseBuckets, int compressedPhysicalBuckets, int compressionRatio) {
        this.stage = stage;
        this.looseBuckets = looseBuckets;
        this.compressedPhysicalBuckets = compressedPhysicalBuckets;
        this.compressionRatio = compressionRatio;
    }

    public int stage() {
        return stage;
    }

    public int looseBuckets() {
        return looseBuckets;
    }

    public int compressedPhysicalBuckets() {
        return compressedPhysicalBuckets;
    }

    public int compressionRatio() {
        return compressionRatio;
    }

    /** Only a tank with a compressed store takes servos and a cell. */
    public boolean supportsCompression() {
        return compressedPhysicalBuckets > 0 && compressionRatio > 1;
    }

    /** The block id: the Iron one is the Fluid Tank. */
    public String blockId() {
        return supportsCompression() ? serializedName + "_compressor_tank" : serializedName + "_fluid_tank";
    }

    public String getSerializedName() {
        return serializedName;
    }
}
