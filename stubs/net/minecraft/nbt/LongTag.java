// Stand-in for Minecraft's net.minecraft.nbt.LongTag (the game is not available here).
package net.minecraft.nbt;

/** A long tag. */
public final class LongTag extends ImmutableNumericTag {
    private LongTag(long value) {
        super(value, TAG_LONG, "L", (output, number) -> output.writeLong(number.longValue()));
    }

    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }
}
