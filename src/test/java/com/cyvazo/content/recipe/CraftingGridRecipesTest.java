/*
 * Checks two kinds of crafting-grid recipe from the loaded data by asking the recipe manager for a
 * match, as the crafting table does. In a tool-damage recipe, a hammer and an iron ingot make an
 * iron plate and the hammer comes back with one point of damage. A TraitShapedRecipe's assembled
 * battery cell is Unidentified and already carries rolled machine traits.
 */
package com.cyvazo.content.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvazo.content.item.CraftedTraitOutputs;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.tool.ToolHeadFamily;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** The mod's crafting-grid recipes, found in the loaded data as the crafting table finds them. */
class CraftingGridRecipesTest {
    /**
     * Shorthand for blank grid cells.
     */
    private static final ItemStack EMPTY = ItemStack.EMPTY;

    /** A hammer and an ingot make a plate; the hammer stays in its cell one point more damaged. */
    @Test
    void toolDamageRecipeWearsTheToolDown() throws Exception {
        ServerLevel level = StandInLauncher.boot(false).server().overworld();
        ItemStack hammer = new ItemStack(ModItems.modularTool(ToolHeadFamily.HAMMER).get());
        // The 2x2 list is in row order: hammer top left, ingot bottom right.
        CraftingInput grid = CraftingInput.of(2, 2, List.of(hammer, EMPTY, EMPTY, new ItemStack(Items.IRON_INGOT)));
        CraftingRecipe recipe = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, grid, level).orElseThrow().value();
        assertTrue(recipe.assemble(grid, null).is(ModItems.materialItem("iron_plate").get()));
        // The remainder at index 0 is the hammer's cell; a new hammer has damage 0, so 1 shows one
        // point of wear.
        ItemStack left = recipe.getRemainingItems(grid).getFirst();
        assertTrue(left.is(hammer.getItem()) && left.getDamageValue() == 1);
        // Index 3 is the ingot's cell, which is used up and leaves nothing.
        assertTrue(recipe.getRemainingItems(grid).get(3).isEmpty());
        // Without the hammer the ingot alone matches nothing.
        assertTrue(level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING,
                CraftingInput.of(2, 2, List.of(EMPTY, EMPTY, EMPTY, new ItemStack(Items.IRON_INGOT))), level).isEmpty());
    }

    /** A trait-shaped battery cell comes out of the grid Unidentified, its traits already rolled. */
    @Test
    void traitShapedRecipeRollsItsOutput() throws Exception {
        ServerLevel level = StandInLauncher.boot(false).server().overworld();
        ItemStack plate = new ItemStack(ModItems.materialItem("iron_plate").get());
        // Plate, redstone and plate fill the middle column of the 3x3 grid.
        CraftingInput grid = CraftingInput.of(3, 3, List.of(EMPTY, plate, EMPTY, EMPTY, new ItemStack(Items.REDSTONE), EMPTY,
                EMPTY, plate, EMPTY));
        CraftingRecipe recipe = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, grid, level).orElseThrow().value();
        assertEquals(TraitShapedRecipe.class, recipe.getClass());
        ItemStack cell = recipe.assemble(grid, null);
        assertTrue(CraftedTraitOutputs.isUnidentified(cell) && cell.has(ModDataComponents.MACHINE_TRAITS.get()));
        // The recipe's result template is not Unidentified, so the mark and traits are added while
        // assembling.
        assertTrue(!CraftedTraitOutputs.isUnidentified(recipe.getResultItem(null)));
    }
}
