package com.cyvazo.content.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.neoforge.fluids.FluidStack;

/** What a Steam Methane Reformer offers a recipe: its catalyst bed, its feed gas and its water. */
public record GasReformingRecipeInput(ItemStack catalyst, FluidStack gas, FluidStack water) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        if (index != 0) {
            throw new IllegalArgumentException("A reformer input has one slot, not " + (index + 1));
        }
        return catalyst;
    }

    @Override
    public int size() {
        return 1;
    }
}
