/*
 * Shows urea synthesis recipes as a JEI category. All slots share one row at y 20: an item
 * catalyst, two fluid inputs that list every accepted ammonia and carbon fluid, and the result
 * item. A recipe arrow sits between the inputs and the output. draw adds an energy cost line and a
 * minimum catalyst stage line below the row. The category icon is the ammonia synthesizer.
 */
package com.cyvazo.compat.jei;

import com.cyvazo.content.recipe.UreaSynthesisRecipe;
import com.cyvazo.content.registry.ModItems;

import java.util.Arrays;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.neoforge.NeoForgeTypes;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.fluids.FluidStack;

public final class UreaSynthesisRecipeCategory implements IRecipeCategory<RecipeHolder<UreaSynthesisRecipe>> {
    /**
     * Inputs are spaced 26 pixels apart (8, 34, 60), with the arrow at 92 and the output at 138,
     * all within the 166-pixel width.
     */
    private static final int HEIGHT = 92;
    private static final int CATALYST_X = 8;
    private static final int AMMONIA_X = 34;
    private static final int CARBON_X = 60;
    private static final int OUTPUT_X = 138;
    private static final int SLOT_Y = 20;
    private static final int ARROW_X = 92;

    private final IDrawable background;
    private final IDrawable icon;
    private final IDrawable arrow;

    UreaSynthesisRecipeCategory(IGuiHelper guiHelper) {
        this.background = guiHelper.createBlankDrawable(166, HEIGHT);
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(ModItems.AMMONIA_SYNTHESIZER.get()));
        this.arrow = guiHelper.getRecipeArrow();
    }

    @Override
    public RecipeType<RecipeHolder<UreaSynthesisRecipe>> getRecipeType() {
        return JeiRecipeTypes.UREA_SYNTHESIS;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("cyvazo.jei.category.urea_synthesis");
    }

    @Override
    public IDrawable getBackground() {
        return background;
    }

    @Override
    public int getWidth() {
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
    public void setRecipe(
            IRecipeLayoutBuilder builder,
            RecipeHolder<UreaSynthesisRecipe> recipeHolder,
            IFocusGroup focuses
    ) {
        UreaSynthesisRecipe recipe = recipeHolder.value();
        // Each accepted fluid is copied, so the slots get their own FluidStack objects rather than
        // the ones getFluids returned.
        List<FluidStack> ammonia = Arrays.stream(recipe.ammoniaInput().getFluids())
                .map(FluidStack::copy)
                .toList();
        List<FluidStack> carbon = Arrays.stream(recipe.carbonInput().getFluids())
                .map(FluidStack::copy)
                .toList();

        // The catalyst is given the INPUT role here, so JEI lists it with the recipe's inputs.
        JeiCategoryUi.slot(builder, RecipeIngredientRole.INPUT, CATALYST_X, SLOT_Y).addIngredients(recipe.catalyst());

        // The gauge capacity is set to the recipe's own amount, so the required quantity fills the
        // whole 16 by 16 fluid slot.
        JeiCategoryUi.slot(builder, RecipeIngredientRole.INPUT, AMMONIA_X, SLOT_Y)
                .setFluidRenderer(recipe.ammoniaInput().amount(), false, 16, 16)
                .addIngredients(NeoForgeTypes.FLUID_STACK, ammonia);

        JeiCategoryUi.slot(builder, RecipeIngredientRole.INPUT, CARBON_X, SLOT_Y)
                .setFluidRenderer(recipe.carbonInput().amount(), false, 16, 16)
                .addIngredients(NeoForgeTypes.FLUID_STACK, carbon);

        JeiCategoryUi.slot(builder, RecipeIngredientRole.OUTPUT, OUTPUT_X, SLOT_Y)
                .addItemStack(recipe.resultStack());
    }

    @Override
    public void draw(
            RecipeHolder<UreaSynthesisRecipe> recipeHolder,
            IRecipeSlotsView recipeSlotsView,
            GuiGraphics guiGraphics,
            double mouseX,
            double mouseY
    ) {
        UreaSynthesisRecipe recipe = recipeHolder.value();
        Font font = Minecraft.getInstance().font;
        // The arrow is drawn one pixel below the top of the slot row.
        arrow.draw(guiGraphics, ARROW_X, SLOT_Y + 1);
        // The energy line at y 50 uses the same dark grey as the phase array text; the catalyst
        // stage line at y 62 uses a lighter grey.
        JeiCategoryUi.drawLine(guiGraphics, font, JeiCategoryUi.energyCost(
                recipe.energy(),
                recipe.processingTicks()
        ), 50, 0xff404040);
        JeiCategoryUi.drawLine(guiGraphics, font, Component.translatable(
                "cyvazo.jei.ammonia.catalyst_stage",
                recipe.minimumCatalystStage()
        ), 62, 0xff686868);
    }
}
