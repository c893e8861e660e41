// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder (the loader is not available here).
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry entry named before it exists; {@link #get} works once the registration event ran. */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    void bind(T registered) {
        this.value = registered;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Registry entry not present: " + key.location());
        }
        return value;
    }

    public T value() {
        return get();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    public boolean isBound() {
        return value != null;
    }

    static <R> ResourceKey<R> keyOf(ResourceKey<? extends Registry<R>> registry, ResourceLocation id) {
        return ResourceKey.create(registry, id);
    }
}
