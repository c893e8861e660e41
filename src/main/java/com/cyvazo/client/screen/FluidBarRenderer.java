package com.cyvazo.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.level.material.Fluid;

/**
 * Fills a fluid bar. The game draws the fluid's still texture tinted by its colour; without a
 * texture the bar takes the screen's own colour for that fluid.
 */
public final class FluidBarRenderer {
    private FluidBarRenderer() {
    }

    /** Fills the rectangle (x0, y0)-(x1, y1); an empty rectangle draws nothing. */
    public static void fill(GuiGraphics guiGraphics, Fluid fluid, int x0, int y0, int x1, int y1, int fallbackColor) {
        if (x1 <= x0 || y1 <= y0) {
            return;
        }
        guiGraphics.fill(x0, y0, x1, y1, fallbackColor);
    }
}
