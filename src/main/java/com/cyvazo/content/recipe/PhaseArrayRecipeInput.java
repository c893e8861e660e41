package com.cyvazo.content.recipe;

import com.cyvazo.rpg.refinement.PhaseArrayAction;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * Recipe context for a component sitting inside the Phase Array.
 */
public record PhaseArrayRecipeInput(ItemStack target, PhaseArrayAction action) implements RecipeInput {
	@Override
	public ItemStack getItem(int index) {
		// There is a single slot, so every index maps to the target stack.
		return this.target;
	}

	@Override
	public int size() {
		return 1;
	}
}
