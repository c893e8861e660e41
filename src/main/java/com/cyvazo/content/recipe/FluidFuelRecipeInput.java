package com.cyvazo.content.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.neoforge.fluids.FluidStack;

/** What a fuel tank offers a fluid-fuel recipe: the fluid in it; it has no item slots. */
public record FluidFuelRecipeInput(FluidStack fluid) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        throw new IllegalArgumentException("A fluid-fuel input has no item slots");
    }

    @Override
    public int size() {
        return 0;
    }
}
