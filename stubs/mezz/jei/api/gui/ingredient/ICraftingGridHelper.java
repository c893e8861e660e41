// Stand-in for JEI's mezz.jei.api.gui.ingredient.ICraftingGridHelper (JEI is not available here).
package mezz.jei.api.gui.ingredient;

import java.util.List;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import net.minecraft.world.item.ItemStack;

/** JEI's helper that lays a recipe out on the crafting category's 3x3 grid; JEI hands it to each extension. */
public interface ICraftingGridHelper {
    /**
     * Adds the nine input slots and fills them from {@code inputs}, row by row at {@code width};
     * a width and height of 0 mean shapeless, filled in list order.
     */
    List<IRecipeSlotBuilder> createAndSetInputs(IRecipeLayoutBuilder builder, List<List<ItemStack>> inputs, int width, int height);

    /** Adds the output slot with the stacks it shows. */
    IRecipeSlotBuilder createAndSetOutputs(IRecipeLayoutBuilder builder, List<ItemStack> outputs);
}
