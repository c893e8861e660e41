package com.cyvazo.content.blockentity;

import com.cyvazo.content.recipe.CalibrationRecipe;
import com.cyvazo.content.recipe.CalibrationRecipeInput;
import com.cyvazo.content.registry.ModRecipes;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/** The calibration recipe lookup. */
final class CalibrationRecipes {
    /**
     * Finds the recipe for the input, pattern, catalyst and stabilizer, if the
     * first three are present and a recipe fits them.
     */
    static Optional<CalibrationRecipe> find(Level level, ItemStack input,
            ItemStack pattern, ItemStack catalyst, ItemStack stabilizer) {
        // The input, pattern and catalyst must all be non-empty; the stabilizer may be empty and
        // is still passed to the match.
        if (input.isEmpty() || pattern.isEmpty() || catalyst.isEmpty()) {
            return Optional.empty();
        }
        RecipeHolder<CalibrationRecipe> holder = level.getRecipeManager()
                .getRecipeFor(ModRecipes.CALIBRATION_TYPE.get(),
                        new CalibrationRecipeInput(input, pattern, catalyst, stabilizer), level)
                .orElse(null);
        // A match is unwrapped from its holder; no match gives an empty Optional.
        return Optional.ofNullable(holder == null ? null : holder.value());
    }

    private CalibrationRecipes() {}
}
