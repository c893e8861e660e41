package com.cyvazo.content.blockentity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * Decides whether an input slot of a recipe machine may take an item, judged against the
 * machine's recipes.
 *
 * <p>Two kinds of machine are handled:
 * <ul>
 *   <li><b>positional</b> - the stack in slot {@code i} must match {@code recipe.get(i)};
 *   <li><b>shapeless</b> - the item only has to belong somewhere in the recipe, and the recipe
 *       must still be completable with the free slots left.
 * </ul>
 */
final class InputSlotPlanner<I extends RecipeInput, R extends Recipe<I>> {
    /**
     * Once this many answers are held, the whole map is cleared rather than evicting single
     * entries.
     */
    private static final int MAX_REMEMBERED = 4096;

    private final Supplier<RecipeType<R>> type;
    private final Function<R, List<Ingredient>> ingredients;
    private final boolean positional;
    /** Answers for component-free inputs, keyed by the item types in every slot. */
    private final Map<Key, Boolean> answers = new ConcurrentHashMap<>();

    /**
     * These three fields are written one after another in recipes(), not as one atomic step.
     */
    private volatile List<List<Ingredient>> recipes = List.of();
    private volatile RecipeManager manager;
    private volatile int generation;

    private InputSlotPlanner(
            Supplier<RecipeType<R>> type, Function<R, List<Ingredient>> ingredients, boolean positional) {
        this.type = type;
        this.ingredients = ingredients;
        this.positional = positional;
    }

    /** A machine whose ingredients may sit in any slot. */
    static <I extends RecipeInput, R extends Recipe<I>> InputSlotPlanner<I, R> shapeless(
            Supplier<RecipeType<R>> type, Function<R, List<Ingredient>> ingredients) {
        return new InputSlotPlanner<>(type, ingredients, false);
    }

    /** A machine whose slot {@code i} holds ingredient {@code i}. */
    static <I extends RecipeInput, R extends Recipe<I>> InputSlotPlanner<I, R> positional(
            Supplier<RecipeType<R>> type, Function<R, List<Ingredient>> ingredients) {
        return new InputSlotPlanner<>(type, ingredients, true);
    }

    /**
     * Whether {@code incoming} may be placed into input slot {@code target} while the slots hold
     * {@code slots}.
     *
     * <p>The client loads the recipes fresh for each question; the server keeps them until the
     * recipe manager or the cache generation changes, and remembers answers for component-free
     * stacks.
     */
    boolean accepts(Level level, ItemStack[] slots, int target, ItemStack incoming) {
        // Rejects a null level, an empty incoming stack and a target outside the slot array.
        if (level == null || incoming.isEmpty() || target < 0 || target >= slots.length) {
            return false;
        }
        var held = slots[target];
        // An occupied slot only takes more of the same item with the same components.
        if (!held.isEmpty() && !ItemStack.isSameItemSameComponents(held, incoming)) {
            return false;
        }
        // A shapeless machine may always top up a stack it already holds.
        if (!positional && !held.isEmpty()) {
            return true;
        }
        // The client never caches recipes or answers, so every call reloads from the recipe
        // manager.
        if (level.isClientSide()) {
            return decide(load(level.getRecipeManager()), slots, target, incoming);
        }
        var known = recipes(level.getRecipeManager());
        // The key records only item types, so a stack with a component patch always gets a fresh
        // decision.
        if (!componentFree(slots, incoming)) {
            return decide(known, slots, target, incoming);
        }
        var key = Key.of(slots, target, incoming);
        var verdict = answers.get(key);
        if (verdict == null) {
            // When the map is full, all answers are dropped and rebuilt one question at a time.
            if (answers.size() >= MAX_REMEMBERED) {
                answers.clear();
            }
            verdict = decide(known, slots, target, incoming);
            answers.put(key, verdict);
        }
        return verdict;
    }

    /** Judges the slots as they would be with {@code incoming} placed in {@code target}. */
    private boolean decide(
            List<List<Ingredient>> known, ItemStack[] slots, int target, ItemStack incoming) {
        // This is a shallow copy, so the caller's array keeps its contents while the stacks
        // themselves are shared.
        var after = slots.clone();
        after[target] = incoming;
        if (positional) {
            return known.stream().anyMatch(recipe -> fitsPositions(recipe, after));
        }
        // Only recipes that were completable before placement count. Take recipe [A, B] with two
        // slots holding [A, empty], and A offered to slot 1. A fits the recipe, but B then has no
        // free slot, so the item is refused even if another recipe would take it.
        boolean completable = false;
        for (var recipe : known) {
            if (!isCompletable(recipe, slots)) {
                continue;
            }
            boolean after_ = isCompletable(recipe, after);
            if (!after_ && everyItemFits(recipe, after)) {
                // The item belongs to this recipe, yet placing it would leave the recipe unable to finish.
                return false;
            }
            completable |= after_;
        }
        return completable;
    }

    /** Each stack matches the ingredient at its own slot's position. */
    private static boolean fitsPositions(List<Ingredient> recipe, ItemStack[] slots) {
        // Every non-empty stack must match the ingredient at its own index, and slots past the
        // recipe's end must be empty.
        for (int i = 0; i < slots.length; i++) {
            if (!slots[i].isEmpty()
                    && (i >= recipe.size() || !recipe.get(i).test(slots[i]))) {
                return false;
            }
        }
        // A recipe with more ingredients than there are slots never fits. For example, 3
        // ingredients cannot fit 2 slots.
        return recipe.size() <= slots.length;
    }

    /**
     * Whether {@code recipe} can still finish with {@code slots} as they are: every held stack
     * belongs to the recipe, and the ingredients not yet held fit into the free slots.
     */
    private static boolean isCompletable(List<Ingredient> recipe, ItemStack[] slots) {
        // One held stack counts toward every ingredient it matches, so two ingredients matched by
        // the same item need only one stack between them.
        if (!everyItemFits(recipe, slots)) {
            return false;
        }
        int free = 0;
        for (var stack : slots) {
            if (stack.isEmpty()) {
                free++;
            }
        }
        int missing = 0;
        for (var ingredient : recipe) {
            if (!anyHeld(ingredient, slots)) {
                missing++;
            }
        }
        return missing <= free;
    }

    /**
     * Empty slots are skipped, so an all-empty array always fits.
     */
    private static boolean everyItemFits(List<Ingredient> recipe, ItemStack[] slots) {
        for (var stack : slots) {
            if (!stack.isEmpty() && recipe.stream().noneMatch(ingredient -> ingredient.test(stack))) {
                return false;
            }
        }
        return true;
    }

    private static boolean anyHeld(Ingredient ingredient, ItemStack[] slots) {
        for (var stack : slots) {
            if (!stack.isEmpty() && ingredient.test(stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cached answers were judged against the old recipe list, so they are dropped whenever the
     * list is reloaded.
     */
    private List<List<Ingredient>> recipes(RecipeManager current) {
        int now = RecipeCache.generation();
        if (manager != current || generation != now) {
            answers.clear();
            recipes = load(current);
            manager = current;
            generation = now;
        }
        return recipes;
    }

    private List<List<Ingredient>> load(RecipeManager current) {
        var all = new ArrayList<List<Ingredient>>();
        current.getAllRecipesFor(type.get())
                .forEach(holder -> all.add(List.copyOf(ingredients.apply(holder.value()))));
        return List.copyOf(all);
    }

    /**
     * Whether no stack involved carries a component patch. Only then is the answer cached by
     * item types; otherwise {@code decide} is asked every time.
     */
    private static boolean componentFree(ItemStack[] slots, ItemStack incoming) {
        if (!incoming.isComponentsPatchEmpty()) {
            return false;
        }
        for (var stack : slots) {
            if (!stack.isEmpty() && !stack.isComponentsPatchEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empty slots become AIR, so every empty slot compares equal. Counts are left out because
     * decide only looks at emptiness and item matches.
     */
    private record Key(List<Item> slots, int target, Item incoming) {
        static Key of(ItemStack[] stacks, int target, ItemStack incoming) {
            var types = new ArrayList<Item>(stacks.length);
            for (var stack : stacks) {
                types.add(stack.isEmpty() ? Items.AIR : stack.getItem());
            }
            return new Key(List.copyOf(types), target, incoming.getItem());
        }
    }
}
