// Stand-in for NeoForge's net.neoforged.neoforge.client.NeoForgeRenderTypes (the loader is not available here).
package net.neoforged.neoforge.client;

import net.minecraft.client.renderer.RenderType;

/** NeoForge's extra render types. */
public enum NeoForgeRenderTypes {
    /** Translucent block quads drawn onto the particles target. */
    TRANSLUCENT_ON_PARTICLES_TARGET("translucent_on_particles_target");

    private final RenderType type;

    NeoForgeRenderTypes(String name) {
        this.type = new RenderType(name) {
        };
    }

    public RenderType get() {
        return type;
    }
}
