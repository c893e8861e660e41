package com.cyvazo.content.recipe;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * A Resonance Calibrator recipe, as far as work orders read it: its result and the stage it needs.
 * The full recipe joins with the Calibrator; until then no recipe of this type loads.
 */
public interface CalibrationRecipe extends Recipe<RecipeInput> {
    TaggedRecipeOutput result();

    int minimumStage();
}
