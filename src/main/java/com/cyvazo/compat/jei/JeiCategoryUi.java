package com.cyvazo.compat.jei;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.recipe.RecipeIngredientRole;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Shared layout and text helpers for the mod's JEI categories, all of which are 166 pixels wide.
 */
final class JeiCategoryUi {
    private static final int CATEGORY_WIDTH = 166;
    /** Full-width lines start here, level with the left-most slot column. */
    private static final int LINE_X = 4;
    private static final int LABEL_COLOR = 0xff404040;
    private static final String ELLIPSIS = "...";

    private JeiCategoryUi() {
    }

    static IRecipeSlotBuilder slot(IRecipeLayoutBuilder builder, RecipeIngredientRole role, int x, int y) {
        return builder.addSlot(role, x, y);
    }

    static void drawLabel(GuiGraphics graphics, Font font, String translationKey, int x, int y) {
        graphics.drawString(font, Component.translatable(translationKey), x, y, LABEL_COLOR, false);
    }

    /**
     * Draws text cut to {@code maxWidth} pixels; cut text ends in "..." so a translation that runs
     * long never spills out of the category.
     */
    static void drawClipped(GuiGraphics graphics, Font font, Component text, int x, int y, int maxWidth, int color) {
        String plain = text.getString();
        if (font.width(plain) > maxWidth) {
            plain = font.plainSubstrByWidth(plain, Math.max(0, maxWidth - font.width(ELLIPSIS))) + ELLIPSIS;
        }
        graphics.drawString(font, plain, x, y, color, false);
    }

    /** A line across the whole category, clipped at the same margin on the right. */
    static void drawLine(GuiGraphics graphics, Font font, Component text, int y, int color) {
        drawClipped(graphics, font, text, LINE_X, y, CATEGORY_WIDTH - 2 * LINE_X, color);
    }

    /**
     * The energy a cycle costs, its length, and the draw per tick the machine pays (rounded up, as
     * the machine pays it).
     */
    static Component energyCost(int energy, int ticks) {
        int perTick = ticks > 0 ? (int) Math.ceil(energy / (double) ticks) : energy;
        return Component.translatable("cyvazo.jei.energy_cost", String.format("%,d", energy), ticks, perTick);
    }
}
