/*
 * Draws the item a phase cradle holds, floating and turning inside the block at its bore. render
 * takes the client-side target stack and the block's FACING, gets an animation time from
 * AnimationClock, then builds a pose in order: centre, rotate to facing, bob and shift to the
 * bore, spin, scale. It then passes the stack to the item renderer in the fixed display context.
 */
package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.cyvazo.content.block.PhaseCradleBlock;
import com.cyvazo.content.blockentity.PhaseCradleBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class PhaseCradleRenderer implements BlockEntityRenderer<PhaseCradleBlockEntity> {
    // Rendered item size and the z position of the bore centre, both in pixels.
    private static final float ITEM_SIZE = 5.5F;
    /**
     * Becomes a z offset of (6.25 - 8) / 16, about -0.11 blocks from the block centre, applied
     * after the facing rotation.
     */
    private static final float BORE_CENTRE_Z = 6.25F;

    // Turntable speed and bob amplitude (in blocks).
    private static final float TURN_DEGREES_PER_TICK = 1.5F;
    /**
     * Sine of gameTime / 12 moves the item 0.02 blocks up and down, one cycle about every 75
     * ticks.
     */
    private static final float LIFT = 0.02F;

    private final ItemRenderer itemRenderer;

    public PhaseCradleRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(PhaseCradleBlockEntity cradle, float partialTick, PoseStack pose,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        ItemStack target = cradle.clientTarget();
        BlockState state = cradle.getBlockState();
        // The level is needed for the animation time and for renderStatic, and the FACING check
        // keeps getValue from failing on a state without it.
        if (target.isEmpty() || cradle.getLevel() == null || !state.hasProperty(PhaseCradleBlock.FACING)) {
            return;
        }

        Direction facing = state.getValue(PhaseCradleBlock.FACING);
        float gameTime = AnimationClock.ticks(cradle.getLevel(), partialTick);

        pose.pushPose();
        pose.translate(0.5F, 0.5F, 0.5F);

        // Align the item with the block's facing.
        pose.mulPose(Axis.YN.rotationDegrees((facing.toYRot() + 180.0F) % 360.0F));

        // Bob and spin about the block's own axes, after the facing rotation.
        pose.translate(0.0F, LIFT * Mth.sin(gameTime / 12.0F), (BORE_CENTRE_Z - 8.0F) / 16.0F);
        // At 1.5 degrees per tick, one full turn takes 240 ticks.
        pose.mulPose(Axis.YP.rotationDegrees(gameTime * TURN_DEGREES_PER_TICK));
        pose.scale(ITEM_SIZE / 16.0F, ITEM_SIZE / 16.0F, ITEM_SIZE / 16.0F);
        // The seed comes from the block position, so each cradle keeps a stable seed from frame to
        // frame.
        this.itemRenderer.renderStatic(target, ItemDisplayContext.FIXED, packedLight, packedOverlay, pose,
                bufferSource, cradle.getLevel(), (int) cradle.getBlockPos().asLong());
        pose.popPose();
    }
}
