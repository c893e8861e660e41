package com.cyvazo.client.screen;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Energy and fluid amounts as screens show them: exact values with grouping for tooltips, a
 * short form (k, M, G) where space is tight, and a tooltip helper for hovered bars and icons.
 */
public final class CompactValueText {
    private static final String[] SUFFIXES = {"", "k", "M", "G", "T"};

    /** Shows the tooltip when the mouse is inside the rectangle given relative to the screen. */
    public static void renderTooltipIfHovered(GuiGraphics guiGraphics, Font font, int leftPos, int topPos, int mouseX, int mouseY,
            int x, int y, int width, int height, Component text) {
        int left = leftPos + x;
        int top = topPos + y;
        if (mouseX >= left && mouseX < left + width && mouseY >= top && mouseY < top + height) {
            guiGraphics.renderTooltip(font, text, mouseX, mouseY);
        }
    }

    /** "1,250 / 8,000 FE". */
    public static Component exactEnergyAmountPair(long amount, long capacity) {
        return Component.literal(grouped(amount) + " / " + grouped(capacity) + " FE");
    }

    /** "1,250 FE". */
    public static Component exactEnergyAmount(long amount) {
        return Component.literal(grouped(amount) + " FE");
    }

    /** "1.3k FE": the short form, for labels. */
    public static Component energyAmount(long amount) {
        return Component.literal(compact(amount) + " FE");
    }

    /** "128 FE/t", short above a thousand. */
    public static String energyRate(long perTick) {
        return compact(perTick) + " FE/t";
    }

    /** "1,000 / 4,000 mB". */
    public static Component fluidAmountPair(int amount, int capacity) {
        return Component.literal(grouped(amount) + " / " + grouped(capacity) + " mB");
    }

    private static String grouped(long value) {
        return String.format(Locale.ROOT, "%,d", value);
    }

    /** Below 1,000 the value stands as it is; above, one decimal and a suffix (trailing .0 dropped). */
    private static String compact(long value) {
        long magnitude = Math.abs(value);
        int step = 0;
        double scaled = magnitude;
        while (scaled >= 1000 && step < SUFFIXES.length - 1) {
            scaled /= 1000;
            step++;
        }
        String number = step == 0 ? Long.toString(magnitude) : String.format(Locale.ROOT, "%.1f", scaled).replace(".0", "");
        return (value < 0 ? "-" : "") + number + SUFFIXES[step];
    }

    private CompactValueText() {
    }
}
