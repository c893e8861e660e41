package com.cyvazo.content.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.neoforge.fluids.FluidStack;

/** What the Ammonia Synthesizer offers a synthesis recipe: its catalyst bed and its two feed gases. */
public record AmmoniaSynthesisRecipeInput(ItemStack catalyst, FluidStack nitrogen, FluidStack hydrogen)
        implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        // Only the catalyst is an item; the gases are not reachable through getItem.
        return index == 0 ? catalyst : ItemStack.EMPTY;
    }

    @Override
    public int size() {
        return 1;
    }
}
