package com.cyvazo.content.recipe;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.SingleRecipeInput;

/**
 * A Furnace recipe, as far as work orders read it: the material ids (MaterialCatalog) its failure
 * and malformed outputs are made of. The full recipe joins with the Furnace; until then no recipe
 * of this type loads.
 */
public interface FurnaceRecipe extends Recipe<SingleRecipeInput> {
    /** Empty when the recipe has no failure output. */
    String failureMaterial();

    String malformedMaterial();
}
