// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ItemRenderer (rendering is not available here).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Draws item models; nothing is drawn here. */
public class ItemRenderer {
    public void renderStatic(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay, PoseStack pose,
            MultiBufferSource buffers, Level level, int seed) {
    }
}
