/*
 * Widens the stack choices for a recipe ingredient during JEI transfer with the stacks the open
 * Refined Storage grid reports as available. forOpenMenu takes that list once from the player's
 * current menu, and stacks merges it into each ingredient's own items.
 */
package com.cyvazo.compat.jei;

import com.cyvazo.compat.refinedstorage.RefinedStorageGridStacks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.fml.ModList;

final class CraftingTransferVariants {
    static CraftingTransferVariants forOpenMenu() {
        Player player = Minecraft.getInstance().player;
        // With no client player, or with Refined Storage not loaded, the list is empty, so stacks
        // returns only the ingredient's own items.
        if (player == null || !ModList.get().isLoaded(REFINED_STORAGE)) {
            return new CraftingTransferVariants(List.of());
        }
        return new CraftingTransferVariants(RefinedStorageGridStacks.available(player.containerMenu));
    }

    private CraftingTransferVariants(List<ItemStack> available) {
        this.available = available;
    }

    List<ItemStack> stacks(Ingredient ingredient, Predicate<ItemStack> accepts) {
        // The ingredient's items are copied into a mutable list so that grid stacks can be
        // appended.
        List<ItemStack> stacks = new ArrayList<>(List.of(ingredient.getItems()));
        // An empty ingredient never gets grid stacks added.
        if (ingredient.isEmpty()) {
            return stacks;
        }
        for (ItemStack candidate : available) {
            // A candidate is added only when the caller's predicate accepts it and no listed stack
            // has the same item and components; counts are ignored, so grid stacks that differ
            // only in count are added once.
            if (accepts.test(candidate)
                    && stacks.stream().noneMatch(stack -> ItemStack.isSameItemSameComponents(stack, candidate))) {
                stacks.add(candidate);
            }
        }
        return stacks;
    }

    private static final String REFINED_STORAGE = "refinedstorage";

    private final List<ItemStack> available;
}
