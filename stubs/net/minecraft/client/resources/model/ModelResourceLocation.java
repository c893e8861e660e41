// Stand-in for Minecraft's net.minecraft.client.resources.model.ModelResourceLocation (rendering is not available here).
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

/** Names a baked model: a model id and its variant ({@code inventory} for item models). */
public record ModelResourceLocation(ResourceLocation id, String variant) {
    public static final String INVENTORY_VARIANT = "inventory";
    /** NeoForge's variant for models that belong to no block state or item. */
    public static final String STANDALONE_VARIANT = "standalone";

    public static ModelResourceLocation inventory(ResourceLocation id) {
        return new ModelResourceLocation(id, INVENTORY_VARIANT);
    }

    public static ModelResourceLocation standalone(ResourceLocation id) {
        return new ModelResourceLocation(id, STANDALONE_VARIANT);
    }

    @Override
    public String toString() {
        return id + "#" + variant;
    }
}
