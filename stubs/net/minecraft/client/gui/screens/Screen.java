// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen (the game is not available here).
package net.minecraft.client.gui.screens;

/**
 * A GUI screen. Only the modifier-key queries are stood in for: the stand-in has no keyboard, so
 * no key is ever held.
 */
public abstract class Screen {
    public static boolean hasShiftDown() {
        return false;
    }

    public static boolean hasAltDown() {
        return false;
    }

    public static boolean hasControlDown() {
        return false;
    }
}
