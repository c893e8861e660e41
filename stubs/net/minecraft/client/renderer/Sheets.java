// Stand-in for Minecraft's net.minecraft.client.renderer.Sheets (rendering is not available here).
package net.minecraft.client.renderer;

/** The render types that draw from the block atlas. */
public final class Sheets {
    private static final RenderType CUTOUT_BLOCK_SHEET = new RenderType("cutout_block_sheet");
    private static final RenderType TRANSLUCENT_CULL_BLOCK_SHEET = new RenderType("translucent_cull_block_sheet");

    private Sheets() {
    }

    /** Cut-out quads textured from the block atlas. */
    public static RenderType cutoutBlockSheet() {
        return CUTOUT_BLOCK_SHEET;
    }

    /** Translucent, back-face-culled quads textured from the block atlas. */
    public static RenderType translucentCullBlockSheet() {
        return TRANSLUCENT_CULL_BLOCK_SHEET;
    }
}
