package com.cyvazo.content.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.neoforge.fluids.FluidStack;

/** Recipe input for the Wooden Dehumidifier: the item to convert and the water it has drawn. */
public record WoodenDehumidifierConversionRecipeInput(ItemStack input, FluidStack water) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        // The water is not an item slot.
        return index == 0 ? input : ItemStack.EMPTY;
    }

    @Override
    public int size() {
        return 1;
    }
}
