// Stand-in for Minecraft's net.minecraft.util.FastColor (the game is not available here).
package net.minecraft.util;

/** Packed colour helpers. */
public final class FastColor {
    private FastColor() {
    }

    /** Colours packed as alpha, red, green, blue, 8 bits each from the top. */
    public static final class ARGB32 {
        private ARGB32() {
        }

        public static int red(int color) {
            return color >> 16 & 0xFF;
        }

        public static int green(int color) {
            return color >> 8 & 0xFF;
        }

        public static int blue(int color) {
            return color & 0xFF;
        }
    }
}
