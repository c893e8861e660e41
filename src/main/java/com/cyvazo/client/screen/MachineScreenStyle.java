package com.cyvazo.client.screen;

import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineModifierText;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatDisplay;
import com.cyvazo.rpg.refinement.RefinementTargets;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * The stats tab shared by machine screens: a panel with a title row and one line per stat (label
 * on the left, value on the right, enhanced values in the accent colour), and per-line tooltips.
 * All positions are relative to the screen's panel.
 */
public final class MachineScreenStyle {
    private static final int TITLE_HEIGHT = 16;
    private static final int LINE_HEIGHT = 12;
    private static final int PADDING = 6;
    private static final int PANEL = 0xFFB8B8B8;
    private static final int PANEL_EDGE = 0xFF8B8B8B;
    private static final int TEXT = 0xFF3F3F3F;
    private static final String ELLIPSIS = "...";

    /**
     * One stat line.
     *
     * @param label    the stat's name
     * @param value    the value as shown
     * @param raw      the value itself
     * @param integral whether the stat counts whole units
     * @param enhanced whether the value beats the stat's default
     * @param tooltip  the per-layer breakdown shown over the line
     * @param stat     the stat, when the line stands for one; its description joins the tooltip
     */
    public record StatLine(Component label, String value, double raw, boolean integral, boolean enhanced,
                           List<Component> tooltip, @Nullable MachineStat stat) {
        public StatLine withStat(MachineStat stat) {
            return new StatLine(label, value, raw, integral, enhanced, tooltip, stat);
        }
    }

    private MachineScreenStyle() {
    }

    public static StatLine statLine(Component label, String value, double raw, boolean integral, boolean enhanced,
                                    List<Component> tooltip) {
        return new StatLine(label, value, raw, integral, enhanced, List.copyOf(tooltip), null);
    }

    public static String statValue(MachineStat stat, double value) {
        return MachineStatDisplay.statValue(stat, value);
    }

    /**
     * The value and the layers of the machine's traits that move it: each trait line on the stat,
     * read from the display stack of the machine.
     */
    public static List<Component> statLayerTooltip(ItemStack refinementTarget, MachineStat stat, double value) {
        List<Component> tooltip = new ArrayList<>();
        tooltip.add(Component.translatable("cyvazo.stat.breakdown.total", statValue(stat, value)));
        for (MachineModifier modifier : RefinementTargets.storedTraits(refinementTarget).activeModifiers()) {
            if (modifier.stat() == stat) {
                tooltip.add(MachineModifierText.tooltipLine(modifier));
            }
        }
        return tooltip;
    }

    public static void renderStatPanel(GuiGraphics guiGraphics, int leftPos, int topPos, int panelX, int panelY,
                                       int panelWidth, int lineCount, int accent) {
        int left = leftPos + panelX;
        int top = topPos + panelY;
        int bottom = top + panelHeight(lineCount);
        guiGraphics.fill(left, top, left + panelWidth, bottom, PANEL_EDGE);
        guiGraphics.fill(left + 1, top + 1, left + panelWidth - 1, bottom - 1, PANEL);
        guiGraphics.fill(left + 1, top + TITLE_HEIGHT - 2, left + panelWidth - 1, top + TITLE_HEIGHT - 1, accent);
    }

    public static void drawStatPanelLabels(GuiGraphics guiGraphics, Font font, Component title, StatLine[] lines,
                                           int panelX, int panelY, int panelWidth, int accent) {
        guiGraphics.drawString(font, title, panelX + PADDING, panelY + 4, accent, false);
        for (int index = 0; index < lines.length; index++) {
            StatLine line = lines[index];
            int y = lineY(panelY, index);
            int valueWidth = font.width(line.value());
            guiGraphics.drawString(font, line.value(), panelX + panelWidth - PADDING - valueWidth, y,
                    line.enhanced() ? accent : TEXT, false);
            drawClipped(guiGraphics, font, line.label(), panelX + PADDING, y,
                    panelWidth - 3 * PADDING - valueWidth, TEXT);
        }
    }

    /** The hovered line's breakdown, with the stat's description when the line has a stat. */
    public static void renderStatPanelTooltip(GuiGraphics guiGraphics, Font font, int leftPos, int topPos, int mouseX,
                                              int mouseY, int panelX, int panelY, int panelWidth, StatLine[] lines) {
        int relX = mouseX - leftPos - panelX;
        if (relX < 0 || relX >= panelWidth) {
            return;
        }
        int relY = mouseY - topPos - lineY(panelY, 0) + 2;
        int index = Math.floorDiv(relY, LINE_HEIGHT);
        if (relY < 0 || index >= lines.length) {
            return;
        }
        StatLine line = lines[index];
        List<Component> tooltip = new ArrayList<>();
        tooltip.add(line.label());
        if (line.stat() != null) {
            tooltip.add(Component.translatable(line.stat().translationKey() + ".desc"));
        }
        tooltip.addAll(line.tooltip());
        guiGraphics.renderComponentTooltip(font, tooltip, mouseX, mouseY);
    }

    /** Centred on {@code centerX}, cut with an ellipsis when wider than {@code maxWidth}. */
    public static void drawClippedCentered(GuiGraphics guiGraphics, Font font, Component text, int centerX, int y,
                                           int maxWidth, int color) {
        String shown = clip(font, text.getString(), maxWidth);
        guiGraphics.drawString(font, shown, centerX - font.width(shown) / 2, y, color, false);
    }

    private static void drawClipped(GuiGraphics guiGraphics, Font font, Component text, int x, int y, int maxWidth,
                                    int color) {
        guiGraphics.drawString(font, clip(font, text.getString(), maxWidth), x, y, color, false);
    }

    private static String clip(Font font, String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width(ELLIPSIS))) + ELLIPSIS;
    }

    private static int panelHeight(int lineCount) {
        return TITLE_HEIGHT + lineCount * LINE_HEIGHT + 4;
    }

    private static int lineY(int panelY, int index) {
        return panelY + TITLE_HEIGHT + 2 + index * LINE_HEIGHT;
    }
}
