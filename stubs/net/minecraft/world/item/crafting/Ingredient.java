// Stand-in for Minecraft's net.minecraft.world.item.crafting.Ingredient (the game is not available here).
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** What a recipe slot accepts: listed items and the items of listed tags. */
public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(Set.of(), Set.of());
    /** One entry as recipe files write it: {@code {"item": id}} or {@code {"tag": id}}. */
    private static final Codec<Either<Item, TagKey<Item>>> VALUE_CODEC = Codec.either(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").codec(),
            TagKey.codec(Registries.ITEM).fieldOf("tag").codec());
    /** One entry or a list of entries; written back as a list. */
    public static final Codec<Ingredient> CODEC = Codec.either(VALUE_CODEC, VALUE_CODEC.listOf())
            .xmap(either -> either.map(value -> fromValues(List.of(value)), Ingredient::fromValues),
                    ingredient -> Either.right(ingredient.values()));
    public static final Codec<Ingredient> CODEC_NONEMPTY = CODEC.flatXmap(Ingredient::nonEmpty, Ingredient::nonEmpty);
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);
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

    private static Ingredient fromValues(List<Either<Item, TagKey<Item>>> values) {
        Set<Item> items = new LinkedHashSet<>();
        Set<TagKey<Item>> tags = new LinkedHashSet<>();
        values.forEach(value -> value.map(items::add, tags::add));
        return items.isEmpty() && tags.isEmpty() ? EMPTY : new Ingredient(items, tags);
    }

    private List<Either<Item, TagKey<Item>>> values() {
        List<Either<Item, TagKey<Item>>> values = new ArrayList<>();
        items.forEach(item -> values.add(Either.left(item)));
        tags.forEach(tag -> values.add(Either.right(tag)));
        return values;
    }

    private static DataResult<Ingredient> nonEmpty(Ingredient ingredient) {
        return ingredient.isEmpty() ? DataResult.error(() -> "An ingredient may not be empty") : DataResult.success(ingredient);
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
        // With a null stack, an ingredient of no items and no tags passes here. In the game a null
        // stack fails every ingredient, and an empty ingredient passes only an empty stack.
        if (stack == null || stack.isEmpty()) {
            return items.isEmpty() && tags.isEmpty();
        }
        return items.contains(stack.getItem()) || tags.stream().anyMatch(stack::is);
    }

    public boolean isEmpty() {
        return items.isEmpty() && tags.isEmpty();
    }
}
