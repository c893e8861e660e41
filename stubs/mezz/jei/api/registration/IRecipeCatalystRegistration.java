// Stand-in for JEI's mezz.jei.api.registration.IRecipeCatalystRegistration (JEI is not available here).
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.item.ItemStack;

/** Where a plugin names the blocks that run each category's recipes. */
public interface IRecipeCatalystRegistration {
    void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes);
}
