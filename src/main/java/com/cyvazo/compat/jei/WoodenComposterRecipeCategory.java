/*
 * Lays out the two Wooden Composter entries from the fixed WoodenComposterJeiRecipe list along one
 * row at y 8. Compost sits at x 8, the optional catalyst at x 34, JEI's arrow at x 68 and the
 * biomass at x 108. setRecipe builds only the slots. draw paints the arrow in the gap between the
 * catalyst and the output, and adds a batch note below the row.
 */
package com.cyvazo.compat.jei;

import com.cyvazo.content.registry.ModItems;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * JEI category for the Wooden Composter: compost, an optional catalyst, an arrow and the biomass.
 */
final class WoodenComposterRecipeCategory implements IRecipeCategory<WoodenComposterJeiRecipe> {
    /**
     * Tall enough for the slot row at y 8 and the note drawn at y 32.
     */
    private static final int HEIGHT = 48;
    private static final int SLOT_Y = 8;
    private static final int COMPOST_X = 8;
    private static final int CATALYST_X = 34;
    private static final int ARROW_X = 68;
    private static final int OUTPUT_X = 108;

    private final IDrawable icon;
    private final IDrawable arrow;

    WoodenComposterRecipeCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(ModItems.WOODEN_COMPOSTER.get()));
        // JEI's shared arrow drawable is fetched once and reused on every draw call.
        this.arrow = guiHelper.getRecipeArrow();
    }

    @Override
    public RecipeType<WoodenComposterJeiRecipe> getRecipeType() {
        return JeiRecipeTypes.WOODEN_COMPOSTER;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("cyvazo.jei.category.wooden_composter");
    }

    @Override
    public int getWidth() {
        // Keep equal to JeiCategoryUi's category width, because drawLine clips the note against
        // that width.
        return 166;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, WoodenComposterJeiRecipe recipe, IFocusGroup focuses) {
        // The compost Ingredient comes from the compostables tag, so this one slot cycles through
        // every tagged item.
        JeiCategoryUi.slot(builder, RecipeIngredientRole.INPUT, COMPOST_X, SLOT_Y).addIngredients(recipe.compost());
        // The plain batch has no catalyst, so its slot is left out rather than shown empty.
        if (!recipe.catalysts().isEmpty()) {
            var catalyst = JeiCategoryUi.slot(builder, RecipeIngredientRole.INPUT, CATALYST_X, SLOT_Y);
            // Bone Meal and Urea share this slot, which JEI cycles between; either one yields the
            // Rich Biomass entry.
            recipe.catalysts().forEach(catalyst::addItemStack);
        }
        // The output stays at x 108 whether or not the catalyst slot is present, so both entries
        // line up.
        JeiCategoryUi.slot(builder, RecipeIngredientRole.OUTPUT, OUTPUT_X, SLOT_Y).addItemStack(recipe.output());
    }

    @Override
    public void draw(WoodenComposterJeiRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics,
                     double mouseX, double mouseY) {
        arrow.draw(graphics, ARROW_X, SLOT_Y + 1);
        // The note is cut to 158 pixels from x 4 and ends in an ellipsis when a translation runs
        // long.
        JeiCategoryUi.drawLine(graphics, Minecraft.getInstance().font,
                Component.translatable("cyvazo.jei.wooden_composter.batch"), 32, 0xff686868);
    }
}
