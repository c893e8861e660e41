package com.cyvazo.content.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.neoforge.fluids.FluidStack;

/** What a Melter offers a recipe: its two ingredient slots and the fluid in its input tank. */
public record MelterRecipeInput(ItemStack primary, ItemStack secondary, FluidStack fluid) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        return switch (index) {
            case 0 -> primary;
            case 1 -> secondary;
            default -> throw new IllegalArgumentException("A Melter input has two slots, not " + (index + 1));
        };
    }

    @Override
    public int size() {
        return 2;
    }
}
