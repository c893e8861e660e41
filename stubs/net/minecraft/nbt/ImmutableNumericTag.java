// Stand-in for the shared body of Minecraft's number tags in net.minecraft.nbt (the game is not available here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * One number that never changes, the body each number tag shares: a tag differs only in its id, its
 * SNBT suffix and how it writes the number.
 */
abstract class ImmutableNumericTag implements NumericTag {
    private final Number value;
    private final byte id;
    private final String suffix;
    private final Writer writer;

    ImmutableNumericTag(Number value, byte id, String suffix, Writer writer) {
        this.value = value;
        this.id = id;
        this.suffix = suffix;
        this.writer = writer;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        writer.write(output, value);
    }

    /** Tags of one kind holding the same number are equal. */
    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && value.equals(((ImmutableNumericTag) other).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value + suffix;
    }

    /** Writes a tag's number in the game's binary format. */
    @FunctionalInterface
    interface Writer {
        void write(DataOutput output, Number value) throws IOException;
    }
}
