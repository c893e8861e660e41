/*
 * Draws the animated parts of the identifier machine each frame: a liquid column in a side vial,
 * the input item hovering and spinning over a bed, a scan stripe fanned down from a lens, and a
 * readout bar. render first advances the block entity's Animation object through animate, using
 * elapsed ticks, and only then draws. The Animation fields carry state from frame to frame. Before
 * drawing, render turns the pose to the block's facing and scales it to model pixels, so every
 * position constant is in 1/16-block units.
 */
package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.blockentity.IdentifierBlockEntity;
import com.cyvazo.content.blockentity.IdentifierVisualState;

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

public class IdentifierRenderer implements BlockEntityRenderer<IdentifierBlockEntity> {
    private static final ResourceLocation BEAM = CyvaZo.id("textures/block/resonance_calibrator/fx/beam.png");
    private static final ResourceLocation FLUID = CyvaZo.id("block/identifier/fluid");
    private static final ResourceLocation LED = CyvaZo.id("block/crusher/fx/led");

    /**
     * Bed rectangle in model pixels; the scan stripe travels between BED_Z0 and BED_Z1.
     */
    private static final float BED_TOP = 5.0f;
    private static final float BED_X0 = 4.5f;
    private static final float BED_X1 = 11.5f;
    private static final float BED_Z0 = 2.5f;
    private static final float BED_Z1 = 7.5f;

    private static final float LENS_X = 8.0f;
    private static final float LENS_Z = 4.75f;
    private static final float LENS_HALF = 1.6f;
    private static final float LENS_FACE_Y = 8.65f;

    private static final float ITEM_SIZE = 6.0f;
    private static final float BLOCK_ITEM_SIZE = 4.5f;
    private static final float ITEM_LIFT = 1.5f;
    private static final float ITEM_BOB = 0.25f;
    /**
     * One full turn per 90 ticks at full lift; animate scales this by lift, so the spin slows to a
     * stop as the item lowers.
     */
    private static final float TURNS_PER_TICK = 1f / 90f;

    /**
     * Clamp range for the ticks of one pass across the bed. animate halves cycleTicks, so 200
     * cycle ticks gives 100, clamped to 80.
     */
    private static final float MIN_SWEEP_TICKS = 20f;
    private static final float MAX_SWEEP_TICKS = 80f;

    private static final float VIAL_X0 = 12.5f;
    private static final float VIAL_X1 = 14.5f;
    private static final float VIAL_Z0 = 1.5f;
    private static final float VIAL_Z1 = 3.5f;
    private static final float VIAL_Y0 = 3.0f;
    private static final float VIAL_Y1 = 11.0f;

    private static final float READOUT_X0 = 3.0f;
    private static final float READOUT_X1 = 6.0f;
    private static final float READOUT_Y0 = 6.4f;
    private static final float READOUT_Y1 = 6.9f;
    private static final float READOUT_Z = 7.75f;

    /**
     * Small offset that lifts overlay quads off the surfaces they lie on.
     */
    private static final float SURFACE = 0.03f;
    private static final int SCAN_COLOR = 0x7FE6D2;
    private static final int FAN_COLOR = 0x2F6A62;

    private final ItemRenderer itemRenderer;

    public IdentifierRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(IdentifierBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int light, int overlay) {
        // The animation clock and the item rendering both read the level.
        if (be.getLevel() == null) return;

        BlockState state = be.getBlockState();
        boolean active = state.getValue(BaseMachineBlock.ACTIVE);
        IdentifierVisualState visual = be.visualState();
        IdentifierVisualState.Animation anim = be.animation();
        float time = AnimationClock.ticks(be.getLevel(), partialTick);

        // Must run before any drawing, because lift, turn and sweep are read below.
        animate(anim, visual, active, time);

        Direction facing = state.getValue(BaseMachineBlock.FACING);
        pose.pushPose();
        pose.translate(0.5f, 0.0f, 0.5f);
        // Rotates about the block centre by 180 minus the facing's yaw, so north (yaw 180) gives
        // no rotation and south (yaw 0) gives 180 degrees.
        pose.mulPose(Axis.YP.rotationDegrees(180f - facing.toYRot()));
        pose.translate(-0.5f, 0.0f, -0.5f);
        // work in model pixels (1/16 block)
        pose.scale(0.0625f, 0.0625f, 0.0625f);
        PoseStack.Pose currentPose = pose.last();

        VertexConsumer cutout = buffer.getBuffer(Sheets.cutoutBlockSheet());
        // The vial is drawn whether or not the machine is active.
        renderVial(cutout, currentPose, visual.fluidFill(), overlay);

        if (!visual.input().isEmpty()) {
            renderItem(visual.input(), anim, time, be, pose, buffer, light, overlay);
        }

        // Beam and readout are skipped once lift has nearly decayed, after fading through the
        // lift-scaled alpha.
        if (anim.lift > 0.05f) {
            // sweep runs over [0, 2), so cursor runs over [0, 1). phase is a triangle wave: cursor
            // 0.25 and 0.75 both give 0.5. The beam goes out and back once per cycle, while the
            // readout bar only grows, then resets.
            float cursor = anim.sweep / 2f;
            float phase = cursor < 0.5f ? cursor * 2f : 2f - cursor * 2f;

            VertexConsumer beam = buffer.getBuffer(RenderType.eyes(BEAM));
            float beamZ = Mth.lerp(phase, BED_Z0, BED_Z1);
            // Alpha follows lift: lift 0.5 gives round(127.5) = 128.
            int a = Math.round(255f * anim.lift);
            renderScan(beam, currentPose, beamZ, a, overlay);

            renderReadout(buffer.getBuffer(Sheets.cutoutBlockSheet()), currentPose, cursor, overlay);
        }
        pose.popPose();
    }

    private static void animate(IdentifierVisualState.Animation anim, IdentifierVisualState visual, boolean active, float time) {
        // A NaN lastTime marks the first frame, which gets dt 0. The clamp to 0..10 stops backward
        // clock steps or long pauses from jumping the animation.
        float dt = Double.isNaN(anim.lastTime) ? 0.0f : Mth.clamp((float) (time - anim.lastTime), 0.0f, 10.0f);
        anim.lastTime = time;

        float target = active && !visual.input().isEmpty() ? 1.0f : 0.0f;
        // Eases lift toward the target at 0.1 per tick rising and 0.06 falling; from 0 with dt 1
        // it reaches 0.1. The min(1) stops large dt from overshooting: dt 10 while rising lands
        // exactly on the target.
        anim.lift += (target - anim.lift) * Math.min(1.0f, dt * (target > anim.lift ? 0.1f : 0.06f));
        anim.turn = (anim.turn + TURNS_PER_TICK * anim.lift * dt) % 1.0f;

        float period = Mth.clamp(visual.cycleTicks() / 2f, MIN_SWEEP_TICKS, MAX_SWEEP_TICKS);
        // Each pass takes period ticks, so a full out-and-back sweep (0 to 2) takes twice period.
        anim.sweep = (anim.sweep + dt / period) % 2f;
    }

    private void renderItem(ItemStack stack, IdentifierVisualState.Animation anim, float time,
                            IdentifierBlockEntity be, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        boolean block = stack.getItem() instanceof BlockItem;
        float size = block ? BLOCK_ITEM_SIZE : ITEM_SIZE;
        // Bob amplitude is scaled by lift, so a lowered item stays still.
        float bob = Mth.sin(time * 0.12f) * ITEM_BOB * anim.lift;

        pose.pushPose();
        // Block items are raised by a quarter of their size and flat items by 0.25, then both are
        // lifted further with lift.
        pose.translate(LENS_X, BED_TOP + (block ? size / 4f : 0.25f) + ITEM_LIFT * anim.lift + bob, LENS_Z);
        // Adds 0 to 255 degrees taken from the block position's hash, so neighbouring machines
        // start at different angles.
        pose.mulPose(Axis.YP.rotationDegrees(anim.turn * 360f + (be.getBlockPos().hashCode() & 0xFF)));
        if (!block) {
            // Non-block items are tipped 90 degrees about X to lie flat over the bed.
            pose.mulPose(Axis.XP.rotationDegrees(90f));
        }
        pose.scale(size, size, size);
        itemRenderer.renderStatic(stack, ItemDisplayContext.FIXED, light, overlay, pose, buffer, be.getLevel(), (int) be.getBlockPos().asLong());
        pose.popPose();
    }

    /**
     * Draws a stripe 0.7 pixels wide on the bed at z, plus a fan quad joining the lens's lower
     * edge to the full bed width at the stripe line. All parts are full-bright with alpha a.
     */
    private static void renderScan(VertexConsumer beam, PoseStack.Pose pose, float z, int a, int overlay) {
        // full brightness
        int light = LightTexture.FULL_BRIGHT;
        float plane = BED_TOP + SURFACE;
        FurnaceGlow.quad(beam, pose, new Vector3f(0, 1, 0), SCAN_COLOR, a, light, overlay,
                new float[]{BED_X0, plane, z - 0.35f, 0, 0},
                new float[]{BED_X1, plane, z - 0.35f, 1, 0},
                new float[]{BED_X1, plane, z + 0.35f, 1, 1},
                new float[]{BED_X0, plane, z + 0.35f, 0, 1});

        float[] tt0 = {LENS_X - LENS_HALF, LENS_FACE_Y, LENS_Z, 0, 0};
        float[] tt1 = {LENS_X + LENS_HALF, LENS_FACE_Y, LENS_Z, 1, 0};
        float[] bt1 = {BED_X1, plane, z, 1, 1};
        float[] bt0 = {BED_X0, plane, z, 0, 1};
        // The same four fan corners are emitted twice, once with each Z-facing normal.
        for (float side : new float[]{-1f, 1f}) {
            FurnaceGlow.quad(beam, pose, new Vector3f(0, 0, side), FAN_COLOR, a, light, overlay, tt0, tt1, bt1, bt0);
        }
    }

    /**
     * Draws an LED bar whose right edge follows cursor from READOUT_X0 to READOUT_X1. At cursor
     * 0.5, x1 is 4.5.
     */
    private static void renderReadout(VertexConsumer cutout, PoseStack.Pose pose, float cursor, int overlay) {
        TextureAtlasSprite sprite = FurnaceGlow.sprite(LED);
        float x1 = Mth.lerp(cursor, READOUT_X0, READOUT_X1);
        // Shifted SURFACE toward -Z, the side the quad's normal faces.
        float z = READOUT_Z - SURFACE;
        FurnaceGlow.quad(cutout, pose, new Vector3f(0, 0, -1), SCAN_COLOR, 255, LightTexture.FULL_BRIGHT, overlay,
                new float[]{READOUT_X0, READOUT_Y0, z, sprite.getU0(), sprite.getV1()},
                new float[]{x1, READOUT_Y0, z, sprite.getU1(), sprite.getV1()},
                new float[]{x1, READOUT_Y1, z, sprite.getU1(), sprite.getV0()},
                new float[]{READOUT_X0, READOUT_Y1, z, sprite.getU0(), sprite.getV0()});
    }

    private static void renderVial(VertexConsumer cutout, PoseStack.Pose pose, float fill, int overlay) {
        // An empty or near-empty vial draws nothing.
        if (fill <= 0.005f) return;
        // The column height is proportional to the clamped fill: fill 0.5 gives a top at 3 + 8 ×
        // 0.5 = 7.
        float topY = VIAL_Y0 + (VIAL_Y1 - VIAL_Y0) * Mth.clamp(fill, 0.0f, 1.0f);
        FurnaceGlow.cube(cutout, pose, FurnaceGlow.sprite(FLUID), 16.0f,
                VIAL_X0, VIAL_Y0, VIAL_Z0, VIAL_X1, topY, VIAL_Z1,
                0xFFFFFF, 255, LightTexture.FULL_BRIGHT, overlay);
    }
}
