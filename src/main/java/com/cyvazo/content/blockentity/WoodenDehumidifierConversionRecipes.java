/*
 * Finds the wooden dehumidifier conversion recipe for an item and a water stack through the
 * level's recipe manager. It wraps both stacks in one recipe input and returns the match, if there
 * is one.
 */
package com.cyvazo.content.blockentity;

import com.cyvazo.content.recipe.WoodenDehumidifierConversionRecipe;
import com.cyvazo.content.recipe.WoodenDehumidifierConversionRecipeInput;
import com.cyvazo.content.registry.ModRecipes;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

/** Looks up wooden dehumidifier conversion recipes. */
final class WoodenDehumidifierConversionRecipes {
    private WoodenDehumidifierConversionRecipes() {
    }

    static Optional<RecipeHolder<WoodenDehumidifierConversionRecipe>> find(
            Level level,
            ItemStack input,
            FluidStack water
    ) {
        // A null level, an empty item or empty water gives an empty result without asking the
        // recipe manager.
        if (level == null || input.isEmpty() || water.isEmpty()) {
            return Optional.empty();
        }
        // Returns the first registered recipe of this type whose input matches, or empty if none
        // does.
        return level.getRecipeManager().getRecipeFor(
                ModRecipes.WOODEN_DEHUMIDIFIER_CONVERSION_TYPE.get(),
                new WoodenDehumidifierConversionRecipeInput(input, water),
                level);
    }
}
