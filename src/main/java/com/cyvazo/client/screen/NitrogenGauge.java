/*
 * Draws a framed gas bar at an offset from the GUI panel and builds its hover readout. Render
 * paints the rim, then an inner track, then a fill proportional to the stored amount over a 4000
 * mB capacity, clamped so it never overflows. isOver tests the same rectangle that render draws,
 * and both tooltip overloads use it to return false without drawing when the cursor is elsewhere.
 * lines builds the nitrogen readout, which the dual-gas overload either shows as is or extends
 * with a hydrogen hint.
 */
package com.cyvazo.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The atmosphere readout for a process screen: a bar filled up to a
 * 4000 mB capacity, framed in the active colour while the machine is using
 * gas, with a readout on hover.
 */
final class NitrogenGauge {
    /**
     * The default size is taller than wide, so a default gauge fills bottom-up.
     */
    static final int WIDTH = 10, HEIGHT = 50;

    private static final int TRACK = 0xFF5F5F5F;
    private static final int NITROGEN = 0xFF8BA4C9;
    /** Frame colour while gas is being used. */
    private static final int ACTIVE_RIM = 0xFFB9D3F2;
    private static final int HYDROGEN = 0xFFD8E6F2;

    /**
     * Position is relative to the panel's top-left, and the panel origin is passed to every call,
     * so the gauge follows the screen without being rebuilt.
     */
    private final int x, y, width, height;

    /** Default-sized upright gauge. */
    NitrogenGauge(int x, int y) {
        this(x, y, WIDTH, HEIGHT);
    }

    NitrogenGauge(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Nitrogen-coloured gauge. */
    void render(GuiGraphics g, int guiLeft, int guiTop, int mb, int mbUsed) {
        render(g, guiLeft, guiTop, mb, mbUsed, false);
    }

    /** Fills in hydrogen's colour when {@code hydrogen} is set, otherwise nitrogen's. */
    void render(GuiGraphics g, int guiLeft, int guiTop, int mb, int mbUsed, boolean hydrogen) {
        int ix = guiLeft + x, iy = guiTop + y;
        // This paints the whole rectangle in the rim colour; the next fill covers all but a 1px
        // border with the track, which leaves the frame.
        g.fill(ix, iy, ix + width, iy + height, mbUsed > 0 ? ACTIVE_RIM : TRACK);
        g.fill(ix + 1, iy + 1, ix + width - 1, iy + height - 1, TRACK);
        // For example, with 2000 mB on a 50px upright gauge, share is 0.5, the 48px interior gets
        // round(24.0) = 24px, and the fill runs from iy + 25 to iy + 49.
        float share = Math.min(1f, mb / 4000f);
        int colour = hydrogen ? HYDROGEN : NITROGEN;
        // A wider-than-tall gauge fills left-to-right, otherwise bottom-up.
        if (width > height) {
            int fill = Math.round((width - 2) * share);
            g.fill(ix + 1, iy + 1, ix + 1 + fill, iy + height - 1, colour);
        } else {
            int fill = Math.round((height - 2) * share);
            // The bottom edge is fixed at the inner bottom, so only the top edge moves as the
            // amount grows.
            g.fill(ix + 1, iy + height - 1 - fill, ix + width - 1, iy + height - 1, colour);
        }
    }

    boolean isOver(double mouseX, double mouseY, int guiLeft, int guiTop) {
        return mouseX >= guiLeft + x && mouseX < guiLeft + x + width
                && mouseY >= guiTop + y && mouseY < guiTop + y + height;
    }

    /** Nitrogen-only readout. Returns whether the cursor was over the gauge. */
    boolean renderTooltip(GuiGraphics g, Font font, int guiLeft, int guiTop,
                          int mouseX, int mouseY, int mb, int mbUsed, int outputPct) {
        // Nothing is drawn and false is returned when the cursor is off the gauge.
        if (!isOver(mouseX, mouseY, guiLeft, guiTop)) return false;
        g.renderComponentTooltip(font, lines(mb, mbUsed, outputPct), mouseX, mouseY);
        return true;
    }

    /**
     * Readout for machines that can anneal with either gas. An anneal mode of
     * 0 gives the plain nitrogen readout.
     */
    boolean renderTooltip(GuiGraphics g, Font font, int guiLeft, int guiTop,
                          int mouseX, int mouseY, int nMb, int mbUsed, int outputPct,
                          boolean forgeHydrogen, int annealMode) {
        if (!isOver(mouseX, mouseY, guiLeft, guiTop)) return false;
        if (annealMode == 0) {
            g.renderComponentTooltip(font, lines(nMb, mbUsed, outputPct), mouseX, mouseY);
            return true;
        }
        // Mode 1 anneals circuits, any other mode plates.
        String threshold = annealMode == 1 ? "circuits" : "plates";
        List<Component> lines = new ArrayList<>();
        if (forgeHydrogen) {
            // With hydrogen selected, the same amount is labelled as hydrogen and the nitrogen
            // status and usage lines are left out.
            lines.add(FluidMeterTooltips.amount(
                    Component.translatable("fluid.cyvazo.hydrogen"), nMb, 4000));
            lines.add(Component.translatable("cyvazo.atmosphere.anneals." + threshold)
                    .withStyle(ChatFormatting.AQUA));
            lines.add(Component.translatable(
                    "cyvazo.atmosphere.anneal_cost", 250)
                    .withStyle(ChatFormatting.DARK_GRAY));
        } else {
            // The nitrogen readout is kept and a hydrogen hint is appended after it.
            lines.addAll(lines(nMb, mbUsed, outputPct));
            lines.add(Component.translatable("cyvazo.atmosphere.or_hydrogen." + threshold,
                    250)
                    .withStyle(ChatFormatting.GRAY));
        }
        g.renderComponentTooltip(font, lines, mouseX, mouseY);
        return true;
    }

    /**
     * This always builds three lines: the amount against 4000, one status line and one usage line.
     * A positive output percentage takes precedence over stored gas. Gas with no output gives the
     * blast-draft hint, and no gas gives the empty line.
     */
    static List<Component> lines(int mb, int mbUsed, int outputPct) {
        List<Component> lines = new ArrayList<>();
        lines.add(FluidMeterTooltips.amount(
                Component.translatable("fluid.cyvazo.nitrogen"), mb, 4000));
        if (outputPct > 0) {
            lines.add(Component.translatable("cyvazo.atmosphere.active", outputPct)
                    .withStyle(ChatFormatting.AQUA));
        } else if (mb > 0) {
            lines.add(Component.translatable("cyvazo.atmosphere.needs_blast_draft")
                    .withStyle(ChatFormatting.GRAY));
        } else {
            lines.add(Component.translatable("cyvazo.atmosphere.empty",
                    Long.valueOf(Math.round(15.0)))
                    .withStyle(ChatFormatting.GRAY));
        }
        // The line reads as active usage only when mbUsed is positive; at zero or below, it shows
        // the usage rule instead.
        lines.add(mbUsed > 0
                ? Component.translatable("cyvazo.atmosphere.using", mbUsed)
                        .withStyle(ChatFormatting.AQUA)
                : Component.translatable("cyvazo.atmosphere.use_rule",
                        1)
                        .withStyle(ChatFormatting.DARK_GRAY));
        return lines;
    }
}
