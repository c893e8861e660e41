/*
 * Finds the metal press recipe for an input stack and a mold stack by handing both to the recipe
 * manager's getRecipeFor for the metal press type, then unwrapping the holder. If either stack is
 * empty, it returns empty before any lookup.
 */
package com.cyvazo.content.blockentity;

import com.cyvazo.content.recipe.MetalPressRecipe;
import com.cyvazo.content.recipe.MetalPressRecipeInput;
import com.cyvazo.content.registry.ModRecipes;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

/**
 * Finds a {@link MetalPressRecipe} for the given input and mold.
 */
final class MetalPressRecipes {
    private MetalPressRecipes() {}

    static Optional<MetalPressRecipe> find(Level level, ItemStack input, ItemStack mold) {
        if (input.isEmpty() || mold.isEmpty()) {
            return Optional.empty();
        }
        return level.getRecipeManager()
                .getRecipeFor(ModRecipes.METAL_PRESS_TYPE.get(), new MetalPressRecipeInput(input, mold), level)
                .map(RecipeHolder::value);
    }
}
