// Stand-in for Minecraft's net.minecraft.nbt.IntTag (the game is not available here).
package net.minecraft.nbt;

/** A int tag. */
public final class IntTag extends ImmutableNumericTag {
    private IntTag(int value) {
        super(value, TAG_INT, "", (output, number) -> output.writeInt(number.intValue()));
    }

    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }
}
