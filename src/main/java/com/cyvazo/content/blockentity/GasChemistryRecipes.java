/*
 * Looks up the mod's coal gasification, gas combustion and gas reforming recipes for given carbon,
 * catalyst, gas and water stacks. Each lookup returns empty without consulting the recipe manager
 * when the level is null or any required stack is empty. Otherwise it returns a matching recipe
 * unwrapped from its holder.
 */
package com.cyvazo.content.blockentity;

import com.cyvazo.content.recipe.CoalGasificationRecipe;
import com.cyvazo.content.recipe.CoalGasificationRecipeInput;
import com.cyvazo.content.recipe.GasCombustionRecipe;
import com.cyvazo.content.recipe.GasCombustionRecipeInput;
import com.cyvazo.content.recipe.GasReformingRecipe;
import com.cyvazo.content.recipe.GasReformingRecipeInput;
import com.cyvazo.content.registry.ModRecipes;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

final class GasChemistryRecipes {
    /**
     * The private constructor leaves the class as a holder of static lookups only.
     */
    private GasChemistryRecipes() {
    }

    static Optional<CoalGasificationRecipe> gasification(Level level, ItemStack carbon, FluidStack water) {
        if (level == null || carbon.isEmpty() || water.isEmpty()) {
            return Optional.empty();
        }
        // The stacks are wrapped in that recipe type's own input record, and the Optional stays
        // empty when no recipe of the type matches.
        return level.getRecipeManager().getRecipeFor(ModRecipes.COAL_GASIFICATION_TYPE.get(),
                        new CoalGasificationRecipeInput(carbon, water), level)
                .map(holder -> holder.value());
    }

    static Optional<GasCombustionRecipe> combustion(Level level, FluidStack gas) {
        if (level == null || gas.isEmpty()) {
            return Optional.empty();
        }
        return level.getRecipeManager().getRecipeFor(ModRecipes.GAS_COMBUSTION_TYPE.get(),
                        new GasCombustionRecipeInput(gas), level)
                .map(holder -> holder.value());
    }

    static Optional<GasReformingRecipe> reforming(Level level, ItemStack catalyst, FluidStack gas,
                                                  FluidStack water) {
        // All three stacks are required, so an empty catalyst alone is enough to skip the lookup.
        if (level == null || catalyst.isEmpty() || gas.isEmpty() || water.isEmpty()) {
            return Optional.empty();
        }
        return level.getRecipeManager().getRecipeFor(ModRecipes.GAS_REFORMING_TYPE.get(),
                        new GasReformingRecipeInput(catalyst, gas, water), level)
                .map(holder -> holder.value());
    }
}
