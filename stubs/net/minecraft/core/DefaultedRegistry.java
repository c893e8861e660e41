// Stand-in for Minecraft's net.minecraft.core.DefaultedRegistry (the game is not available here).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry that answers its default value (air, the empty fluid) for an unknown id. */
public class DefaultedRegistry<T> extends Registry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) {
        super(key);
        this.defaultKey = defaultKey;
    }

    @Override
    public T get(ResourceLocation id) {
        T value = super.get(id);
        return value != null ? value : super.get(defaultKey);
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation key = super.getKey(value);
        return key != null ? key : defaultKey;
    }

    public ResourceLocation getDefaultKey() {
        return defaultKey;
    }
}
