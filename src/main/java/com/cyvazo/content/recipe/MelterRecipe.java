package com.cyvazo.content.recipe;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * A Melter recipe, as far as work orders read it: the fluid it yields. The full recipe joins with
 * the Melter; until then no recipe of this type loads.
 */
public interface MelterRecipe extends Recipe<RecipeInput> {
    FluidStack outputFluid();
}
