// Stand-in for Minecraft's net.minecraft.world.item.crafting.SingleRecipeInput (the game is not available here).
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

/** A recipe input of one stack. */
public record SingleRecipeInput(ItemStack item) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        if (index != 0) {
            throw new IllegalArgumentException("No item for index " + index);
        }
        return item;
    }

    @Override
    public int size() {
        return 1;
    }
}
