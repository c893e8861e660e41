// Stand-in for JEI's mezz.jei.api.recipe.RecipeIngredientRole (JEI is not available here).
package mezz.jei.api.recipe;

/** What a slot's ingredient does in the recipe. */
public enum RecipeIngredientRole {
    INPUT,
    OUTPUT,
    /** The machine that runs the recipe. */
    CATALYST
}
