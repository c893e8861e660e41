/*
 * Draws the sorter's live interior: the item being read, a scan beam sweeping up and down, a flap
 * that tips toward the result of a sort, and a fading verdict lamp. render works out the ticks
 * since the last sort from the game time and the block entity's flash time. animate uses these to
 * update the shared Animation values (scan, sweep, flap), and the draw helpers then read them. The
 * pose is turned by facing and scaled to pixels first, so every constant and translation is in
 * pixels.
 */
package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.blockentity.AffixSorterBlockEntity;
import com.cyvazo.content.blockentity.AffixSorterVisualState;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/** Live view into the sorter shaft: the replayed item, scan beam, sorting flap, and verdict lamps. */
public class AffixSorterRenderer implements BlockEntityRenderer<AffixSorterBlockEntity> {
    private static final ResourceLocation BEAM = CyvaZo.id("textures/block/resonance_calibrator/fx/beam.png");
    private static final ResourceLocation FLAP = CyvaZo.id("block/affix_sorter/flap");
    private static final ResourceLocation LED = CyvaZo.id("block/crusher/fx/led");
    /**
     * Pixel coordinates in the facing-rotated frame; the scan beam spans the bay from x 4.75 to
     * 11.25.
     */
    private static final float BAY_X0 = 4.75f;
    private static final float BAY_X1 = 11.25f;
    private static final float BAY_Z0 = 4.60f;
    private static final float READER_Z = 6.90f;
    private static final float ITEM_X = 8.0f;
    private static final float ITEM_Y = 9.50f;
    private static final float ITEM_Z = 5.60f;
    private static final float ITEM_SIZE = 3.75f;
    private static final float BLOCK_ITEM_SIZE = 2.50f;
    private static final float SCAN_Y0 = 7.60f;
    private static final float SCAN_Y1 = 11.40f;
    /**
     * Limits on how many ticks one half of the scan sweep (down or up) takes.
     */
    private static final float MIN_SWEEP_TICKS = 10.0f;
    private static final float MAX_SWEEP_TICKS = 60.0f;
    /**
     * Block light the item is raised to at full scan strength.
     */
    private static final int READ_LIGHT = 12;
    private static final int SCAN_COLOR = 0x7FE6D2;
    private static final int SHEET_COLOR = 0x2F6A62;
    private static final float FLAP_PIVOT_X = 8.0f;
    private static final float FLAP_PIVOT_Y = 6.0f;
    private static final float FLAP_HALF_WIDTH = 0.5f;
    private static final float FLAP_LENGTH = 3.25f;
    private static final float FLAP_Z0 = 0.4f;
    private static final float FLAP_Z1 = 0.8f;
    private static final float FLAP_TEXTURE_SPAN = 4.0f;
    /**
     * At flap ±1 the flap tilts ±30°.
     */
    private static final float FLAP_DEGREES = 30.0f;
    /**
     * After a sort the flap is driven outward for 6 ticks and then eases back to centre.
     */
    private static final float FLAP_HOLD_TICKS = 6.0f;
    private static final float FLAP_OUT_RATE = 0.50f;
    private static final float FLAP_BACK_RATE = 0.12f;
    private static final float PASS_LAMP_X = 11.375f;
    private static final float REJECT_LAMP_X = 4.625f;
    private static final float LAMP_HALF_WIDTH = 0.625f;
    private static final float LAMP_Y0 = 6.50f;
    private static final float LAMP_Y1 = 7.10f;
    private static final float LAMP_Z0 = 2.30f;
    private static final float LAMP_Z1 = 3.30f;
    /**
     * The verdict lamp fades linearly to nothing over 12 ticks after a sort.
     */
    private static final float FLASH_TICKS = 12.0f;
    private static final int PASS = 0x4E8A4A;
    private static final int REJECT = 0xA6473E;
    private static final int PASS_FLASH = 0xA6F09C;
    private static final int REJECT_FLASH = 0xFF9A84;
    private static final float SURFACE = 0.03f;

    private final ItemRenderer itemRenderer;

    public AffixSorterRenderer(BlockEntityRendererProvider.Context context) {
        itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(
        AffixSorterBlockEntity blockEntity,
        float partialTick,
        PoseStack poseStack,
        MultiBufferSource bufferSource,
        int packedLight,
        int packedOverlay
    ) {
        if (blockEntity.getLevel() == null) {
            return;
        }

        BlockState blockState = blockEntity.getBlockState();
        boolean working = blockState.getValue(BaseMachineBlock.ACTIVE);
        ItemStack input = blockEntity.displayInput();
        AffixSorterVisualState.Animation animation = blockEntity.animation();
        float time = AnimationClock.ticks(blockEntity.getLevel(), partialTick);
        // Ticks since the last sort, including the partial tick; used both for the flap hold and
        // for the lamp fade.
        float sinceSort = (float) (blockEntity.getLevel().getGameTime() - blockEntity.flashTime()) + partialTick;
        AffixSorterBlockEntity.FaceRoute route = blockEntity.flashRoute();
        // Reading needs the machine to be ACTIVE and an item to be on display.
        animate(animation, blockEntity.visualState(), working && !input.isEmpty(), route, sinceSort, time);

        Direction facing = blockState.getValue(BaseMachineBlock.FACING);
        poseStack.pushPose();
        poseStack.translate(0.5f, 0.0f, 0.5f);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - facing.toYRot()));
        poseStack.translate(-0.5f, 0.0f, -0.5f);
        poseStack.scale(0.0625f, 0.0625f, 0.0625f);

        if (!input.isEmpty()) {
            renderItem(input, animation, time, blockEntity, poseStack, bufferSource, packedLight, packedOverlay);
        }
        // Alpha is 255 times scan; below 0.05 the beam is not drawn at all.
        if (animation.scan > 0.05f) {
            // Folds the 0..2 sweep into a 0..1..0 triangle; sweep 1.6 gives 0.4, and the lerp then
            // places the beam at 11.4 − 0.4 × 3.8 = 9.88 px.
            float across = animation.sweep < 1.0f ? animation.sweep : 2.0f - animation.sweep;
            float y = Mth.lerp(across, SCAN_Y1, SCAN_Y0);
            renderScan(bufferSource.getBuffer(RenderType.eyes(BEAM)), poseStack.last(), y, Math.round(255.0f * animation.scan), packedOverlay);
        }

        // The flap and the lamp share the cutout block-sheet buffer.
        VertexConsumer cutout = bufferSource.getBuffer(Sheets.cutoutBlockSheet());
        renderFlap(cutout, poseStack, animation.flap * FLAP_DEGREES, packedLight, packedOverlay);

        // With no route there is no lamp; otherwise, for example, 3 ticks after a sort gives 1 −
        // 3/12 = 0.75.
        float flash = route == AffixSorterBlockEntity.FaceRoute.NONE
            ? 0.0f
            : Mth.clamp(1.0f - sinceSort / FLASH_TICKS, 0.0f, 1.0f);
        if (flash > 0.0f) {
            renderLampFlash(cutout, poseStack.last(), route == AffixSorterBlockEntity.FaceRoute.PASS, flash, packedOverlay);
        }
        poseStack.popPose();
    }

    private static void animate(
        AffixSorterVisualState.Animation animation,
        AffixSorterVisualState state,
        boolean reading,
        AffixSorterBlockEntity.FaceRoute route,
        float sinceSort,
        float time
    ) {
        // The first frame advances nothing, and any gap is capped at 10 ticks.
        float elapsed = Double.isNaN(animation.lastTime) ? 0.0f : Mth.clamp((float) (time - animation.lastTime), 0.0f, 10.0f);
        animation.lastTime = time;
        float scanTarget = reading ? 1.0f : 0.0f;
        // Scan moves 15% of the remaining gap per tick and snaps to its target once elapsed
        // reaches about 6.7 ticks.
        animation.scan += (scanTarget - animation.scan) * Math.min(1.0f, elapsed * 0.15f);

        // Sweep runs 0..2: down for the first half, back up for the second.
        float sweepTicks = Mth.clamp(state.cycleTicks() / 2.0f, MIN_SWEEP_TICKS, MAX_SWEEP_TICKS);
        animation.sweep = (animation.sweep + elapsed / sweepTicks) % 2.0f;

        // Any route other than PASS and NONE tips the flap to −1.
        float flapTarget = 0.0f;
        if (route != AffixSorterBlockEntity.FaceRoute.NONE && sinceSort < FLAP_HOLD_TICKS) {
            flapTarget = route == AffixSorterBlockEntity.FaceRoute.PASS ? 1.0f : -1.0f;
        }
        // The flap swings out at half the gap per tick and returns more slowly, at 12% per tick.
        float rate = flapTarget == 0.0f ? FLAP_BACK_RATE : FLAP_OUT_RATE;
        animation.flap += (flapTarget - animation.flap) * Math.min(1.0f, elapsed * rate);
    }

    private void renderItem(
        ItemStack stack,
        AffixSorterVisualState.Animation animation,
        float time,
        AffixSorterBlockEntity blockEntity,
        PoseStack poseStack,
        MultiBufferSource bufferSource,
        int light,
        int overlay
    ) {
        // Block items are drawn smaller and given an extra 30° turn.
        boolean block = stack.getItem() instanceof BlockItem;
        float size = block ? BLOCK_ITEM_SIZE : ITEM_SIZE;
        // Sway of up to ±15° is scaled by scan, so the item holds still when nothing is being
        // read.
        float sway = Mth.sin(time * 0.1f) * 15.0f * animation.scan;
        int readLight = LightTexture.pack(Math.max(LightTexture.block(light), Math.round(READ_LIGHT * animation.scan)), LightTexture.sky(light));

        poseStack.pushPose();
        poseStack.translate(ITEM_X, ITEM_Y, ITEM_Z);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f + sway + (block ? 30.0f : 0.0f)));
        poseStack.scale(size, size, size);
        itemRenderer.renderStatic(
            stack,
            ItemDisplayContext.FIXED,
            readLight,
            overlay,
            poseStack,
            bufferSource,
            blockEntity.getLevel(),
            (int) blockEntity.getBlockPos().asLong()
        );
        poseStack.popPose();
    }

    /**
     * One thin bar, 0.6 px tall, on the reader face, plus a horizontal sheet at the same height
     * running from the bay front to the reader; the sheet is drawn with both up and down normals.
     */
    private static void renderScan(VertexConsumer consumer, PoseStack.Pose pose, float y, int alpha, int overlay) {
        int light = LightTexture.FULL_BRIGHT;
        float z = READER_Z - SURFACE;
        FurnaceGlow.quad(consumer, pose, new Vector3f(0.0f, 0.0f, -1.0f), SCAN_COLOR, alpha, light, overlay,
            new float[]{BAY_X0, y - 0.30f, z, 0.0f, 1.0f},
            new float[]{BAY_X1, y - 0.30f, z, 1.0f, 1.0f},
            new float[]{BAY_X1, y + 0.30f, z, 1.0f, 0.0f},
            new float[]{BAY_X0, y + 0.30f, z, 0.0f, 0.0f});
        float[] a = {BAY_X0, y, BAY_Z0, 0.0f, 0.0f};
        float[] b = {BAY_X1, y, BAY_Z0, 1.0f, 0.0f};
        float[] c = {BAY_X1, y, z, 1.0f, 1.0f};
        float[] d = {BAY_X0, y, z, 0.0f, 1.0f};
        for (float side : new float[]{-1.0f, 1.0f}) {
            FurnaceGlow.quad(consumer, pose, new Vector3f(0.0f, side, 0.0f), SHEET_COLOR, alpha, light, overlay, a, b, c, d);
        }
    }

    /**
     * Rotates about Z at the pivot; the flap box hangs from the pivot down to −FLAP_LENGTH, so the
     * tilt swings its lower end sideways.
     */
    private static void renderFlap(VertexConsumer consumer, PoseStack poseStack, float degrees, int light, int overlay) {
        poseStack.pushPose();
        poseStack.translate(FLAP_PIVOT_X, FLAP_PIVOT_Y, 0.0f);
        poseStack.mulPose(Axis.ZP.rotationDegrees(degrees));
        FurnaceGlow.cube(consumer, poseStack.last(), FurnaceGlow.sprite(FLAP),
            FLAP_TEXTURE_SPAN, -FLAP_HALF_WIDTH, -FLAP_LENGTH, FLAP_Z0, FLAP_HALF_WIDTH, 0.0f, FLAP_Z1,
            0xFFFFFF, 255, light, overlay);
        poseStack.popPose();
    }

    /**
     * The lamp box is grown by SURFACE on its sides, top and front so it covers the lamp, and its
     * colour blends between the dim and bright colour by the flash amount.
     */
    private static void renderLampFlash(VertexConsumer consumer, PoseStack.Pose pose, boolean pass, float flash, int overlay) {
        float x = pass ? PASS_LAMP_X : REJECT_LAMP_X;
        int color = FurnaceGlow.lerpColor(flash, pass ? PASS : REJECT, pass ? PASS_FLASH : REJECT_FLASH);
        TextureAtlasSprite sprite = FurnaceGlow.sprite(LED);
        FurnaceGlow.cube(consumer, pose, sprite, 16.0f,
            x - LAMP_HALF_WIDTH - SURFACE, LAMP_Y0, LAMP_Z0 - SURFACE, x + LAMP_HALF_WIDTH + SURFACE, LAMP_Y1 + SURFACE, LAMP_Z1,
            color, 255, LightTexture.FULL_BRIGHT, overlay);
    }
}
