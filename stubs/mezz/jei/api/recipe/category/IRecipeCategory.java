// Stand-in for JEI's mezz.jei.api.recipe.category.IRecipeCategory (JEI is not available here).
package mezz.jei.api.recipe.category;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** A JEI tab: its size, title and icon, how one recipe's slots are laid out and what is drawn over them. */
public interface IRecipeCategory<T> {
    RecipeType<T> getRecipeType();

    Component getTitle();

    /** Older categories give a background; null draws none. */
    default IDrawable getBackground() {
        return null;
    }

    int getWidth();

    int getHeight();

    IDrawable getIcon();

    void setRecipe(IRecipeLayoutBuilder builder, T recipe, IFocusGroup focuses);

    /** Extra drawing over the laid-out slots; none by default. */
    default void draw(T recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
    }

    /** A stable id for one recipe, or null when it has none. */
    default ResourceLocation getRegistryName(T recipe) {
        return null;
    }
}
