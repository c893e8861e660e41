package com.cyvazo.content.recipe;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;

/** A machine recipe with one fixed item result: each craft hands out a copy of it. */
public interface FixedResultRecipe<I extends RecipeInput> extends Recipe<I> {
    /** The stored result; callers that keep or change it take a copy. */
    ItemStack result();

    @Override
    default ItemStack assemble(I input, HolderLookup.Provider registries) {
        return result().copy();
    }

    @Override
    default ItemStack getResultItem(HolderLookup.Provider registries) {
        return result();
    }

    /** A machine recipe has no crafting grid, so any size fits. */
    @Override
    default boolean canCraftInDimensions(int width, int height) {
        return true;
    }
}
