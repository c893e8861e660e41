// Stand-in for Refined Storage's com.refinedmods.refinedstorage.common.grid.CraftingGridResultSlot (that mod is not available here).
package com.refinedmods.refinedstorage.common.grid;

import com.refinedmods.refinedstorage.common.support.RecipeMatrixContainer;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The crafting grid's result slot. Taking the result uses up one item of each matrix slot; the last
 * item of a slot is refilled with the same resource from the network's storage where it holds one.
 */
class CraftingGridResultSlot extends Slot {
    private final CraftingGrid craftingGrid;

    CraftingGridResultSlot(Player player, CraftingGrid craftingGrid, int x, int y) {
        super(craftingGrid.getCraftingResult(), 0, x, y);
        this.craftingGrid = craftingGrid;
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        RecipeMatrixContainer matrix = craftingGrid.getCraftingMatrix();
        try (ExtractTransaction transaction = craftingGrid.startExtractTransaction(player, true)) {
            for (int slot = 0; slot < matrix.getContainerSize(); slot++) {
                ItemStack ingredient = matrix.getItem(slot);
                if (!ingredient.isEmpty()) {
                    useIngredient(player, transaction, slot, ingredient);
                }
            }
        }
        super.onTake(player, stack);
    }

    private void useIngredient(Player player, ExtractTransaction transaction, int slotIndex, ItemStack stack) {
        // A slot keeps its item when the network gives one more of exactly it.
        if (stack.getCount() > 1 || !craftingGrid.isGridActive() || !transaction.extract(ItemResource.ofItemStack(stack), player)) {
            decrementMatrixSlot(slotIndex);
        }
    }

    private ItemStack decrementMatrixSlot(int slotIndex) {
        return craftingGrid.getCraftingMatrix().removeItem(slotIndex, 1);
    }
}
