/*
 * Draws a compressor tank block entity each frame from its synced visual state plus a client-side
 * Animation object that render advances through animate before anything reads it. The pose is
 * turned once to the block's facing. Baked part models (ports, servo pumps, held cell) are drawn
 * in block units, then the pose is scaled to pixels so box and quad can build the strokes,
 * impeller, needle, bubbles and fluid in drum-local 0-16 coordinates. The static initializer fills
 * the servo and port model maps that registerModels hands to the model event, so renderModel can
 * fetch them later. Materials without compression support get only ports and a single loose-fluid
 * box.
 */
package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.blockentity.CompressorTankBlockEntity;
import com.cyvazo.content.blockentity.CompressorTankVisualState;
import com.cyvazo.content.machine.CompressorTankMaterial;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Vector3f;

/**
 * Renders the compressor tank: connector ports, servo pumps, the held cell,
 * animated strokes, impeller and pressure needle, plus fluid columns and a
 * compressed slab that scale with the stored amounts.
 */
public class CompressorTankRenderer implements BlockEntityRenderer<CompressorTankBlockEntity> {

    /**
     * Servo names with their own model; these are the only keys of SERVO_MODELS, so renderPump and
     * accent fall back to "steel" for any other name.
     */
    private static final String[] SERVOS =
            {"steel", "titanium", "tungstensteel", "nullite", "exotic", "unique"};

    /**
     * Filled once by the static initializer, keyed by servo name.
     */
    private static final Map<String, ModelResourceLocation> SERVO_MODELS = new HashMap<>();
    /**
     * Keyed "port_<material>" and "port_flat_<material>" for every material, so renderPort can
     * look up either shape by side.
     */
    private static final Map<String, ModelResourceLocation> PORT_MODELS = new HashMap<>();

    /** Textures sampled by the hand-built pieces. */
    private static final ResourceLocation ROD =
            CyvaZo.id("block/compressor_tank/pipe");
    /**
     * Texture for both impeller blades.
     */
    private static final ResourceLocation BLADE =
            CyvaZo.id("block/compressor_tank/trim/steel");
    /**
     * Shared by the needle quad, the impeller hub and the bubbles.
     */
    private static final ResourceLocation HUB =
            CyvaZo.id("block/compressor_tank/servo/steel_accent");

    // Geometry, in drum-local pixels.
    private static final float FLUID_LO = 2f, FLUID_HI = 14f;     // x/z faces
    /**
     * The loose fluid box for non-compressing materials rises from here, 0.01 pixel above y=2.
     */
    private static final float FLOOR = 2f + 0.01f;                // y0
    /**
     * With FLOOR this gives the loose range; loose 0.5 tops out at 2.01 + (14 - 2.01) * 0.5, about
     * 8.0.
     */
    private static final float FLUID_TANK_TOP = 14f;              // y1 at 100%
    /**
     * Each pair is the minimum x and z of one corner tube; with TUBE_WIDTH 1.4 they span 1.3-2.7
     * and 13.3-14.7 on each axis.
     */
    private static final float[][] TUBES = {
        {1.3f, 1.3f}, {13.3f, 1.3f}, {1.3f, 13.3f}, {13.3f, 13.3f}
    };
    /**
     * Tubes fill upward from TUBE_Y0; the top is interpolated to TUBE_Y1 by the loose fraction.
     */
    private static final float TUBE_WIDTH = 1.4f, TUBE_Y0 = 2.76f;
    private static final float TUBE_Y1 = 12.7f;
    /**
     * The compressed slab is a flat quad at WINDOW_Z, so its depth is zero and only its north face
     * is drawn.
     */
    private static final float WINDOW_X0 = 6.75f, WINDOW_X1 = 9.25f;
    private static final float WINDOW_Y0 = 3.5f, WINDOW_Y1 = 10.5f, WINDOW_Z = 2.55f;
    /**
     * Multiplies each tint channel so the compressed slab reads darker than the loose fluid.
     */
    private static final float COMPRESSED_SHADE = 0.7f;
    /**
     * Alpha out of 255 for loose fluid; the compressed slab uses 255.
     */
    private static final int LOOSE_ALPHA = 200;
    /** Dial needle pivot, in drum-local pixels; the needle sweeps 270 degrees
     *  over 0-100%. */
    private static final float DIAL_X = 8f, DIAL_Y = 12.5f, DIAL_Z = 2.45f;
    /**
     * NEEDLE_WIDTH is applied on both sides of the centre line, so the needle is 0.18 pixel wide.
     */
    private static final float NEEDLE_LENGTH = 1.0f, NEEDLE_WIDTH = 0.09f;
    /**
     * Plain RGB; quad takes alpha separately.
     */
    private static final int NEEDLE_COLOR = 0xC43428;
    /** One pump centre per corner. */
    private static final float[][] PUMP_CENTRES =
            {{2f, 2f}, {14f, 2f}, {2f, 14f}, {14f, 14f}};
    /**
     * Servo models are lifted to 13.5/16 of a block.
     */
    private static final float PUMP_BASE = 13.5f; // bottom of a servo model
    /** Top of the pump where the stroke rod starts; the crosshead rises above
     *  it by up to STROKE. */
    private static final float PUMP_HEAD = 15f;
    /**
     * The crosshead bottom runs from 15.05 at rest up to 15.65 at full STROKE.
     */
    private static final float CROSSHEAD_Y0 = PUMP_HEAD + 0.05f,
            CROSSHEAD_H = 0.35f, CROSSHEAD_HALF = 0.9f, ROD_HALF = 0.2f, STROKE = 0.6f;
    /** Impeller on top of the tank. */
    private static final float IMPELLER_Y0 = PUMP_HEAD, IMPELLER_Y1 = PUMP_HEAD + 0.2f,
            BLADE_LENGTH = 2.2f, BLADE_HALF = 0.3f, HUB_HALF = 0.45f, HUB_TOP = PUMP_HEAD + 0.4f;
    /** Impeller rotation relative to the pump stroke angle. */
    private static final float IMPELLER_SPEED = 2.5f;
    /** Needle quiver amplitude while the servos spin, as a fraction of full scale. */
    private static final float NEEDLE_PULSE = 0.03f;
    /**
     * Bubble x positions, all inside the window's 6.75-9.25 span.
     */
    private static final float[] BUBBLE_X = {7.35f, 8.1f, 8.7f};
    /**
     * Slightly smaller z than the slab, so the bubbles sit just in front of its north face.
     */
    private static final float BUBBLE_SIZE = 0.3f, BUBBLE_Z = WINDOW_Z - 0.02f;
    /**
     * Fraction of the travel covered per tick by bubble 0; later bubbles go faster.
     */
    private static final float BUBBLE_RISE_PER_TICK = 0.015f;
    /** Stroke angle advance per tick at full spin. */
    private static final float DEGREES_PER_TICK = 30f;
    /** Placement of the held powercell model. */
    private static final float CELL_X = 8f, CELL_Y = 3.65f, CELL_Z = 14.375f;
    /**
     * CELL_HALF_LENGTH is in model pixels and centres the cell on its pivot along its length.
     */
    private static final float CELL_SCALE = 3f / 8f, CELL_HALF_LENGTH = 5f;

    /**
     * Face bits for box; a mask picks which sides are emitted.
     */
    private static final int NORTH = 1, SOUTH = 2, WEST = 4, EAST = 8, UP = 16, DOWN = 32;
    /**
     * Every face but DOWN, used for fluid and impeller pieces whose bottom is never seen.
     */
    private static final int OPEN_BOTTOM = NORTH | SOUTH | WEST | EAST | UP;

    /**
     * Taken from the render context; renderModel draws every baked part through it.
     */
    private final ModelBlockRenderer modelRenderer;

    static {
        // Build the standalone locations once so registerModels and the render paths share the
        // same instances.
        for (String servo : SERVOS) {
            SERVO_MODELS.put(servo, part("servo_" + servo));
        }
        // Two port shapes per material: "port" for horizontal sides and "port_flat" for top and
        // bottom.
        for (CompressorTankMaterial material : CompressorTankMaterial.values()) {
            for (String shape : new String[]{"port", "port_flat"}) {
                String name = shape + "_" + material.getSerializedName();
                PORT_MODELS.put(name, part(name));
            }
        }
    }

    public CompressorTankRenderer(BlockEntityRendererProvider.Context context) {
        this.modelRenderer = context.getBlockRenderDispatcher().getModelRenderer();
    }

    /** Registers the servo and port part models as standalone models. */
    public static void registerModels(ModelEvent.RegisterAdditional event) {
        // Registration here lets renderModel fetch these locations from the model manager at draw
        // time.
        SERVO_MODELS.values().forEach(event::register);
        PORT_MODELS.values().forEach(event::register);
    }

    /**
     * Same path prefix and "standalone" variant as the registered models, so lookups match.
     */
    private static ModelResourceLocation part(String name) {
        return new ModelResourceLocation(CyvaZo.id("block/compressor_tank/" + name),
                "standalone");
    }

    /**
     * Built on each call from the cell's capacity string.
     */
    private static ModelResourceLocation cellModel(String capacity) {
        return new ModelResourceLocation(
                CyvaZo.id("block/battery_chassis/cell_" + capacity),
                "standalone");
    }

    /**
     * Order matters: animation is advanced first, then baked models at block scale, then the
     * pixel-scale geometry. The single push at the facing turn is popped at the end.
     */
    @Override
    public void render(CompressorTankBlockEntity blockEntity, float partialTick,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // AnimationClock needs the level, so nothing is drawn without one.
        if (blockEntity.getLevel() == null) {
            return;
        }
        CompressorTankVisualState state = blockEntity.visualState();
        CompressorTankVisualState.Animation anim = blockEntity.animation();
        CompressorTankMaterial material = blockEntity.material();
        // When false, pumps, cell, strokes, impeller, needle, tubes, slab and bubbles are all
        // skipped.
        boolean intact = material.supportsCompression();
        boolean active = blockEntity.getBlockState().getValue(BaseMachineBlock.ACTIVE);

        // animate mutates anim in place; every later read of anim.loose, compressed, spin and
        // angle depends on this call.
        float time = AnimationClock.ticks(blockEntity.getLevel(), partialTick);
        animate(anim, state, active, time);

        // Rotating by 180 - yRot about the block centre leaves NORTH at 0 degrees, EAST at -90,
        // SOUTH at 180 and WEST at 90, so drum-local north faces the block's front.
        Direction facing = blockEntity.getBlockState().getValue(BaseMachineBlock.FACING);
        poseStack.pushPose();
        poseStack.translate(0.5f, 0f, 0.5f);
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - facing.toYRot()));
        poseStack.translate(-0.5f, 0f, -0.5f);

        // One cutout buffer is shared by the baked models and the opaque hand-built parts.
        VertexConsumer parts = bufferSource.getBuffer(Sheets.cutoutBlockSheet());
        // Connectors are stored per world side, but ports are drawn in the already-rotated pose,
        // so horizontal local sides are mapped through toWorld; up and down need no mapping.
        for (Direction local : Direction.values()) {
            boolean plugged = state.connector(local.getAxis().isVertical()
                    ? local : toWorld(local, facing));
            if (plugged) {
                renderPort(poseStack, parts, material.getSerializedName(), local,
                        packedLight, packedOverlay);
            }
        }

        // An empty string marks an empty pump slot; servos beyond the four corners are ignored by
        // the bound on PUMP_CENTRES.
        List<String> servos = state.servos();
        if (intact) {
            for (int i = 0; i < servos.size() && i < PUMP_CENTRES.length; i++) {
                if (!servos.get(i).isEmpty()) {
                    renderPump(poseStack, parts, servos.get(i), PUMP_CENTRES[i],
                            packedLight, packedOverlay);
                }
            }
            if (!state.cell().isEmpty()) {
                renderCell(poseStack, parts, state.cell(), packedLight, packedOverlay);
            }
        }

        // After this, one unit is one pixel; baked models were drawn before so they stay in block
        // units.
        poseStack.scale(0.0625f, 0.0625f, 0.0625f);
        // Captured once for the flat geometry; the impeller pushes its own pose because it
        // rotates.
        PoseStack.Pose pose = poseStack.last();

        if (intact) {
            for (int i = 0; i < servos.size() && i < PUMP_CENTRES.length; i++) {
                if (!servos.get(i).isEmpty()) {
                    // Each pump is offset 90 degrees in phase; at angle 30 the four strokes sit at
                    // 30, 120, 210 and 300.
                    renderStroke(parts, pose, servos.get(i), PUMP_CENTRES[i],
                            anim.angle + 90f * i, packedLight, packedOverlay);
                }
            }
            // The impeller is only drawn when the top side has no connector.
            if (!state.connector(Direction.UP)) {
                // IMPELLER_SPEED multiplies the stroke angle without wrapping; the rotation
                // handles values past 360.
                renderImpeller(parts, poseStack, anim.angle * IMPELLER_SPEED,
                        packedLight, packedOverlay);
            }
            // A quiver of up to ±0.03 scaled by spin at four times the stroke frequency; zero when
            // the servos are stopped.
            float pulse = NEEDLE_PULSE * anim.spin
                    * Mth.sin((float) Math.toRadians(anim.angle * 4f));
            // renderNeedle clamps to 0-1, so the quiver is flattened at an empty or full reading.
            renderNeedle(parts, pose, anim.compressed + pulse, packedLight, packedOverlay);
        }

        // An empty or unparsable id yields Fluids.EMPTY, and no fluid is drawn.
        Fluid fluid = fluid(state.fluid());
        if (fluid != Fluids.EMPTY) {
            IClientFluidTypeExtensions ext = IClientFluidTypeExtensions.of(fluid);
            TextureAtlasSprite still = sprite(ext.getStillTexture());
            // Alpha is dropped from the tint because each box passes its own alpha.
            int tint = ext.getTintColor() & 0xFFFFFF;
            // Fluid goes to a separate translucent buffer from the cutout parts.
            VertexConsumer translucent = bufferSource.getBuffer(Sheets.translucentCullBlockSheet());
            if (intact) {
                renderTubes(translucent, pose, still, tint, anim.loose, packedLight, packedOverlay);
                renderCompressed(translucent, pose, still, tint, anim.compressed,
                        packedLight, packedOverlay);
                renderBubbles(translucent, pose, anim.compressed, anim.spin, time,
                        packedLight, packedOverlay);
            } else if (anim.loose > 0.002f) {
                // The fraction is clamped, so overfilled state still tops out at FLUID_TANK_TOP.
                float top = FLOOR + (FLUID_TANK_TOP - FLOOR) * Mth.clamp(anim.loose, 0f, 1f);
                box(translucent, pose, still, FLUID_LO, FLOOR, FLUID_LO, FLUID_HI, top, FLUID_HI,
                        OPEN_BOTTOM, tint, LOOSE_ALPHA, packedLight, packedOverlay);
            }
        }

        // Matches the push before the facing rotation.
        poseStack.popPose();
    }

    /**
     * Per-frame animation with smoothed channels. Fill levels ease toward the
     * synced state; the servo spin ramps up faster than it coasts down, and
     * the stroke angle advances with the current spin.
     */
    private static void animate(CompressorTankVisualState.Animation anim,
            CompressorTankVisualState state, boolean active, float time) {
        // The first call sees NaN and uses dt 0; the clamp to 0-10 ticks ignores time running
        // backwards and limits catch-up after a long gap.
        float dt = Double.isNaN(anim.lastTime)
                ? 0f : Mth.clamp((float) (time - anim.lastTime), 0f, 10f);
        anim.lastTime = time;
        // Negative compressed values are floored to 0 here; loose is only clamped when drawn.
        float compressedTarget = Math.max(0f, state.compressed());
        // NaN marks an unset channel: both fills snap to the state instead of easing from NaN.
        if (Float.isNaN(anim.loose)) {
            anim.loose = state.loose();
            anim.compressed = compressedTarget;
        }
        // Eases 15% of the gap per tick; with dt 1 a gap of 0.4 closes to 0.34, and dt of about
        // 6.7 or more snaps.
        float smooth = Math.min(1f, dt * 0.15f);
        anim.loose += (state.loose() - anim.loose) * smooth;
        anim.compressed += (compressedTarget - anim.compressed) * smooth;
        float spinTarget = active ? 1f : 0f;
        // Spin ramps at 0.08 per tick toward 1 but coasts at 0.03 toward 0; one active tick from
        // rest gives spin 0.08.
        float spinSmooth = spinTarget > anim.spin ? 0.08f : 0.03f;
        anim.spin += (spinTarget - anim.spin) * Math.min(1f, dt * spinSmooth);
        // At full spin the angle gains 30 degrees per tick; since dt and spin are non-negative the
        // modulo keeps it in 0-360.
        anim.angle = (anim.angle + DEGREES_PER_TICK * anim.spin * dt) % 360f;
    }

    private static Fluid fluid(String id) {
        ResourceLocation rl = id.isEmpty() ? null : ResourceLocation.tryParse(id);
        return rl == null ? Fluids.EMPTY : BuiltInRegistries.FLUID.get(rl);
    }

    // ---- fluid quads ----

    /** The loose fluid in the four corner tubes. */
    private static void renderTubes(VertexConsumer consumer, PoseStack.Pose pose,
            TextureAtlasSprite sprite, int tint, float loose, int light, int overlay) {
        // Tiny fills are skipped rather than drawn as slivers.
        if (loose <= 0.002f) {
            return;
        }
        // For loose 0.5 the top is 2.76 + 9.94 * 0.5 = 7.73.
        float top = TUBE_Y0 + (TUBE_Y1 - TUBE_Y0) * Mth.clamp(loose, 0f, 1f);
        // Each tube is a TUBE_WIDTH square box from its corner, open at the bottom.
        for (float[] tube : TUBES) {
            box(consumer, pose, sprite, tube[0], TUBE_Y0, tube[1],
                    tube[0] + TUBE_WIDTH, top, tube[1] + TUBE_WIDTH,
                    OPEN_BOTTOM, tint, LOOSE_ALPHA, light, overlay);
        }
    }

    /**
     * Draws the compressed level as a single flat north-facing quad in the window, opaque and
     * darkened by COMPRESSED_SHADE; compressed 0.5 fills to y 7.
     */
    private static void renderCompressed(VertexConsumer consumer, PoseStack.Pose pose,
            TextureAtlasSprite sprite, int tint, float compressed, int light, int overlay) {
        if (compressed <= 0.002f) {
            return;
        }
        float top = WINDOW_Y0 + (WINDOW_Y1 - WINDOW_Y0) * Mth.clamp(compressed, 0f, 1f);
        box(consumer, pose, sprite, WINDOW_X0, WINDOW_Y0, WINDOW_Z, WINDOW_X1, top, WINDOW_Z,
                NORTH, scale(tint, COMPRESSED_SHADE), 255, light, overlay);
    }

    /** Bubbles rising in the compressed slab while the servos spin; each one
     *  loops from the window bottom to the fill level at its own rate. */
    private static void renderBubbles(VertexConsumer consumer, PoseStack.Pose pose,
            float compressed, float spin, float time, int light, int overlay) {
        // Same fill height as renderCompressed, so the bubbles stay inside the slab.
        float top = WINDOW_Y0 + (WINDOW_Y1 - WINDOW_Y0) * Mth.clamp(compressed, 0f, 1f);
        // Skip when the servos have nearly stopped or the slab is too low.
        if (spin < 0.05f || top - WINDOW_Y0 < 1f) {
            return;
        }
        TextureAtlasSprite bubble = sprite(HUB);
        // Bubbles fade with spin, up to 170 alpha.
        int alpha = Math.round(170f * spin);
        // Subtracting BUBBLE_SIZE keeps each bubble's top at or below the fill line.
        float travel = top - WINDOW_Y0 - BUBBLE_SIZE;
        for (int i = 0; i < BUBBLE_X.length; i++) {
            // Speeds are 1, 1.3 and 1.6 times the base, phases offset by thirds; at time 100
            // bubble 0 sits at 0.5 and bubble 1 at about 0.283 of the travel.
            float rise = (time * BUBBLE_RISE_PER_TICK * (1f + 0.3f * i) + i / (float) BUBBLE_X.length) % 1f;
            float y0 = WINDOW_Y0 + rise * travel;
            float x = BUBBLE_X[i];
            // White tint leaves the hub sprite's own colours.
            box(consumer, pose, bubble, x - BUBBLE_SIZE / 2f, y0, BUBBLE_Z,
                    x + BUBBLE_SIZE / 2f, y0 + BUBBLE_SIZE, BUBBLE_Z,
                    NORTH, 0xFFFFFF, alpha, light, overlay);
        }
    }

    // ---- moving parts ----

    /** The dial needle: a single flat-coloured quad from the pivot, its angle
     *  running from 225 degrees at 0% down to -45 degrees at 100%. */
    private static void renderNeedle(VertexConsumer consumer, PoseStack.Pose pose,
            float compressed, int light, int overlay) {
        // Clamped, so the pulse from render never pushes the needle past either end.
        float pct = Mth.clamp(compressed, 0f, 1f);
        // 0% gives 225 degrees, 50% gives 90 and 100% gives -45.
        float deg = 225f - 270f * pct;
        float angle = (float) Math.toRadians(deg);
        // Negating the cosine mirrors x, so seen from the -z side the needle starts lower-left,
        // points straight up at 50% and ends lower-right.
        float dx = -Mth.cos(angle), dy = Mth.sin(angle);
        // The unit direction turned 90 degrees and scaled to half-width, giving the needle's side
        // offsets.
        float px = -dy * NEEDLE_WIDTH, py = dx * NEEDLE_WIDTH;
        float tx = DIAL_X + dx * NEEDLE_LENGTH, ty = DIAL_Y + dy * NEEDLE_LENGTH;
        TextureAtlasSprite hub = sprite(HUB);
        // NEEDLE_COLOR tints the hub sprite; quad reorders the corners if their winding does not
        // face -z.
        quad(consumer, pose, new Vector3f(0f, 0f, -1f), NEEDLE_COLOR, 255,
                light, overlay,
                new float[]{DIAL_X - px, DIAL_Y - py, DIAL_Z, hub.getU0(), hub.getV0()},
                new float[]{DIAL_X + px, DIAL_Y + py, DIAL_Z, hub.getU1(), hub.getV0()},
                new float[]{tx + px, ty + py, DIAL_Z, hub.getU1(), hub.getV1()},
                new float[]{tx - px, ty - py, DIAL_Z, hub.getU0(), hub.getV1()});
    }

    private void renderPump(PoseStack poseStack, VertexConsumer consumer, String servo,
            float[] centre, int light, int overlay) {
        // Unknown servo names use the steel model.
        ModelResourceLocation model = SERVO_MODELS.getOrDefault(servo, SERVO_MODELS.get("steel"));
        poseStack.pushPose();
        // Moves the model by its corner offset from the block centre; the corner at (2, 2) shifts
        // by -6/16 in x and z and up by 13.5/16.
        poseStack.translate((centre[0] - 8f) / 16f,
                PUMP_BASE / 16f,
                (centre[1] - 8f) / 16f);
        renderModel(poseStack, consumer, model, light, overlay);
        poseStack.popPose();
    }

    private static void renderStroke(VertexConsumer consumer, PoseStack.Pose pose, String servo,
            float[] centre, float angle, int light, int overlay) {
        // Cosine stroke: lift is 0 at 0 degrees, 0.3 at 90 and 0.6 at 180.
        float lift = STROKE * 0.5f * (1f - Mth.cos((float) Math.toRadians(angle)));
        float top = CROSSHEAD_Y0 + lift;
        float x = centre[0], z = centre[1];
        // The rod has only its four sides; its ends are covered by the pump head and the
        // crosshead.
        box(consumer, pose, sprite(ROD), x - ROD_HALF, PUMP_HEAD, z - ROD_HALF,
                x + ROD_HALF, top, z + ROD_HALF, WEST | EAST | SOUTH | NORTH,
                0xFFFFFF, 255, light, overlay);
        // The crosshead uses the servo's accent texture.
        box(consumer, pose, sprite(accent(servo)), x - CROSSHEAD_HALF, top, z - CROSSHEAD_HALF,
                x + CROSSHEAD_HALF, top + CROSSHEAD_H, z + CROSSHEAD_HALF,
                DOWN | UP | NORTH | SOUTH | EAST | WEST, 0xFFFFFF, 255, light, overlay);
    }

    private static void renderImpeller(VertexConsumer consumer, PoseStack poseStack,
            float angle, int light, int overlay) {
        // Pixel-space pose, so (8, 0, 8) is the drum centre; the boxes below are centred on it and
        // need no translate back.
        poseStack.pushPose();
        poseStack.translate(8f, 0f, 8f);
        poseStack.mulPose(Axis.YP.rotationDegrees(angle));
        PoseStack.Pose pose = poseStack.last();
        TextureAtlasSprite trim = sprite(BLADE);
        // Two crossed blades 4.4 by 0.6 pixels and 0.2 tall, sharing one texture.
        box(consumer, pose, trim, -BLADE_LENGTH, IMPELLER_Y0, -BLADE_HALF,
                BLADE_LENGTH, IMPELLER_Y1, BLADE_HALF,
                OPEN_BOTTOM, 0xFFFFFF, 255, light, overlay);
        box(consumer, pose, trim, -BLADE_HALF, IMPELLER_Y0, -BLADE_LENGTH,
                BLADE_HALF, IMPELLER_Y1, BLADE_LENGTH,
                OPEN_BOTTOM, 0xFFFFFF, 255, light, overlay);
        // Central hub.
        box(consumer, pose, sprite(HUB), -HUB_HALF, IMPELLER_Y0, -HUB_HALF,
                HUB_HALF, HUB_TOP, HUB_HALF,
                OPEN_BOTTOM, 0xFFFFFF, 255, light, overlay);
        poseStack.popPose();
    }

    /**
     * Servo names absent from SERVO_MODELS get the steel accent, the same fallback as renderPump.
     */
    private static ResourceLocation accent(String servo) {
        return CyvaZo.id("block/compressor_tank/servo/"
                + (SERVO_MODELS.containsKey(servo) ? servo : "steel") + "_accent");
    }

    /**
     * Lays the cell on its side: a 90 degree turn about Z, scaled to 3/8, then offset so its x-z
     * centre and its mid-length sit on the pivot.
     */
    private void renderCell(PoseStack poseStack, VertexConsumer consumer, String capacity,
            int light, int overlay) {
        poseStack.pushPose();
        poseStack.translate(CELL_X / 16f, CELL_Y / 16f, CELL_Z / 16f);
        poseStack.mulPose(Axis.ZP.rotationDegrees(90f));
        poseStack.scale(CELL_SCALE, CELL_SCALE, CELL_SCALE);
        poseStack.translate(-0.5f, -CELL_HALF_LENGTH / 16f, -0.5f);
        renderModel(poseStack, consumer, cellModel(capacity), light, overlay);
        poseStack.popPose();
    }

    private void renderPort(PoseStack poseStack, VertexConsumer consumer, String material,
            Direction local, int light, int overlay) {
        boolean vertical = local.getAxis().isVertical();
        // Top and bottom use the flat shape; a missing model for this material makes the method
        // draw nothing.
        ModelResourceLocation model = PORT_MODELS.get((vertical ? "port_flat_" : "port_")
                + material);
        if (model == null) {
            return;
        }
        poseStack.pushPose();
        // Rotations pivot on the block centre, undone by the translate back below.
        poseStack.translate(0.5f, 0.5f, 0.5f);
        if (vertical) {
            // Tilt the flat port up or down onto the top or bottom face.
            poseStack.mulPose(Axis.XP.rotationDegrees(local == Direction.UP ? 90f : -90f));
        } else {
            // Turn the port from north to the given horizontal side.
            poseStack.mulPose(Axis.YP.rotationDegrees(-90f * clockwiseSteps(local)));
        }
        poseStack.translate(-0.5f, -0.5f, -0.5f);
        renderModel(poseStack, consumer, model, light, overlay);
        poseStack.popPose();
    }

    private void renderModel(PoseStack poseStack, VertexConsumer consumer,
            ModelResourceLocation model, int light, int overlay) {
        // The baked model is fetched from the model manager on every call and drawn with white
        // colour, no block state, empty model data and the cutout render type.
        BakedModel baked = Minecraft.getInstance().getModelManager().getModel(model);
        modelRenderer.renderModel(poseStack.last(), consumer, null, baked,
                1f, 1f, 1f, light, overlay, ModelData.EMPTY, RenderType.cutout());
    }

    /** World direction of a drum-local horizontal side for the given facing. */
    private static Direction toWorld(Direction local, Direction facing) {
        // One clockwise step per step of the facing from north; for EAST, local north becomes
        // world east, matching the pose turn in render.
        Direction world = local;
        for (int i = 0; i < clockwiseSteps(facing); i++) {
            world = world.getClockWise();
        }
        return world;
    }

    private static int clockwiseSteps(Direction direction) {
        // 2D data values run south, west, north, east; subtracting north and taking floorMod gives
        // NORTH 0, EAST 1, SOUTH 2, WEST 3.
        return Math.floorMod(direction.get2DDataValue() - Direction.NORTH.get2DDataValue(), 4);
    }

    /**
     * Emits an axis-aligned box (corners in drum-local 0-16 space) with UVs
     * mapped from the block atlas sprite in proportion to its size. Only the
     * faces selected in the bitmask are drawn.
     */
    private static void box(VertexConsumer consumer, PoseStack.Pose pose, TextureAtlasSprite sprite,
            float x0, float y0, float z0, float x1, float y1, float z1,
            int faces, int tint, int alpha, int light, int overlay) {
        // Every face starts at the sprite's u0/v0 corner and covers a share of it proportional to
        // its size over 16, capped at the whole sprite; a 1.4-wide tube face uses 1.4/16 of the
        // width.
        float u0 = sprite.getU0(), v0 = sprite.getV0();
        float du = sprite.getU1() - u0, dv = sprite.getV1() - v0;
        float ux = u0 + du * Math.min(1f, (x1 - x0) / 16f);
        float uz = u0 + du * Math.min(1f, (z1 - z0) / 16f);
        // v0 goes on the top edge of side faces, so the sprite's top row sits at y1.
        float vy = v0 + dv * Math.min(1f, (y1 - y0) / 16f);
        float vz = v0 + dv * Math.min(1f, (z1 - z0) / 16f);

        // North and south faces sit at z0 and z1; for flat boxes where these are equal both land
        // in one plane.
        if ((faces & NORTH) != 0) {
            quad(consumer, pose, new Vector3f(0, 0, -1), tint, alpha, light, overlay,
                new float[]{x0, y0, z0, u0, vy}, new float[]{x1, y0, z0, ux, vy},
                new float[]{x1, y1, z0, ux, v0}, new float[]{x0, y1, z0, u0, v0});
        }
        if ((faces & SOUTH) != 0) {
            quad(consumer, pose, new Vector3f(0, 0, 1), tint, alpha, light, overlay,
                new float[]{x0, y0, z1, u0, vy}, new float[]{x1, y0, z1, ux, vy},
                new float[]{x1, y1, z1, ux, v0}, new float[]{x0, y1, z1, u0, v0});
        }
        if ((faces & WEST) != 0) {
            quad(consumer, pose, new Vector3f(-1, 0, 0), tint, alpha, light, overlay,
                new float[]{x0, y0, z0, u0, vy}, new float[]{x0, y0, z1, uz, vy},
                new float[]{x0, y1, z1, uz, v0}, new float[]{x0, y1, z0, u0, v0});
        }
        if ((faces & EAST) != 0) {
            quad(consumer, pose, new Vector3f(1, 0, 0), tint, alpha, light, overlay,
                new float[]{x1, y0, z0, u0, vy}, new float[]{x1, y0, z1, uz, vy},
                new float[]{x1, y1, z1, uz, v0}, new float[]{x1, y1, z0, u0, v0});
        }
        // Top and bottom faces take their v span from the z extent rather than y.
        if ((faces & UP) != 0) {
            quad(consumer, pose, new Vector3f(0, 1, 0), tint, alpha, light, overlay,
                new float[]{x0, y1, z0, u0, v0}, new float[]{x1, y1, z0, ux, v0},
                new float[]{x1, y1, z1, ux, vz}, new float[]{x0, y1, z1, u0, vz});
        }
        if ((faces & DOWN) != 0) {
            quad(consumer, pose, new Vector3f(0, -1, 0), tint, alpha, light, overlay,
                new float[]{x0, y0, z0, u0, v0}, new float[]{x1, y0, z0, ux, v0},
                new float[]{x1, y0, z1, ux, vz}, new float[]{x0, y0, z1, u0, vz});
        }
    }

    /** Emits one quad as corners {x, y, z, u, v}, wound to face its given
     *  outward normal. */
    private static void quad(VertexConsumer consumer, PoseStack.Pose pose, Vector3f normal,
            int tint, int alpha, int light, int overlay,
            float[] p0, float[] p1, float[] p2, float[] p3) {
        // The winding of the given corners is tested against the normal; if their cross product
        // points the other way, p1 and p3 swap so the front face matches the normal.
        Vector3f edge1 = new Vector3f(p1[0] - p0[0], p1[1] - p0[1], p1[2] - p0[2]);
        Vector3f edge2 = new Vector3f(p2[0] - p0[0], p2[1] - p0[1], p2[2] - p0[2]);
        boolean flip = edge1.cross(edge2).dot(normal) < 0;
        float[][] corners = flip ? new float[][]{p0, p3, p2, p1} : new float[][]{p0, p1, p2, p3};
        // Tint is unpacked to 0-255 channels; alpha is passed separately.
        int r = (tint >> 16) & 0xFF, g = (tint >> 8) & 0xFF, b = tint & 0xFF;
        for (float[] corner : corners) {
            // Position and normal are both transformed by the current pose.
            consumer.addVertex(pose, corner[0], corner[1], corner[2])
                    .setColor(r, g, b, alpha).setUv(corner[3], corner[4])
                    .setOverlay(overlay).setLight(light)
                    .setNormal(pose, normal.x(), normal.y(), normal.z());
        }
    }

    /**
     * Looks the sprite up in the block atlas on every call.
     */
    private static TextureAtlasSprite sprite(ResourceLocation id) {
        return Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(id);
    }

    /**
     * Scales each channel and repacks without alpha; 0xFF8040 at 0.7 gives 179, 90, 45, or
     * 0xB35A2D.
     */
    private static int scale(int rgb, float factor) {
        int r = Math.round(((rgb >> 16) & 0xFF) * factor);
        int g = Math.round(((rgb >> 8) & 0xFF) * factor);
        int b = Math.round((rgb & 0xFF) * factor);
        return (r << 16) | (g << 8) | b;
    }
}
