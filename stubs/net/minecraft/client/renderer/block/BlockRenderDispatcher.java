// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockRenderDispatcher (rendering is not available here).
package net.minecraft.client.renderer.block;

/** The client's block drawing helpers. */
public class BlockRenderDispatcher {
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public ModelBlockRenderer getModelRenderer() {
        return modelRenderer;
    }
}
