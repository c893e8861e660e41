// Stand-in for JEI's mezz.jei.api.recipe.IFocusGroup (JEI is not available here).
package mezz.jei.api.recipe;

/** What the player is looking up; the mod's categories lay out the same slots whatever it is. */
public interface IFocusGroup {
}
