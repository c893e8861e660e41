// Stand-in for JEI's mezz.jei.api.helpers.IGuiHelper (JEI is not available here).
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import net.minecraft.world.item.ItemStack;

/** JEI's factory for the drawables a category shows. */
public interface IGuiHelper {
    IDrawable createBlankDrawable(int width, int height);

    IDrawable createDrawableItemStack(ItemStack stack);

    /** The grey arrow between a recipe's inputs and outputs. */
    IDrawable getRecipeArrow();
}
