package com.cyvazo.content.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * An Alloy Furnace recipe, as far as work orders read it: its output and the component stage it
 * needs. The full recipe joins with the Alloy Furnace; until then no recipe of this type loads.
 */
public interface AlloyFurnaceRecipe extends Recipe<RecipeInput> {
    ItemStack outputStack();

    int minimumComponentStage();
}
