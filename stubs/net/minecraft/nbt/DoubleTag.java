// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag (the game is not available here).
package net.minecraft.nbt;

/** A double tag. */
public final class DoubleTag extends ImmutableNumericTag implements DecimalTag {
    private DoubleTag(double value) {
        super(value, TAG_DOUBLE, "d", (output, number) -> output.writeDouble(number.doubleValue()));
    }

    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }
}
