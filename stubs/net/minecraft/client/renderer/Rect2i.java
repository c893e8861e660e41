// Stand-in for Minecraft's net.minecraft.client.renderer.Rect2i (the game client is not available here).
package net.minecraft.client.renderer;

/** A rectangle in GUI pixels, for hit tests and JEI's exclusion areas. */
public class Rect2i {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public Rect2i(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Half-open on the right and bottom edges. */
    public boolean contains(int px, int py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }
}
