/*
 * Refills one crafting grid slot after a calibrated item in it has been used. It looks up the
 * crafting recipe the grid's matrix currently matches. It then gathers stored items of the same
 * item that differ from the used one and carry a calibration state. These are sorted by how close
 * their stability is to the used item's. The first candidate that keeps the recipe matching and
 * can actually be extracted is placed into the slot. The result tells the caller whether a refill
 * happened.
 */
package com.cyvazo.compat.refinedstorage;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.storage.Storage;
import com.refinedmods.refinedstorage.common.api.storage.PlayerActor;
import com.refinedmods.refinedstorage.common.grid.CraftingGrid;
import com.refinedmods.refinedstorage.common.support.RecipeMatrixContainer;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;
import com.cyvazo.content.calibration.CalibrationState;
import com.cyvazo.content.registry.ModDataComponents;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public final class RefinedStorageGridRefill {
    public static boolean refillCalibrated(CraftingGrid grid, Player player, int slot, ItemStack used) {
        CalibrationState usedState = used.get(ModDataComponents.CALIBRATION_STATE.get());
        // Stops before any recipe lookup when the used stack has no calibration state or the grid
        // is inactive.
        if (usedState == null || !grid.isGridActive()) {
            return false;
        }

        Level level = player.level();
        RecipeMatrixContainer matrix = grid.getCraftingMatrix();
        // The recipe is resolved from the matrix's current contents. With no matching recipe,
        // nothing is refilled.
        Optional<RecipeHolder<CraftingRecipe>> recipe = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, matrix.asCraftInput(), level);
        if (recipe.isEmpty()) {
            return false;
        }

        Storage storage = grid.getItemStorage();
        ItemResource usedResource = ItemResource.ofItemStack(used);
        // Candidates are tried in sorted order, so the closest stability wins when several would
        // work.
        for (ItemResource candidate : candidates(storage, usedResource, usedState)) {
            ItemStack replacement = candidate.toItemStack(1);
            // The recipe is tested against a copy of the grid with the candidate swapped in,
            // before extracting. Storage is never touched for a candidate that would break the
            // recipe.
            if (recipe.get().value().matches(withSlot(matrix, slot, replacement), level)
                && storage.extract(candidate, 1, Action.EXECUTE, new PlayerActor(player)) == 1) {
                matrix.setItem(slot, replacement);
                return true;
            }
        }
        return false;
    }

    private static List<ItemResource> candidates(Storage storage, ItemResource used, CalibrationState usedState) {
        List<ItemResource> candidates = new ArrayList<>();
        // Skips non-item resources, other items, and any resource equal to the used one. Only
        // different variants of the same item remain.
        for (ResourceAmount stored : storage.getAll()) {
            if (stored.resource() instanceof ItemResource item && item.item() == used.item() && !item.equals(used)
                && item.toItemStack().has(ModDataComponents.CALIBRATION_STATE.get())) {
                candidates.add(item);
            }
        }
        // Example: used stability 50, candidates 60, 55 and 45. The distances are 10, 5 and 5, and
        // the tie goes to the lower stability, giving the order 45, 55, 60.
        candidates.sort(Comparator
            .comparingInt((ItemResource item) -> Math.abs(stability(item) - usedState.stability()))
            .thenComparingInt(RefinedStorageGridRefill::stability));
        return candidates;
    }

    private static int stability(ItemResource item) {
        // Does not return null for sorted candidates, since every candidate was filtered on having
        // this component.
        return item.toItemStack().get(ModDataComponents.CALIBRATION_STATE.get()).stability();
    }

    private static CraftingInput withSlot(RecipeMatrixContainer matrix, int slot, ItemStack stack) {
        // Copies the matrix items so trying a candidate leaves the grid itself untouched. The slot
        // must be a valid matrix index.
        List<ItemStack> items = new ArrayList<>(matrix.getItems());
        items.set(slot, stack);
        return CraftingInput.of(matrix.getWidth(), matrix.getHeight(), items);
    }

    private RefinedStorageGridRefill() {
    }
}
