/*
 * Draws the moving, glowing and fluid-filled parts of the ammonia synthesizer in model-pixel
 * space. render reads the block entity's visual state and its per-machine animation record, and
 * animate advances that record by the ticks elapsed since the previous frame. render then turns
 * the pose to the block's facing and scales pixels to blocks. It emits geometry into three
 * buffers: cutout for the catalyst beds, flywheel, crosshead and needle; translucent for the three
 * fluid columns; and the eyes render type for the heat glow. The animation fields heat, spin,
 * angle and lastTime persist on the animation object between frames, and all geometry is built
 * through cube and quad.
 */
package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.blockentity.AmmoniaSynthesizerBlockEntity;
import com.cyvazo.content.blockentity.AmmoniaSynthesizerVisualState;
import com.cyvazo.content.registry.ModFluids;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;

import org.joml.Vector3f;

/**
 * Block entity renderer holding no per-instance state: everything that changes between frames
 * lives on the machine's animation object, and everything else is the static geometry below,
 * measured in sixteenths of a block.
 */
public class AmmoniaSynthesizerRenderer
        implements BlockEntityRenderer<AmmoniaSynthesizerBlockEntity> {

    // ── geometry (model pixels) ──────────────────────────────────────────────────

    private static final ResourceLocation GLOW =
            CyvaZo.id("textures/block/ammonia_synthesizer/fx/glow.png");
    /**
     * This id and the ones after it are block-atlas sprite names resolved through sprite(), unlike
     * GLOW, which is a full texture path bound directly by the eyes render type.
     */
    private static final ResourceLocation CATALYST =
            CyvaZo.id("block/ammonia_synthesizer/fx/catalyst");
    private static final ResourceLocation FLYWHEEL =
            CyvaZo.id("block/ammonia_synthesizer/flywheel");
    private static final ResourceLocation CROSSHEAD =
            CyvaZo.id("block/ammonia_synthesizer/crosshead");
    private static final ResourceLocation ROD =
            CyvaZo.id("block/ammonia_synthesizer/rod");
    private static final ResourceLocation BOLT =
            CyvaZo.id("block/ammonia_synthesizer/bolt");

    /**
     * Horizontal extent of the catalyst windows; the quads put PORT_X1 on the U0 side, so the
     * texture reads mirrored relative to x.
     */
    private static final float PORT_X0 = 8.25f;
    private static final float PORT_X1 = 10.25f;
    // catalyst windows y0..y1
    private static final float[][] WINDOWS = {{5.0f, 6.5f}, {7.0f, 8.5f}, {9.0f, 10.5f}};
    // heat response per window
    private static final float[] BED_HEAT = {0.70f, 0.85f, 1.0f};

    /**
     * The glow plane sits 0.05 pixel nearer the front (-z) than the catalyst plane, so it overlays
     * the bed instead of sharing its depth.
     */
    private static final float CATALYST_Z = 1.85f;
    private static final float GLOW_Z = 1.80f;
    /**
     * Plain RGB with no alpha byte; scale() darkens it per window and frame.
     */
    private static final int GLOW_COLOR = 0xFF7A30;

    /**
     * Flywheel centre and outer radius in the x/y plane; the rim ring is RIM thick and spans
     * FLY_Z0..FLY_Z1, while SPOKE is the half-width of each hub bar.
     */
    private static final float FLY_X = 3.0f;
    private static final float FLY_Y = 4.75f;
    private static final float FLY_R = 2.25f;
    private static final float FLY_Z0 = 0.75f;
    private static final float FLY_Z1 = 1.5f;
    private static final float RIM = 0.6f;
    private static final float SPOKE = 0.25f;

    /**
     * Crosshead box is centred on the cylinder axis (CYL_X, CYL_Z); its top travels from 8.0 to
     * 9.2 as lift goes 0..STROKE, staying below GLAND_Y so the rod between them keeps a positive
     * height.
     */
    private static final float CYL_X = 3.0f;
    private static final float CYL_Z = 6.25f;
    private static final float CROSSHEAD_Y0 = 7.25f;
    private static final float CROSSHEAD_H = 0.75f;
    private static final float CROSSHEAD_HALF = 0.9f;
    private static final float STROKE = 1.2f;
    private static final float GLAND_Y = 9.25f;

    /**
     * At spin 1 the flywheel turns 20 degrees per tick, one full turn every 18 ticks.
     */
    private static final float DEGREES_PER_TICK = 20.0f;

    /**
     * Both feed sight glasses share the same x and y range and differ only in their z spans.
     */
    private static final float FEED_X0 = 1.15f;
    private static final float FEED_X1 = 2.85f;
    private static final float NITROGEN_Z0 = 11.15f;
    private static final float NITROGEN_Z1 = 12.85f;
    private static final float HYDROGEN_Z0 = 13.65f;
    private static final float HYDROGEN_Z1 = 15.35f;
    private static final float SIGHT_Y0 = 3.5f;
    private static final float SIGHT_Y1 = 11.0f;

    private static final float RECEIVER_X0 = 12.7f;
    private static final float RECEIVER_X1 = 15.05f;
    private static final float RECEIVER_Y0 = 3.01f;
    private static final float RECEIVER_Y1 = 10.4f;
    private static final float RECEIVER_Z0 = 11.7f;
    private static final float RECEIVER_Z1 = 15.3f;

    // gauge dial: 270° sweep from 0 to GAUGE_MAX
    private static final float DIAL_X = 14.25f;
    private static final float DIAL_Y = 9.25f;
    private static final float DIAL_Z = 0.99f;
    private static final float GAUGE_MAX = 2.0f; // spin at full deflection
    /**
     * Needle colour as plain RGB; quad() takes alpha separately.
     */
    private static final int NEEDLE = 0xC43428;

    /**
     * The provider context is not used; sprites are looked up from the block atlas on every draw
     * instead.
     */
    public AmmoniaSynthesizerRenderer(BlockEntityRendererProvider.Context context) {}

    /**
     * Draws one machine per frame; animation must be advanced before any part is drawn, because
     * the flywheel, crosshead, needle and glow all read the values animate has just written.
     */
    @Override
    public void render(AmmoniaSynthesizerBlockEntity machine, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Without a level there is no clock to read, so nothing is drawn.
        if (machine.getLevel() == null) return;
        AmmoniaSynthesizerVisualState state = machine.visualState();
        AmmoniaSynthesizerVisualState.Animation animation = machine.animation();
        // Tick time including the partial tick; it feeds both the elapsed-time step in animate and
        // the glow shimmer phase.
        float time = AnimationClock.ticks(machine.getLevel(), partialTick);
        animate(animation, state, time);

        Direction facing = machine.getBlockState().getValue(BaseMachineBlock.FACING);
        pose.pushPose();
        // Rotates about the block centre by 180 minus the facing's yaw: facing north (yaw 180)
        // gives 0 degrees and facing south (yaw 0) gives 180. The scale then lets every later
        // coordinate be written in pixels.
        pose.translate(0.5f, 0.0f, 0.5f);
        pose.mulPose(Axis.YP.rotationDegrees(180.0f - facing.toYRot()));
        pose.translate(-0.5f, 0.0f, -0.5f);
        pose.scale(1.0f / 16.0f, 1.0f / 16.0f, 1.0f / 16.0f);

        VertexConsumer cutout = buffers.getBuffer(Sheets.cutoutBlockSheet());
        // The catalyst bed quads are drawn only when the state reports a catalyst, the same
        // condition that gates the glow.
        if (state.catalyst()) renderCatalyst(cutout, pose.last(), light, overlay);

        renderFlywheel(cutout, pose, animation.angle, light, overlay);
        renderCrosshead(cutout, pose.last(), animation.angle, light, overlay);
        renderNeedle(cutout, pose.last(), animation.spin, light, overlay);

        VertexConsumer fluid = buffers.getBuffer(Sheets.translucentCullBlockSheet());
        // One pose snapshot serves all three fluid columns, since none of them adds a transform.
        PoseStack.Pose fluidPose = pose.last();
        renderFluid(fluid, fluidPose, ModFluids.NITROGEN_SOURCE.get(), state.nitrogen(),
                FEED_X0, SIGHT_Y0, NITROGEN_Z0, FEED_X1, SIGHT_Y1, NITROGEN_Z1, light, overlay);
        renderFluid(fluid, fluidPose, ModFluids.HYDROGEN_SOURCE.get(), state.hydrogen(),
                FEED_X0, SIGHT_Y0, HYDROGEN_Z0, FEED_X1, SIGHT_Y1, HYDROGEN_Z1, light, overlay);
        renderFluid(fluid, fluidPose, ModFluids.AMMONIA_SOURCE.get(), state.ammonia(),
                RECEIVER_X0, RECEIVER_Y0, RECEIVER_Z0, RECEIVER_X1, RECEIVER_Y1, RECEIVER_Z1,
                light, overlay);

        // Glow is skipped once heat has eased below 0.01, so a cooled machine emits no eyes quads
        // at all.
        if (state.catalyst() && animation.heat > 0.01f) {
            renderGlow(buffers.getBuffer(RenderType.eyes(GLOW)), pose.last(),
                    animation.heat, time, overlay);
        }
        pose.popPose();
    }

    // ── animation: heat and spin ease toward their targets; the flywheel angle advances with spin ──

    private static void animate(AmmoniaSynthesizerVisualState.Animation animation,
                                AmmoniaSynthesizerVisualState state, float time) {
        // On the first frame lastTime is NaN, which gives a zero step. Later steps are clamped to
        // 0..10 ticks, so a stalled or rewound clock cannot make the animation jump or run
        // backwards.
        float dt = Double.isNaN(animation.lastTime) ? 0.0f
                : Mth.clamp((float) (time - animation.lastTime), 0.0f, 10.0f);
        animation.lastTime = time;

        // Heat eases toward 1 while the machine is active with a catalyst, or toward 0 otherwise,
        // closing 3% of the gap per tick when rising and 1.5% when falling. From 0 with dt 1 it
        // reaches 0.03, and the min(1) keeps large steps from overshooting.
        float heat = state.active() && state.catalyst() ? 1.0f : 0.0f;
        animation.heat += (heat - animation.heat) * Math.min(1.0f, dt * (heat > animation.heat ? 0.03f : 0.015f));
        // Spin eases toward the state's speed (negative speeds count as 0) at 6% of the gap per
        // tick going up and 2% going down, so the wheel spins up faster than it coasts down.
        float spin = state.active() ? Math.max(0.0f, state.speed()) : 0.0f;
        animation.spin += (spin - animation.spin) * Math.min(1.0f, dt * (spin > animation.spin ? 0.06f : 0.02f));
        // The angle advances by spin times 20 degrees per tick; for example, spin 0.5 over dt 2
        // adds 20 degrees. The modulo keeps it bounded.
        animation.angle = (animation.angle + animation.spin * DEGREES_PER_TICK * dt) % 360.0f;
    }

    // ── pass 1, cutout: catalyst bed behind each window ──────────────────────────────────────────

    private static void renderCatalyst(VertexConsumer buffer, PoseStack.Pose pose, int light, int overlay) {
        // One front-facing quad per window. Each window samples a band three quarters of the
        // sprite's height, offset by one eighth per window: 0..0.75, 0.125..0.875 and 0.25..1.0.
        // This way neighbouring windows show different parts of the bed.
        TextureAtlasSprite sprite = sprite(CATALYST);
        Vector3f front = new Vector3f(0, 0, -1);
        for (int window = 0; window < WINDOWS.length; window++) {
            float y0 = WINDOWS[window][0];
            float y1 = WINDOWS[window][1];
            float v0 = sprite.getV(window * 0.125f);
            float v1 = sprite.getV(window * 0.125f + 0.75f);
            quad(buffer, pose, front, 0xFFFFFF, 0xFF, light, overlay,
                    new float[]{PORT_X1, y0, CATALYST_Z, sprite.getU0(), v1},
                    new float[]{PORT_X0, y0, CATALYST_Z, sprite.getU1(), v1},
                    new float[]{PORT_X0, y1, CATALYST_Z, sprite.getU1(), v0},
                    new float[]{PORT_X1, y1, CATALYST_Z, sprite.getU0(), v0});
        }
    }

    // ── pass 2, eyes: full-bright heat glow through each window, with a slight shimmer ──────────

    private static void renderGlow(VertexConsumer buffer, PoseStack.Pose pose, float heat, float time, int overlay) {
        // Uses the same window bands as renderCatalyst but with raw 0..1 UVs, because the glow
        // texture is bound whole rather than taken from the atlas, and with full-bright light so
        // it ignores world lighting.
        Vector3f front = new Vector3f(0, 0, -1);
        for (int window = 0; window < WINDOWS.length; window++) {
            // Shimmer swings between 0.8 and 1.0 with a per-window phase offset of 1.9 radians.
            // Brightness is heat times the window's bed factor times shimmer; for example, heat 1
            // on window 0 at shimmer 0.9 gives 0.63 of GLOW_COLOR.
            float shimmer = 0.90f + 0.10f * Mth.sin(time * 0.070f + window * 1.9f);
            int color = scale(GLOW_COLOR, heat * BED_HEAT[window] * shimmer);
            float y0 = WINDOWS[window][0];
            float y1 = WINDOWS[window][1];
            float v0 = window * 0.125f;
            float v1 = v0 + 0.75f;
            quad(buffer, pose, front, color, 0xFF, LightTexture.FULL_BRIGHT, overlay,
                    new float[]{PORT_X1, y0, GLOW_Z, 0.0f, v1},
                    new float[]{PORT_X0, y0, GLOW_Z, 1.0f, v1},
                    new float[]{PORT_X0, y1, GLOW_Z, 1.0f, v0},
                    new float[]{PORT_X1, y1, GLOW_Z, 0.0f, v0});
        }
    }

    // ── moving parts: flywheel, crosshead and rod ────────────────────────────────────────────────

    private static void renderFlywheel(VertexConsumer buffer, PoseStack poseStack, float angle,
                                       int light, int overlay) {
        // Draws a rotated flywheel: the hub cross and bolt, then an octagonal rim built from eight
        // identical bars, each turned a further 45 degrees about the wheel centre.
        TextureAtlasSprite wheel = sprite(FLYWHEEL);
        // half-width of one rim segment of the octagon
        float half = FLY_R * (float) Math.tan(Math.toRadians(22.5));
        poseStack.pushPose();
        poseStack.translate(FLY_X, FLY_Y, 0.0f);
        // The rotation is about the negative z axis, so a growing angle turns the wheel the
        // opposite way from the rim-segment stepping below.
        poseStack.mulPose(Axis.ZN.rotationDegrees(angle));
        PoseStack.Pose pose = poseStack.last();
        // hub cross and centre bolt
        cube(buffer, pose, wheel, 16.0f, -SPOKE, -FLY_R + RIM, 0.9f, SPOKE, FLY_R - RIM, 1.35f,
                0xFFFFFF, 0xFF, light, overlay);
        // The two hub bars are the same box rotated a quarter turn, each stopping at the rim's
        // inner edge FLY_R - RIM.
        cube(buffer, pose, wheel, 16.0f, -FLY_R + RIM, -SPOKE, 0.9f, FLY_R - RIM, SPOKE, 1.35f,
                0xFFFFFF, 0xFF, light, overlay);
        cube(buffer, pose, sprite(BOLT), 16.0f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f, 1.6f,
                0xFFFFFF, 0xFF, light, overlay);
        // rim: eight segments, 45° apart
        for (int segment = 0; segment < 8; segment++) {
            // Reads poseStack.last() on every pass, because each pass adds another 45-degree turn
            // to that pose. The eight turns total 360, and popPose discards them either way.
            cube(buffer, poseStack.last(), wheel, 16.0f,
                    -half, FLY_R - RIM, FLY_Z0, half, FLY_R, FLY_Z1,
                    0xFFFFFF, 0xFF, light, overlay);
            poseStack.mulPose(Axis.ZP.rotationDegrees(45.0f));
        }
        poseStack.popPose();
    }

    private static void renderCrosshead(VertexConsumer buffer, PoseStack.Pose pose, float angle,
                                        int light, int overlay) {
        // crosshead follows the flywheel angle through one full stroke per turn
        float reach = (float) Math.toRadians(angle);
        // Lift follows half of one minus the cosine of the flywheel angle: 0 at 0 degrees, 0.6 at
        // 90 and the full 1.2 stroke at 180, so the crosshead makes one up-and-down stroke per
        // turn.
        float lift = STROKE * 0.5f * (1.0f - Mth.cos(reach));
        float y0 = CROSSHEAD_Y0 + lift;
        float y1 = y0 + CROSSHEAD_H;
        cube(buffer, pose, sprite(CROSSHEAD), 16.0f,
                CYL_X - CROSSHEAD_HALF, y0, CYL_Z - CROSSHEAD_HALF,
                CYL_X + CROSSHEAD_HALF, y1, CYL_Z + CROSSHEAD_HALF,
                0xFFFFFF, 0xFF, light, overlay);
        // The rod always reaches from the crosshead top to the fixed gland, so its length shrinks
        // as the crosshead rises.
        cube(buffer, pose, sprite(ROD), 16.0f, CYL_X - 0.25f, y1, CYL_Z - 0.25f,
                CYL_X + 0.25f, GLAND_Y, CYL_Z + 0.25f,
                0xFFFFFF, 0xFF, light, overlay);
    }

    // the needle sweeps 270° over the dial as spin approaches GAUGE_MAX ─────────────────────────

    private static void renderNeedle(VertexConsumer buffer, PoseStack.Pose pose, float spin,
                                     int light, int overlay) {
        // Full deflection is reached at spin 2 and anything above is clamped. The needle angle
        // runs from 225 degrees at rest down to -45 degrees at full scale.
        float deflection = Mth.clamp(spin / GAUGE_MAX, 0.0f, 1.0f);
        float angle = (float) Math.toRadians(225.0f - 270.0f * deflection);
        // The x direction uses the negated cosine. At spin 1, deflection is 0.5 and the angle is
        // 90 degrees, so the tip points straight up to (14.25, 10.1).
        float cosine = -Mth.cos(angle);
        float sine = Mth.sin(angle);
        float length = 0.85f;
        float width = 0.09f;
        // A perpendicular offset of 0.09 pixels on each side turns the centre-to-tip line into a
        // thin quad.
        float perpX = -sine * width;
        float perpY = cosine * width;

        TextureAtlasSprite sprite = sprite(BOLT);
        Vector3f front = new Vector3f(0, 0, -1);
        float px = DIAL_X + cosine * length;
        float py = DIAL_Y + sine * length;
        quad(buffer, pose, front, NEEDLE, 0xFF, light, overlay,
                new float[]{DIAL_X - perpX, DIAL_Y - perpY, DIAL_Z, sprite.getU0(), sprite.getV0()},
                new float[]{DIAL_X + perpX, DIAL_Y + perpY, DIAL_Z, sprite.getU1(), sprite.getV0()},
                new float[]{px + perpX, py + perpY, DIAL_Z, sprite.getU1(), sprite.getV1()},
                new float[]{px - perpX, py - perpY, DIAL_Z, sprite.getU0(), sprite.getV1()});
    }

    // ── pass 3, translucent: fluids ───────────────────────────────────────────────────────────────

    private static void renderFluid(VertexConsumer buffer, PoseStack.Pose pose, Fluid fluid, float fill,
                                    float x0, float yMin, float z0, float x1, float yMax, float z1,
                                    int light, int overlay) {
        // Near-empty columns are skipped entirely instead of drawing a flat box.
        if (fill <= 0.001f) return;
        IClientFluidTypeExtensions client = IClientFluidTypeExtensions.of(fluid);
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(client.getStillTexture());
        // The column rises linearly with fill, clamped to 0..1. For the feed glasses, a fill of
        // 0.5 puts the top at 3.5 + 7.5 × 0.5 = 7.25.
        float top = yMin + (yMax - yMin) * Mth.clamp(fill, 0.0f, 1.0f);
        int color = client.getTintColor();
        // The tint's own alpha byte is dropped and a fixed alpha of 220 is used, so every fluid
        // draws at the same translucency.
        cube(buffer, pose, sprite, 16.0f, x0, yMin, z0, x1, top, z1,
                color & 0xFFFFFF, 220, light, overlay);
    }

    // ── primitives ───────────────────────────────────────────────────────────────────────────────

    private static void cube(VertexConsumer buffer, PoseStack.Pose pose, TextureAtlasSprite sprite,
                             float textureResolution, float x0, float y0, float z0, float x1, float y1, float z1,
                             int tint, int alpha, int light, int overlay) {
        // each face uses a part of the sprite proportional to its size, capped at the whole sprite
        float u0 = sprite.getU0();
        // With a texture resolution of 16, a face two pixels wide uses 2/16 of the sprite's width,
        // so the texel size stays the same across boxes of different sizes.
        float v0 = sprite.getV0();
        float uScale = sprite.getU1() - u0;
        float vScale = sprite.getV1() - v0;
        float widthU = Math.min(1.0f, (x1 - x0) / textureResolution);
        float depthU = Math.min(1.0f, (z1 - z0) / textureResolution);
        float centerV = Math.min(1.0f, (y1 - y0) / textureResolution);
        // Side faces take U from depth, top and bottom take V from depth, and every vertical face
        // takes V from height.
        float depthV = Math.min(1.0f, (z1 - z0) / textureResolution);
        float uWide = u0 + uScale * widthU;
        float uDeep = u0 + uScale * depthU;
        float vCenter = v0 + vScale * centerV;
        float vDepth = v0 + vScale * depthV;

        Vector3f north = new Vector3f(0, 0, -1);
        quad(buffer, pose, north, tint, alpha, light, overlay,
                new float[]{x0, y0, z0, u0, vCenter}, new float[]{x1, y0, z0, uWide, vCenter},
                new float[]{x1, y1, z0, uWide, v0}, new float[]{x0, y1, z0, u0, v0});
        Vector3f south = new Vector3f(0, 0, 1);
        quad(buffer, pose, south, tint, alpha, light, overlay,
                new float[]{x0, y0, z1, u0, vCenter}, new float[]{x1, y0, z1, uWide, vCenter},
                new float[]{x1, y1, z1, uWide, v0}, new float[]{x0, y1, z1, u0, v0});
        Vector3f west = new Vector3f(-1, 0, 0);
        quad(buffer, pose, west, tint, alpha, light, overlay,
                new float[]{x0, y0, z0, u0, vCenter}, new float[]{x0, y0, z1, uDeep, vCenter},
                new float[]{x0, y1, z1, uDeep, v0}, new float[]{x0, y1, z0, u0, v0});
        Vector3f east = new Vector3f(1, 0, 0);
        quad(buffer, pose, east, tint, alpha, light, overlay,
                new float[]{x1, y0, z0, u0, vCenter}, new float[]{x1, y0, z1, uDeep, vCenter},
                new float[]{x1, y1, z1, uDeep, v0}, new float[]{x1, y1, z0, u0, v0});
        Vector3f up = new Vector3f(0, 1, 0);
        quad(buffer, pose, up, tint, alpha, light, overlay,
                new float[]{x0, y1, z0, u0, v0}, new float[]{x1, y1, z0, uWide, v0},
                new float[]{x1, y1, z1, uWide, vDepth}, new float[]{x0, y1, z1, u0, vDepth});
        Vector3f down = new Vector3f(0, -1, 0);
        quad(buffer, pose, down, tint, alpha, light, overlay,
                new float[]{x0, y0, z0, u0, v0}, new float[]{x1, y0, z0, uWide, v0},
                new float[]{x1, y0, z1, uWide, vDepth}, new float[]{x0, y0, z1, u0, vDepth});
    }

    // reverses the vertex order when its winding disagrees with the given normal

    private static void quad(VertexConsumer buffer, PoseStack.Pose pose, Vector3f normal,
                             int color, int alpha, int light, int overlay, float[]... vertices) {
        // Takes exactly four vertices laid out as x, y, z, u, v. The cross product of the first
        // two edges gives the drawn facing; when it points against the requested normal, the order
        // is reversed while vertex 0 is kept, so callers may list corners in either direction.
        Vector3f edgeA = new Vector3f(vertices[1][0] - vertices[0][0],
                vertices[1][1] - vertices[0][1], vertices[1][2] - vertices[0][2]);
        Vector3f edgeB = new Vector3f(vertices[2][0] - vertices[0][0],
                vertices[2][1] - vertices[0][1], vertices[2][2] - vertices[0][2]);
        float[][] wound = edgeA.cross(edgeB).dot(normal) < 0.0f
                ? new float[][]{vertices[0], vertices[3], vertices[2], vertices[1]}
                : vertices;

        // The colour is split into 8-bit channels, and alpha comes from its own argument because
        // colours here carry no alpha byte.
        int red = (color >> 16) & 255;
        int green = (color >> 8) & 255;
        int blue = color & 255;
        for (float[] vertex : wound) {
            buffer.addVertex(pose, vertex[0], vertex[1], vertex[2])
                    .setColor(red, green, blue, alpha)
                    .setUv(vertex[3], vertex[4])
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(pose, normal.x(), normal.y(), normal.z());
        }
    }

    /**
     * The block atlas is looked up on each call, so the result follows whatever atlas the client
     * currently holds.
     */
    private static TextureAtlasSprite sprite(ResourceLocation id) {
        return Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(id);
    }

    /**
     * Multiplies each channel by the brightness clamped to 0..1 and rounds. For example, 0xFF7A30
     * at 0.5 becomes 0x803D18; the result has no alpha bits.
     */
    private static int scale(int rgb, float brightness) {
        float factor = Mth.clamp(brightness, 0.0f, 1.0f);
        int red = Math.round(((rgb >> 16) & 255) * factor);
        int green = Math.round(((rgb >> 8) & 255) * factor);
        int blue = Math.round((rgb & 255) * factor);
        return (red << 16) | (green << 8) | blue;
    }
}
