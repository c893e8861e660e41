/*
 * Draws the moving and state-dependent parts of the steam methane reformer block entity each
 * frame, in sixteenth-of-a-block units after turning the model to the block's facing. render first
 * advances the per-block Animation (heat, spin, angle, lastTime) in animate, then sends solid
 * parts to the cutout block sheet, fluid tanks to the translucent sheet, and full-bright tube
 * glow, firebox glow and flames to eyes render types. Every box goes through cube, which emits six
 * faces through quad, and quad reorders each face's corners so their winding agrees with the face
 * normal. Because animate measures time since its own last call, the easing follows elapsed ticks
 * rather than frame rate.
 */
package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.blockentity.GasChemistryBlockEntity;
import com.cyvazo.content.blockentity.GasProcessorVisualState;
import com.cyvazo.content.chemistry.GasChemistryMachine;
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
 * Renderer for the Steam Methane Reformer. Draws the catalyst packing, heat-core
 * fins, servo horn, power cell and charge bar, heat needle and fluid tanks from
 * the block atlas, plus emissive tube glow, firebox glow and burner flames.
 */
public class SteamMethaneReformerRenderer implements BlockEntityRenderer<GasChemistryBlockEntity> {
    /**
     * FLAME, GLOW and TUBE_GLOW are full texture paths bound directly by RenderType.eyes, whereas
     * the ids below are sprite names resolved in the block atlas through sprite().
     */
    private static final ResourceLocation FLAME = CyvaZo.id("textures/block/steam_methane_reformer/fx/flame.png");
    private static final ResourceLocation GLOW = CyvaZo.id("textures/block/steam_methane_reformer/fx/glow.png");
    private static final ResourceLocation TUBE_GLOW =
            CyvaZo.id("textures/block/steam_methane_reformer/fx/tube_glow.png");
    private static final ResourceLocation CATALYST = CyvaZo.id("block/steam_methane_reformer/fx/catalyst");
    private static final ResourceLocation HEAT_CORE = CyvaZo.id("block/steam_methane_reformer/fx/heat_core");
    private static final ResourceLocation BOLT = CyvaZo.id("block/steam_methane_reformer/bolt");
    private static final ResourceLocation SERVO = CyvaZo.id("block/steam_methane_reformer/fx/servo");
    private static final ResourceLocation HORN = CyvaZo.id("block/steam_methane_reformer/fx/horn");
    private static final ResourceLocation CELL = CyvaZo.id("block/steam_methane_reformer/fx/cell");
    private static final ResourceLocation CHARGE = CyvaZo.id("block/steam_methane_reformer/fx/charge");

    /**
     * All geometry is in pixels (0 to 16) because render scales the pose by 0.0625; TUBE_XS holds
     * the x centres of the four tubes, which all share TUBE_Z and span TUBE_Y0 to TUBE_Y1.
     */
    private static final float[] TUBE_XS = {5.5f, 7.5f, 9.5f, 11.5f};
    private static final float TUBE_Z = 3.0f;
    private static final float TUBE_Y0 = 5.75f;
    private static final float TUBE_Y1 = 11.5f;
    /**
     * GLOW_HALF is wider than PACKING_HALF, so the glow walls sit just outside the catalyst
     * packing boxes instead of on their faces.
     */
    private static final float PACKING_HALF = 0.6f;
    private static final float GLOW_HALF = 0.77f;
    private static final float OPENING_X0 = 4.5f;
    private static final float OPENING_X1 = 12.5f;
    private static final float OPENING_Y0 = 5.25f;
    private static final float OPENING_Y1 = 12.0f;
    private static final float OPENING_Z = 4.98f;
    private static final float[] BURNER_XS = {6.5f, 8.5f, 10.5f};
    private static final float FLAME_Z = 2.0f;
    private static final float FLAME_Y0 = 5.65f;
    private static final float FLAME_HEIGHT = 1.75f;
    private static final float FLAME_HALF = 0.8f;
    /**
     * HEAT_CORE_FROM and HEAT_CORE_TO are the {x, y, z} corners of the heat core; renderHeatCore
     * carves a base slab and fins out of this box.
     */
    private static final float[] HEAT_CORE_FROM = {5.5f, 2.0f, 1.5f};
    private static final float[] HEAT_CORE_TO = {11.5f, 4.5f, 4.5f};
    private static final int HEAT_CORE_FINS = 7;
    private static final float SIGHT_X = 0.75f;
    private static final float SIGHT_Y0 = 3.0f;
    private static final float SIGHT_Y1 = 11.0f;
    /**
     * The three sight tanks share the x span SIGHT_X to SIGHT_X + 2 and the y span SIGHT_Y0 to
     * SIGHT_Y1, and differ only in these z ranges.
     */
    private static final float[] FEED_Z = {1.25f, 3.75f};
    private static final float[] HYDROGEN_Z = {5.25f, 7.75f};
    private static final float[] MONOXIDE_Z = {9.5f, 12.0f};
    private static final float[] WATER_FROM = {8.25f, 13.25f, 8.25f};
    private static final float[] WATER_TO = {10.25f, 15.25f, 9.75f};
    private static final float[] SERVO_FROM = {0.875f, 13.625f, 1.625f};
    private static final float[] SERVO_TO = {3.125f, 15.875f, 3.875f};
    private static final float[] CELL_FROM = {13.75f, 2.5f, 1.5f};
    private static final float[] CELL_TO = {15.75f, 7.5f, 4.0f};
    private static final float DIAL_X = 6.0f;
    private static final float DIAL_Y = 14.0f;
    private static final float DIAL_Z = 9.24f;
    /**
     * Degrees of servo phase added per tick at full spin and speed 1; for example 20 ticks add 126
     * degrees.
     */
    private static final float STROKE_PER_TICK = 6.3f;

    /**
     * Colours are packed 0xRRGGBB with no alpha; alpha is passed separately to cube and quad.
     */
    private static final int TUBE_DULL = 0x8c1e08;
    private static final int TUBE_HOT = 0xff7a2a;
    private static final int FIREBOX_GLOW = 0xff5a20;
    private static final int BURNER_FLAME = 0x4f8cff;
    private static final int NEEDLE = 0xc43428;

    /**
     * Tints keyed by the material string from the visual state; a key not listed falls back to
     * white through getOrDefault, so the sprite draws untinted.
     */
    private static final Map<String, Integer> HEAT_CORE_COLORS = Map.ofEntries(
            Map.entry("iron", 0xb0b0a8),
            Map.entry("copper", 0xd0763c),
            Map.entry("bronze", 0xb67a38),
            Map.entry("steel", 0x767e82),
            Map.entry("aluminum", 0xbac6d6),
            Map.entry("sparksteel", 0xe0c060),
            Map.entry("titanium", 0x96a4b4),
            Map.entry("exotic", 0x34aa84),
            Map.entry("unique", 0xaf6025));
    private static final Map<String, Integer> SERVO_COLORS = Map.of(
            "steel", 0x9aa2a6,
            "titanium", 0xa9b8cc,
            "tungstensteel", 0x5a6470,
            "nullite", 0x6e5f8c,
            "exotic", 0x8a5aa8,
            "unique", 0xaf6025);
    private static final Map<String, Integer> CELL_COLORS = Map.ofEntries(
            Map.entry("potato", 0xc9a35a),
            Map.entry("iron", 0xa9a4ae),
            Map.entry("copper", 0xc0704e),
            Map.entry("lead", 0x5e5d72),
            Map.entry("invar", 0x9aa3b8),
            Map.entry("sparksteel", 0xd6d2a0),
            Map.entry("arclite", 0xb84a52),
            Map.entry("nullite", 0x4f6fa8),
            Map.entry("aethergold", 0xd6a640),
            Map.entry("exotic", 0x7e72a8),
            Map.entry("unique", 0xaf6025));

    /**
     * Holds no state: every drawing helper is static and sprites are looked up on each call.
     */
    public SteamMethaneReformerRenderer(BlockEntityRendererProvider.Context context) {
    }

    /**
     * Per-block state is read from the block entity, and its Animation object is written to on
     * every call, so the mutable easing values live with the block rather than the renderer.
     */
    @Override
    public void render(GasChemistryBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Only the reformer variant of GasChemistryBlockEntity is drawn here, and the level is
        // required because the animation clock reads time from it.
        if (blockEntity.machine() != GasChemistryMachine.STEAM_METHANE_REFORMER
                || blockEntity.getLevel() == null) {
            return;
        }
        GasProcessorVisualState state = blockEntity.processorVisualState();
        GasProcessorVisualState.Animation animation = blockEntity.processorAnimation();
        // animate runs before any drawing so this frame already uses the updated heat, spin and
        // angle.
        float time = AnimationClock.ticks(blockEntity.getLevel(), partialTick);
        animate(animation, state, time);
        Direction facing = blockEntity.getBlockState().getValue(BaseMachineBlock.FACING);

        poseStack.pushPose();
        // The model turns about the block centre (0.5, 0, 0.5) by 180 minus the facing's y
        // rotation: facing north (180) gives 0 degrees and facing south (0) gives 180, so the
        // constants describe the north-facing layout.
        poseStack.translate(0.5f, 0.0f, 0.5f);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - facing.toYRot()));
        poseStack.translate(-0.5f, 0.0f, -0.5f);
        // Scaling last lets every later coordinate be written in pixels.
        poseStack.scale(0.0625f, 0.0625f, 0.0625f);

        // All solid parts share one cutout buffer; the catalyst packing appears only when the
        // state reports a catalyst.
        VertexConsumer cutout = bufferSource.getBuffer(Sheets.cutoutBlockSheet());
        if (state.catalyst()) {
            renderCatalyst(cutout, poseStack.last(), packedLight, packedOverlay);
        }
        renderHeatCore(cutout, poseStack.last(), state.heatCore(), packedLight, packedOverlay);
        renderServo(cutout, poseStack, state.servo(), animation, packedLight, packedOverlay);
        renderCell(cutout, poseStack.last(), state.cell(), state.charge(), packedLight, packedOverlay);
        // The needle reads heat times clamp(0.5 + 0.25 * speed): at heat 1, speed 0 gives 0.5,
        // speed 1 gives 0.75, and speed 2 or more gives the full 1.0.
        renderNeedle(cutout, poseStack.last(), animation.heat * Mth.clamp(0.5f + 0.25f * state.speed(), 0.0f, 1.0f),
                packedLight, packedOverlay);

        // Tanks are drawn at alpha 220, hence the translucent sheet; the pose is taken once
        // because renderServo pops its own push, leaving the same top pose.
        VertexConsumer translucent = bufferSource.getBuffer(Sheets.translucentCullBlockSheet());
        PoseStack.Pose pose = poseStack.last();
        // Only the feed tank takes its fluid from the state; the hydrogen, carbon monoxide and
        // water tanks use fixed fluids and read only their fill from the state.
        renderTank(translucent, pose, state.inputFluid(), state.input(),
                SIGHT_X, SIGHT_Y0, FEED_Z[0], SIGHT_X + 2.0f, SIGHT_Y1, FEED_Z[1], packedLight, packedOverlay);
        renderTank(translucent, pose, ModFluids.HYDROGEN_SOURCE.get(), state.output(),
                SIGHT_X, SIGHT_Y0, HYDROGEN_Z[0], SIGHT_X + 2.0f, SIGHT_Y1, HYDROGEN_Z[1], packedLight, packedOverlay);
        renderTank(translucent, pose, ModFluids.CARBON_MONOXIDE_SOURCE.get(), state.secondary(),
                SIGHT_X, SIGHT_Y0, MONOXIDE_Z[0], SIGHT_X + 2.0f, SIGHT_Y1, MONOXIDE_Z[1], packedLight, packedOverlay);
        renderTank(translucent, pose, Fluids.WATER, state.water(),
                WATER_FROM[0], WATER_FROM[1], WATER_FROM[2], WATER_TO[0], WATER_TO[1], WATER_TO[2], packedLight, packedOverlay);

        // The glow passes are skipped while heat is below 0.01, where they would add almost
        // nothing.
        if (animation.heat > 0.01f) {
            renderTubeGlow(bufferSource.getBuffer(RenderType.eyes(TUBE_GLOW)), pose, animation.heat, packedOverlay);
            renderFireboxGlow(bufferSource.getBuffer(RenderType.eyes(GLOW)), pose, animation.heat, packedOverlay);
        }
        // Flames need both burner spin and an installed heat core, so removing the core puts them
        // out even while spin is still easing down.
        if (animation.spin > 0.01f && !state.heatCore().isEmpty()) {
            renderFlames(bufferSource.getBuffer(RenderType.eyes(FLAME)), pose, animation.spin, time, packedOverlay);
        }
        poseStack.popPose();
    }

    /**
     * Eases heat and spin toward 1 while the state is active and toward 0 otherwise, and advances
     * the servo phase by the elapsed ticks.
     */
    private static void animate(GasProcessorVisualState.Animation animation,
                                GasProcessorVisualState state, float time) {
        // The first call (lastTime NaN) counts as zero elapsed; otherwise the gap is clamped to
        // 0..10 ticks, so time running backwards does nothing and a long pause moves at most ten
        // ticks' worth.
        float elapsed = Double.isNaN(animation.lastTime) ? 0.0f
                : Mth.clamp((float) (time - animation.lastTime), 0.0f, 10.0f);
        animation.lastTime = time;
        float target = state.active() ? 1.0f : 0.0f;
        // Heat rises at 0.03 per tick but cools at 0.012, an exponential approach: from heat 0
        // with one tick elapsed it reaches 0.03, and with ten ticks it closes 30% of the gap.
        float rate = target > animation.heat ? 0.03f : 0.012f;
        animation.heat += (target - animation.heat) * Math.min(1.0f, elapsed * rate);
        // Spin uses 0.15 per tick, so the burners and servo respond well before the tubes finish
        // heating.
        animation.spin += (target - animation.spin) * Math.min(1.0f, elapsed * 0.15f);
        // Speed is floored at 0.25, so the horn keeps moving while spin is nonzero even at very
        // low reported speed.
        float speed = Math.max(0.25f, state.speed());
        // At spin 1, speed 1 and one tick elapsed the phase grows by 6.3 degrees, wrapping at 360.
        animation.angle = (animation.angle + animation.spin * speed * STROKE_PER_TICK * elapsed) % 360.0f;
    }

    /**
     * One box per tube, 1.2 pixels square and 5.75 tall; with span 2 the 1.2-wide faces use 60% of
     * the sprite width, while the height, over the span, is capped at the full sprite.
     */
    private static void renderCatalyst(VertexConsumer consumer, PoseStack.Pose pose, int light, int overlay) {
        TextureAtlasSprite sprite = sprite(CATALYST);
        for (float x : TUBE_XS) {
            cube(consumer, pose, sprite, 2.0f,
                    x - PACKING_HALF, TUBE_Y0, TUBE_Z - 0.6f, x + PACKING_HALF, TUBE_Y1, TUBE_Z + 0.6f,
                    0xffffff, 255, light, overlay);
        }
    }

    /**
     * Draws a 0.5-pixel base slab and then HEAT_CORE_FINS thin fins on it, all tinted by the core
     * material; nothing is drawn for an empty key.
     */
    private static void renderHeatCore(VertexConsumer consumer, PoseStack.Pose pose, String heatCore,
                                       int light, int overlay) {
        if (heatCore.isEmpty()) {
            return;
        }
        int color = HEAT_CORE_COLORS.getOrDefault(heatCore, 0xffffff);
        TextureAtlasSprite sprite = sprite(HEAT_CORE);
        float baseTop = HEAT_CORE_FROM[1] + 0.5f;
        cube(consumer, pose, sprite, 4.0f, HEAT_CORE_FROM[0], HEAT_CORE_FROM[1], HEAT_CORE_FROM[2],
                HEAT_CORE_TO[0], baseTop, HEAT_CORE_TO[2], color, 255, light, overlay);
        // Pitch is (11.5 - 5.5 - 0.9) / 6 = 0.85, so fin i starts at 5.75 + 0.85 * i and the last
        // fin runs 10.85 to 11.25, leaving 0.25 pixels at each end.
        float pitch = (HEAT_CORE_TO[0] - HEAT_CORE_FROM[0] - 0.9f) / (HEAT_CORE_FINS - 1);
        for (int i = 0; i < HEAT_CORE_FINS; i++) {
            float x0 = HEAT_CORE_FROM[0] + 0.25f + pitch * i;
            cube(consumer, pose, sprite, 4.0f, x0, baseTop, HEAT_CORE_FROM[2] + 0.25f,
                    x0 + 0.4f, HEAT_CORE_TO[1] - 0.1f, HEAT_CORE_TO[2] - 0.25f, color, 255, light, overlay);
        }
    }

    /**
     * Four vertical walls per tube, with no top or bottom. The colour is blended from dull to hot
     * by heat and then darkened by heat again, so the fade is carried in the colour while alpha
     * stays 255; at heat 0.5 the red channel becomes round(197.5) = 198 and then 99.
     */
    private static void renderTubeGlow(VertexConsumer consumer, PoseStack.Pose pose, float heat, int overlay) {
        int color = scale(lerpColor(heat, TUBE_DULL, TUBE_HOT), heat);
        for (float x : TUBE_XS) {
            float x0 = x - GLOW_HALF;
            float x1 = x + GLOW_HALF;
            float z0 = TUBE_Z - GLOW_HALF;
            float z1 = TUBE_Z + GLOW_HALF;
            quad(consumer, pose, new Vector3f(0.0f, 0.0f, -1.0f), color, 255, LightTexture.FULL_BRIGHT, overlay,
                    new float[]{x1, TUBE_Y0, z0, 0.0f, 1.0f},
                    new float[]{x0, TUBE_Y0, z0, 1.0f, 1.0f},
                    new float[]{x0, TUBE_Y1, z0, 1.0f, 0.0f},
                    new float[]{x1, TUBE_Y1, z0, 0.0f, 0.0f});
            quad(consumer, pose, new Vector3f(0.0f, 0.0f, 1.0f), color, 255, LightTexture.FULL_BRIGHT, overlay,
                    new float[]{x0, TUBE_Y0, z1, 0.0f, 1.0f},
                    new float[]{x1, TUBE_Y0, z1, 1.0f, 1.0f},
                    new float[]{x1, TUBE_Y1, z1, 1.0f, 0.0f},
                    new float[]{x0, TUBE_Y1, z1, 0.0f, 0.0f});
            quad(consumer, pose, new Vector3f(-1.0f, 0.0f, 0.0f), color, 255, LightTexture.FULL_BRIGHT, overlay,
                    new float[]{x0, TUBE_Y0, z0, 0.0f, 1.0f},
                    new float[]{x0, TUBE_Y0, z1, 1.0f, 1.0f},
                    new float[]{x0, TUBE_Y1, z1, 1.0f, 0.0f},
                    new float[]{x0, TUBE_Y1, z0, 0.0f, 0.0f});
            quad(consumer, pose, new Vector3f(1.0f, 0.0f, 0.0f), color, 255, LightTexture.FULL_BRIGHT, overlay,
                    new float[]{x1, TUBE_Y0, z1, 0.0f, 1.0f},
                    new float[]{x1, TUBE_Y0, z0, 1.0f, 1.0f},
                    new float[]{x1, TUBE_Y1, z0, 1.0f, 0.0f},
                    new float[]{x1, TUBE_Y1, z1, 0.0f, 0.0f});
        }
    }

    /**
     * A single north-facing quad covering the firebox opening, darkened to 55% of heat.
     */
    private static void renderFireboxGlow(VertexConsumer consumer, PoseStack.Pose pose, float heat, int overlay) {
        int color = scale(FIREBOX_GLOW, heat * 0.55f);
        float z = OPENING_Z;
        quad(consumer, pose, new Vector3f(0.0f, 0.0f, -1.0f), color, 255,
                LightTexture.FULL_BRIGHT, overlay,
                new float[]{OPENING_X1, OPENING_Y0, z, 0.0f, 1.0f},
                new float[]{OPENING_X0, OPENING_Y0, z, 1.0f, 1.0f},
                new float[]{OPENING_X0, OPENING_Y1, z, 1.0f, 0.0f},
                new float[]{OPENING_X1, OPENING_Y1, z, 0.0f, 0.0f});
    }

    /**
     * flicker is 0.85 plus 0.15 times a product of two sines with per-burner phase, so it stays
     * within 0.7..1.0 and the three burners move out of step.
     */
    private static void renderFlames(VertexConsumer consumer, PoseStack.Pose pose, float spin,
                                     float time, int overlay) {
        Vector3f north = new Vector3f(0.0f, 0.0f, -1.0f);
        for (int i = 0; i < BURNER_XS.length; i++) {
            float flicker = 0.85f + 0.15f * Mth.sin(time * 0.9f + i * 2.1f) * Mth.sin(time * 2.3f + i);
            int color = scale(BURNER_FLAME, spin * flicker);
            float x0 = BURNER_XS[i] - FLAME_HALF;
            float x1 = BURNER_XS[i] + FLAME_HALF;
            float y0 = FLAME_Y0;
            // Flame height is 1.75 * (0.6 + 0.4 * spin) * flicker: at spin 1 and flicker 1 it is
            // 1.75 pixels, and at spin 0.5 and flicker 0.7 it is about 0.98.
            float y1 = FLAME_Y0 + FLAME_HEIGHT * (0.6f + 0.4f * spin) * flicker;
            quad(consumer, pose, north, color, 255, LightTexture.FULL_BRIGHT, overlay,
                    new float[]{x1, y0, FLAME_Z, 0.0f, 1.0f},
                    new float[]{x0, y0, FLAME_Z, 1.0f, 1.0f},
                    new float[]{x0, y1, FLAME_Z, 1.0f, 0.0f},
                    new float[]{x1, y1, FLAME_Z, 0.0f, 0.0f});
        }
    }

    /**
     * Takes the whole PoseStack rather than one Pose because the horn needs its own pushed
     * rotation, which must be popped again before returning so the caller's later last() calls see
     * the block pose.
     */
    private static void renderServo(VertexConsumer consumer, PoseStack poseStack,
                                    String servo, GasProcessorVisualState.Animation animation,
                                    int light, int overlay) {
        if (servo.isEmpty()) {
            return;
        }
        int color = SERVO_COLORS.getOrDefault(servo, 0xffffff);
        cube(consumer, poseStack.last(), sprite(SERVO), 3.0f,
                SERVO_FROM[0], SERVO_FROM[1], SERVO_FROM[2], SERVO_TO[0], SERVO_TO[1], SERVO_TO[2],
                color, 255, light, overlay);
        // The horn swings about the centre of the servo's front face.
        float centerX = (SERVO_FROM[0] + SERVO_TO[0]) / 2.0f;
        float centerY = (SERVO_FROM[1] + SERVO_TO[1]) / 2.0f;
        // The horn swings between plus and minus 28 degrees with the sine of the phase angle,
        // scaled by spin, so it settles at rest as spin eases to 0.
        float swing = 28.0f * Mth.sin((float) Math.toRadians(animation.angle)) * Mth.clamp(animation.spin, 0.0f, 1.0f);
        poseStack.pushPose();
        poseStack.translate(centerX, centerY, SERVO_FROM[2]);
        poseStack.mulPose(Axis.ZP.rotationDegrees(swing));
        TextureAtlasSprite horn = sprite(HORN);
        PoseStack.Pose arm = poseStack.last();
        // Horn boxes are written about the pivot, reaching toward negative z so they stand out in
        // front of the servo's front face; span 16 maps their small faces to a small corner of the
        // sprite.
        cube(consumer, arm, horn, 16.0f, -0.6f, -0.6f, -0.35f, 0.6f, 0.6f, 0.0f, 0xffffff, 255, light, overlay);
        cube(consumer, arm, horn, 16.0f, -0.3f, -0.95f, -0.30f, 0.3f, 0.95f, -0.05f, 0xffffff, 255, light, overlay);
        poseStack.popPose();
    }

    /**
     * Draws the tinted cell body and, above 1% charge, a full-bright 1-pixel-wide bar in front of
     * its north face.
     */
    private static void renderCell(VertexConsumer consumer, PoseStack.Pose pose, String cell,
                                   float charge, int light, int overlay) {
        if (cell.isEmpty()) {
            return;
        }
        int color = CELL_COLORS.getOrDefault(cell, 0xffffff);
        cube(consumer, pose, sprite(CELL), 5.0f,
                CELL_FROM[0], CELL_FROM[1], CELL_FROM[2], CELL_TO[0], CELL_TO[1], CELL_TO[2],
                color, 255, light, overlay);
        float fill = Mth.clamp(charge, 0.0f, 1.0f);
        if (fill <= 0.01f) {
            return;
        }
        TextureAtlasSprite sprite = sprite(CHARGE);
        float y0 = CELL_FROM[1] + 0.75f;
        // The bar starts 0.75 pixels above the cell bottom and can grow 5 - 1.5 = 3.5 pixels, so
        // fill 0.5 puts its top at 3.25 + 1.75 = 5.0.
        float y1 = y0 + (CELL_TO[1] - CELL_FROM[1] - 1.5f) * fill;
        // The bar sits 0.01 pixels in front of the cell face so the two surfaces do not overlap.
        float z = CELL_FROM[2] - 0.01f;
        // The top V is lerped by fill, so the bar shows only the lower part of the sprite instead
        // of squashing all of it.
        quad(consumer, pose, new Vector3f(0.0f, 0.0f, -1.0f), 0xffffff, 255, LightTexture.FULL_BRIGHT, overlay,
                new float[]{15.25f, y0, z, sprite.getU0(), sprite.getV1()},
                new float[]{14.25f, y0, z, sprite.getU1(), sprite.getV1()},
                new float[]{14.25f, y1, z, sprite.getU1(), Mth.lerp(fill, sprite.getV1(), sprite.getV0())},
                new float[]{15.25f, y1, z, sprite.getU0(), Mth.lerp(fill, sprite.getV1(), sprite.getV0())});
    }

    /**
     * The needle angle is 225 - 270 * fraction degrees: fraction 0 gives 225, 0.5 gives 90 (dx 0,
     * dy 1, straight up), and 1 gives -45, a 270-degree sweep.
     */
    private static void renderNeedle(VertexConsumer consumer, PoseStack.Pose pose, float fraction,
                                     int light, int overlay) {
        float angle = (float) Math.toRadians(225.0f - 270.0f * Mth.clamp(fraction, 0.0f, 1.0f));
        // The cosine is negated to mirror x for a dial drawn on a face looking toward -z.
        float dx = -Mth.cos(angle);
        float dy = Mth.sin(angle);
        float length = 0.95f;
        float width = 0.09f;
        // (px, py) is the direction rotated 90 degrees and scaled to the half-width, giving a
        // strip 0.18 pixels wide from the dial centre to the tip.
        float px = -dy * width;
        float py = dx * width;
        TextureAtlasSprite sprite = sprite(BOLT);
        float tipX = DIAL_X + dx * length;
        float tipY = DIAL_Y + dy * length;
        quad(consumer, pose, new Vector3f(0.0f, 0.0f, -1.0f), NEEDLE, 255, light, overlay,
                new float[]{DIAL_X - px, DIAL_Y - py, DIAL_Z, sprite.getU0(), sprite.getV0()},
                new float[]{DIAL_X + px, DIAL_Y + py, DIAL_Z, sprite.getU1(), sprite.getV0()},
                new float[]{tipX + px, tipY + py, DIAL_Z, sprite.getU1(), sprite.getV1()},
                new float[]{tipX - px, tipY - py, DIAL_Z, sprite.getU0(), sprite.getV1()});
    }

    /**
     * Nothing is drawn for an empty fluid or a fill of 0.001 or less; the liquid is inset 0.15
     * pixels on x and z so it sits inside its glass.
     */
    private static void renderTank(VertexConsumer consumer, PoseStack.Pose pose, Fluid fluid, float fill,
                                   float x0, float y0, float z0, float x1, float y1, float z1,
                                   int light, int overlay) {
        if (fluid == Fluids.EMPTY || fill <= 0.001f) {
            return;
        }
        IClientFluidTypeExtensions fluidType = IClientFluidTypeExtensions.of(fluid);
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                .apply(fluidType.getStillTexture());
        // The fluid tint's alpha byte is dropped and alpha 220 is used in its place.
        int tint = fluidType.getTintColor();
        // Fill is clamped before use; in a sight tank (y 3 to 11) a fill of 0.25 puts the surface
        // at 5.
        float top = y0 + (y1 - y0) * Mth.clamp(fill, 0.0f, 1.0f);
        cube(consumer, pose, sprite, 16.0f, x0 + 0.15f, y0, z0 + 0.15f, x1 - 0.15f, top, z1 - 0.15f,
                tint & 0xffffff, 220, light, overlay);
    }

    /**
     * Emits all six faces of an axis-aligned box. Each face uses, from the sprite's U0/V0 corner,
     * a share of the sprite equal to its edge length divided by span, capped at the whole sprite;
     * for example a 0.5-pixel edge with span 4 uses one eighth.
     */
    private static void cube(VertexConsumer consumer, PoseStack.Pose pose, TextureAtlasSprite sprite,
                             float span, float x0, float y0, float z0, float x1, float y1, float z1,
                             int color, int alpha, int light, int overlay) {
        float u0 = sprite.getU0();
        float v0 = sprite.getV0();
        float uw = sprite.getU1() - u0;
        float vh = sprite.getV1() - v0;
        float ux = u0 + uw * Math.min(1.0f, (x1 - x0) / span);
        float uz = u0 + uw * Math.min(1.0f, (z1 - z0) / span);
        float vy = v0 + vh * Math.min(1.0f, (y1 - y0) / span);
        float vz = v0 + vh * Math.min(1.0f, (z1 - z0) / span);
        // Side faces run V from vy at the bottom to v0 at the top; opposite faces list their
        // corners in the same order, and quad corrects the winding.
        quad(consumer, pose, new Vector3f(0.0f, 0.0f, -1.0f), color, alpha, light, overlay,
                new float[]{x0, y0, z0, u0, vy}, new float[]{x1, y0, z0, ux, vy},
                new float[]{x1, y1, z0, ux, v0}, new float[]{x0, y1, z0, u0, v0});
        quad(consumer, pose, new Vector3f(0.0f, 0.0f, 1.0f), color, alpha, light, overlay,
                new float[]{x0, y0, z1, u0, vy}, new float[]{x1, y0, z1, ux, vy},
                new float[]{x1, y1, z1, ux, v0}, new float[]{x0, y1, z1, u0, v0});
        quad(consumer, pose, new Vector3f(-1.0f, 0.0f, 0.0f), color, alpha, light, overlay,
                new float[]{x0, y0, z0, u0, vy}, new float[]{x0, y0, z1, uz, vy},
                new float[]{x0, y1, z1, uz, v0}, new float[]{x0, y1, z0, u0, v0});
        quad(consumer, pose, new Vector3f(1.0f, 0.0f, 0.0f), color, alpha, light, overlay,
                new float[]{x1, y0, z0, u0, vy}, new float[]{x1, y0, z1, uz, vy},
                new float[]{x1, y1, z1, uz, v0}, new float[]{x1, y1, z0, u0, v0});
        quad(consumer, pose, new Vector3f(0.0f, 1.0f, 0.0f), color, alpha, light, overlay,
                new float[]{x0, y1, z0, u0, v0}, new float[]{x1, y1, z0, ux, v0},
                new float[]{x1, y1, z1, ux, vz}, new float[]{x0, y1, z1, u0, vz});
        quad(consumer, pose, new Vector3f(0.0f, -1.0f, 0.0f), color, alpha, light, overlay,
                new float[]{x0, y0, z0, u0, v0}, new float[]{x1, y0, z0, ux, v0},
                new float[]{x1, y0, z1, ux, vz}, new float[]{x0, y0, z1, u0, vz});
    }

    /**
     * corners must hold four {x, y, z, u, v} arrays. If (c1 - c0) x (c2 - c0) points against the
     * normal, the order is reversed to c0, c3, c2, c1, so the face is wound toward its normal even
     * though cube lists both opposite faces the same way.
     */
    private static void quad(VertexConsumer consumer, PoseStack.Pose pose, Vector3f normal,
                             int color, int alpha, int light, int overlay, float[]... corners) {
        Vector3f u = new Vector3f(corners[1][0] - corners[0][0], corners[1][1] - corners[0][1],
                corners[1][2] - corners[0][2]);
        Vector3f v = new Vector3f(corners[2][0] - corners[0][0], corners[2][1] - corners[0][1],
                corners[2][2] - corners[0][2]);
        boolean flip = u.cross(v).dot(normal) < 0.0f;
        float[][] order = flip
                ? new float[][]{corners[0], corners[3], corners[2], corners[1]}
                : corners;
        int red = (color >> 16) & 0xff;
        int green = (color >> 8) & 0xff;
        int blue = color & 0xff;
        for (float[] corner : order) {
            // Both the position and the normal go through the pose, so the rotation and scale from
            // render apply to shading as well as to placement.
            consumer.addVertex(pose, corner[0], corner[1], corner[2])
                    .setColor(red, green, blue, alpha)
                    .setUv(corner[3], corner[4])
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(pose, normal.x(), normal.y(), normal.z());
        }
    }

    /**
     * Looks a sprite up in the block atlas; the id must name a texture in that atlas.
     */
    private static TextureAtlasSprite sprite(ResourceLocation id) {
        return Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(id);
    }

    /**
     * Blends each 8-bit channel linearly and rounds; t is not clamped here.
     */
    private static int lerpColor(float t, int from, int to) {
        int red = Math.round(Mth.lerp(t, (from >> 16) & 0xff, (to >> 16) & 0xff));
        int green = Math.round(Mth.lerp(t, (from >> 8) & 0xff, (to >> 8) & 0xff));
        int blue = Math.round(Mth.lerp(t, from & 0xff, to & 0xff));
        return red << 16 | green << 8 | blue;
    }

    /**
     * The factor is clamped to 0..1 first, so every channel stays within 0..255 and cannot spill
     * into the neighbouring channel.
     */
    private static int scale(int color, float factor) {
        float f = Mth.clamp(factor, 0.0f, 1.0f);
        int red = Math.round(((color >> 16) & 0xff) * f);
        int green = Math.round(((color >> 8) & 0xff) * f);
        int blue = Math.round((color & 0xff) * f);
        return red << 16 | green << 8 | blue;
    }
}
