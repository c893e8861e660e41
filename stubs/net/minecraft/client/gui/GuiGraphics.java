// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics (rendering is not available here).
package net.minecraft.client.gui;

import java.util.List;
import net.minecraft.network.chat.Component;

/** Draws the GUI; the stand-in draws nothing. */
public class GuiGraphics {
    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return x + font.width(text);
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
    }
}
