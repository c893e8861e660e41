/*
 * Lays out trait shaped recipes in JEI's crafting grid. getWidth and getHeight report the recipe's
 * own dimensions, and setRecipe reuses them so the inputs keep their shape. Each ingredient is
 * expanded into display stacks by CraftingTransferVariants for the currently open menu.
 */
package com.cyvazo.compat.jei;

import com.cyvazo.content.recipe.TraitShapedRecipe;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.ICraftingGridHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.extensions.vanilla.crafting.ICraftingCategoryExtension;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class TraitCraftingCategoryExtension implements ICraftingCategoryExtension<TraitShapedRecipe> {
    @Override
    public int getWidth(RecipeHolder<TraitShapedRecipe> recipeHolder) {
        return recipeHolder.value().getWidth();
    }

    @Override
    public int getHeight(RecipeHolder<TraitShapedRecipe> recipeHolder) {
        return recipeHolder.value().getHeight();
    }

    @Override
    public void setRecipe(
            RecipeHolder<TraitShapedRecipe> recipeHolder,
            IRecipeLayoutBuilder builder,
            ICraftingGridHelper craftingGridHelper,
            IFocusGroup focuses
    ) {
        TraitShapedRecipe recipe = recipeHolder.value();
        // The variants are read once per layout, from the menu open at that moment, and each
        // ingredient is passed as both arguments to stacks.
        CraftingTransferVariants variants = CraftingTransferVariants.forOpenMenu();
        List<List<ItemStack>> inputs = recipe.getIngredients().stream()
                .map(ingredient -> variants.stacks(ingredient, ingredient))
                .toList();

        craftingGridHelper.createAndSetOutputs(builder, List.of(recipe.getResultItem(null)));
        // Passing the recipe's width and height places the flat ingredient list as a
        // width-by-height shape rather than shapelessly.
        craftingGridHelper.createAndSetInputs(builder, inputs, getWidth(recipeHolder), getHeight(recipeHolder));
    }
}
