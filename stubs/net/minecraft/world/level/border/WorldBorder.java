// Stand-in for Minecraft's net.minecraft.world.level.border.WorldBorder (the game is not available here).
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** The square edge of the level, centred on 0, 0, at the game's default (and largest) size. */
public class WorldBorder {
    private static final double HALF_SIZE = 2.9999984E7;

    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() + 1 > -HALF_SIZE && pos.getX() < HALF_SIZE && pos.getZ() + 1 > -HALF_SIZE && pos.getZ() < HALF_SIZE;
    }
}
