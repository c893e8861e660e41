// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider (rendering is not available here).
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

/** Builds the renderer of a block entity type when the client loads its resources. */
@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /** What renderers are built with: the client's render helpers. */
    class Context {
        private final net.minecraft.client.renderer.entity.ItemRenderer itemRenderer =
                new net.minecraft.client.renderer.entity.ItemRenderer();

        private final net.minecraft.client.renderer.block.BlockRenderDispatcher blockRenderDispatcher =
                new net.minecraft.client.renderer.block.BlockRenderDispatcher();

        public net.minecraft.client.renderer.block.BlockRenderDispatcher getBlockRenderDispatcher() {
            return blockRenderDispatcher;
        }

        public net.minecraft.client.renderer.entity.ItemRenderer getItemRenderer() {
            return itemRenderer;
        }
    }
}
