// Stand-in for Minecraft's net.minecraft.core.Registry (the game is not available here).
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * A registry of named values, kept in insertion order. Each value gets a reference holder, so
 * tags loaded from data files can be bound to it.
 */
public class Registry<T> implements Iterable<T> {
    /** Every registry made, in order; the launcher posts a registration event for each. */
    private static final List<Registry<?>> ALL = new ArrayList<>();
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new java.util.IdentityHashMap<>();
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();
    /** Data map values by type, then by entry, as the data loader last bound them. */
    private final Map<net.neoforged.neoforge.registries.datamaps.DataMapType<T, ?>, Map<ResourceKey<T>, ?>> dataMaps =
            new java.util.HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
        ALL.add(this);
    }

    /** Every registry made so far. */
    public static List<Registry<?>> all() {
        return List.copyOf(ALL);
    }

    /** Registers a value under an id, as the game's {@code Registry.register} does. */
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.add(id, value);
        return value;
    }

    public Holder.Reference<T> add(ResourceLocation id, T value) {
        if (byLocation.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        }
        Holder.Reference<T> holder = byValue.get(value);
        if (holder == null) {
            holder = new Holder.Reference<>(this);
        }
        holder.bind(ResourceKey.create(key, id), value);
        byLocation.put(id, holder);
        byValue.put(value, holder);
        byId.add(holder);
        return holder;
    }

    /** The reference holder of a value, made before the value is registered (as items' holders are). */
    public Holder.Reference<T> createIntrusiveHolder(T value) {
        return byValue.computeIfAbsent(value, v -> new Holder.Reference<>(this));
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public T get(ResourceLocation id) {
        Holder.Reference<T> holder = id == null ? null : byLocation.get(id);
        return holder == null ? null : holder.value();
    }

    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(get(id));
    }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null || !holder.isBound() ? null : holder.key().location();
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null || !holder.isBound() ? Optional.empty() : Optional.of(holder.key());
    }

    public boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    public int getId(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? -1 : byId.indexOf(holder);
    }

    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id).value() : null;
    }

    public Set<ResourceLocation> keySet() {
        return byLocation.keySet();
    }

    public Stream<T> stream() {
        return byId.stream().map(Holder::value);
    }

    @Override
    public java.util.Iterator<T> iterator() {
        return stream().iterator();
    }

    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    /** A tag's entries; an unbound tag has none. */
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return getTag(tag).<Iterable<Holder<T>>>map(set -> set).orElse(List.of());
    }

    public HolderSet.Named<T> getOrCreateTag(TagKey<T> tag) {
        return tags.computeIfAbsent(tag, t -> new HolderSet.Named<>(t));
    }

    /** Replaces every tag of this registry (the tag loader calls this after reading the data files). */
    public void bindTags(Map<TagKey<T>, List<Holder<T>>> contents) {
        tags.values().forEach(set -> set.bind(List.of()));
        byValue.values().forEach(holder -> holder.bindTags(Set.of()));
        Map<Holder<T>, Set<TagKey<T>>> tagsOf = new java.util.HashMap<>();
        contents.forEach((tag, holders) -> {
            getOrCreateTag(tag).bind(holders);
            holders.forEach(h -> tagsOf.computeIfAbsent(h, x -> new java.util.HashSet<>()).add(tag));
        });
        tagsOf.forEach((holder, set) -> {
            if (holder instanceof Holder.Reference<T> reference) {
                reference.bindTags(set);
            }
        });
    }

    /** Replaces one data map's values (the data loader calls this after reading the data files). */
    public <A> void bindDataMap(net.neoforged.neoforge.registries.datamaps.DataMapType<T, A> type, Map<ResourceKey<T>, A> values) {
        dataMaps.put(type, Map.copyOf(values));
    }

    /** An entry's value in a data map, or null if the map has none for it. */
    @SuppressWarnings("unchecked")
    public <A> A getData(net.neoforged.neoforge.registries.datamaps.DataMapType<T, A> type, ResourceKey<T> key) {
        return (A) dataMaps.getOrDefault(type, Map.of()).get(key);
    }

    /** Reads and writes values by their id. */
    public Codec<T> byNameCodec() {
        return ResourceLocation.CODEC.comapFlatMap(id -> {
            T value = get(id);
            return value == null ? DataResult.error(() -> "Unknown registry key in " + key.location() + ": " + id) : DataResult.success(value);
        }, this::getKey);
    }
}
