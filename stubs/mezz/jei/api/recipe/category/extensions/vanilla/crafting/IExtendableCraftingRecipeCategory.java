// Stand-in for JEI's mezz.jei.api.recipe.category.extensions.vanilla.crafting.IExtendableCraftingRecipeCategory (JEI is not available here).
package mezz.jei.api.recipe.category.extensions.vanilla.crafting;

import net.minecraft.world.item.crafting.CraftingRecipe;

/** JEI's crafting category, which plugins extend with the recipe classes it should show. */
public interface IExtendableCraftingRecipeCategory {
    <R extends CraftingRecipe> void addExtension(Class<? extends R> recipeClass, ICraftingCategoryExtension<R> extension);
}
