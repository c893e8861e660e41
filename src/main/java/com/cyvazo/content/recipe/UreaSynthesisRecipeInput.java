package com.cyvazo.content.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Recipe input for the Ammonia Synthesizer: catalyst item plus the ammonia and carbon fluids.
 */
public record UreaSynthesisRecipeInput(ItemStack catalyst, FluidStack ammonia, FluidStack carbon) implements RecipeInput {
	@Override
	public ItemStack getItem(int index) {
		// Only index 0 holds an item. The fluids are not reachable through getItem, and other
		// indices return empty.
		return index == 0 ? catalyst : ItemStack.EMPTY;
	}

	@Override
	public int size() {
		// Size counts the catalyst slot only.
		return 1;
	}
}
