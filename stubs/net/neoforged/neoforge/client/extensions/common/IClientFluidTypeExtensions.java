// Stand-in for NeoForge's net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions (NeoForge is not available here).
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

/** How a fluid looks on the client: its still texture and tint. */
public interface IClientFluidTypeExtensions {
    /** A fluid's looks: its still texture is {@code block/<path>_still} in its namespace, untinted. */
    static IClientFluidTypeExtensions of(Fluid fluid) {
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(fluid);
        return () -> ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath() + "_still");
    }

    ResourceLocation getStillTexture();

    default int getTintColor() {
        return 0xFFFFFFFF;
    }
}
