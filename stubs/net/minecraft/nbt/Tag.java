// Stand-in for Minecraft's net.minecraft.nbt.Tag (the game is not available here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A named-binary-tag value; the ids are the game's. */
public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;
    /** Matches any numeric tag in {@code CompoundTag.contains(key, type)}. */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    /** A deep copy (immutable tags return themselves). */
    Tag copy();

    /** The text of a string tag, or the tag in SNBT form. */
    default String getAsString() {
        return toString();
    }

    /** Writes the payload (without the id) in the game's binary format. */
    void write(DataOutput output) throws IOException;
}
