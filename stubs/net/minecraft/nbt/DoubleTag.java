// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag (the game is not available here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A double tag. */
public record DoubleTag(double value) implements NumericTag {
    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    /** Rounds down, as the game does, rather than towards zero. */
    @Override
    public int getAsInt() {
        return (int) Math.floor(value);
    }

    @Override
    public long getAsLong() {
        return (long) Math.floor(value);
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeDouble(value);
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
