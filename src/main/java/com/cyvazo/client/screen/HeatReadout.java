package com.cyvazo.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Drawing maths and tooltip lines for the heat readouts. */
final class HeatReadout {
    /**
     * The zone colours and their dim tints below are shared with HeatSlider, which paints the same
     * zones along its track.
     */
    private static final int TARGET = 0xFFF2F2F2;       // the recipe requirement
    private static final int SETPOINT = 0xFFFFD27F;     // the chosen setpoint
    private static final int WOBBLE = 0x55FFFFFF;       // translucent: the tolerance band
    private static final int TRACK = 0xFF5F5F5F;
    private static final int FILL = 0xFFE0712F;
    private static final int FILL_OVERHEAT = 0xFFE8432F;
    static final int ZONE_COLD = 0xFF8A8A8A; // below the minimum
    static final int ZONE_WORK = 0xFF5FB65A; // from the minimum up to the safe limit
    static final int ZONE_HOT = 0xFFE0A93A; // over the safe limit, up to the overheat threshold
    static final int ZONE_OVER = 0xFFD8473A; // past the overheat threshold
    static final int TINT_WORK = 0xFF4E6A4B;
    static final int TINT_HOT = 0xFF75633A;
    static final int TINT_OVER = 0xFF7A3E38;

    private HeatReadout() {}

    /** The temperatures one banded readout is drawn against. */
    record Bands(
            int heat,
            int minimum,
            int target,
            int safe,
            int overheat,
            int setpoint,
            int reach,
            int maximum,
            int wobble
    ) {
        /**
         * A non-positive target means no recipe, and then every zone and marker drawing is
         * skipped.
         */
        boolean hasRecipe() {
            return target > 0;
        }

        /** The top of the scale: the maximum when known, otherwise a margin above the highest marked level. */
        int scale() {
            // Heat can pass the maximum, so the scale grows with it rather than clipping the fill.
            if (maximum > 0) {
                return Math.max(heat, maximum);
            }
            // Example: reach 1000, overheat 900, setpoint 950 with wobble 20 gives 1000 * 1.08 =
            // 1080.
            return Math.max(heat, (int) Math.round(Math.max(Math.max(reach, overheat), setpoint + wobble) * 1.08));
        }

        int zone(int temperature) {
            // At the boundaries the minimum and the safe limit both count as working, and the
            // overheat threshold itself counts as hot.
            if (temperature < minimum) {
                return ZONE_COLD;
            }
            return temperature <= safe ? ZONE_WORK : temperature <= overheat ? ZONE_HOT : ZONE_OVER;
        }
    }

    /**
     * Draw one banded vertical bar: tinted zones behind the heat fill, the zone colours down a
     * narrow strip on the right-hand edge, then the target, setpoint and wobble markers.
     */
    static void renderBar(GuiGraphics guiGraphics, int x, int y, int w, int h, int innerH, Bands b) {
        guiGraphics.fill(x, y, x + w, y + h, TRACK);
        int max = b.scale();
        // With no scale only the empty track is drawn, which also keeps levelToY from dividing by
        // zero.
        if (max <= 0) {
            return;
        }
        int in = x + 1;
        // The fill stops at split - 2, the two columns up to split hold the zone strip, and the
        // last column stays track as a border.
        int split = x + w - 1;
        // Dim zone tints behind the heat fill.
        if (b.hasRecipe()) {
            // Tints go first so the heat fill covers them, and they show only above the current
            // heat.
            fillBetween(guiGraphics, in, split - 2, y, h, innerH, max, b.minimum(), b.safe(), TINT_WORK);
            fillBetween(guiGraphics, in, split - 2, y, h, innerH, max, b.safe(), b.overheat(), TINT_HOT);
            // Integer.MAX_VALUE clamps to the top of the bar in levelToY, so the over zone runs
            // all the way up.
            fillBetween(guiGraphics, in, split - 2, y, h, innerH, max, b.overheat(), Integer.MAX_VALUE, TINT_OVER);
        }
        int heatTop = levelToY(y, h, innerH, max, b.heat());
        int barBottom = y + h - 1;
        if (b.heat() > 0) {
            guiGraphics.fill(in, heatTop, split - 2, barBottom, FILL);
            if (b.hasRecipe() && b.heat() > b.overheat()) {
                // Only the part of the fill above the overheat threshold is recoloured.
                guiGraphics.fill(in, heatTop, split - 2, levelToY(y, h, innerH, max, b.overheat()), FILL_OVERHEAT);
            }
        }
        // The full zone colours down the right-hand strip.
        if (b.hasRecipe()) {
            fillBetween(guiGraphics, split - 2, split, y, h, innerH, max, 0, b.minimum(), ZONE_COLD);
            fillBetween(guiGraphics, split - 2, split, y, h, innerH, max, b.minimum(), b.safe(), ZONE_WORK);
            fillBetween(guiGraphics, split - 2, split, y, h, innerH, max, b.safe(), b.overheat(), ZONE_HOT);
            fillBetween(
                    guiGraphics,
                    split - 2,
                    split,
                    y,
                    h,
                    innerH,
                    max,
                    b.overheat(),
                    Integer.MAX_VALUE,
                    ZONE_OVER);
        }
        renderMarkers(guiGraphics, x, y, w, h, innerH, max, b.target(), b.setpoint(), b.wobble());
    }

    /** Fill the stretch of the bar between two temperatures, if it has any height. */
    private static void fillBetween(GuiGraphics guiGraphics, int left, int right, int y, int h, int innerH, int max,
            int from, int to, int color) {
        if (to <= from) {
            return;
        }
        int bottom = levelToY(y, h, innerH, max, from);
        int top = levelToY(y, h, innerH, max, to);
        // Screen y grows downward, so the higher level has the smaller y, and equal rows mean the
        // stretch rounds to nothing.
        if (bottom > top) {
            guiGraphics.fill(left, top, right, bottom, color);
        }
    }

    /**
     * Draw the wobble band around the held temperature, the target line and, when higher, the
     * setpoint line.
     */
    static void renderMarkers(
            GuiGraphics guiGraphics, int x, int y, int w, int h, int innerH, int max,
            int target, int setpoint, int wobble) {
        if (max <= 0 || target <= 0) {
            return;
        }
        // The band follows the setpoint when it is above the target, otherwise the target.
        int level = Math.max(target, setpoint);
        if (wobble > 0) {
            int bandTop = levelToY(y, h, innerH, max, level + wobble);
            int bandBottom = levelToY(y, h, innerH, max, level - wobble);
            // The band is kept at least one row tall even when the wobble rounds to no height.
            guiGraphics.fill(x + 1, bandTop, x + w - 1, Math.max(bandTop + 1, bandBottom), WOBBLE);
        }
        int targetY = levelToY(y, h, innerH, max, target);
        guiGraphics.fill(x, targetY, x + w, targetY + 1, TARGET);
        if (setpoint > target) {
            int setY = levelToY(y, h, innerH, max, setpoint);
            guiGraphics.fill(x, setY, x + w, setY + 1, SETPOINT);
        }
    }

    /** The heat readout's tooltip: the heat line, then setpoint, heat factor, wobble and energy when present. */
    static List<Component> lines(Component heat, int slider, int target, int setpoint, int heatFactor, int wobble,
            int input, int heating, int holding, boolean electric) {
        List<Component> lines = new ArrayList<>();
        lines.add(heat);
        if (setpoint > target) {
            lines.add(Component.translatable("cyvazo.heat.tooltip.setpoint", setpoint, setpoint - target));
        }
        if (heatFactor > 0) {
            // heatFactor is in hundredths
            lines.add(Component.translatable("cyvazo.heat.tooltip.heat_factor",
                    String.format(Locale.ROOT, "%.2f", heatFactor / 100.0)));
        }
        if (wobble > 0) {
            lines.add(Component.translatable("cyvazo.heat.tooltip.wobble", wobble));
        }
        if (electric && input + heating + holding > 0) {
            lines.add(Component.translatable("cyvazo.heat.tooltip.energy", input, heating, holding));
        }
        return lines;
    }

    private static int levelToY(int y, int h, int innerH, int max, int heat) {
        // Heat 0 maps to the bottom row y + h - 1, and anything at or over max to innerH rows
        // above it. Example: y 0, h 52, innerH 50, max 1000, heat 500 gives 51 - 25 = 26.
        double frac = Math.max(0.0, Math.min(1.0, (double) heat / max));
        return y + h - 1 - (int) Math.round(innerH * frac);
    }
}
