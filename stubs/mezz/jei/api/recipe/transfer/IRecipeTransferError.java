// Stand-in for JEI's mezz.jei.api.recipe.transfer.IRecipeTransferError (JEI is not available here).
package mezz.jei.api.recipe.transfer;

/** Why a recipe can't be moved into a menu; the mod never reports one. */
public interface IRecipeTransferError {
}
