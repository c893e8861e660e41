package com.cyvazo.content.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.neoforge.fluids.FluidStack;

/** What a Coal Gasifier offers a recipe: the carbon in its hopper and the water in its drum. */
public record CoalGasificationRecipeInput(ItemStack carbon, FluidStack water) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        if (index != 0) {
            throw new IllegalArgumentException("A gasifier input has one slot, not " + (index + 1));
        }
        return carbon;
    }

    @Override
    public int size() {
        return 1;
    }
}
