/*
 * Lays out the Affix Forge entries that the plugin registers from AffixForgeJeiRecipe.recipes().
 * setRecipe builds a row of up to three slots at y 4, spaced 24 pixels apart. draw then adds one
 * hint line under them. Both go through JeiCategoryUi, so slot building and text clipping match
 * the mod's other categories.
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
 * JEI category for the Affix Forge: the forge as catalyst, the crystal it spends and the modifier
 * lenses that may go with it (one slot cycling through them).
 */
final class AffixForgeRecipeCategory implements IRecipeCategory<AffixForgeJeiRecipe> {
    /**
     * Tall enough for the slot row at y 4 and the hint line drawn at y 26.
     */
    private static final int HEIGHT = 40;
    private static final int SLOT_Y = 4;

    private final IDrawable icon;

    AffixForgeRecipeCategory(IGuiHelper guiHelper) {
        // Built once; getIcon returns this same drawable for every request.
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(ModItems.AFFIX_FORGE.get()));
    }

    @Override
    public RecipeType<AffixForgeJeiRecipe> getRecipeType() {
        return JeiRecipeTypes.AFFIX_FORGE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("cyvazo.jei.category.affix_forge");
    }

    @Override
    public int getWidth() {
        // Keep equal to JeiCategoryUi's category width, because drawLine clips against that width
        // and not this value.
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
    public void setRecipe(IRecipeLayoutBuilder builder, AffixForgeJeiRecipe recipe, IFocusGroup focuses) {
        // The forge comes from the registry and not from the record, so it appears on every entry.
        JeiCategoryUi.slot(builder, RecipeIngredientRole.CATALYST, 4, SLOT_Y)
                .addItemStack(new ItemStack(ModItems.AFFIX_FORGE.get()));
        JeiCategoryUi.slot(builder, RecipeIngredientRole.INPUT, 28, SLOT_Y).addItemStack(recipe.catalyst());
        if (!recipe.optionalModifiers().isEmpty()) {
            var modifiers = JeiCategoryUi.slot(builder, RecipeIngredientRole.INPUT, 52, SLOT_Y);
            // All lenses share one slot, which JEI cycles through; both crystal entries hold the
            // same lens list.
            recipe.optionalModifiers().forEach(modifiers::addItemStack);
        }
    }

    @Override
    public void draw(AffixForgeJeiRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics,
                     double mouseX, double mouseY) {
        // drawLine starts at x 4 and cuts the text to 158 pixels with an ellipsis.
        JeiCategoryUi.drawLine(graphics, Minecraft.getInstance().font,
                Component.translatable("cyvazo.jei.affix_forge.modifier_optional"), 26, 0xff686868);
    }
}
