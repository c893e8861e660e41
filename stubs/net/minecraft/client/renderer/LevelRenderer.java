// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer (rendering is not available here).
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Draws the level. */
public final class LevelRenderer {
    private LevelRenderer() {
    }

    /** The packed light at a cell. There is no lighting here, so every cell is fully lit. */
    public static int getLightColor(Level level, BlockPos pos) {
        return LightTexture.FULL_BRIGHT;
    }
}
