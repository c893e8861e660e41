package com.cyvazo.client.screen;

import com.cyvazo.content.menu.HeatSliderSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** The heat setpoint slider: a click-to-drag percentage track. Sends {@link HeatSliderSupport#buttonId(int)}
 *  clicks to the server; see the {@link #render} overloads for its two forms. */
final class HeatSlider {
    private static final int HEIGHT = 6;
    private static final int STEP = 5;
    private static final int TRACK = 0xFF5F5F5F;
    private static final int FILL = 0xFFE0712F;
    private static final int KNOB = 0xFFF2F2F2;
    private static final int LOCKED = 0xFF3C3C3C;
    private static final int LOCKED_HATCH = 0xFF4A4A4A;
    private static final int LABEL = 0xFF3F3F3F;

    private final int x;
    private final int y;
    private final int width;
    // Whether the degree label sits left of the track instead of right of it.
    private final boolean labelLeft;

    private boolean dragging;
    /**
     * The percentage last sent, shown until the menu echoes it back; -1 means none.
     */
    private int pending = -1;
    // The bands last rendered with; when banded, the track shows the heat zones up to the
    // reachable limit, the rest hatched, and clicks are clamped to that limit.
    private HeatReadout.Bands bands;

    HeatSlider(int x, int y, int width) {
        this(x, y, width, false);
    }

    HeatSlider(int x, int y, int width, boolean labelLeft) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.labelLeft = labelLeft;
    }

    /** The banded form: the track spans target to the top of the scale, the knob only up to the band's {@code reach}. */
    void render(
            GuiGraphics guiGraphics, Font font, int leftPos, int topPos,
            int percent, HeatReadout.Bands bands) {
        // This is kept even when not banded, so tooltip and send see the plain case too.
        this.bands = bands;
        if (!banded(bands)) {
            render(guiGraphics, leftPos, topPos, percent);
            return;
        }
        // percent maps the target to the top of the scale; the setpoint never passes reach.
        int shown = pending >= 0 ? pending : percent;
        int x0 = leftPos + this.x;
        int y0 = topPos + this.y;
        guiGraphics.fill(x0, y0, x0 + width, y0 + HEIGHT, TRACK);
        // The scale runs to the maximum, or to reach when that is higher.
        int span = Math.max(bands.maximum(), bands.reach());
        int setpoint = Math.min(
                bands.reach(),
                bands.target() + Math.round((span - bands.target()) * shown / 100f));
        // Dim zones over the reachable span, bright ones up to the setpoint.
        segment(guiGraphics, x0, y0, bands.target(), bands.reach(), bands, true);
        segment(guiGraphics, x0, y0, bands.target(), setpoint, bands, false);
        // The span past the reachable limit is hatched as locked.
        int reachX = position(bands, bands.reach());
        int innerSplit = width - 1;
        // The columns from reach up to the right border are drawn, with every third one lighter so
        // they read as a hatch.
        for (int px = reachX; px < innerSplit; px++) {
            guiGraphics.fill(x0 + px, y0 + 1, x0 + px + 1, y0 + HEIGHT - 1, ((px + y0) % 3 == 0 ? LOCKED_HATCH : LOCKED));
        }
        // Capped at width - 3 so the two-pixel knob stays inside the right border.
        int knob = x0 + Math.min(width - 3, position(bands, setpoint));
        guiGraphics.fill(knob, y0 - 1, knob + 2, y0 + HEIGHT + 1, KNOB);
        // The setpoint in degrees beside the track.
        String callout = String.format(Locale.ROOT, "%,d°C", setpoint);
        int labelX = labelLeft ? x0 - 3 - font.width(callout) : x0 + width + 3;
        guiGraphics.drawString(font, callout, labelX, y0 - 1, LABEL, false);
    }

    /** Whether there is a recipe with a reachable span above its target to draw. */
    private static boolean banded(HeatReadout.Bands bands) {
        return bands != null && bands.hasRecipe() && bands.reach() > bands.target();
    }

    private int position(HeatReadout.Bands bands, int temperature) {
        int span = Math.max(bands.maximum(), bands.reach());
        // Math.max(1, ...) keeps a span no higher than the target from dividing by zero.
        double frac = (temperature - bands.target()) / (double) Math.max(1, span - bands.target());
        // The target maps to column 1 and the top of the span to width - 1, inside the one-pixel
        // border. Example: width 50, halfway gives 1 + 24 = 25.
        return 1 + (int) Math.round(Math.max(0.0, Math.min(1.0, frac)) * (width - 2));
    }

    /** Fill the heat zones between {@code from} and {@code to}, dimmed or bright. */
    private void segment(
            GuiGraphics guiGraphics, int x0, int y0, int from, int to, HeatReadout.Bands bands, boolean dim) {
        // Each zone is clipped to from and to, and zones that fall outside come out empty and are
        // skipped; nothing below the safe limit is drawn cold.
        int[][] zones = {
                {from, Math.min(to, bands.safe()), dim ? HeatReadout.TINT_WORK : HeatReadout.ZONE_WORK},
                {Math.max(from, bands.safe()), Math.min(to, bands.overheat()), dim ? HeatReadout.TINT_HOT : HeatReadout.ZONE_HOT},
                {Math.max(from, bands.overheat()), to, dim ? HeatReadout.TINT_OVER : HeatReadout.ZONE_OVER}
        };
        for (int[] zone : zones) {
            if (zone[1] > zone[0]) {
                guiGraphics.fill(
                        x0 + position(bands, zone[0]),
                        y0 + 1,
                        x0 + position(bands, zone[1]),
                        y0 + HEIGHT - 1,
                        zone[2]);
            }
        }
    }

    /** The plain form: track, fill and knob. */
    void render(GuiGraphics guiGraphics, int leftPos, int topPos, int percent) {
        int shown = pending >= 0 ? pending : percent;
        guiGraphics.fill(leftPos + x, topPos + y, leftPos + x + width, topPos + y + HEIGHT, TRACK);
        int inner = width - 2;
        int filled = Math.round(inner * shown / 100f);
        guiGraphics.fill(leftPos + x + 1, topPos + y + 1, leftPos + x + 1 + filled, topPos + y + HEIGHT - 1, FILL);
        // Capped at inner - 2 so the knob stays inside the track at 100%.
        int knob = leftPos + x + 1 + Math.min(inner - 2, filled);
        guiGraphics.fill(knob, topPos + y - 1, knob + 2, topPos + y + HEIGHT + 1, KNOB);
    }

    boolean isOver(double mouseX, double mouseY, int leftPos, int topPos) {
        // The hit area reaches one pixel past the track on each side and two above and below,
        // covering the knob's overhang.
        return mouseX >= leftPos + x - 1 && mouseX < leftPos + x + width + 1
                && mouseY >= topPos + y - 2 && mouseY < topPos + y + HEIGHT + 2;
    }

    boolean mouseClicked(double mouseX, double mouseY, int button, int leftPos, int topPos, int containerId) {
        // Only the left button starts a drag, and the click itself already sends a value.
        if (button == 0 && isOver(mouseX, mouseY, leftPos, topPos)) {
            dragging = true;
            send(mouseX, leftPos, containerId);
            return true;
        }
        return false;
    }

    boolean mouseDragged(double mouseX, int button, int leftPos, int containerId) {
        if (dragging && button == 0) {
            send(mouseX, leftPos, containerId);
            return true;
        }
        return false;
    }

    void mouseReleased() {
        dragging = false;
    }

    /** Clear an optimistic value once the menu echoes the value we sent. */
    void sync(int percent) {
        // Only a matching echo clears it, so an older menu value cannot pull the knob back
        // mid-drag.
        if (pending == percent) {
            pending = -1;
        }
    }

    List<Component> tooltip(int percent, int setpoint) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("cyvazo.heat_slider.tooltip.title"));
        // The bands come from the last render, so before the first render this shows the idle
        // line.
        if (!banded(bands)) {
            lines.add(Component.translatable("cyvazo.heat_slider.tooltip.idle"));
        } else {
            lines.add(Component.translatable(
                    "cyvazo.heat_slider.tooltip.setpoint",
                    degrees(setpoint),
                    degrees(setpoint - bands.target())));
            lines.add(Component.translatable(
                    "cyvazo.heat_slider.tooltip.range",
                    degrees(bands.target()),
                    degrees(bands.reach())));
            if (bands.reach() < bands.maximum()) {
                lines.add(Component.translatable(
                        "cyvazo.heat_slider.tooltip.locked", degrees(bands.reach())));
            }
        }
        lines.add(Component.translatable("cyvazo.heat_slider.tooltip.hint"));
        return lines;
    }

    private static String degrees(int temperature) {
        // Locale.ROOT with %,d always groups thousands with commas.
        return String.format(Locale.ROOT, "%,d", temperature);
    }

    private void send(double mouseX, int leftPos, int containerId) {
        double frac = (mouseX - (leftPos + x + 1)) / (double) Math.max(1, width - 2);
        // Snaps to STEP: a fraction of 0.43 gives 8.6, rounded to 9, so 45.
        int percent = (int) Math.round(Math.max(0.0, Math.min(1.0, frac)) * 100.0 / STEP) * STEP;
        // Keep the request within the reachable span.
        if (banded(bands)) {
            int span = Math.max(bands.maximum(), bands.reach());
            // This is floored so the cap never maps past reach. Example: target 800, reach 1000,
            // maximum 1200 gives 50; the cap need not be a multiple of STEP.
            int locked = (int) Math.floor(100.0 * (bands.reach() - bands.target())
                    / Math.max(1, span - bands.target()));
            percent = Math.min(percent, locked);
        }
        // Dragging within the same step sends nothing more.
        if (percent == pending) {
            return;
        }
        pending = percent;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(containerId, HeatSliderSupport.buttonId(percent));
        }
    }
}
