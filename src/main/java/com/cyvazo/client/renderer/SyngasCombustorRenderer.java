/*
 * Draws the moving parts of the syngas combustor each frame on top of its block model. render
 * first advances a per-block-entity Animation record (flame level, spin, shaft angle, last time)
 * through animate, using the ticks elapsed since the previous frame. It then turns the pose to the
 * block's facing and scales it to pixel units before drawing. The cutout parts are the shaft,
 * servo, cell and needle; the sight tanks are translucent; and, while the flame is lit, emissive
 * flame bands and a stack glow are added. Every part is built from quads by cube and quad, which
 * write vertices straight into the given buffers.
 */
package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.blockentity.CombustorVisualState;
import com.cyvazo.content.blockentity.GasChemistryBlockEntity;
import com.cyvazo.content.chemistry.GasChemistryMachine;
import com.cyvazo.content.energy.CombustionMixture;
import com.cyvazo.content.registry.ModFluids;

import java.util.Map;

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
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;

import org.joml.Vector3f;

/**
 * The Syngas Combustor's animated parts: the rotating shaft with its coupling and 4 bolts,
 * the intake servo with its swinging horn, the held cell with its charge bar, the tachometer
 * needle, the fuel and exhaust sight tanks, and the flame with the glow above the stack.
 */
public class SyngasCombustorRenderer implements BlockEntityRenderer<GasChemistryBlockEntity> {
    /**
     * FLAME and GLOW are full texture paths bound directly through RenderType.eyes, while the ids
     * below are looked up as sprites in the block atlas through sprite().
     */
    private static final ResourceLocation FLAME = CyvaZo.id("textures/block/syngas_combustor/fx/flame.png");
    private static final ResourceLocation GLOW = CyvaZo.id("textures/block/syngas_combustor/fx/glow.png");
    private static final ResourceLocation COUPLING = CyvaZo.id("block/syngas_combustor/coupling");
    private static final ResourceLocation SHAFT = CyvaZo.id("block/syngas_combustor/flange");
    private static final ResourceLocation BOLT = CyvaZo.id("block/syngas_combustor/bolt");
    private static final ResourceLocation SERVO = CyvaZo.id("block/syngas_combustor/fx/servo");
    private static final ResourceLocation HORN = CyvaZo.id("block/syngas_combustor/fx/horn");
    private static final ResourceLocation CELL = CyvaZo.id("block/syngas_combustor/fx/cell");
    private static final ResourceLocation CHARGE = CyvaZo.id("block/syngas_combustor/fx/charge");

    // flame port on the front face: one band per window (Y ranges)
    private static final float PORT_X0 = 7.0f, PORT_X1 = 9.0f;
    /**
     * Each row is a {minY, maxY} pair in pixels; renderFlame maps row i to the i-th half of the
     * flame texture, v from i*0.5 to i*0.5+0.5, so only two rows fit inside the texture.
     */
    private static final float[][] WINDOWS = { { 5.5f, 7.25f }, { 7.75f, 9.5f } };
    /**
     * Depth of the flame quads, in pixels from the front face.
     */
    private static final float FLAME_Z = 1.1f;
    /**
     * The glow is one flat quad at height STACK_TOP spanning this X/Z rectangle.
     */
    private static final float STACK_X0 = 6.5f, STACK_X1 = 9.5f, STACK_Z0 = 7.75f, STACK_Z1 = 10.5f, STACK_TOP = 15.27f;

    /**
     * Rotation axis of the shaft; renderShaft translates here before rotating, so the shaft parts
     * are modelled centred on the origin in X and Y.
     */
    private static final float AXIS_X = 8.0f, AXIS_Y = 8.0f;
    private static final float SHAFT_Z0 = 10.5f, SHAFT_Z1 = 12.0f, SHAFT_R = 0.6f;
    private static final float COUPLING_R = 1.9f, COUPLING_Z0 = 10.9f, COUPLING_Z1 = 11.6f;
    /**
     * The angle advances spin * 18 degrees per tick, so a spin of 1.0 turns the shaft once every
     * 20 ticks.
     */
    private static final float DEGREES_PER_TICK = 18.0f; // at a spin of 1.0

    /**
     * Sight tank columns: the X value is the column's low edge, and renderTank insets the liquid
     * 0.15 px inside a 2 px wide column.
     */
    private static final float FUEL_X = 0.75f, FUEL_Z0 = 1.5f, FUEL_Z1 = 4.0f;
    private static final float EXHAUST_X = 13.25f, EXHAUST_Z0 = 8.0f, EXHAUST_Z1 = 10.5f;
    /**
     * Height range of a full tank; renderTank fills up to 8 px of it in proportion to the amount.
     */
    private static final float SIGHT_Y0 = 3.5f, SIGHT_Y1 = 11.5f;

    // intake servo: body cube plus a swinging horn
    private static final float[] SERVO_FROM = { 2.25f, 5.50f, 8.0f }, SERVO_TO = { 4.75f, 8.50f, 10.0f };
    // held cell casing
    private static final float[] CELL_FROM = { 12.75f, 2.50f, 12.0f }, CELL_TO = { 15.25f, 7.50f, 14.5f };
    // tachometer: needle pivot, face depth and the spin shown at full scale
    private static final float DIAL_X = 14.0f, DIAL_Y = 3.25f, DIAL_Z = 0.24f, TACHOMETER_MAX = 2.0f;

    /**
     * Base flame colours as RGB without alpha; carbon monoxide fuel picks the monoxide colour, any
     * other fuel the syngas one.
     */
    private static final int SYNGAS_FLAME = 0xFF9A3C, MONOXIDE_FLAME = 0x5A8CFF;
    private static final int LEAN_FLAME = 0x8CC8FF, RICH_FLAME = 0xFFD25A; // ratios 70 / 140
    /**
     * At or beyond the extreme ratios the flame moves only 65% of the way from its base colour
     * toward LEAN_FLAME or RICH_FLAME.
     */
    private static final float MIXTURE_TINT = 0.65f; // how strongly the gas blend recolours
    private static final int NEEDLE = 0xC43428;
    // servo body tint by material
    private static final Map<String, Integer> SERVO_COLORS = Map.of(
            "steel", 0x9AA2A6, "titanium", 0xA9B8CC, "tungstensteel", 0x5A6470,
            "nullite", 0x6E5F8C, "exotic", 0x8A5AA8, "unique", 0xAF6025);
    // cell casing tint by material
    private static final Map<String, Integer> CELL_COLORS = Map.ofEntries(
            Map.entry("potato", 0xC9A35A), Map.entry("iron", 0xA9A4AE), Map.entry("copper", 0xC0704E),
            Map.entry("lead", 0x5E5D72), Map.entry("invar", 0x9AA3B8), Map.entry("sparksteel", 0xD6D2A0),
            Map.entry("arclite", 0xB84A52), Map.entry("nullite", 0x4F6FA8), Map.entry("aethergold", 0xD6A640),
            Map.entry("exotic", 0x7E72A8), Map.entry("unique", 0xAF6025));

    public SyngasCombustorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(GasChemistryBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Only the syngas combustor is drawn by this renderer, and a level is needed to read the
        // animation clock.
        if (blockEntity.machine() != GasChemistryMachine.SYNGAS_COMBUSTOR || blockEntity.getLevel() == null) {
            return;
        }

        // state holds the values to show; animation is the mutable record that animate updates and
        // that persists between frames.
        CombustorVisualState state = blockEntity.visualState();
        CombustorVisualState.Animation animation = blockEntity.animation();
        // game time including the partial tick, so the animation is smooth between ticks
        float now = AnimationClock.ticks(blockEntity.getLevel(), partialTick);
        // Must run before drawing so the angle, spin and flame used below belong to this frame.
        animate(animation, state, now);

        // Parts are modelled facing north: NORTH has a Y rotation of 180, so it needs no turn,
        // while SOUTH (0) is turned 180 degrees about the block centre.
        Direction facing = blockEntity.getBlockState().getValue(BaseMachineBlock.FACING);
        poseStack.pushPose();
        poseStack.translate(0.5f, 0.0f, 0.5f);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - facing.toYRot()));
        poseStack.translate(-0.5f, 0.0f, -0.5f);
        // parts are laid out in block-pixel coordinates (0-16)
        poseStack.scale(0.0625f, 0.0625f, 0.0625f);

        // renderShaft and renderServo push and pop their own poses, so they take the PoseStack;
        // the calls after them read last() once those pushes are popped and get the block-space
        // pose.
        VertexConsumer cutout = bufferSource.getBuffer(Sheets.cutoutBlockSheet());
        renderShaft(cutout, poseStack, animation.angle, packedLight, packedOverlay);
        renderServo(cutout, poseStack, state.servo(), animation, now, packedLight, packedOverlay);
        renderCell(cutout, poseStack.last(), state.cell(), state.charge(), packedLight, packedOverlay);
        renderNeedle(cutout, poseStack.last(), animation.spin, packedLight, packedOverlay);

        // Tank liquid is drawn with alpha 220, so it needs the translucent sheet.
        VertexConsumer translucent = bufferSource.getBuffer(Sheets.translucentCullBlockSheet());
        renderTank(translucent, poseStack.last(), state.fuelFluid(), state.fuel(), FUEL_X, FUEL_Z0, FUEL_Z1, packedLight, packedOverlay);
        renderTank(translucent, poseStack.last(), state.exhaustFluid(), state.exhaust(), EXHAUST_X, EXHAUST_Z0, EXHAUST_Z1, packedLight, packedOverlay);

        // The flame level only approaches zero when not firing, so this threshold skips drawing
        // once it has faded out.
        if (animation.flame > 0.01f) {
            int base = state.fuelFluid() == ModFluids.CARBON_MONOXIDE_SOURCE.get() ? MONOXIDE_FLAME : SYNGAS_FLAME;
            // tinted by the mixture: lean toward LEAN_FLAME, rich toward RICH_FLAME
            int flame = flameColor(base, state.mixture());
            // The eyes render type draws the flame at full brightness; its strength comes from
            // colour scaled by the flame level, since alpha stays 255.
            renderFlame(bufferSource.getBuffer(RenderType.eyes(FLAME)), poseStack.last(), flame, animation.flame, now, packedOverlay);
            // additive glow on top of the stack
            renderStackGlow(bufferSource.getBuffer(RenderType.eyes(GLOW)), poseStack.last(), animation.flame, packedOverlay);
        }
        // Matches the push before the facing rotation.
        poseStack.popPose();
    }

    /**
     * Eases each value exponentially toward its target by a fraction proportional to the elapsed
     * ticks. For example, with firing on and one tick per call, the flame goes 0 to 0.12, then to
     * 0.2256.
     */
    private static void animate(CombustorVisualState.Animation animation, CombustorVisualState state, float now) {
        // On the first call lastTime is NaN, so dt is 0 and nothing moves; gaps longer than 10
        // ticks are capped at 10, and a clock that went backwards gives 0.
        float dt = Double.isNaN(animation.lastTime) ? 0.0f : Mth.clamp((float) (now - animation.lastTime), 0.0f, 10.0f);
        animation.lastTime = now;

        float flameTarget = state.firing() ? 1.0f : 0.0f;
        // Capping the factor at 1 stops overshoot: with dt 10 the factor 1.2 becomes 1, and the
        // flame jumps straight to its target.
        animation.flame += (flameTarget - animation.flame) * Math.min(1.0f, dt * 0.12f);

        // the shaft only spins while firing, scaled by speed and by the mixture's power
        float targetSpin = state.firing()
                ? Math.max(0.0f, state.speed()) * (float) CombustionMixture.power(state.mixture())
                : 0.0f;
        // spin up faster than it coasts down
        float rate = targetSpin > animation.spin ? 0.06f : 0.02f;
        // Spinning up from 0 toward 1 at one tick per call gives 0.06, while coasting down loses
        // only 2% of the gap per tick.
        animation.spin += (targetSpin - animation.spin) * Math.min(1.0f, dt * rate);
        // At spin 1 and dt 1 the angle gains 18 degrees; the modulo keeps it below 360 so the
        // float does not grow without bound.
        animation.angle = (animation.angle + animation.spin * DEGREES_PER_TICK * dt) % 360.0f;
    }

    /**
     * Below the rated ratio of 100 the colour shifts toward lean, reaching full shift at 70; from
     * 100 up it shifts toward rich, reaching full shift at 140. For example, mixture 85 gives bias
     * 0.5, so t is 0.325 toward LEAN_FLAME; mixture 120 gives t 0.325 toward RICH_FLAME; mixture
     * 100 returns the base colour.
     */
    private static int flameColor(int base, int mixture) {
        int rated = 100;
        if (mixture < rated) {
            float bias = (float) (rated - mixture) / (rated - 70);
            return lerpColor(Mth.clamp(bias, 0.0f, 1.0f) * MIXTURE_TINT, base, LEAN_FLAME);
        }
        float bias = (float) (mixture - rated) / (140 - rated);
        return lerpColor(Mth.clamp(bias, 0.0f, 1.0f) * MIXTURE_TINT, base, RICH_FLAME);
    }

    /**
     * Interpolates each channel on its own and rounds; the result is 24-bit RGB with no alpha. At
     * t 0.5 between reds 255 and 140, 197.5 rounds to 198.
     */
    private static int lerpColor(float t, int from, int to) {
        int red = Math.round(Mth.lerp(t, (from >> 16) & 0xFF, (to >> 16) & 0xFF));
        int green = Math.round(Mth.lerp(t, (from >> 8) & 0xFF, (to >> 8) & 0xFF));
        int blue = Math.round(Mth.lerp(t, from & 0xFF, to & 0xFF));
        return (red << 16) | (green << 8) | blue;
    }

    // additive: one flickering band per window, visible through the port
    private static void renderFlame(VertexConsumer consumer, PoseStack.Pose pose, int color, float flame, float time, int overlay) {
        Vector3f front = new Vector3f(0.0f, 0.0f, -1.0f);
        for (int i = 0; i < WINDOWS.length; i++) {
            float flicker = 0.82f + 0.18f * Mth.sin(time * 0.9f + i * 2.1f) * Mth.sin(time * 2.3f + i);
            int band = scale(color, flame * flicker);
            float minY = WINDOWS[i][0], maxY = WINDOWS[i][1], v0 = i * 0.5f, v1 = v0 + 0.5f;
            quad(consumer, pose, front, band, 255, LightTexture.FULL_BRIGHT, overlay,
                    new float[] { PORT_X1, minY, FLAME_Z, 0, v1 }, new float[] { PORT_X0, minY, FLAME_Z, 1, v1 },
                    new float[] { PORT_X0, maxY, FLAME_Z, 1, v0 }, new float[] { PORT_X1, maxY, FLAME_Z, 0, v0 });
        }
    }

    /**
     * White scaled by flame * 0.8, so at full flame the glow colour is 0xCCCCCC, drawn facing up
     * at full brightness.
     */
    private static void renderStackGlow(VertexConsumer consumer, PoseStack.Pose pose, float flame, int overlay) {
        quad(consumer, pose, new Vector3f(0.0f, 1.0f, 0.0f), scale(0xFFFFFF, flame * 0.8f), 255,
                LightTexture.FULL_BRIGHT, overlay,
                new float[] { STACK_X0, STACK_TOP, STACK_Z0, 0, 0 }, new float[] { STACK_X0, STACK_TOP, STACK_Z1, 0, 1 },
                new float[] { STACK_X1, STACK_TOP, STACK_Z1, 1, 1 }, new float[] { STACK_X1, STACK_TOP, STACK_Z0, 1, 0 });
    }

    // shaft along +Z with a coupling and 4 bolts, plus the coupling again turned 45 degrees
    private static void renderShaft(VertexConsumer consumer, PoseStack poseStack, float angle, int light, int overlay) {
        poseStack.pushPose();
        // Translate before rotating so everything below spins about the axis point rather than the
        // block corner.
        poseStack.translate(AXIS_X, AXIS_Y, 0.0f);
        poseStack.mulPose(Axis.ZP.rotationDegrees(angle));
        PoseStack.Pose pose = poseStack.last();
        cube(consumer, pose, sprite(SHAFT), 16.0f, -SHAFT_R, -SHAFT_R, SHAFT_Z0, SHAFT_R, SHAFT_R, SHAFT_Z1, 0xFFFFFF, 255, light, overlay);

        TextureAtlasSprite coupling = sprite(COUPLING);
        cube(consumer, pose, coupling, 16.0f, -COUPLING_R, -COUPLING_R, COUPLING_Z0, COUPLING_R, COUPLING_R, COUPLING_Z1, 0xFFFFFF, 255, light, overlay);

        TextureAtlasSprite bolt = sprite(BOLT);
        // Four bolts at radius 1.25 px at 0, 90, 180 and 270 degrees, each 0.6 px square and 0.2
        // px longer than the coupling at both ends, so their ends stand out.
        for (int i = 0; i < 4; i++) {
            float rad = (float) Math.toRadians(90.0 * i);
            float cx = Mth.cos(rad) * 1.25f, cy = Mth.sin(rad) * 1.25f, s = 0.30f;
            cube(consumer, pose, bolt, 16.0f, cx - s, cy - s, COUPLING_Z0 - 0.2f, cx + s, cy + s, COUPLING_Z1 + 0.2f, 0xFFFFFF, 255, light, overlay);
        }

        // A second coupling turned 45 degrees over the first gives an octagonal outline; it is
        // 0.01 px longer at each end so its end faces do not share a depth with the first
        // coupling's.
        poseStack.mulPose(Axis.ZP.rotationDegrees(45.0f));
        cube(consumer, poseStack.last(), coupling, 16.0f, -COUPLING_R, -COUPLING_R, COUPLING_Z0 - 0.01f, COUPLING_R, COUPLING_R, COUPLING_Z1 + 0.01f, 0xFFFFFF, 255, light, overlay);
        poseStack.popPose();
    }

    // servo body tinted by material, with a horn that swings about X while the flame is lit
    private static void renderServo(VertexConsumer consumer, PoseStack poseStack, String servo,
                                    CombustorVisualState.Animation animation, float now, int light, int overlay) {
        // An empty servo id draws nothing; an unknown material falls back to untinted white.
        if (servo.isEmpty()) {
            return;
        }

        int color = SERVO_COLORS.getOrDefault(servo, 0xFFFFFF);
        // A bakedScale of 3 makes faces sample a large share of the sprite: a 2.5 px face uses
        // 2.5/3 of it.
        cube(consumer, poseStack.last(), sprite(SERVO), 3.0f, SERVO_FROM[0], SERVO_FROM[1], SERVO_FROM[2], SERVO_TO[0], SERVO_TO[1], SERVO_TO[2], color, 255, light, overlay);
        // The horn swings up to 28 degrees each way with a period of about 57 ticks (2π/0.11),
        // scaled by the flame level so it stops when unlit.
        float swing = 28.0f * Mth.sin(now * 0.11f) * Mth.clamp(animation.flame, 0.0f, 1.0f);
        float centerY = (SERVO_FROM[1] + SERVO_TO[1]) / 2.0f, centerZ = (SERVO_FROM[2] + SERVO_TO[2]) / 2.0f;
        poseStack.pushPose();
        // The pivot is the centre of the servo's -X face; the horn is modelled at X ≤ 0, so it
        // sits outside the body.
        poseStack.translate(SERVO_FROM[0], centerY, centerZ);
        poseStack.mulPose(Axis.XP.rotationDegrees(swing));
        TextureAtlasSprite horn = sprite(HORN);
        PoseStack.Pose hornPose = poseStack.last();
        // A 1.2 px square hub and a 2.6 px arm along Z, both rotating together about X.
        cube(consumer, hornPose, horn, 16.0f, -0.35f, -0.6f, -0.6f, 0.00f, 0.6f, 0.6f, 0xFFFFFF, 255, light, overlay);
        cube(consumer, hornPose, horn, 16.0f, -0.30f, -0.3f, -1.3f, -0.05f, 0.3f, 1.3f, 0xFFFFFF, 255, light, overlay);
        poseStack.popPose();
    }

    // tachometer needle: sweeps 270 degrees from 225 as spin reaches TACHOMETER_MAX
    private static void renderNeedle(VertexConsumer consumer, PoseStack.Pose pose, float spin,
                                     int light, int overlay) {
        float sweep = 270.0f, start = 225.0f;
        // fraction 0 points the needle at 225 degrees, 1 at -45 degrees; a spin of 1 gives 0.5,
        // hence 90 degrees, where dx is about 0 and dy is 1, pointing straight up.
        float fraction = Mth.clamp(spin / TACHOMETER_MAX, 0.0f, 1.0f);
        float radians = (float) Math.toRadians(start - sweep * fraction);
        float dx = -Mth.cos(radians), dy = Mth.sin(radians);
        float length = 0.95f, half = 0.09f;
        // Perpendicular to the needle direction, giving a 0.18 px wide rectangle from pivot to
        // tip; the bolt sprite supplies texture and NEEDLE supplies the colour.
        float px = -dy * half, py = dx * half;
        TextureAtlasSprite bolt = sprite(BOLT);
        float tipX = DIAL_X + dx * length, tipY = DIAL_Y + dy * length;
        // Faces -Z at DIAL_Z, just in front of the front face.
        quad(consumer, pose, new Vector3f(0.0f, 0.0f, -1.0f), NEEDLE, 255, light, overlay,
                new float[] { DIAL_X - px, DIAL_Y - py, DIAL_Z, bolt.getU0(), bolt.getV0() },
                new float[] { DIAL_X + px, DIAL_Y + py, DIAL_Z, bolt.getU1(), bolt.getV0() },
                new float[] { tipX + px, tipY + py, DIAL_Z, bolt.getU1(), bolt.getV1() },
                new float[] { tipX - px, tipY - py, DIAL_Z, bolt.getU0(), bolt.getV1() });
    }

    private static void renderCell(VertexConsumer consumer, PoseStack.Pose pose, String cell, float charge, int light, int overlay) {
        if (cell.isEmpty()) {
            return;
        }

        // casing tinted by material
        int color = CELL_COLORS.getOrDefault(cell, 0xFFFFFF);
        // A bakedScale of 5 makes the 5 px tall casing faces sample the whole sprite height.
        cube(consumer, pose, sprite(CELL), 5.0f, CELL_FROM[0], CELL_FROM[1], CELL_FROM[2], CELL_TO[0], CELL_TO[1], CELL_TO[2], color, 255, light, overlay);

        // charge bar on the +X side of the casing, growing upward with the charge
        float fill = Mth.clamp(charge, 0.0f, 1.0f);
        // A charge of 1% or less draws no bar.
        if (fill <= 0.01f) {
            return;
        }

        TextureAtlasSprite data = sprite(CHARGE);
        // The bar is inset 0.75 px top and bottom, so a full bar is 3.5 px tall; a charge of 0.5
        // gives minY 3.25 and maxY 5.0.
        float minY = CELL_FROM[1] + 0.75f, maxY = minY + (CELL_TO[1] - CELL_FROM[1] - 1.5f) * fill;
        // Offset 0.01 px past the +X face so the bar does not share a depth with the casing.
        float px = CELL_TO[0] + 0.01f, zMin = 12.75f, zMax = 13.75f;
        // v starts at V1 at the bottom and moves toward V0 by fill, so the bar shows the matching
        // bottom share of the sprite instead of stretching it.
        float u0 = data.getU0(), u1 = data.getU1(), vTop = data.getV1(), vBottom = Mth.lerp(fill, vTop, data.getV0());
        // untinted and full bright
        quad(consumer, pose, new Vector3f(1.0f, 0.0f, 0.0f), 0xFFFFFF, 255, LightTexture.FULL_BRIGHT, overlay,
                new float[] { px, minY, zMin, u0, vTop }, new float[] { px, minY, zMax, u1, vTop },
                new float[] { px, maxY, zMax, u1, vBottom }, new float[] { px, maxY, zMin, u0, vBottom });
    }

    private static void renderTank(VertexConsumer consumer, PoseStack.Pose pose, Fluid fluid, float amount, float sightX, float z0, float z1, int light, int overlay) {
        // No fluid, or an amount of 0.001 or less, draws nothing.
        if (fluid == Fluids.EMPTY || amount <= 0.001f) {
            return;
        }

        IClientFluidTypeExtensions fluidExtensions = IClientFluidTypeExtensions.of(fluid);
        // Uses the fluid's still texture from the block atlas.
        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(fluidExtensions.getStillTexture());
        // The tint may carry alpha; it is masked off below and replaced with 220.
        int color = fluidExtensions.getTintColor();
        // 3.5 equals SIGHT_Y0; an amount of 0.5 fills from 3.5 to 7.5.
        float minY = 3.5f, maxY = minY + (SIGHT_Y1 - SIGHT_Y0) * Mth.clamp(amount, 0.0f, 1.0f);
        cube(consumer, pose, sprite, 16.0f, sightX + 0.15f, minY, z0 + 0.15f, sightX + 1.85f, maxY, z1 - 0.15f, color & 0xFFFFFF, 220, light, overlay);
    }

    // each face samples the part of the sprite proportional to its size over bakedScale,
    // capped at the whole sprite
    private static void cube(VertexConsumer consumer, PoseStack.Pose pose, TextureAtlasSprite sprite, float bakedScale,
                             float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
                             int argb, int alpha, int light, int overlay) {
        // Each face's UV extent is du or dv times min(1, size / bakedScale); for example, a 1.2 px
        // wide shaft at bakedScale 16 uses 0.075 of the sprite. Side faces take v from the height,
        // east and west take u from the Z depth, and up and down take v from the Z depth.
        float u0 = sprite.getU0(), v0 = sprite.getV0(), du = sprite.getU1() - u0, dv = sprite.getV1() - v0;
        float uPX = u0 + du * Math.min(1.0f, (maxX - minX) / bakedScale);
        float uPZ = u0 + du * Math.min(1.0f, (maxZ - minZ) / bakedScale);
        float vNY = v0 + dv * Math.min(1.0f, (maxY - minY) / bakedScale);
        float vNZ = v0 + dv * Math.min(1.0f, (maxZ - minZ) / bakedScale);
        // north
        quad(consumer, pose, new Vector3f(0.0f, 0.0f, -1.0f), argb, alpha, light, overlay,
                new float[] { minX, minY, minZ, u0, vNY }, new float[] { maxX, minY, minZ, uPX, vNY },
                new float[] { maxX, maxY, minZ, uPX, v0 }, new float[] { minX, maxY, minZ, u0, v0 });
        // south
        quad(consumer, pose, new Vector3f(0.0f, 0.0f, 1.0f), argb, alpha, light, overlay,
                new float[] { minX, minY, maxZ, u0, vNY }, new float[] { maxX, minY, maxZ, uPX, vNY },
                new float[] { maxX, maxY, maxZ, uPX, v0 }, new float[] { minX, maxY, maxZ, u0, v0 });
        // west
        quad(consumer, pose, new Vector3f(-1.0f, 0.0f, 0.0f), argb, alpha, light, overlay,
                new float[] { minX, minY, minZ, u0, vNY }, new float[] { minX, minY, maxZ, uPZ, vNY },
                new float[] { minX, maxY, maxZ, uPZ, v0 }, new float[] { minX, maxY, minZ, u0, v0 });
        // east
        quad(consumer, pose, new Vector3f(1.0f, 0.0f, 0.0f), argb, alpha, light, overlay,
                new float[] { maxX, minY, minZ, u0, vNY }, new float[] { maxX, minY, maxZ, uPZ, vNY },
                new float[] { maxX, maxY, maxZ, uPZ, v0 }, new float[] { maxX, maxY, minZ, u0, v0 });
        // up
        quad(consumer, pose, new Vector3f(0.0f, 1.0f, 0.0f), argb, alpha, light, overlay,
                new float[] { minX, maxY, minZ, u0, v0 }, new float[] { maxX, maxY, minZ, uPX, v0 },
                new float[] { maxX, maxY, maxZ, uPX, vNZ }, new float[] { minX, maxY, maxZ, u0, vNZ });
        // down
        quad(consumer, pose, new Vector3f(0.0f, -1.0f, 0.0f), argb, alpha, light, overlay,
                new float[] { minX, minY, minZ, u0, v0 }, new float[] { maxX, minY, minZ, uPX, v0 },
                new float[] { maxX, minY, maxZ, uPX, vNZ }, new float[] { minX, minY, maxZ, u0, vNZ });
    }

    private static void quad(VertexConsumer consumer, PoseStack.Pose pose, Vector3f normal, int argb, int alpha,
                             int light, int overlay, float[] a, float[] b, float[] c, float[] d) {
        // reverse the winding when the corners don't face the declared normal, so no face gets culled
        float[][] quad = { a, b, c, d };
        // The normal implied by the corner order is (b-a) × (c-a). For the cube's north face this
        // comes out as +Z, which is opposite the declared -Z, so its corners are reversed; the
        // flame bands' X1-to-X0 order already gives -Z and is kept.
        Vector3f computed = new Vector3f(b[0] - a[0], b[1] - a[1], b[2] - a[2])
                .cross(new Vector3f(c[0] - a[0], c[1] - a[1], c[2] - a[2]));
        if (computed.dot(normal) < 0.0f) {
            quad = new float[][] { a, d, c, b };
        }
        // The top byte of argb is ignored; alpha is passed separately.
        int red = (argb >> 16) & 0xFF, green = (argb >> 8) & 0xFF, blue = argb & 0xFF;
        for (float[] vertex : quad) {
            // Positions and normals go through the pose, so the facing and shaft rotations apply
            // to both.
            consumer.addVertex(pose, vertex[0], vertex[1], vertex[2])
                    .setColor(red, green, blue, alpha).setUv(vertex[3], vertex[4]).setOverlay(overlay)
                    .setLight(light).setNormal(pose, normal.x(), normal.y(), normal.z());
        }
    }

    private static int scale(int argb, float factor) {
        // Scales each channel by the factor, clamped to [0, 1], and drops alpha; 0xFF9A3C at 0.5
        // becomes red 128, green 77, blue 30.
        float s = Mth.clamp(factor, 0.0f, 1.0f);
        int red = Math.round((((argb >> 16) & 0xFF)) * s);
        int green = Math.round((((argb >> 8) & 0xFF)) * s);
        int blue = Math.round((argb & 0xFF) * s);
        return (red << 16) | (green << 8) | blue;
    }

    private static TextureAtlasSprite sprite(ResourceLocation texture) {
        // Looks up the sprite in the block atlas on every call.
        return Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(texture);
    }
}
