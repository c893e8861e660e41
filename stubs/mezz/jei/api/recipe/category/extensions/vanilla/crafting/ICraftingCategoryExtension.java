// Stand-in for JEI's mezz.jei.api.recipe.category.extensions.vanilla.crafting.ICraftingCategoryExtension (JEI is not available here).
package mezz.jei.api.recipe.category.extensions.vanilla.crafting;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.ICraftingGridHelper;
import mezz.jei.api.recipe.IFocusGroup;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/** Shows one class of crafting recipe in JEI's crafting category. */
public interface ICraftingCategoryExtension<R extends CraftingRecipe> {
    void setRecipe(RecipeHolder<R> recipeHolder, IRecipeLayoutBuilder builder, ICraftingGridHelper craftingGridHelper,
            IFocusGroup focuses);

    /** The recipe's grid width; 0 for a shapeless recipe. */
    default int getWidth(RecipeHolder<R> recipeHolder) {
        return 0;
    }

    /** The recipe's grid height; 0 for a shapeless recipe. */
    default int getHeight(RecipeHolder<R> recipeHolder) {
        return 0;
    }
}
