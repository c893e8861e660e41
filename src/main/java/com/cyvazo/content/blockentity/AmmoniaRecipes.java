/*
 * Groups the recipe lookups for the ammonia chain: synthesis from a catalyst with nitrogen and
 * hydrogen, urea from a catalyst with ammonia and a carbon fluid, and the power cycle from a
 * membrane with ammonia. Each wraps its inputs in a recipe input record, asks the level's recipe
 * manager for a match of its registered type, and unwraps the holder to the recipe.
 */
package com.cyvazo.content.blockentity;

import com.cyvazo.content.recipe.AmmoniaPowerCycleRecipe;
import com.cyvazo.content.recipe.AmmoniaPowerCycleRecipeInput;
import com.cyvazo.content.recipe.AmmoniaSynthesisRecipe;
import com.cyvazo.content.recipe.AmmoniaSynthesisRecipeInput;
import com.cyvazo.content.recipe.UreaSynthesisRecipe;
import com.cyvazo.content.recipe.UreaSynthesisRecipeInput;
import com.cyvazo.content.registry.ModRecipes;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

final class AmmoniaRecipes {
    static Optional<AmmoniaSynthesisRecipe> synthesis(Level level, ItemStack catalyst, FluidStack nitrogen, FluidStack hydrogen) {
        // A missing level or any empty slot short-circuits to empty, so the recipe manager is only
        // queried with every input present.
        if (level == null || catalyst.isEmpty() || nitrogen.isEmpty() || hydrogen.isEmpty()) return Optional.empty();
        return level.getRecipeManager().getRecipeFor(ModRecipes.AMMONIA_SYNTHESIS_TYPE.get(),
                        new AmmoniaSynthesisRecipeInput(catalyst, nitrogen, hydrogen), level)
                .map(RecipeHolder::value);
    }

    static Optional<UreaSynthesisRecipe> urea(Level level, ItemStack catalyst, FluidStack ammonia, FluidStack carbon) {
        // Same guard as synthesis: the catalyst and both fluids must be present.
        if (level == null || catalyst.isEmpty() || ammonia.isEmpty() || carbon.isEmpty()) return Optional.empty();
        return level.getRecipeManager().getRecipeFor(ModRecipes.UREA_SYNTHESIS_TYPE.get(),
                        new UreaSynthesisRecipeInput(catalyst, ammonia, carbon), level)
                .map(RecipeHolder::value);
    }

    static Optional<AmmoniaPowerCycleRecipe> powerCycle(Level level, ItemStack membrane, FluidStack ammonia) {
        if (level == null || membrane.isEmpty() || ammonia.isEmpty()) return Optional.empty();
        return level.getRecipeManager().getRecipeFor(ModRecipes.AMMONIA_POWER_CYCLE_TYPE.get(),
                        new AmmoniaPowerCycleRecipeInput(membrane, ammonia), level)
                .map(RecipeHolder::value);
    }

    private AmmoniaRecipes() {}
}
