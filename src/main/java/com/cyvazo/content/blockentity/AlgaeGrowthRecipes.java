/*
 * Looks up the algae growth recipe for a water and carbon fluid pair through the level's recipe
 * manager, as one helper both tiers call.
 */
package com.cyvazo.content.blockentity;

import com.cyvazo.content.recipe.AlgaeGrowthRecipe;
import com.cyvazo.content.recipe.AlgaeGrowthRecipeInput;
import com.cyvazo.content.registry.ModRecipes;

import java.util.Optional;

import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

/** Shared recipe lookup for both algae tiers. */
final class AlgaeGrowthRecipes {

    static Optional<AlgaeGrowthRecipe> find(Level level, FluidStack water, FluidStack carbon) {
        // With no level or either tank empty there is nothing to match, so the lookup is skipped
        // and empty returned.
        if (level == null || water.isEmpty() || carbon.isEmpty()) return Optional.empty();
        return level.getRecipeManager()
                .getRecipeFor(ModRecipes.ALGAE_GROWTH_TYPE.get(), new AlgaeGrowthRecipeInput(water, carbon), level)
                .map(RecipeHolder::value);
    }

    private AlgaeGrowthRecipes() {}
}
