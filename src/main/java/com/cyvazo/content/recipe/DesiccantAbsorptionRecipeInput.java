package com.cyvazo.content.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/** Recipe input for the Silica Gel Dehumidifier: the dry desiccant in one lane. */
public record DesiccantAbsorptionRecipeInput(ItemStack dryInput) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        return index == 0 ? dryInput : ItemStack.EMPTY;
    }

    @Override
    public int size() {
        return 1;
    }
}
