// Stand-in for Minecraft's net.minecraft.nbt.FloatTag (the game is not available here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A float tag. */
public record FloatTag(float value) implements NumericTag {
    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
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
        output.writeFloat(value);
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
