// Stand-in for NeoForge's net.neoforged.neoforge.registries.datamaps.DataMapType (NeoForge is not available here).
package net.neoforged.neoforge.registries.datamaps;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A data map: values of type {@code T} attached to entries of a registry from
 * {@code data/<ns>/data_maps/<registry>/<path>.json} files.
 */
public final class DataMapType<R, T> {
    private final ResourceLocation id;
    private final ResourceKey<Registry<R>> registryKey;
    private final Codec<T> codec;

    private DataMapType(ResourceLocation id, ResourceKey<Registry<R>> registryKey, Codec<T> codec) {
        this.id = id;
        this.registryKey = registryKey;
        this.codec = codec;
    }

    public static <R, T> Builder<R, T> builder(ResourceLocation id, ResourceKey<Registry<R>> registry, Codec<T> codec) {
        return new Builder<>(id, registry, codec);
    }

    public ResourceLocation id() {
        return id;
    }

    public ResourceKey<Registry<R>> registryKey() {
        return registryKey;
    }

    public Codec<T> codec() {
        return codec;
    }

    @Override
    public String toString() {
        return "DataMapType[" + id + "]";
    }

    /** Builds a type; syncing is in-process here, so the network codec is only accepted. */
    public static final class Builder<R, T> {
        private final ResourceLocation id;
        private final ResourceKey<Registry<R>> registry;
        private final Codec<T> codec;

        private Builder(ResourceLocation id, ResourceKey<Registry<R>> registry, Codec<T> codec) {
            this.id = id;
            this.registry = registry;
            this.codec = codec;
        }

        public Builder<R, T> synced(Codec<T> networkCodec, boolean mandatory) {
            return this;
        }

        public DataMapType<R, T> build() {
            return new DataMapType<>(id, registry, codec);
        }
    }
}
