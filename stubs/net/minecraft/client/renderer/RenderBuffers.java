// Stand-in for Minecraft's net.minecraft.client.renderer.RenderBuffers (rendering is not available here).
package net.minecraft.client.renderer;

/** The client's vertex buffers. */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
