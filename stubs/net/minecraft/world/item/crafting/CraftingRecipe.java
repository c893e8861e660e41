// Stand-in for Minecraft's net.minecraft.world.item.crafting.CraftingRecipe (the game is not available here).
package net.minecraft.world.item.crafting;

/** A recipe of the crafting table's grid; every one is looked up under {@link RecipeType#CRAFTING}. */
public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<?> getType() {
        return RecipeType.CRAFTING;
    }

    CraftingBookCategory category();
}
