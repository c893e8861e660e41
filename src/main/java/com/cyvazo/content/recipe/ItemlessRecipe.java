package com.cyvazo.content.recipe;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * A machine recipe whose product is not an item (a fluid, a gas or FE): it assembles nothing and,
 * not being a crafting recipe, stays out of the recipe book.
 */
public interface ItemlessRecipe<I extends RecipeInput> extends Recipe<I> {
    @Override
    default ItemStack assemble(I input, HolderLookup.Provider registries) {
        return ItemStack.EMPTY;
    }

    @Override
    default ItemStack getResultItem(HolderLookup.Provider registries) {
        return ItemStack.EMPTY;
    }

    @Override
    default boolean isSpecial() {
        return true;
    }

    /** A machine recipe has no crafting grid, so any size fits. */
    @Override
    default boolean canCraftInDimensions(int width, int height) {
        return true;
    }
}
