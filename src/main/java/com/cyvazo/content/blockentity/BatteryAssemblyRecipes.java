/*
 * Looks up the battery assembly recipe that matches the assembler's slot items together with its
 * tank fluid, and hands back the bare recipe, or empty when nothing matches.
 */
package com.cyvazo.content.blockentity;

import com.cyvazo.content.recipe.BatteryAssemblyRecipe;
import com.cyvazo.content.recipe.BatteryAssemblyRecipeInput;
import com.cyvazo.content.registry.ModRecipes;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

/** The battery assembly recipe lookup. */
final class BatteryAssemblyRecipes {
    /** Finds the recipe for the slot items and the tank, if there is one. */
    static Optional<BatteryAssemblyRecipe> find(Level level, ItemStack[] items, FluidStack fluid) {
        // With no level there is no recipe manager to ask, and when every slot is empty no recipe
        // can match, even one that would need only fluid.
        if (level == null || Arrays.stream(items).allMatch(ItemStack::isEmpty)) {
            return Optional.empty();
        }
        RecipeHolder<BatteryAssemblyRecipe> holder = level.getRecipeManager()
                .getRecipeFor(ModRecipes.BATTERY_ASSEMBLY_TYPE.get(),
                        new BatteryAssemblyRecipeInput(Arrays.asList(items), fluid), level)
                .orElse(null);
        // The holder wraps the recipe with its id, and only the recipe value is returned.
        return Optional.ofNullable(holder == null ? null : holder.value());
    }

    private BatteryAssemblyRecipes() {}
}
