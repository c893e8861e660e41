// Stand-in for Minecraft's net.minecraft.nbt.NumericTag (the game is not available here).
package net.minecraft.nbt;

/** A number tag; every getter converts, as the game's do. */
public interface NumericTag extends Tag {
    Number getAsNumber();

    default long getAsLong() {
        return getAsNumber().longValue();
    }

    default int getAsInt() {
        return getAsNumber().intValue();
    }

    default short getAsShort() {
        return getAsNumber().shortValue();
    }

    default byte getAsByte() {
        return getAsNumber().byteValue();
    }

    default double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    default float getAsFloat() {
        return getAsNumber().floatValue();
    }
}
