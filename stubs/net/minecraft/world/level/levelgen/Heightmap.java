// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap (the game is not available here).
package net.minecraft.world.level.levelgen;

/** Column heights a generator tracks. */
public final class Heightmap {
    private Heightmap() {
    }

    /** Which blocks count as the top of a column during generation. */
    public enum Types {
        WORLD_SURFACE_WG,
        OCEAN_FLOOR_WG
    }
}
