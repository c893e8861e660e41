// Stand-in for JEI's mezz.jei.api.registration.IRecipeRegistration (JEI is not available here).
package mezz.jei.api.registration;

import java.util.List;
import mezz.jei.api.recipe.RecipeType;

/** Where a plugin lists the recipes each category shows. */
public interface IRecipeRegistration {
    <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes);
}
