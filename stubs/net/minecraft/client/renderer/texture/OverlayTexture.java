// Stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture (rendering is not available here).
package net.minecraft.client.renderer.texture;

/** The hurt-flash and white-flash overlay, packed as u (0 to 15) and v (bits 16 up). */
public final class OverlayTexture {
    /** No flash: u 0, v 10. */
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
