/*
 * Matches the furnace's input stacks against the alloy furnace recipe type and returns the recipe
 * itself, unwrapped from its holder.
 */
package com.cyvazo.content.blockentity;

import com.cyvazo.content.recipe.AlloyFurnaceRecipe;
import com.cyvazo.content.recipe.AlloyFurnaceRecipeInput;
import com.cyvazo.content.registry.ModRecipes;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

final class AlloyFurnaceRecipes {
    static Optional<AlloyFurnaceRecipe> find(Level level, ItemStack[] inputs) {
        // There is no guard here, so level must be non-null, and empty inputs are handed to the
        // recipe matcher as they are.
        return level.getRecipeManager().getRecipeFor(ModRecipes.ALLOY_FURNACE_TYPE.get(),
                        new AlloyFurnaceRecipeInput(inputs), level)
                .map(RecipeHolder::value);
    }

    private AlloyFurnaceRecipes() {}
}
