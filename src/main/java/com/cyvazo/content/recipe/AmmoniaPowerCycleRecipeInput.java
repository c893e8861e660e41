package com.cyvazo.content.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.neoforge.fluids.FluidStack;

/** What the Ammonia Fuel Cell offers a power cycle: its membrane and the fuel in its tank. */
public record AmmoniaPowerCycleRecipeInput(ItemStack membrane, FluidStack ammonia) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        return index == 0 ? membrane : ItemStack.EMPTY;
    }

    @Override
    public int size() {
        return 1;
    }
}
