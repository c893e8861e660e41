package com.cyvazo.content.recipe;

import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.SingleRecipeInput;

/**
 * A Crusher recipe, as far as work orders read it: which input it takes and the Processing Level it
 * needs. The Crusher's own recipe (result, codec, serializer) joins with the Crusher; until then no
 * recipe of this type loads.
 */
public interface CrusherRecipe extends Recipe<SingleRecipeInput> {
    Ingredient ingredient();

    int requiredProcessingLevel();
}
