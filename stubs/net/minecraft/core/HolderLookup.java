// Stand-in for Minecraft's net.minecraft.core.HolderLookup (the game is not available here).
package net.minecraft.core;

/** Access to registries while reading and writing data. */
public interface HolderLookup<T> {
    /** The registries a save or load may look up; the stand-in's registries are global. */
    interface Provider {
        /**
         * The format to write data with these registries at hand. The stand-in's registries are
         * global, so the plain format already reaches them.
         */
        default <V> net.minecraft.resources.RegistryOps<V> createSerializationContext(
                com.mojang.serialization.DynamicOps<V> ops) {
            return new net.minecraft.resources.RegistryOps<>(ops);
        }
    }
}
