/*
 * Lays out tool-damage shapeless recipes in JEI's crafting grid. Each ingredient is expanded into
 * display stacks by CraftingTransferVariants for the currently open menu, and the recipe result is
 * set as the single output.
 */
package com.cyvazo.compat.jei;

import com.cyvazo.content.recipe.ToolDamageShapelessRecipe;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.ICraftingGridHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.extensions.vanilla.crafting.ICraftingCategoryExtension;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class ToolDamageCraftingCategoryExtension implements ICraftingCategoryExtension<ToolDamageShapelessRecipe> {
    @Override
    public void setRecipe(
            RecipeHolder<ToolDamageShapelessRecipe> recipeHolder,
            IRecipeLayoutBuilder builder,
            ICraftingGridHelper craftingGridHelper,
            IFocusGroup focuses
    ) {
        ToolDamageShapelessRecipe recipe = recipeHolder.value();
        // The variants are taken once per layout, from the menu open at that moment, and each
        // ingredient is passed as both arguments to stacks.
        CraftingTransferVariants variants = CraftingTransferVariants.forOpenMenu();
        List<List<ItemStack>> inputs = recipe.getIngredients().stream()
                .map(ingredient -> variants.stacks(ingredient, ingredient))
                .toList();

        craftingGridHelper.createAndSetOutputs(builder, List.of(recipe.getResultItem(null)));
        // A width and height of 0 lay the inputs out shapelessly instead of in a fixed shape.
        craftingGridHelper.createAndSetInputs(builder, inputs, 0, 0);
    }
}
