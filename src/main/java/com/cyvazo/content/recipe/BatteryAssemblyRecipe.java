package com.cyvazo.content.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * A Battery Assembler recipe, as far as work orders read it: its output. The full recipe joins
 * with the Battery Assembler; until then no recipe of this type loads.
 */
public interface BatteryAssemblyRecipe extends Recipe<RecipeInput> {
    ItemStack outputStack();
}
