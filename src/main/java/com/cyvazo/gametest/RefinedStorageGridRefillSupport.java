/*
 * Test grid for Refined Storage that lets game tests drive the library's real result slot without
 * a network or a menu. It keeps an in-memory storage, a 3x3 recipe matrix and a result container.
 * Callers fill the matrix and storage with setMatrix and store, then call craft, then read the
 * outcome with matrix and stored. Extraction goes through a transaction that pulls one item at a
 * time from the same storage. Autocrafting, previews and watcher hooks return nothing or do
 * nothing, and the menu actions (clearing, recipe transfer, quick craft, grid operations) throw.
 */
package com.cyvazo.gametest;

import com.refinedmods.refinedstorage.api.autocrafting.calculation.CancellationToken;
import com.refinedmods.refinedstorage.api.autocrafting.preview.Preview;
import com.refinedmods.refinedstorage.api.autocrafting.preview.TreePreview;
import com.refinedmods.refinedstorage.api.autocrafting.task.TaskId;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.node.grid.GridOperations;
import com.refinedmods.refinedstorage.api.network.node.grid.GridWatcher;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.Storage;
import com.refinedmods.refinedstorage.api.storage.StorageImpl;
import com.refinedmods.refinedstorage.api.storage.TrackedResourceAmount;
import com.refinedmods.refinedstorage.common.api.storage.PlayerActor;
import com.refinedmods.refinedstorage.common.api.support.resource.PlatformResourceKey;
import com.refinedmods.refinedstorage.common.api.support.resource.ResourceType;
import com.refinedmods.refinedstorage.common.grid.CraftingGrid;
import com.refinedmods.refinedstorage.common.grid.ExtractTransaction;
import com.refinedmods.refinedstorage.common.support.RecipeMatrixContainer;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;

final class RefinedStorageGridRefillSupport {
    /**
     * The result slot class is loaded by name and built by reflection, because its constructor is
     * not reached through a public factory here.
     */
    private static final String RESULT_SLOT = "com.refinedmods.refinedstorage.common.grid.CraftingGridResultSlot";

    private final TestGrid grid = new TestGrid();

    void store(final ItemStack stack) {
        // Inserts the whole stack count at once; the tests rely on resources built from stacks
        // with different calibration states being kept as separate entries.
        grid.storage.insert(ItemResource.ofItemStack(stack), stack.getCount(), Action.EXECUTE, new PlayerActor("test"));
    }

    void setMatrix(final int slot, final ItemStack stack) {
        grid.matrix.setItem(slot, stack);
    }

    ItemStack matrix(final int slot) {
        return grid.matrix.getItem(slot);
    }

    /**
     * Adds up every storage entry equal to the given stack's resource, giving 0 when nothing
     * matches; count and other stacks do not affect the sum.
     */
    long stored(final ItemStack stack) {
        final ItemResource resource = ItemResource.ofItemStack(stack);
        return grid.storage.getAll().stream()
            .filter(stored -> stored.resource().equals(resource))
            .mapToLong(ResourceAmount::amount)
            .sum();
    }

    void craft(final Player player, final ItemStack result) throws ReflectiveOperationException {
        // Resolves the constructor taking a player, a crafting grid and two ints, then builds the
        // slot for this grid at position 0, 0.
        final Constructor<?> constructor = Class.forName(RESULT_SLOT)
            .getDeclaredConstructor(Player.class, CraftingGrid.class, int.class, int.class);
        // Needed because the constructor is not public; without it newInstance throws
        // IllegalAccessException.
        constructor.setAccessible(true);
        ((Slot) constructor.newInstance(player, grid, 0, 0)).onTake(player, result);
    }

    private static final class TestGrid implements CraftingGrid {
        private final Storage storage = new StorageImpl();
        /**
         * The change listener is a no-op, so matrix edits trigger no result recalculation; the
         * caller passes the crafted stack to onTake directly.
         */
        private final RecipeMatrixContainer matrix = new RecipeMatrixContainer(() -> {
        }, 3, 3);
        private final ResultContainer result = new ResultContainer();

        @Override
        public RecipeMatrixContainer getCraftingMatrix() {
            return matrix;
        }

        @Override
        public ResultContainer getCraftingResult() {
            return result;
        }

        @Override
        public NonNullList<ItemStack> getRemainingItems(final Player player, final CraftingInput input) {
            // Every slot's remainder is empty, so taking a craft leaves nothing extra to place
            // back in the matrix.
            return NonNullList.withSize(input.size(), ItemStack.EMPTY);
        }

        @Override
        public ExtractTransaction startExtractTransaction(final Player player, final boolean keepFuzzy) {
            return new ExtractTransaction() {
                @Override
                public boolean extract(final ItemResource resource, final Player actor) {
                    // Pulls exactly one unit of the resource from storage, credited to the acting
                    // player, and reports success only when one unit came out. With none stored it
                    // returns false and storage is unchanged.
                    return storage.extract(resource, 1, Action.EXECUTE, new PlayerActor(actor)) == 1;
                }

                @Override
                public void close() {
                }
            };
        }

        @Override
        public boolean clearMatrix(final Player player, final boolean storeInGrid) {
            // A craft that reaches any of these throwing methods fails the test with an exception
            // instead of quietly doing nothing.
            throw new UnsupportedOperationException();
        }

        @Override
        public void transferRecipe(final Player player, final List<List<ItemResource>> recipe) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void acceptQuickCraft(final Player player, final ItemStack stack) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void addWatcher(final GridWatcher watcher, final Class<? extends Actor> actorType) {
        }

        @Override
        public void removeWatcher(final GridWatcher watcher) {
        }

        @Override
        public Storage getItemStorage() {
            return storage;
        }

        @Override
        public boolean isGridActive() {
            // The grid always reports itself active, so the result slot is never stopped for being
            // offline.
            return true;
        }

        @Override
        public List<TrackedResourceAmount> getResources(final Class<? extends Actor> actorType) {
            // Autocrafting is out of reach: there are no tracked resources, nothing autocraftable,
            // empty previews, a maximum of 0 and no task is ever started.
            return List.of();
        }

        @Override
        public Set<PlatformResourceKey> getAutocraftableResources() {
            return Set.of();
        }

        @Override
        public GridOperations createOperations(final ResourceType type, final ServerPlayer player) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean canMenuStayOpen(final Player player) {
            return true;
        }

        @Override
        public CompletableFuture<Optional<Preview>> getPreview(
            final ResourceKey resource,
            final long amount,
            final CancellationToken token
        ) {
            return CompletableFuture.completedFuture(Optional.empty());
        }

        @Override
        public CompletableFuture<Optional<TreePreview>> getTreePreview(
            final ResourceKey resource,
            final long amount,
            final CancellationToken token
        ) {
            return CompletableFuture.completedFuture(Optional.empty());
        }

        @Override
        public CompletableFuture<Long> getMaxAmount(final ResourceKey resource, final CancellationToken token) {
            return CompletableFuture.completedFuture(0L);
        }

        @Override
        public Optional<TaskId> startTask(
            final ResourceKey resource,
            final long amount,
            final Actor actor,
            final boolean notifyOnFailure,
            final CancellationToken token
        ) {
            return Optional.empty();
        }
    }
}
