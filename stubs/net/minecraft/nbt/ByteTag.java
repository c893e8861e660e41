// Stand-in for Minecraft's net.minecraft.nbt.ByteTag (the game is not available here).
package net.minecraft.nbt;

/** A byte tag. */
public final class ByteTag extends ImmutableNumericTag {
    private ByteTag(byte value) {
        super(value, TAG_BYTE, "b", (output, number) -> output.writeByte(number.byteValue()));
    }

    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    public static ByteTag valueOf(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }
}
