/*
 * Looks up a melter recipe by wrapping two item stacks and a fluid in one input, then testing
 * every melter recipe in the manager's order and returning the first that matches. A null level,
 * two empty stacks or an empty fluid return empty without reaching the recipe manager.
 */
package com.cyvazo.content.blockentity;

import com.cyvazo.content.recipe.MelterRecipe;
import com.cyvazo.content.recipe.MelterRecipeInput;
import com.cyvazo.content.registry.ModRecipes;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Finds a melting recipe for the given stacks and fluid.
 */
final class MelterRecipes {
    private MelterRecipes() {}

    static Optional<MelterRecipe> find(Level level, ItemStack primary, ItemStack secondary, FluidStack fluid) {
        // Either stack alone may be empty, because only both being empty is rejected; the fluid,
        // however, must always be present.
        if (level == null || (primary.isEmpty() && secondary.isEmpty()) || fluid.isEmpty()) {
            return Optional.empty();
        }
        var input = new MelterRecipeInput(primary, secondary, fluid);

        // The first recipe that matches wins.
        return level.getRecipeManager().getAllRecipesFor(ModRecipes.MELTER_TYPE.get()).stream()
                .map(RecipeHolder::value)
                .filter(recipe -> recipe.matches(input, level))
                .findFirst();
    }
}
