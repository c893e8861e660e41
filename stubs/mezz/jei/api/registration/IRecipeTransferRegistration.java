// Stand-in for JEI's mezz.jei.api.registration.IRecipeTransferRegistration (JEI is not available here).
package mezz.jei.api.registration;

import mezz.jei.api.recipe.transfer.IRecipeTransferInfo;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Where a plugin tells JEI how to move a recipe's ingredients into its menus. */
public interface IRecipeTransferRegistration {
    <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferInfo<C, R> recipeTransferInfo);
}
