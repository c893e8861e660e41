// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor (the game is not available here).
package net.minecraft.world.level.material;

/** The colour a block shows on maps, packed as 0xRRGGBB in {@link #col}. */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor COLOR_BLACK = new MapColor(0x191919);

    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
