package com.cyvazo.content.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.neoforge.fluids.FluidStack;

/** What a Syngas Combustor offers a recipe: the gas in its fuel tank; it has no item slots. */
public record GasCombustionRecipeInput(FluidStack gas) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        throw new IllegalArgumentException("A combustor input has no item slots");
    }

    @Override
    public int size() {
        return 0;
    }
}
