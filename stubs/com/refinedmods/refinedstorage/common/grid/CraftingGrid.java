// Stand-in for Refined Storage's com.refinedmods.refinedstorage.common.grid.CraftingGrid (that mod is not available here).
package com.refinedmods.refinedstorage.common.grid;

import com.refinedmods.refinedstorage.api.autocrafting.calculation.CancellationToken;
import com.refinedmods.refinedstorage.api.autocrafting.preview.Preview;
import com.refinedmods.refinedstorage.api.autocrafting.preview.TreePreview;
import com.refinedmods.refinedstorage.api.autocrafting.task.TaskId;
import com.refinedmods.refinedstorage.api.network.node.grid.GridOperations;
import com.refinedmods.refinedstorage.api.network.node.grid.GridWatcher;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.Storage;
import com.refinedmods.refinedstorage.api.storage.TrackedResourceAmount;
import com.refinedmods.refinedstorage.common.api.support.resource.PlatformResourceKey;
import com.refinedmods.refinedstorage.common.api.support.resource.ResourceType;
import com.refinedmods.refinedstorage.common.support.RecipeMatrixContainer;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;

/** A grid with a crafting matrix, backed by a network's item storage. */
public interface CraftingGrid {
    RecipeMatrixContainer getCraftingMatrix();

    ResultContainer getCraftingResult();

    NonNullList<ItemStack> getRemainingItems(Player player, CraftingInput input);

    ExtractTransaction startExtractTransaction(Player player, boolean keepFuzzy);

    boolean clearMatrix(Player player, boolean storeInGrid);

    void transferRecipe(Player player, List<List<ItemResource>> recipe);

    void acceptQuickCraft(Player player, ItemStack stack);

    void addWatcher(GridWatcher watcher, Class<? extends Actor> actorType);

    void removeWatcher(GridWatcher watcher);

    Storage getItemStorage();

    boolean isGridActive();

    List<TrackedResourceAmount> getResources(Class<? extends Actor> actorType);

    Set<PlatformResourceKey> getAutocraftableResources();

    GridOperations createOperations(ResourceType type, ServerPlayer player);

    boolean canMenuStayOpen(Player player);

    CompletableFuture<Optional<Preview>> getPreview(ResourceKey resource, long amount, CancellationToken token);

    CompletableFuture<Optional<TreePreview>> getTreePreview(ResourceKey resource, long amount, CancellationToken token);

    CompletableFuture<Long> getMaxAmount(ResourceKey resource, CancellationToken token);

    Optional<TaskId> startTask(ResourceKey resource, long amount, Actor actor, boolean notifyOnFailure, CancellationToken token);
}
