// Stand-in for Minecraft's net.minecraft.client.gui.Font (rendering is not available here).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** Measures text; every character is six pixels wide in the stand-in. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
