// Stand-in for Minecraft's net.minecraft.resources.RegistryOps (the game is not available here).
package net.minecraft.resources;

import com.mojang.serialization.DelegatingOps;
import com.mojang.serialization.DynamicOps;

/** A format with the registries at hand; the stand-in's registries are global, so it only delegates. */
public class RegistryOps<T> extends DelegatingOps<T> {
    public RegistryOps(DynamicOps<T> delegate) {
        super(delegate);
    }
}
