// Stand-in for JEI's mezz.jei.api.recipe.transfer.IRecipeTransferInfo (JEI is not available here).
package mezz.jei.api.recipe.transfer;

import java.util.List;
import java.util.Optional;
import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;

/** Tells JEI which slots of a menu a recipe's ingredients move into, and which slots they come from. */
public interface IRecipeTransferInfo<C extends AbstractContainerMenu, R> {
    Class<? extends C> getContainerClass();

    Optional<MenuType<C>> getMenuType();

    RecipeType<R> getRecipeType();

    boolean canHandle(C container, R recipe);

    /** Null when the transfer can go ahead. */
    default IRecipeTransferError getHandlingError(C container, R recipe) {
        return null;
    }

    List<Slot> getRecipeSlots(C container, R recipe);

    List<Slot> getInventorySlots(C container, R recipe);
}
