package com.cyvazo.content.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.neoforge.fluids.FluidStack;

/** What an algae culture offers a growth recipe: its water and its carbon feed; no items. */
public record AlgaeGrowthRecipeInput(FluidStack water, FluidStack carbon) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public int size() {
        return 0;
    }
}
