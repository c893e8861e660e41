/*
 * Holds a recipe result as either a fixed stack or an item tag plus count. A tag is resolved on
 * first use to one member of the tag: the unification target first, then a member whose namespace
 * is minecraft, then one from cyvazo, then any member. The chosen stack is cached once found.
 */
package com.cyvazo.content.recipe;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.cyvazo.compat.almostunified.AlmostUnifiedTargets;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Recipe output that is either an exact stack or an item tag resolved to a preferred member.
 */
public final class TaggedRecipeOutput {
	private static final List<String> PREFERRED_NAMESPACES = List.of("minecraft", "cyvazo");
	private static final Codec<TaggedRecipeOutput> TAG_CODEC = RecordCodecBuilder.create(instance -> instance.group(
			TagKey.codec(Registries.ITEM).fieldOf("tag").forGetter(output -> output.tag),
			Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(output -> output.count))
			.apply(instance, TaggedRecipeOutput::new));

	/**
	 * Decoding tries the exact-stack form first and falls back to the tag object. Encoding picks
	 * the form by whether a tag is set, so a stack-built output round-trips as a stack.
	 */
	public static final Codec<TaggedRecipeOutput> CODEC = Codec.either(ItemStack.STRICT_CODEC, TAG_CODEC)
			.xmap(
					either -> either.map(TaggedRecipeOutput::of, output -> output),
					output -> output.tag == null
							? Either.<ItemStack, TaggedRecipeOutput>left(output.stack)
							: Either.<ItemStack, TaggedRecipeOutput>right(output));

	private final ItemStack stack;
	private final TagKey<Item> tag;
	private final int count;
	private volatile ItemStack resolved;

	private TaggedRecipeOutput(ItemStack stack, TagKey<Item> tag, int count) {
		this.stack = stack;
		this.tag = tag;
		this.count = count;
	}

	private TaggedRecipeOutput(TagKey<Item> tag, int count) {
		this(ItemStack.EMPTY, tag, count);
	}

	public static TaggedRecipeOutput of(ItemStack stack) {
		return new TaggedRecipeOutput(stack, null, stack.getCount());
	}

	public ItemStack stack() {
		if (this.tag == null) {
			return this.stack;
		}
		ItemStack cached = this.resolved;
		if (cached != null) {
			return cached;
		}
		ItemStack found = BuiltInRegistries.ITEM.getTag(this.tag)
				.flatMap(TaggedRecipeOutput::preferredItem)
				.map(item -> new ItemStack(item, this.count))
				.orElse(ItemStack.EMPTY);
		// Only a non-empty result is cached, so a tag that is unbound or empty on the first call
		// is looked up again on later calls. The field is volatile so other threads see the cached
		// stack.
		if (!found.isEmpty()) {
			this.resolved = found;
		}
		return found;
	}

	// Unification target first, then the first member from a preferred namespace, then any member.
	private static Optional<Holder<Item>> preferredItem(HolderSet.Named<Item> items) {
		Optional<Item> unified = AlmostUnifiedTargets.target(items.key());
		// The unification target counts only if it is actually a member of this tag.
		if (unified.isPresent() && items.contains(unified.get().builtInRegistryHolder())) {
			return Optional.of(unified.get().builtInRegistryHolder());
		}

		// Namespaces form the outer loop, so a "minecraft" member beats a "cyvazo" one whatever
		// the tag order.
		for (String namespace : PREFERRED_NAMESPACES) {
			for (Holder<Item> item : items) {
				if (item.unwrapKey().map(key -> key.location().getNamespace().equals(namespace)).orElse(false)) {
					return Optional.of(item);
				}
			}
		}
		// An empty tag yields no holder here, and stack() then returns an empty stack.
		return items.stream().findFirst();
	}
}
