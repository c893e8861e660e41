// Stand-in for Minecraft's net.minecraft.world.level.ChunkPos (the game is not available here).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A 16 by 16 column of the world, by chunk coordinates. */
public record ChunkPos(int x, int z) {
    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public int getMiddleBlockX() {
        return (x << 4) + 8;
    }

    public int getMiddleBlockZ() {
        return (z << 4) + 8;
    }
}
