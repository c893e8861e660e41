// Stand-in for JEI's mezz.jei.api.gui.ingredient.IRecipeSlotsView (JEI is not available here).
package mezz.jei.api.gui.ingredient;

/** The laid-out slots of a recipe as it is drawn; the mod's categories only pass it along. */
public interface IRecipeSlotsView {
}
