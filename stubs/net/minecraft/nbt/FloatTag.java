// Stand-in for Minecraft's net.minecraft.nbt.FloatTag (the game is not available here).
package net.minecraft.nbt;

/** A float tag. */
public final class FloatTag extends ImmutableNumericTag implements DecimalTag {
    private FloatTag(float value) {
        super(value, TAG_FLOAT, "f", (output, number) -> output.writeFloat(number.floatValue()));
    }

    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }
}
