// Stand-in for JEI's mezz.jei.api.gui.builder.IRecipeSlotBuilder (JEI is not available here).
package mezz.jei.api.gui.builder;

import java.util.List;
import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** One slot of a recipe layout: the ingredients it cycles through and how fluids are drawn. */
public interface IRecipeSlotBuilder {
    IRecipeSlotBuilder addItemStack(ItemStack stack);

    /** Every item the ingredient accepts. */
    IRecipeSlotBuilder addIngredients(Ingredient ingredient);

    <T> IRecipeSlotBuilder addIngredients(IIngredientType<T> type, List<T> ingredients);

    /** Draws fluids as a gauge of this capacity (in mB) and size. */
    IRecipeSlotBuilder setFluidRenderer(long capacity, boolean showCapacity, int width, int height);
}
