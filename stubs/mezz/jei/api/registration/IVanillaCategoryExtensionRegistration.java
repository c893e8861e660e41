// Stand-in for JEI's mezz.jei.api.registration.IVanillaCategoryExtensionRegistration (JEI is not available here).
package mezz.jei.api.registration;

import mezz.jei.api.recipe.category.extensions.vanilla.crafting.IExtendableCraftingRecipeCategory;

/** Where a plugin extends JEI's own vanilla categories. */
public interface IVanillaCategoryExtensionRegistration {
    IExtendableCraftingRecipeCategory getCraftingCategory();
}
