package com.cyvazo.content.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * A Metal Press recipe, as far as work orders read it: its output and the material (MaterialCatalog
 * id) of its failure output. The full recipe joins with the Metal Press; until then no recipe of
 * this type loads.
 */
public interface MetalPressRecipe extends Recipe<RecipeInput> {
    ItemStack outputStack();

    /** Empty when the recipe has no failure output. */
    String failureMaterial();
}
