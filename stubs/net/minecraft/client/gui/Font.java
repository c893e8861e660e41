// Stand-in for Minecraft's net.minecraft.client.gui.Font (rendering is not available here).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** Measures text; every character is six pixels wide in the stand-in. */
public class Font {
    private static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of the text that fits the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.clamp(maxWidth / CHAR_WIDTH, 0, text.length()));
    }
}
