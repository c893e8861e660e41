/*
 * Draws the coal gasifier's animated parts each frame from the block entity's visual-state
 * snapshot and a per-block Animation object that persists between frames. render first advances
 * that Animation (heat, spin, hub angle) from the elapsed ticks. It then turns the pose to the
 * block's FACING and scales it to pixel units. Opaque parts go into the cutout sheet buffer, the
 * two tank fills into the translucent buffer, and the bed glow into an emissive eyes buffer only
 * while it is warm. All geometry passes through cube and quad, which emit vertices with a per-face
 * normal and correct winding, using sprites from the block atlas.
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
 * Draws the Coal Gasifier's live state: hopper coal, residue pile, spinning hub, installed parts,
 * gauge needle, tank levels and the bed glow. All coordinates are in 16×16 pixel space, scaled by
 * 1/16 once up front; animation runs in game ticks with eased heat-up/cool-down.
 */
public class CoalGasifierRenderer implements BlockEntityRenderer<GasChemistryBlockEntity> {
    /**
     * A full texture path rather than an atlas sprite id, because RenderType.eyes binds a whole
     * texture; this is why renderGlow uses UVs 0..1.
     */
    private static final ResourceLocation GLOW = CyvaZo.id("textures/block/coal_gasifier/fx/glow.png");

    /**
     * Sprite ids resolved in the block atlas by sprite() on every use, so each must be stitched
     * into that atlas.
     */
    private static final ResourceLocation COAL = CyvaZo.id("block/coal_gasifier/fx/coal");
    private static final ResourceLocation RESIDUE = CyvaZo.id("block/coal_gasifier/fx/residue");
    private static final ResourceLocation COUPLING = CyvaZo.id("block/coal_gasifier/coupling");
    private static final ResourceLocation BOLT = CyvaZo.id("block/coal_gasifier/bolt");
    private static final ResourceLocation CORE = CyvaZo.id("block/coal_gasifier/fx/core");
    private static final ResourceLocation SERVO = CyvaZo.id("block/coal_gasifier/fx/servo");
    private static final ResourceLocation CELL = CyvaZo.id("block/coal_gasifier/fx/cell");
    private static final ResourceLocation CHARGE = CyvaZo.id("block/coal_gasifier/fx/charge");

    // Gas-port aperture and the plane the bed glow is drawn on.
    private static final float PORT_X0 = 7f, PORT_X1 = 9f;
    /**
     * The glow quad spans this 2×2 pixel aperture and sits on the plane z = GLOW_Z.
     */
    private static final float PORT_Y0 = 7.5f, PORT_Y1 = 9.5f;
    private static final float GLOW_Z = 4.85f;

    private static final float HOPPER_X0 = 5.5f, HOPPER_X1 = 10.5f;
    private static final float HOPPER_Z0 = 6f, HOPPER_Z1 = 11f;
    /**
     * Coal rises from HOPPER_FLOOR by at most HOPPER_DEPTH, so a full hopper tops out at 15.75.
     */
    private static final float HOPPER_FLOOR = 14.5f, HOPPER_DEPTH = 1.25f;

    private static final float BIN_X0 = 5.5f, BIN_X1 = 10.5f;
    private static final float BIN_Z0 = 1.25f, BIN_Z1 = 4f;
    /**
     * At full residue the layer reaches BIN_FLOOR + BIN_LAYER = 3.2, and the mound adds up to
     * BIN_MOUND above that.
     */
    private static final float BIN_FLOOR = 2f, BIN_LAYER = 1.2f, BIN_MOUND = 0.5f;

    // Hub axle line, hub extent and spin rate.
    private static final float VALVE_Y = 12.875f;
    private static final float VALVE_Z = 8.5f;
    /**
     * Hub x extent in pixels; the Y/Z extent is ±HUB_HALF around the axle, because renderHub draws
     * after moving the origin onto the axle.
     */
    private static final float HUB_X0 = 5.55f, HUB_X1 = 6.5f, HUB_HALF = 0.75f;
    /**
     * At spin 1 the hub turns 6° per tick, which is one full turn every 60 ticks.
     */
    private static final float DEGREES_PER_TICK = 6f;

    /**
     * FROM/TO arrays are {x, y, z} opposite corners of a box in pixel space.
     */
    private static final float[] SERVO_FROM = { 3f, 11.85f, 7.5f };
    private static final float[] SERVO_TO = { 5.5f, 13.9f, 9.5f };

    private static final float[] CORE_FROM = { 1.5f, 7.5f, 7.75f };
    private static final float[] CORE_TO = { 3.5f, 9.25f, 9.25f };
    /**
     * Left x of each of the three fins, each FIN_WIDTH wide.
     */
    private static final float[] FIN_XS = { 1.75f, 2.375f, 3f };
    private static final float FIN_WIDTH = 0.25f;
    private static final float FIN_Y0 = 6.9f, FIN_Y1 = 9.85f;
    private static final float FIN_Z0 = 7.4f, FIN_Z1 = 9.6f;

    /**
     * Left x of each sight tube; renderTank insets the fluid 0.15 from it and runs to x + 1.85.
     */
    private static final float WATER_X = 0.75f, SYNGAS_X = 13.25f;
    private static final float SIGHT_Z0 = 1.5f, SIGHT_Z1 = 4f;
    private static final float SIGHT_Y0 = 3.5f, SIGHT_Y1 = 10.5f;

    private static final float[] CELL_FROM = { 12.75f, 2f, 12.5f };
    private static final float[] CELL_TO = { 15.25f, 7f, 15f };
    /**
     * The needle is drawn on the plane z = DIAL_Z, facing -Z, pivoting at (DIAL_X, DIAL_Y).
     */
    private static final float DIAL_X = 14.25f, DIAL_Y = 12.85f, DIAL_Z = 1.24f;
    // Speed at which the gauge reads full scale.
    private static final float GAUGE_MAX = 2f;

    /**
     * Colours are 0xRRGGBB with no alpha byte; alpha is always passed separately.
     */
    private static final int BED_GLOW = 0xffb060;
    private static final int NEEDLE = 0xc43428;

    /**
     * Keyed by the material strings the state reports; names not listed fall back to white
     * (untinted) through getOrDefault.
     */
    private static final Map<String, Integer> HEAT_CORE_COLORS = Map.of(
            "aluminum", 0xbac6d6,
            "sparksteel", 0xe0c060,
            "titanium", 0x96a4b4,
            "exotic", 0x34aa84,
            "unique", 0xaf6025);
    private static final Map<String, Integer> SERVO_COLORS = Map.of(
            "steel", 0x9aa2a6,
            "titanium", 0xa9b8cc,
            "tungstensteel", 0x5a6470,
            "nullite", 0x6e5f8c,
            "exotic", 0x8a5aa8,
            "unique", 0xaf6025);
    /**
     * Map.ofEntries is used because this map holds 11 pairs, one more than the largest Map.of
     * overload accepts.
     */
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
     * The context is ignored; the renderer keeps no per-block state, since that lives in the block
     * entity's Animation.
     */
    public CoalGasifierRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(GasChemistryBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Other gas chemistry machines share this block entity type and draw nothing here. A level
        // is also required because the clock reads from it.
        if (blockEntity.machine() != GasChemistryMachine.COAL_GASIFIER || blockEntity.getLevel() == null) return;
        GasProcessorVisualState state = blockEntity.processorVisualState();
        GasProcessorVisualState.Animation animation = blockEntity.processorAnimation();
        float time = AnimationClock.ticks(blockEntity.getLevel(), partialTick);

        // Runs before any drawing so the hub angle and glow heat used below already include this
        // frame's elapsed time.
        animate(animation, state, time);

        Direction facing = blockEntity.getBlockState().getValue(BaseMachineBlock.FACING);
        poseStack.pushPose();
        poseStack.translate(0.5F, 0F, 0.5F);
        // The rotation is about the block centre. NORTH (yRot 180) gives 0°, so the pixel
        // coordinates are laid out for a north-facing block, and SOUTH turns them 180°.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - facing.toYRot()));
        poseStack.translate(-0.5F, 0F, -0.5F);
        // Scaling comes last so the translations above stay in block units, while everything drawn
        // afterward uses 0–16 pixel coordinates.
        poseStack.scale(1F / 16F, 1F / 16F, 1F / 16F);

        VertexConsumer solid = bufferSource.getBuffer(Sheets.cutoutBlockSheet());
        renderCoal(solid, poseStack.last(), state.feed(), packedLight, packedOverlay);
        renderResidue(solid, poseStack.last(), state.residue(), packedLight, packedOverlay);
        // Takes the whole PoseStack because it pushes and pops its own rotation around the axle.
        renderHub(solid, poseStack, animation.angle, packedLight, packedOverlay);
        renderServo(solid, poseStack.last(), state.servo(), packedLight, packedOverlay);
        renderHeatCore(solid, poseStack.last(), state.heatCore(), packedLight, packedOverlay);
        renderCell(solid, poseStack.last(), state.cell(), state.charge(), packedLight, packedOverlay);
        renderNeedle(solid, poseStack.last(), gaugeReading(animation, state, time), packedLight, packedOverlay);

        // The tank fills use alpha 0xdc, so they go into the translucent sheet rather than the
        // cutout one.
        VertexConsumer translucent = bufferSource.getBuffer(Sheets.translucentCullBlockSheet());
        renderTank(translucent, poseStack.last(), Fluids.WATER, state.water(), WATER_X, packedLight, packedOverlay);
        renderTank(translucent, poseStack.last(), ModFluids.SYNGAS_SOURCE.get(), state.output(), SYNGAS_X, packedLight, packedOverlay);
        // Once cool-down brings heat below 0.01, the glow quad is skipped entirely.
        if (animation.heat > 0.01F) {
            renderGlow(bufferSource.getBuffer(RenderType.eyes(GLOW)), poseStack.last(), animation.heat, time, packedOverlay);
        }
        poseStack.popPose();
    }

    /** Eases the spin and bed heat toward the state's target (fast on, slow off) and advances the hub's angle. */
    private static void animate(GasProcessorVisualState.Animation animation, GasProcessorVisualState state, float time) {
        // On the first frame lastTime is NaN, so elapsed is 0. Clamping to [0, 10] keeps a
        // backward clock from reversing the easing and stops a long gap from snapping it.
        float elapsed = Double.isNaN(animation.lastTime) ? 0F : Mth.clamp((float) (time - animation.lastTime), 0F, 10F);
        animation.lastTime = time;

        float targetHeat = state.active() ? 1F : 0F;
        float rateHeat = targetHeat > animation.heat ? 0.04F : 0.015F;
        // Each call closes the fraction elapsed × rate of the remaining gap, capped at 1. Example:
        // heating from 0 in one-tick frames gives 0.04 after one tick and about 0.64 after 25.
        // Cooling at 0.015 takes longer than heating.
        animation.heat += (targetHeat - animation.heat) * Math.min(1F, elapsed * rateHeat);

        // A negative speed is treated as 0, so the hub never turns backward.
        float targetSpin = state.active() ? Math.max(0F, state.speed()) : 0F;
        float rateSpin = targetSpin > animation.spin ? 0.08F : 0.05F;
        animation.spin += (targetSpin - animation.spin) * Math.min(1F, elapsed * rateSpin);

        // The modulo keeps the angle within one turn, so the float does not grow without bound.
        animation.angle = (animation.angle + animation.spin * DEGREES_PER_TICK * elapsed) % 360F;
    }

    /** Needle position in [0,1] full scale, from the machine speed and bed heat plus a slight flutter. */
    private static float gaugeReading(GasProcessorVisualState.Animation animation, GasProcessorVisualState state, float time) {
        // Speed becomes a fraction of GAUGE_MAX with a floor of 0.25, so a hot bed at low speed
        // still lifts the needle. Speed 1 → 0.5, speed 0 → 0.25, speed 3 → 1.
        float speed = Mth.clamp(Math.max(0F, state.speed()) / GAUGE_MAX, 0.25F, 1F);
        // The ±0.02 flutter is multiplied by heat, so a cold gauge rests still at 0.
        float flutter = 0.02F * Mth.sin(time * 0.7F) * animation.heat;
        // Example: heat 1 at speed 1 reads 0.5 ± 0.02. With heat 0 the reading is 0 whatever the
        // speed.
        return Mth.clamp(animation.heat * speed + flutter, 0F, 1F);
    }

    /**
     * Bed glow on the gas-port plane, its colour scaled by the heat strength.
     * Two detuned waves make the flicker irregular.
     */
    private static void renderGlow(VertexConsumer glow, PoseStack.Pose pose, float strength, float time, int overlay) {
        // A product of two sines lies in [-1, 1], so the pulse stays between 0.70 and 1.00.
        float pulse = 0.85F + 0.15F * Mth.sin(time * 0.6F) * Mth.sin(time * 1.7F + 1.3F);
        // Dimming darkens the colour while alpha stays 0xff, and the quad is full-bright so the
        // glow is not shaded by world light. The vertices run from PORT_X1 to PORT_X0 as u goes
        // 0→1.
        quad(glow, pose, new Vector3f(0F, 0F, -1F), scale(BED_GLOW, strength * pulse), 0xff, LightTexture.FULL_BRIGHT, overlay,
                new float[] { PORT_X1, PORT_Y0, GLOW_Z, 0F, 1F }, new float[] { PORT_X0, PORT_Y0, GLOW_Z, 1F, 1F },
                new float[] { PORT_X0, PORT_Y1, GLOW_Z, 1F, 0F }, new float[] { PORT_X1, PORT_Y1, GLOW_Z, 0F, 0F });
    }

    private static void renderCoal(VertexConsumer solid, PoseStack.Pose pose, float feed, int light, int overlay) {
        // Feed is clamped to [0, 1], and amounts of 0.001 or less draw nothing.
        float amount = Mth.clamp(feed, 0F, 1F);
        if (amount <= 0.001F) return;
        // The 0.1 minimum keeps a small non-zero feed visible as a sliver instead of a flat box.
        // Feed 0.5 gives a top of 15.125.
        float topY = HOPPER_FLOOR + Math.max(0.1F, HOPPER_DEPTH * amount);
        cube(solid, pose, sprite(COAL), 16F, HOPPER_X0, HOPPER_FLOOR, HOPPER_Z0, HOPPER_X1, topY, HOPPER_Z1, 0xffffff, 0xff, light, overlay);
    }

    private static void renderResidue(VertexConsumer solid, PoseStack.Pose pose, float residue, int light, int overlay) {
        float amount = Mth.clamp(residue, 0F, 1F);
        if (amount <= 0.001F) return;
        TextureAtlasSprite sprite = sprite(RESIDUE);
        // Residue 0.5 puts the layer top at 2.6, and the mound above it reaches 2.85.
        float layerTop = BIN_FLOOR + Math.max(0.1F, BIN_LAYER * amount);
        cube(solid, pose, sprite, 16F, BIN_X0, BIN_FLOOR, BIN_Z0, BIN_X1, layerTop, BIN_Z1, 0xffffff, 0xff, light, overlay);
        // The mound is inset 1.25 on both x sides and at z0, but runs to BIN_Z1. It starts 0.01
        // below the layer top so the boxes overlap instead of sharing a face.
        cube(solid, pose, sprite, 16F, BIN_X0 + 1.25f, layerTop - 0.01f, BIN_Z0 + 1.25f, BIN_X1 - 1.25f, layerTop + BIN_MOUND * amount, BIN_Z1, 0xffffff, 0xff, light, overlay);
    }

    private static void renderHub(VertexConsumer solid, PoseStack poseStack, float angle, int light, int overlay) {
        poseStack.pushPose();
        // Moves the origin onto the axle so the X rotation below turns the hub about its own
        // centre.
        poseStack.translate(0F, VALVE_Y, VALVE_Z);
        poseStack.mulPose(Axis.XP.rotationDegrees(angle));
        TextureAtlasSprite coupling = sprite(COUPLING);
        cube(solid, poseStack.last(), coupling, 16F, HUB_X0, -HUB_HALF, -HUB_HALF, HUB_X1, HUB_HALF, HUB_HALF, 0xffffff, 0xff, light, overlay);
        TextureAtlasSprite bolt = sprite(BOLT);
        // The two bolts sit on the hub's outer x face at z ±0.2..0.6 and rotate with it.
        cube(solid, poseStack.last(), bolt, 16F, HUB_X0 - 0.15f, -0.25F, 0.2F, HUB_X0, 0.25F, 0.6F, 0xffffff, 0xff, light, overlay);
        cube(solid, poseStack.last(), bolt, 16F, HUB_X0 - 0.15f, -0.25F, -0.6F, HUB_X0, 0.25F, -0.2F, 0xffffff, 0xff, light, overlay);
        // A second coupling box turned a further 45° forms an eight-sided profile. It is shrunk
        // 0.01 in x so its end faces do not lie in the same plane as the first box's.
        poseStack.mulPose(Axis.XP.rotationDegrees(45F));
        cube(solid, poseStack.last(), coupling, 16F, HUB_X0 + 0.01f, -HUB_HALF, -HUB_HALF, HUB_X1 - 0.01f, HUB_HALF, HUB_HALF, 0xffffff, 0xff, light, overlay);
        poseStack.popPose();
    }

    private static void renderServo(VertexConsumer solid, PoseStack.Pose pose, String servo, int light, int overlay) {
        // An empty string means no servo is fitted; the state must give a non-null string.
        if (servo.isEmpty()) return;
        int color = SERVO_COLORS.getOrDefault(servo, 0xffffff);
        cube(solid, pose, sprite(SERVO), 3F, SERVO_FROM[0], SERVO_FROM[1], SERVO_FROM[2], SERVO_TO[0], SERVO_TO[1], SERVO_TO[2], color, 0xff, light, overlay);
    }

    private static void renderHeatCore(VertexConsumer solid, PoseStack.Pose pose, String heatCore, int light, int overlay) {
        if (heatCore.isEmpty()) return;
        int color = HEAT_CORE_COLORS.getOrDefault(heatCore, 0xffffff);
        TextureAtlasSprite sprite = sprite(CORE);
        cube(solid, pose, sprite, 3F, CORE_FROM[0], CORE_FROM[1], CORE_FROM[2], CORE_TO[0], CORE_TO[1], CORE_TO[2], color, 0xff, light, overlay);
        for (float finX : FIN_XS) {
            cube(solid, pose, sprite, 3F, finX, FIN_Y0, FIN_Z0, finX + FIN_WIDTH, FIN_Y1, FIN_Z1, color, 0xff, light, overlay);
        }
        // A single untinted bolt on the core's -x face, outside the tinted body.
        cube(solid, pose, sprite(BOLT), 16F, CORE_FROM[0] - 0.35f, 8F, 8.1F, CORE_FROM[0], 8.75F, 8.9F, 0xffffff, 0xff, light, overlay);
    }

    private static void renderCell(VertexConsumer solid, PoseStack.Pose pose, String cell, float charge, int light, int overlay) {
        if (cell.isEmpty()) return;
        int color = CELL_COLORS.getOrDefault(cell, 0xffffff);
        // The cell body is drawn whenever a cell is fitted, even with no charge.
        cube(solid, pose, sprite(CELL), 5F, CELL_FROM[0], CELL_FROM[1], CELL_FROM[2], CELL_TO[0], CELL_TO[1], CELL_TO[2], color, 0xff, light, overlay);
        float amount = Mth.clamp(charge, 0F, 1F);
        // Charge of 0.01 or less skips the fill quad.
        if (amount <= 0.01F) return;

        TextureAtlasSprite sprite = sprite(CHARGE);
        float indent = 0.75f;
        float fillY0 = CELL_FROM[1] + indent;
        // The fill can rise at most 5 − 2 × 0.75 = 3.5 pixels. Charge 0.5 spans y 2.75 to 4.5.
        float fillY1 = fillY0 + (CELL_TO[1] - CELL_FROM[1] - indent * 2) * amount;
        // Despite its name, this value goes in the x slot: it lies 0.01 past the cell's +X face,
        // so the fill sits just in front of that face.
        float faceZ = CELL_TO[0] + 0.01f;
        float z0 = CELL_FROM[2] + 0.75f;
        float z1 = CELL_TO[2] - 0.75f;
        float vBottom = sprite.getV1();
        // V is cropped up from the sprite's bottom edge in step with the fill, so the texture is
        // revealed rather than squashed. The quad is full-bright.
        float vTop = Mth.lerp(amount, vBottom, sprite.getV0());
        quad(solid, pose, new Vector3f(1F, 0F, 0F), 0xffffff, 0xff, LightTexture.FULL_BRIGHT, overlay,
                new float[] { faceZ, fillY0, z0, sprite.getU0(), vBottom }, new float[] { faceZ, fillY0, z1, sprite.getU1(), vBottom },
                new float[] { faceZ, fillY1, z1, sprite.getU1(), vTop }, new float[] { faceZ, fillY1, z0, sprite.getU0(), vTop });
    }

    /** Thin dark pointer from the dial's hub, swept across the face's clock arc by {@code fraction} in [0,1]. */
    private static void renderNeedle(VertexConsumer solid, PoseStack.Pose pose, float fraction, int light, int overlay) {
        // Fraction 0 gives 225°, 0.5 gives 90° and 1 gives −45°, a 270° sweep. dx is negated
        // because the face is seen from −Z, where +x appears on the left. As seen, the needle runs
        // from lower-left, through straight up, to lower-right.
        float angle = (float) Math.toRadians(225F - 270F * fraction);
        float dx = -Mth.cos(angle);
        float dy = Mth.sin(angle);
        float length = 0.95F;
        float halfWidth = 0.09F;
        // (px, py) is the unit direction turned 90° and scaled by halfWidth, making the needle
        // 0.18 pixels wide.
        float px = -dy * halfWidth;
        float py = dx * halfWidth;
        // The bolt sprite is reused as the needle's texture, with the NEEDLE tint applied.
        TextureAtlasSprite sprite = sprite(BOLT);
        float tipX = DIAL_X + dx * length;
        float tipY = DIAL_Y + dy * length;
        quad(solid, pose, new Vector3f(0F, 0F, -1F), NEEDLE, 0xff, light, overlay,
                new float[] { DIAL_X - px, DIAL_Y - py, DIAL_Z, sprite.getU0(), sprite.getV0() },
                new float[] { DIAL_X + px, DIAL_Y + py, DIAL_Z, sprite.getU1(), sprite.getV0() },
                new float[] { tipX + px, tipY + py, DIAL_Z, sprite.getU1(), sprite.getV1() },
                new float[] { tipX - px, tipY - py, DIAL_Z, sprite.getU0(), sprite.getV1() });
    }

    private static void renderTank(VertexConsumer sink, PoseStack.Pose pose, Fluid fluid, float fill, float x, int light, int overlay) {
        // Nothing is drawn for an empty fluid or a fill of 0.001 or less.
        if (fluid == Fluids.EMPTY || fill <= 0.001F) return;
        IClientFluidTypeExtensions type = IClientFluidTypeExtensions.of(fluid);
        // The fluid's still texture, taken from its client extensions, is looked up in the block
        // atlas.
        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                .apply(type.getStillTexture());
        // The tint's alpha byte is dropped and a fixed 0xdc (220/255) is used instead, so the
        // fluid stays partly see-through.
        int color = type.getTintColor();
        // Fill 0.5 raises the top to 3.5 + 7 × 0.5 = 7.
        float y1 = SIGHT_Y0 + (SIGHT_Y1 - SIGHT_Y0) * Mth.clamp(fill, 0F, 1F);
        cube(sink, pose, sprite, 16F, x + 0.15F, SIGHT_Y0, SIGHT_Z0 + 0.15F, x + 1.85F, y1, SIGHT_Z1 - 0.15F, color & 0x00ffffff, 0xdc, light, overlay);
    }

    /** Axis-aligned box with sprite UVs scaled to the box size relative to {@code atlasBlocks}. */
    private static void cube(VertexConsumer sink, PoseStack.Pose pose, TextureAtlasSprite sprite, float atlasBlocks,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             int rgb, int alpha, int light, int overlay) {
        // Each face takes a sub-rectangle starting at the sprite's u0/v0, sized by the box edge
        // divided by atlasBlocks and capped at the whole sprite. The 5-pixel coal box uses 5/16 of
        // the sprite's width, while a 2.5-pixel servo edge uses 2.5/3.
        float u0 = sprite.getU0();
        float v0 = sprite.getV0();
        float spanU = sprite.getU1() - u0;
        float spanV = sprite.getV1() - v0;
        float scaleX = Math.min(1F, (x1 - x0) / atlasBlocks);
        float scaleY = Math.min(1F, (y1 - y0) / atlasBlocks);
        float scaleZ = Math.min(1F, (z1 - z0) / atlasBlocks);
        float uRight = u0 + spanU * scaleX;
        float uDepth = u0 + spanU * scaleZ;
        float vTop = v0 + spanV * scaleY;
        float vDepth = v0 + spanV * scaleZ;
        // On side faces the top edge y1 maps to v0, so the sprite's top row is at the box's top.
        quad(sink, pose, new Vector3f(0F, 0F, -1F), rgb, alpha, light, overlay,
                new float[] { x0, y0, z0, u0, vTop }, new float[] { x1, y0, z0, uRight, vTop },
                new float[] { x1, y1, z0, uRight, v0 }, new float[] { x0, y1, z0, u0, v0 });
        quad(sink, pose, new Vector3f(0F, 0F, 1F), rgb, alpha, light, overlay,
                new float[] { x0, y0, z1, u0, vTop }, new float[] { x1, y0, z1, uRight, vTop },
                new float[] { x1, y1, z1, uRight, v0 }, new float[] { x0, y1, z1, u0, v0 });
        // Both x faces run u along z, using uDepth.
        quad(sink, pose, new Vector3f(-1F, 0F, 0F), rgb, alpha, light, overlay,
                new float[] { x0, y0, z0, u0, vTop }, new float[] { x0, y0, z1, uDepth, vTop },
                new float[] { x0, y1, z1, uDepth, v0 }, new float[] { x0, y1, z0, u0, v0 });
        quad(sink, pose, new Vector3f(1F, 0F, 0F), rgb, alpha, light, overlay,
                new float[] { x1, y0, z0, u0, vTop }, new float[] { x1, y0, z1, uDepth, vTop },
                new float[] { x1, y1, z1, uDepth, v0 }, new float[] { x1, y1, z0, u0, v0 });
        // Top and bottom faces map x to u and z to v.
        quad(sink, pose, new Vector3f(0F, 1F, 0F), rgb, alpha, light, overlay,
                new float[] { x0, y1, z0, u0, v0 }, new float[] { x1, y1, z0, uRight, v0 },
                new float[] { x1, y1, z1, uRight, vDepth }, new float[] { x0, y1, z1, u0, vDepth });
        quad(sink, pose, new Vector3f(0F, -1F, 0F), rgb, alpha, light, overlay,
                new float[] { x0, y0, z0, u0, v0 }, new float[] { x1, y0, z0, uRight, v0 },
                new float[] { x1, y0, z1, uRight, vDepth }, new float[] { x0, y0, z1, u0, vDepth });
    }

    /**
     * Emits one quad with a fixed face normal, flipping the winding so the
     * front-face side matches the outward normal.
     */
    private static void quad(VertexConsumer sink, PoseStack.Pose pose, Vector3f normal, int rgb, int alpha,
                             int light, int overlay, float[] v0, float[] v1, float[] v2, float[] v3) {
        // The cross product of the first two edges gives the direction the listed order faces.
        // Example: cube's −Z face lists (x0,y0)→(x1,y0)→(x1,y1), whose cross product points +Z.
        // That opposes (0,0,−1), so the order is reversed.
        Vector3f edge10 = new Vector3f(v1[0] - v0[0], v1[1] - v0[1], v1[2] - v0[2]);
        Vector3f edge20 = new Vector3f(v2[0] - v0[0], v2[1] - v0[1], v2[2] - v0[2]);
        boolean flip = edge10.cross(edge20).dot(normal) < 0F;
        // Reversing to v0, v3, v2, v1 flips the winding while keeping the same four corners and
        // their UVs.
        float[][] verts = flip ? new float[][] { v0, v3, v2, v1 } : new float[][] { v0, v1, v2, v3 };
        int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
        for (float[] vertex : verts) {
            // The normal is passed with the pose so it turns with the block's facing and the hub
            // rotation.
            sink.addVertex(pose, vertex[0], vertex[1], vertex[2])
                    .setColor(r, g, b, alpha)
                    .setUv(vertex[3], vertex[4])
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(pose, normal.x(), normal.y(), normal.z());
        }
    }

    private static TextureAtlasSprite sprite(ResourceLocation id) {
        return Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(id);
    }

    /** Scales a 0xRRGGBB colour by a [0,1] strength. */
    private static int scale(int rgb, float k) {
        // Strength is clamped first, and each channel is rounded. scale(0xffb060, 0.5) gives
        // 0x805830.
        float c = Mth.clamp(k, 0F, 1F);
        int r = Math.round(((rgb >> 16) & 0xff) * c);
        int g = Math.round(((rgb >> 8) & 0xff) * c);
        int b = Math.round((rgb & 0xff) * c);
        return (r << 16) | (g << 8) | b;
    }
}
