// Stand-in for JEI's mezz.jei.api.gui.builder.IRecipeLayoutBuilder (JEI is not available here).
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

/** What a category fills in to lay out one recipe: its slots. */
public interface IRecipeLayoutBuilder {
    /** Adds a slot for a role at a position inside the category's area. */
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);
}
