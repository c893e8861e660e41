// Stand-in for Minecraft's net.minecraft.nbt.NbtUtils (the game is not available here).
package net.minecraft.nbt;

import java.util.Optional;
import net.minecraft.core.BlockPos;

/** NBT forms of game values. */
public final class NbtUtils {
    private NbtUtils() {
    }

    /** A block position as an int array {@code [x, y, z]}, as the game stores it. */
    public static Tag writeBlockPos(BlockPos pos) {
        return new IntArrayTag(new int[] {pos.getX(), pos.getY(), pos.getZ()});
    }

    /** The position under {@code key}, if it is an int array of three. */
    public static Optional<BlockPos> readBlockPos(CompoundTag tag, String key) {
        int[] xyz = tag.getIntArray(key);
        return xyz.length == 3 ? Optional.of(new BlockPos(xyz[0], xyz[1], xyz[2])) : Optional.empty();
    }
}
