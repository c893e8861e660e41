package com.cyvazo.content.blockentity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * A machine's recipe memory: one {@link Lookup} per recipe slot the machine
 * queries, so the per-tick search becomes a comparison of the inputs and only
 * a changed input pays for a scan.
 *
 * <h3>Invalidation</h3>
 * <ul>
 *   <li>A recipe manager with a different identity invalidates immediately.</li>
 *   <li>{@link #invalidateAll()} bumps a generation counter; every lookup checks it per query.</li>
 *   <li>A cached result, including a miss, is reused until an input, the recipe manager
 *       or the generation changes.</li>
 * </ul>
 */
public final class RecipeCache<R> {

    /** Reset generation; bumped by {@link #invalidateAll()}. */
    private static volatile int generation;

    /**
     * One lookup per slot, created up front. The slot index passed in must be below the
     * constructor's slot count.
     */
    private final Lookup<R>[] entries;
    /** How often the underlying search actually ran. */
    private int searches;

    @SuppressWarnings("unchecked")
    RecipeCache(int slots) {
        this.entries = (Lookup<R>[]) new Lookup[slots];
        for (int i = 0; i < slots; i++) {
            entries[i] = new Lookup<>(this);
        }
    }

    /** Marks every recipe cache stale. */
    public static void invalidateAll() {
        // The generation is static, so this marks every cache as stale. Nothing is cleared here;
        // each lookup notices the new value on its next start.
        generation++;
    }

    static int generation() {
        return generation;
    }

    /** Fused search for a single input — {@code start} + {@code item} + {@code find} in one call. */
    R find(int slot, Level level, ItemStack input, Search<R> search) {
        return find(slot, level, input, ItemStack.EMPTY, search);
    }

    /**
     * Fused search for two inputs: the key checks both, and the search
     * receives both.
     */
    R find(int slot, Level level, ItemStack a, ItemStack b, Search<R> search) {
        // Inputs are matched by position in the order they are declared. Swapping a and b counts
        // as a change, and the single-input overload pads b with EMPTY so that both paths declare
        // two keys.
        Lookup<R> lookup = lookup(slot, level).item(a).item(b);
        // A search that found nothing is stored as null and reused, just like a hit.
        return lookup.needsSearch()
                ? lookup.store(search.find(level, a, b))
                : lookup.recipe;
    }

    /** Open a lookup session for one recipe slot. */
    Lookup<R> lookup(int slot, Level level) {
        // start resets the cursor, so it must run before any inputs are declared for this query.
        return entries[slot].start(level.getRecipeManager());
    }

    /** How often the underlying recipe search has actually run. */
    int searches() {
        return searches;
    }

    /** The uncached recipe search a {@link RecipeCache} memoizes; may return empty. */
    @FunctionalInterface
    interface Search<R> {
        Optional<R> find(Level level, ItemStack a, ItemStack b);
    }

    static final class Lookup<R> {
        private final RecipeCache<R> cache;
        private final List<Key> keys = new ArrayList<>();
        private RecipeManager manager;
        private int generation;
        private R recipe;
        private int cursor;
        private boolean changed;
        private boolean anyInput;

        private Lookup(RecipeCache<R> cache) {
            this.cache = cache;
        }

        private Lookup<R> start(RecipeManager current) {
            int currentGeneration = RecipeCache.generation;
            // The manager is compared by identity. A reload that supplies a new manager instance
            // forces a fresh search even if the inputs are equal.
            changed = manager != current || generation != currentGeneration;
            manager = current;
            generation = currentGeneration;
            cursor = 0;
            anyInput = false;
            return this;
        }

        Lookup<R> item(ItemStack stack) {
            Key key = nextKey();
            // On a mismatch the key is overwritten with the new input, so the next query compares
            // against this one.
            if (!key.matches(stack)) {
                key.remember(stack);
                changed = true;
            }
            // Records whether at least one declared input is non-empty.
            anyInput |= !stack.isEmpty();
            return this;
        }

        Lookup<R> fluid(FluidStack fluid) {
            Key key = nextKey();
            if (!key.matches(fluid)) {
                key.remember(fluid);
                changed = true;
            }
            anyInput |= !fluid.isEmpty();
            return this;
        }

        R find(Supplier<Optional<R>> search) {
            return needsSearch() ? store(search.get()) : recipe;
        }

        /**
         * Ends input declaration and reports whether a search must run. With
         * no non-empty input the cached recipe is cleared without searching.
         */
        private boolean needsSearch() {
            // If fewer inputs were declared than last time, the stale trailing keys are dropped
            // and the query counts as changed.
            if (cursor != keys.size()) {
                keys.subList(cursor, keys.size()).clear();
                changed = true;
            }

            // When every input is empty the recipe becomes null without running a search, and the
            // search counter is not incremented.
            if (changed && !anyInput) {
                recipe = null;
                changed = false;
            }

            return changed;
        }

        private R store(Optional<R> result) {
            recipe = result.orElse(null);
            changed = false;
            // Every search that runs is counted, misses included.
            cache.searches++;

            return recipe;
        }

        private Key nextKey() {
            // A key that did not exist before always counts as a change, so the first query on a
            // slot searches unless all its inputs are empty.
            if (cursor == keys.size()) {
                keys.add(new Key());
                changed = true;
            }
            return keys.get(cursor++);
        }
    }

    /** Identity of one recipe-search input (one item slot or one fluid tank). */
    private static final class Key {
        private ItemStack item = ItemStack.EMPTY;
        private FluidStack fluid;
        private int amount;

        boolean matches(ItemStack stack) {
            // Matches only if the key last held an item. The count is compared separately because
            // the remembered item is stored with a count of 1, so a stack going from 16 to 17
            // counts as a change.
            return fluid == null
                    && stack.getCount() == amount
                    && ItemStack.isSameItemSameComponents(item, stack);
        }

        boolean matches(FluidStack stack) {
            // Matches only if the key last held a fluid. Remembering an empty fluid stores
            // FluidStack.EMPTY, not null, so the key still counts as a fluid key.
            return fluid != null
                    && stack.getAmount() == amount
                    && FluidStack.isSameFluidSameComponents(fluid, stack);
        }

        void remember(ItemStack stack) {
            // Storing a count-1 copy keeps the key independent of later changes to the slot's
            // stack. The real count is kept in amount.
            item = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
            fluid = null;
            amount = stack.getCount();
        }

        void remember(FluidStack stack) {
            item = ItemStack.EMPTY;
            fluid = stack.isEmpty() ? FluidStack.EMPTY : stack.copyWithAmount(1);
            amount = stack.getAmount();
        }
    }
}
