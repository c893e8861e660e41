// Stand-in for the rounding Minecraft's float and double tags share in net.minecraft.nbt (the game is not available here).
package net.minecraft.nbt;

/** A number tag with a fraction: its whole-number getters round down, as the game does, rather than towards zero. */
interface DecimalTag extends NumericTag {
    @Override
    default int getAsInt() {
        return (int) Math.floor(getAsDouble());
    }

    @Override
    default long getAsLong() {
        return (long) Math.floor(getAsDouble());
    }
}
