package com.cyvazo.content.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/** What a Metal Press offers a recipe: the metal on the die and the Mold selected on the bed. */
public record MetalPressRecipeInput(ItemStack input, ItemStack mold) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        return switch (index) {
            case 0 -> input;
            case 1 -> mold;
            default -> throw new IllegalArgumentException("A Metal Press input has two slots, not " + (index + 1));
        };
    }

    @Override
    public int size() {
        return 2;
    }
}
