// Stand-in for Minecraft's net.minecraft.world.item.crafting.Ingredient (the game is not available here).
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** What a recipe slot accepts: listed items and the items of listed tags. */
public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(Set.of(), Set.of());
    private final Set<Item> items;
    private final Set<TagKey<Item>> tags;

    private Ingredient(Set<Item> items, Set<TagKey<Item>> tags) {
        this.items = items;
        this.tags = tags;
    }

    public static Ingredient of(ItemLike... items) {
        Set<Item> set = new LinkedHashSet<>();
        Arrays.stream(items).map(ItemLike::asItem).forEach(set::add);
        return set.isEmpty() ? EMPTY : new Ingredient(set, Set.of());
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(Set.of(), Set.of(tag));
    }

    /** One stack for each matching item, listed items first. */
    public ItemStack[] getItems() {
        Set<Item> all = new LinkedHashSet<>(items);
        for (TagKey<Item> tag : tags) {
            BuiltInRegistries.ITEM.getTag(tag).ifPresent(set -> set.stream().map(Holder::value).forEach(all::add));
        }
        return all.stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return items.isEmpty() && tags.isEmpty();
        }
        return items.contains(stack.getItem()) || tags.stream().anyMatch(stack::is);
    }

    public boolean isEmpty() {
        return items.isEmpty() && tags.isEmpty();
    }
}
