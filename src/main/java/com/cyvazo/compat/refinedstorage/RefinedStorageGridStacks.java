/*
 * Lists what a Refined Storage crafting grid menu offers for recipe transfer, converting each item
 * resource into an ItemStack. Non-item resources are skipped. Any other menu yields an empty
 * immutable list.
 */
package com.cyvazo.compat.refinedstorage;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.common.grid.AbstractCraftingGridContainerMenu;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class RefinedStorageGridStacks {
    public static List<ItemStack> available(AbstractContainerMenu menu) {
        // Only crafting grid menus expose the available resource list. Every other menu falls
        // through to the empty list.
        if (menu instanceof AbstractCraftingGridContainerMenu grid) {
            List<ItemStack> stacks = new ArrayList<>();
            for (ResourceKey resource : grid.getAvailableListForRecipeTransfer().getAll()) {
                if (resource instanceof ItemResource item) {
                    stacks.add(item.toItemStack());
                }
            }
            return stacks;
        }
        return List.of();
    }

    private RefinedStorageGridStacks() {
    }
}
