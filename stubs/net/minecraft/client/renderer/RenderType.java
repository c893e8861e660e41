// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType (rendering is not available here).
package net.minecraft.client.renderer;

/** How a batch of vertices is drawn. Nothing is drawn here, so a render type is only its name. */
public class RenderType {
    private final String name;

    protected RenderType(String name) {
        this.name = name;
    }

    /** Glowing quads, unlit by the world, textured from the given texture. */
    public static RenderType eyes(net.minecraft.resources.ResourceLocation texture) {
        return new RenderType("eyes[" + texture + "]");
    }

    /** Opaque entity quads, textured from the given texture. */
    public static RenderType entitySolid(net.minecraft.resources.ResourceLocation texture) {
        return new RenderType("entity_solid[" + texture + "]");
    }

    /** Entity quads with cut-out transparency, drawn from both sides. */
    public static RenderType entityCutoutNoCull(net.minecraft.resources.ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull[" + texture + "]");
    }

    /** Solid quads with cut-out transparency. */
    public static RenderType cutout() {
        return new RenderType("cutout");
    }

    @Override
    public String toString() {
        return name;
    }
}
