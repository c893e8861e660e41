package com.cyvazo.content.recipe;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;
import org.junit.jupiter.api.Test;

/** A Melter recipe is shapeless: its ingredients are served whichever slot holds them. */
class MelterRecipeTest {
    @Test
    void aBroadPrimaryLeavesTheSecondaryItsOnlyStack() throws Exception {
        ServerLevel level = StandInLauncher.boot(false).server().overworld();
        // The primary takes raw iron or raw gold; the secondary only raw gold, which sits in the
        // first slot.
        MelterRecipe recipe = new MelterRecipe("", Ingredient.of(Items.RAW_IRON, Items.RAW_GOLD),
                Ingredient.of(Items.RAW_GOLD), SizedFluidIngredient.of(Fluids.LAVA, 100),
                new FluidStack(Fluids.LAVA, 100), 200, 0, 0, 0, false, 0, 0);
        MelterRecipeInput input = new MelterRecipeInput(new ItemStack(Items.RAW_GOLD), new ItemStack(Items.RAW_IRON),
                new FluidStack(Fluids.LAVA, 1000));
        assertTrue(recipe.matches(input, level));
    }
}
