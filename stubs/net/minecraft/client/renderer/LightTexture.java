// Stand-in for Minecraft's net.minecraft.client.renderer.LightTexture (rendering is not available here).
package net.minecraft.client.renderer;

/**
 * Packed light: the block light in bits 4 to 7 and the sky light in bits 20 to 23, each 0 to 15.
 */
public final class LightTexture {
    /** Block and sky light both at 15. */
    public static final int FULL_BRIGHT = pack(15, 15);

    private LightTexture() {
    }

    public static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    public static int block(int packedLight) {
        return (packedLight & 0xFFFF) >> 4;
    }

    public static int sky(int packedLight) {
        return packedLight >> 20 & 0xFFFF;
    }
}
