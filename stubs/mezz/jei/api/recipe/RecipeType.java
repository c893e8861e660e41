// Stand-in for JEI's mezz.jei.api.recipe.RecipeType (JEI is not available here).
package mezz.jei.api.recipe;

import net.minecraft.resources.ResourceLocation;

/** Names a JEI category and the class of the recipes it shows. */
public record RecipeType<T>(ResourceLocation uid, Class<? extends T> recipeClass) {
    public ResourceLocation getUid() {
        return uid;
    }
}
