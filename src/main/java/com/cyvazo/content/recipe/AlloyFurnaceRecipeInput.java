package com.cyvazo.content.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * What an Alloy Furnace offers a recipe: the stacks of its open hoppers, in hopper order. The array
 * is the furnace's own view and is read, never changed.
 */
public record AlloyFurnaceRecipeInput(ItemStack[] inputs) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        return inputs[index];
    }

    @Override
    public int size() {
        return inputs.length;
    }
}
