// Stand-in for Minecraft's net.minecraft.network.chat.TextColor (the game is not available here).
package net.minecraft.network.chat;

/** An RGB text colour. */
public record TextColor(int value) {
    public static TextColor fromRgb(int rgb) {
        // Only the RGB bits are a colour; an alpha byte in the argument is dropped.
        return new TextColor(rgb & 0xFFFFFF);
    }

    public int getValue() {
        return value;
    }
}
