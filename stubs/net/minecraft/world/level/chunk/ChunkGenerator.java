// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkGenerator (the game is not available here).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Shapes the terrain. No world is generated here, so this is a void: every column is air, its
 * first free height is the bottom of the world, and the sea level is the overworld's.
 */
public class ChunkGenerator {
    private static final int MIN_Y = -64;

    public int getFirstFreeHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random) {
        return MIN_Y;
    }

    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState random) {
        return new NoiseColumn(MIN_Y, new BlockState[0]);
    }

    public int getSeaLevel() {
        return 63;
    }
}
