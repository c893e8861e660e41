package com.cyvazo.content.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * What a Resonance Calibrator offers a recipe: the lane input, the fitted pattern, the catalyst and
 * the (possibly empty) stabilizer.
 */
public record CalibrationRecipeInput(ItemStack input, ItemStack pattern, ItemStack catalyst, ItemStack stabilizer)
        implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        return switch (index) {
            case 0 -> input;
            case 1 -> pattern;
            case 2 -> catalyst;
            case 3 -> stabilizer;
            default -> throw new IllegalArgumentException("A calibration input has four slots, not " + (index + 1));
        };
    }

    @Override
    public int size() {
        return 4;
    }
}
