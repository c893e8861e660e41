// Stand-in for Minecraft's net.minecraft.nbt.ShortTag (the game is not available here).
package net.minecraft.nbt;

/** A short tag. */
public final class ShortTag extends ImmutableNumericTag {
    private ShortTag(short value) {
        super(value, TAG_SHORT, "s", (output, number) -> output.writeShort(number.shortValue()));
    }

    public static ShortTag valueOf(short value) {
        return new ShortTag(value);
    }
}
