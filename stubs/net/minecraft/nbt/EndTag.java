// Stand-in for Minecraft's net.minecraft.nbt.EndTag (the game is not available here).
package net.minecraft.nbt;

import java.io.DataOutput;

/** The "no value" tag that ends a compound on disk; NbtOps uses it as its empty value. */
public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {
    }

    @Override
    public byte getId() {
        return TAG_END;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public void write(DataOutput output) {
    }

    @Override
    public String toString() {
        return "END";
    }
}
