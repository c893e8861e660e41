/*
 * Looks up the desiccant absorption recipe matching a single dry input stack through the level's
 * recipe manager.
 */
package com.cyvazo.content.blockentity;

import com.cyvazo.content.recipe.DesiccantAbsorptionRecipe;
import com.cyvazo.content.recipe.DesiccantAbsorptionRecipeInput;
import com.cyvazo.content.registry.ModRecipes;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

final class DesiccantAbsorptionRecipes {
    private DesiccantAbsorptionRecipes() {
    }

    static Optional<RecipeHolder<DesiccantAbsorptionRecipe>> find(Level level, ItemStack dryInput) {
        // Without a level or with an empty stack there is nothing to match, so the recipe manager
        // is never consulted.
        if (level == null || dryInput.isEmpty()) {
            return Optional.empty();
        }
        return level.getRecipeManager().getRecipeFor(
                ModRecipes.DESICCANT_ABSORPTION_TYPE.get(),
                new DesiccantAbsorptionRecipeInput(dryInput),
                level);
    }
}
