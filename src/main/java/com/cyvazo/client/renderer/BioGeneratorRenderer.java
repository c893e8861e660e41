/*
 * Draws the moving parts of a machine block each frame, on top of its static block model. render
 * reads the block entity's target values and its mutable Animation object, then calls animate to
 * move the smoothed fields toward those targets. It then sets up one pose turned to the block's
 * facing and hands that pose to the part helpers. The Animation object is changed in place during
 * rendering, so animate must run before any helper reads it. The standalone models are only found
 * if registerModels was called during model registration.
 */
package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.blockentity.BioGeneratorBlockEntity;
import com.cyvazo.content.blockentity.BioGeneratorVisualState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Renders the Bio Generator's animated bits on top of the baked block model:
 * gas dome, rotating flywheel, slurry &amp; bubbles, the gauge needle, and the
 * hopper item — all driven by {@link BioGeneratorVisualState} with exponential smoothing.
 *
 * Coordinate convention: {@link PoseStack} is scaled by 1/16 at entry, so every
 * coordinate in this file is in 1/16-block units. The model is rotated around the
 * block center according to the block's {@code facing}.
 */
public class BioGeneratorRenderer implements BlockEntityRenderer<BioGeneratorBlockEntity> {
    /**
     * Texture sampled by both the slurry body quad and the scum plane, drawn with entitySolid.
     */
    private static final ResourceLocation SLURRY = CyvaZo.id("textures/block/bio_generator/fx/slurry.png");
    /**
     * Shared by the bubble quads and the gauge needle, both drawn with entityCutoutNoCull so they
     * show from either side.
     */
    private static final ResourceLocation SOLID = CyvaZo.id("textures/block/bio_generator/fx/solid.png"); // tinted per-vertex

    /**
     * Each of these five locations is registered in registerModels so that renderModel can look it
     * up from the model manager.
     */
    private static final ModelResourceLocation DOME = standalone("block/bio_generator/dome");
    private static final ModelResourceLocation FLYWHEEL = standalone("block/bio_generator/flywheel");
    private static final ModelResourceLocation CULTURE = standalone("block/bio_generator/culture");
    private static final ModelResourceLocation PUMP = standalone("block/bio_generator/pump");
    private static final ModelResourceLocation GAS_MEMBRANE = standalone("block/bio_generator/gas_membrane");

    private static final float GAS_LINE_STEP = 2.8F; // Z offset of the second gas line
    /**
     * DOME_BASE is the Y pivot of the dome stretch; the scale runs from DOME_SLACK (0.45) when
     * empty to 0.45 + 0.75 = 1.2 when full.
     */
    private static final float DOME_BASE = 11.0F, DOME_SLACK = 0.45F, DOME_RISE = 0.75F;
    /**
     * Pivot of the flywheel's spin about the Z axis.
     */
    private static final float FLYWHEEL_X = 3.375F, FLYWHEEL_Y = 4.75F;
    /**
     * At an engine value of 1 the flywheel turns 24 degrees per tick, one turn every 15 ticks.
     */
    private static final float DEGREES_PER_TICK_AT_RATED = 24.0F;

    /**
     * Bounds of the window the slurry fills. A level of 1 gives a top of 3.5 + 4.5 = 8.0, exactly
     * GLASS_Y1.
     */
    private static final float GLASS_X0 = 8.0F, GLASS_X1 = 11.0F, GLASS_Y0 = 3.5F, GLASS_Y1 = 8.0F;
    /**
     * Z of the slurry's front face and of the back edge of the scum plane.
     */
    private static final float SLURRY_FRONT = 3.62F, SLURRY_BACK = 3.93F;

    private static final float GAUGE_X = 3.375F, GAUGE_Y = 8.5F, GAUGE_Z = 0.94F, NEEDLE_LENGTH = 0.62F;
    /**
     * HOPPER_ITEM_SCALE is multiplied by 16 in renderHopper to undo the 1/16 scale, so the item
     * ends up a quarter of a block.
     */
    private static final float HOPPER_X = 13.75F, HOPPER_Y = 8.6F, HOPPER_Z = 2.5F, HOPPER_ITEM_SCALE = 0.25F;

    private final ModelBlockRenderer modelRenderer;
    private final ItemRenderer itemRenderer;

    /**
     * Caches the block model renderer and item renderer from the provider context for use in every
     * frame.
     */
    public BioGeneratorRenderer(BlockEntityRendererProvider.Context context) {
        this.modelRenderer = context.getBlockRenderDispatcher().getModelRenderer();
        this.itemRenderer = context.getItemRenderer();
    }

    /**
     * Registers all five standalone models with the model event.
     */
    public static void registerModels(ModelEvent.RegisterAdditional event) {
        event.register(DOME);
        event.register(FLYWHEEL);
        event.register(CULTURE);
        event.register(PUMP);
        event.register(GAS_MEMBRANE);
    }

    /**
     * Builds a model location with the "standalone" variant for a path in the mod's namespace.
     */
    private static ModelResourceLocation standalone(String path) {
        return new ModelResourceLocation(CyvaZo.id(path), "standalone");
    }

    @Override
    public void render(BioGeneratorBlockEntity machine, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int light, int overlay) {
        Level level = machine.getLevel();
        if (level == null) return;

        BioGeneratorVisualState visual = machine.visualState();
        BioGeneratorVisualState.Animation animation = machine.animation();
        // Time in fractional ticks. It drives both the easing and the bubble motion.
        float time = animation.clientTicks + partialTick;
        // Must come before drawing: the helpers read the dome, flywheel, bubble and slurry values
        // that this call updates.
        animate(animation, visual, time);

        Direction facing = machine.getBlockState().getValue(BaseMachineBlock.FACING);

        poseStack.pushPose();
        // rotate around the block center to match the facing
        poseStack.translate(0.5F, 0.0F, 0.5F);
        // toYRot gives 0 for SOUTH and 180 for NORTH, so NORTH turns by 0 degrees, SOUTH by 180
        // and EAST (270) by -90.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - facing.toYRot()));
        poseStack.translate(-0.5F, 0.0F, -0.5F);
        poseStack.scale(1.0F / 16.0F, 1.0F / 16.0F, 1.0F / 16.0F); // -> 1/16-block units

        // All parts are drawn inside this one pushed pose. Each helper pushes and pops its own
        // changes, so later parts start from the same base pose.
        renderDome(animation, poseStack, buffers, light, overlay);
        renderFlywheel(animation, poseStack, buffers, light, overlay);
        if (visual.chamber()) renderModel(CULTURE, poseStack, buffers, light, overlay);
        // The two gas lines share a helper; line B is shifted GAS_LINE_STEP along Z.
        renderGasLine(visual.lineA(), 0.0F, poseStack, buffers, light, overlay);
        renderGasLine(visual.lineB(), GAS_LINE_STEP, poseStack, buffers, light, overlay);
        renderSlurry(animation, time, poseStack, buffers, light, overlay);
        renderNeedle(animation, poseStack, buffers, light, overlay);
        renderHopper(animation, visual, machine, poseStack, buffers, light, overlay);

        poseStack.popPose();
    }

    private static void animate(BioGeneratorVisualState.Animation animation, BioGeneratorVisualState visual, float time) {
        if (Double.isNaN(animation.lastTime)) {
            // first frame: snap to targets
            animation.lastTime = time;
            // Snapping the dome and slurry avoids a visible rise from zero on the first frame.
            // Flywheel speed and bubbles still ease from their stored values.
            animation.dome = visual.gas();
            animation.slurry = slurryLevel(visual);
        }
        // Negative elapsed time would give 1 - exp(positive) below zero and push values away from
        // their targets. The cap of 10 ticks limits the jump after a long gap between frames.
        float elapsed = Mth.clamp((float) (time - animation.lastTime), 0.0F, 10.0F);
        animation.lastTime = time;

        animation.dome = ease(animation.dome, visual.gas(), 0.08F, elapsed);
        animation.flywheelSpeed = ease(animation.flywheelSpeed, visual.engine(), 0.12F, elapsed);
        // Java's % keeps the sign, so a negative speed gives angles in (-360, 0]. For example,
        // speed 0.5 over 1 tick adds 0.5 * 24 = 12 degrees.
        animation.flywheelAngle = (animation.flywheelAngle + animation.flywheelSpeed * DEGREES_PER_TICK_AT_RATED * elapsed) % 360.0F;
        animation.bubbles = ease(animation.bubbles, visual.digestion(), 0.2F, elapsed);
        animation.slurry = ease(animation.slurry, slurryLevel(visual), 0.1F, elapsed);
    }

    /**
     * Maps feed to a level from 0.25 to 0.95; for example, feed 0.5 gives 0.25 + 0.35 = 0.6.
     */
    private static float slurryLevel(BioGeneratorVisualState visual) {
        // empty machine still shows a low residue
        return visual.feed() > 0.0F ? 0.25F + 0.7F * visual.feed() : 0.25F;
    }

    /**
     * Closes the fraction 1 - exp(-rate * elapsed) of the gap, so the result does not depend on
     * how the time is split across frames. With rate 0.08, one tick moves 0 toward 1 by about
     * 0.077, and ten ticks by about 0.55.
     */
    private static float ease(float current, float target, float ratePerTick, float elapsed) {
        return current + (target - current) * (1.0F - (float) Math.exp(-ratePerTick * elapsed));
    }

    /** Cheap stand-in for gas billowing: the dome model stretches vertically around its base. */
    private void renderDome(BioGeneratorVisualState.Animation animation, PoseStack poseStack,
                            MultiBufferSource buffers, int light, int overlay) {
        float scale = DOME_SLACK + DOME_RISE * Mth.clamp(animation.dome, 0.0F, 1.0F);
        poseStack.pushPose();
        // Translating to Y 11, scaling, then translating back keeps the plane Y = 11 fixed while
        // the dome stretches above and below it.
        poseStack.translate(0.0F, DOME_BASE, 0.0F);
        poseStack.scale(1.0F, scale, 1.0F);
        poseStack.translate(0.0F, -DOME_BASE, 0.0F);
        renderModel(DOME, poseStack, buffers, light, overlay);
        poseStack.popPose();
    }

    private void renderFlywheel(BioGeneratorVisualState.Animation animation, PoseStack poseStack,
                                MultiBufferSource buffers, int light, int overlay) {
        poseStack.pushPose();
        // Same pivot pattern: rotate about (FLYWHEEL_X, FLYWHEEL_Y) rather than the origin.
        poseStack.translate(FLYWHEEL_X, FLYWHEEL_Y, 0.0F);
        poseStack.mulPose(Axis.ZP.rotationDegrees(animation.flywheelAngle));
        poseStack.translate(-FLYWHEEL_X, -FLYWHEEL_Y, 0.0F);
        renderModel(FLYWHEEL, poseStack, buffers, light, overlay);
        poseStack.popPose();
    }

    private void renderGasLine(int kind, float cellOffset, PoseStack poseStack,
                               MultiBufferSource buffers, int light, int overlay) {
        // Kind 1 draws the pump, kind 2 the gas membrane, and any other value draws nothing.
        ModelResourceLocation model = switch (kind) {
            case 1 -> PUMP;
            case 2 -> GAS_MEMBRANE;
            default -> null;
        };
        if (model == null) return;
        poseStack.pushPose();
        poseStack.translate(0.0F, 0.0F, cellOffset);
        renderModel(model, poseStack, buffers, light, overlay);
        poseStack.popPose();
    }

    /** Renders a standalone baked model at the current pose. */
    private void renderModel(ModelResourceLocation location, PoseStack poseStack,
                             MultiBufferSource buffers, int light, int overlay) {
        // The baked model is looked up from the model manager on every call rather than cached.
        BakedModel model = Minecraft.getInstance().getModelManager().getModel(location);
        poseStack.pushPose();
        poseStack.scale(16.0F, 16.0F, 16.0F); // back to block units for the model
        // Passes no block state, a white tint and empty model data, and draws into the cutout
        // block sheet buffer.
        modelRenderer.renderModel(
                poseStack.last(),
                buffers.getBuffer(Sheets.cutoutBlockSheet()),
                null,
                model,
                1.0F, 1.0F, 1.0F,
                light,
                overlay,
                ModelData.EMPTY,
                RenderType.cutout()
        );
        poseStack.popPose();
    }

    /** Slurry body and scum plane behind the glass front, plus rising bubbles. */
    private static void renderSlurry(BioGeneratorVisualState.Animation animation, float time, PoseStack poseStack,
                                     MultiBufferSource buffers, int light, int overlay) {
        // For example, level 0.25 gives top = 3.5 + 1.125 = 4.625.
        float level = Mth.clamp(animation.slurry, 0.0F, 1.0F);
        float top = GLASS_Y0 + 4.5F * level;
        float x0 = GLASS_X0 + 0.02F;
        float x1 = GLASS_X1 - 0.02F;
        PoseStack.Pose pose = poseStack.last();

        VertexConsumer body = buffers.getBuffer(RenderType.entitySolid(SLURRY));
        // UVs are in 1/16 units over a 16-pixel texture, so one texel matches one model unit. v0
        // follows the liquid top, so the texture is cropped rather than stretched as the level
        // changes.
        float u1 = (x1 - x0) / 16.0F;
        float v0 = (GLASS_Y1 - top) / 16.0F;
        float v1 = (GLASS_Y1 - GLASS_Y0) / 16.0F;
        // Front face of the liquid, with its normal facing -Z.
        vertex(body, pose, x1, GLASS_Y0, SLURRY_FRONT, 0.0F, v1, 255, 255, 255, light, overlay, 0.0F, 0.0F, -1.0F);
        vertex(body, pose, x0, GLASS_Y0, SLURRY_FRONT, u1, v1, 255, 255, 255, light, overlay, 0.0F, 0.0F, -1.0F);
        vertex(body, pose, x0, top, SLURRY_FRONT, u1, v0, 255, 255, 255, light, overlay, 0.0F, 0.0F, -1.0F);
        vertex(body, pose, x1, top, SLURRY_FRONT, 0.0F, v0, 255, 255, 255, light, overlay, 0.0F, 0.0F, -1.0F);

        float scum = 0.019375011F; // V span of the scum plane
        // Horizontal scum plane at the liquid top, running from the front to the back Z and tinted
        // yellow-green, with an upward normal.
        vertex(body, pose, x1, top, SLURRY_FRONT, 0.0F, 0.0F, 225, 230, 170, light, overlay, 0.0F, 1.0F, 0.0F);
        vertex(body, pose, x0, top, SLURRY_FRONT, u1, 0.0F, 225, 230, 170, light, overlay, 0.0F, 1.0F, 0.0F);
        vertex(body, pose, x0, top, SLURRY_BACK, u1, scum, 225, 230, 170, light, overlay, 0.0F, 1.0F, 0.0F);
        vertex(body, pose, x1, top, SLURRY_BACK, 0.0F, scum, 225, 230, 170, light, overlay, 0.0F, 1.0F, 0.0F);

        float bubbleRate = Mth.clamp(animation.bubbles, 0.0F, 2.0F);
        // Gives 0 bubbles at a rate of 0.02 or below, otherwise 2 to 6. For example, rate 1 gives
        // 2 + round(2.5) = 5, and rate 1.6 or higher gives 6.
        int bubbleCount = bubbleRate <= 0.02F ? 0 : 2 + Math.round(2.5F * Math.min(bubbleRate, 1.6F));
        // Vertical travel for the bubbles; at top 4.625 it is 1.125 - 0.45 = 0.675.
        float span = (top - GLASS_Y0) - 0.45F;
        // Skips the bubbles when there are none or the liquid is too shallow to hold them.
        if (bubbleCount == 0 || span <= 0.2F) return;

        VertexConsumer bubbles = buffers.getBuffer(RenderType.entityCutoutNoCull(SOLID));
        // The bubbles sit 0.01 toward -Z from the slurry face so the two surfaces don't z-fight.
        float z = SLURRY_FRONT - 0.01F;
        for (int i = 0; i < bubbleCount; i++) {
            // A fixed fraction per index, with no randomness, so each bubble keeps the same track
            // from frame to frame. For example, i = 1 gives 0.618 and i = 2 gives about 0.236.
            float seed = (float) i * 0.618034F % 1.0F;
            float speed = 0.025F * (0.7F + 0.5F * bubbleRate) * (0.8F + 0.4F * seed);
            // Wraps to 0..1, so each bubble loops from bottom to top. The i * 0.37 term staggers
            // the bubbles so they don't rise together.
            float phase = (time * speed + i * 0.37F) % 1.0F;
            float rise = phase;
            float size = 0.22F + 0.14F * seed;
            // Spreads the bubbles across the window width and adds a sine wobble of ±0.12.
            float cx = x0 + 0.3F + (x1 - x0 - 0.9F) * ((seed * 1.7F + i * 0.23F) % 1.0F) + 0.12F * Mth.sin(time * 0.21F + i);
            float cy = GLASS_Y0 + 0.1F + span * rise;
            int r = 214, g = 222, b = 160;
            quad(bubbles, pose, cx, cy, cx + size, cy + size, z, r, g, b, light, overlay);
        }
    }

    /** Gauge needle: quad from hub to tip, rotated in the face plane, tinted red. */
    private static void renderNeedle(BioGeneratorVisualState.Animation animation, PoseStack poseStack,
                                     MultiBufferSource buffers, int light, int overlay) {
        // sweeps 270 degrees as the dome fills
        float angle = (float) Math.toRadians(135.0F + 270.0F * Mth.clamp(animation.dome, 0.0F, 1.0F));
        // Dome 0 gives 135 degrees, so the needle points down and to +X. Dome 0.5 gives 270
        // degrees, straight up, and dome 1 gives 405 (that is, 45) degrees, down and to -X.
        float dx = -Mth.cos(angle);
        float dy = -Mth.sin(angle);
        // Perpendicular offset giving a hub width of 0.12. The tip uses 30% of it, so the needle
        // tapers.
        float nx = -dy * 0.06F;
        float ny = dx * 0.06F;
        float tipX = GAUGE_X + dx * NEEDLE_LENGTH;
        float tipY = GAUGE_Y + dy * NEEDLE_LENGTH;

        VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(SOLID));
        PoseStack.Pose pose = poseStack.last();
        int r = 190, g = 46, b = 36;
        float z = GAUGE_Z;
        vertex(consumer, pose, GAUGE_X - nx, GAUGE_Y - ny, z, 0.0F, 0.0F, r, g, b, light, overlay, 0.0F, 0.0F, -1.0F);
        vertex(consumer, pose, GAUGE_X + nx, GAUGE_Y + ny, z, 1.0F, 0.0F, r, g, b, light, overlay, 0.0F, 0.0F, -1.0F);
        vertex(consumer, pose, tipX + nx * 0.3F, tipY + ny * 0.3F, z, 1.0F, 1.0F, r, g, b, light, overlay, 0.0F, 0.0F, -1.0F);
        vertex(consumer, pose, tipX - nx * 0.3F, tipY - ny * 0.3F, z, 0.0F, 1.0F, r, g, b, light, overlay, 0.0F, 0.0F, -1.0F);
    }

    /** Bio input shown as the real item. */
    private void renderHopper(BioGeneratorVisualState.Animation animation, BioGeneratorVisualState visual,
                              BioGeneratorBlockEntity machine, PoseStack poseStack,
                              MultiBufferSource buffers, int light, int overlay) {
        // AIR means there is no input item to show.
        if (visual.hopper() == Items.AIR) return;
        // The ItemStack is cached on the animation and only rebuilt when the item changes, not on
        // every frame.
        if (animation.hopper.getItem() != visual.hopper()) {
            animation.hopper = new ItemStack(visual.hopper());
        }
        poseStack.pushPose();
        poseStack.translate(HOPPER_X, HOPPER_Y, HOPPER_Z);
        poseStack.scale(HOPPER_ITEM_SCALE * 16.0F, HOPPER_ITEM_SCALE * 16.0F, HOPPER_ITEM_SCALE * 16.0F);
        // yaw away from the face and pitch the item down into the hopper
        poseStack.mulPose(Axis.YP.rotationDegrees(25.0F));
        poseStack.mulPose(Axis.XP.rotationDegrees(-60.0F));
        // Uses the block position, cut to an int, as the render seed.
        itemRenderer.renderStatic(animation.hopper, ItemDisplayContext.FIXED, light, overlay, poseStack, buffers,
                machine.getLevel(), (int) machine.getBlockPos().asLong());
        poseStack.popPose();
    }

    /**
     * Axis-aligned quad with full 0..1 UVs and a -Z normal, wound in the same order as the needle
     * and slurry front.
     */
    private static void quad(VertexConsumer consumer, PoseStack.Pose pose,
                             float x0, float y0, float x1, float y1, float z,
                             int r, int g, int b, int light, int overlay) {
        vertex(consumer, pose, x0, y0, z, 0.0F, 1.0F, r, g, b, light, overlay, 0.0F, 0.0F, -1.0F);
        vertex(consumer, pose, x1, y0, z, 1.0F, 1.0F, r, g, b, light, overlay, 0.0F, 0.0F, -1.0F);
        vertex(consumer, pose, x1, y1, z, 1.0F, 0.0F, r, g, b, light, overlay, 0.0F, 0.0F, -1.0F);
        vertex(consumer, pose, x0, y1, z, 0.0F, 0.0F, r, g, b, light, overlay, 0.0F, 0.0F, -1.0F);
    }

    /**
     * Writes one fully opaque vertex; its position and normal are transformed by the given pose.
     */
    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose,
                               float x, float y, float z, float u, float v,
                               int r, int g, int b, int light, int overlay,
                               float nx, float ny, float nz) {
        consumer.addVertex(pose, x, y, z)
                .setColor(r, g, b, 255)
                .setUv(u, v)
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }
}
