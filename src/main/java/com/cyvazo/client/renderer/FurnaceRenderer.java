/*
 * Draws a furnace or kiln block entity on the client each frame. It first eases a per-entity
 * animation record toward the visual state synced on the block entity. It then turns the pose to
 * the block's facing and draws the baked heat-core model, an optional battery cell and the items
 * in each lane, all in block units. After scaling to model pixels it adds the emissive effects for
 * the chassis material: kiln fire, a quad of chambers or a single chamber. The static heat-core
 * model table is filled at class load and must be registered through registerModels before render
 * can resolve it.
 */
package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.block.FurnaceBlock;
import com.cyvazo.content.blockentity.FurnaceBlockEntity;
import com.cyvazo.content.blockentity.FurnaceVisualState;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.machine.FurnaceChassisMaterial;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Vector3f;

/**
 * Renderer for the furnace and kiln stations.
 */
public class FurnaceRenderer implements BlockEntityRenderer<FurnaceBlockEntity> {
    /**
     * Keyed by serialized heat-core material name, plus the extra keys "unique" and "kiln_core".
     * Render looks up visualState.heatCore() here, and an unknown key yields null, which
     * renderPart treats as nothing to draw.
     */
    private static final Map<String, ModelResourceLocation> HEAT_CORE_MODELS = new HashMap<>();

    /**
     * LED and EMBERS are atlas locations resolved through FurnaceGlow.sprite and drawn on the
     * cutout block sheet. The three .png paths below are bound directly as RenderType.eyes
     * textures.
     */
    private static final ResourceLocation LED = CyvaZo.id("block/solid_fuel_burner/fx/led");
    private static final ResourceLocation EMBERS = CyvaZo.id("block/solid_fuel_burner/fx/embers");
    private static final ResourceLocation GLOW = CyvaZo.id("textures/block/furnace/fx/glow.png");
    private static final ResourceLocation COIL = CyvaZo.id("textures/block/furnace/fx/coil.png");
    private static final ResourceLocation FLAME = CyvaZo.id("textures/block/solid_fuel_burner/fx/flame.png");

    /** {x0, y0, z0, x1, y1, z1} — the hot volume inside the baked heat cores. */
    private static final float[] CHAMBER = {3, 4.5f, 1, 10.5f, 10.5f, 10};
    /**
     * Each height gets a pair of rods, one against each side wall of CHAMBER (x0 = 3 and x0 = 10.5
     * - 0.5 = 10), so the single chamber shows six rods.
     */
    private static final float[] ROD_YS = {5.75f, 7.5f, 9.25f};
    private static final float ROD_SIZE = 0.5f;
    private static final float ROD_Z0 = 1.75f;
    private static final float ROD_Z1 = 9.5f;

    /**
     * The 6-pixel setter span is split evenly among the lanes. With two lanes the pitch is 3, the
     * centres are 5.25 and 8.25, and the item extent is min(4, 2.7) = 2.7.
     */
    private static final float SETTER_X0 = 3.75f;
    private static final float SETTER_X1 = 9.75f;
    private static final float SETTER_TOP = 5;
    private static final float SETTER_Z = 5.5f;

    /**
     * Lane i uses column i % 2 and row i / 2. Row 0 is the upper band (8.25 to 11.25), so lanes 0
     * to 3 fill a two-by-two grid row by row.
     */
    private static final float[][] QUAD_COLUMNS = {{2.25f, 6.25f}, {7.25f, 11.25f}};
    private static final float[][] QUAD_ROWS = {{8.25f, 11.25f}, {4.25f, 7.25f}};
    private static final float QUAD_Z0 = 1;
    private static final float QUAD_Z1 = 9;

    private static final float BAR_Y0 = 2.5f;
    private static final float BAR_Y1 = 3.5f;
    private static final float BAR_X0 = 2.5f;
    private static final float BAR_X1 = 11;
    private static final float BAR_Z = 0.5f;

    /**
     * CELL_X, CELL_Z and CELL_FLOOR are pixel positions that renderCell divides by 16. The two
     * scales make a full-block cell model 0.4333 of a block wide and 0.6 tall.
     */
    private static final float CELL_X = 14;
    private static final float CELL_Z = 5.25f;
    private static final float CELL_FLOOR = 2.75f;
    private static final float CELL_WIDTH_SCALE = 0.4333333f;
    private static final float CELL_HEIGHT_SCALE = 0.6f;
    /**
     * Charge LEDs stack upward from METER_Y0 every 0.6875 pixels and are 0.5 tall, leaving a
     * 0.1875 gap. Segment n (counting from 0) spans 3.5 + 0.6875n to 4.0 + 0.6875n.
     */
    private static final float METER_X0 = 13.375f;
    private static final float METER_X1 = 14.625f;
    private static final float METER_Y0 = 3.5f;
    private static final float METER_Z = 1.0f;
    private static final float LED_PITCH = 0.6875f;
    private static final float LED_HEIGHT = 0.5f;

    /**
     * Same {x0, y0, z0, x1, y1, z1} layout as CHAMBER. FIRE_MOUTH bounds the ember bed, the
     * firelight and the flame tops. OVEN spaces kiln items across (12 - 4 - 1) = 7 pixels.
     */
    private static final float[] FIRE_MOUTH = {5, 1, 1, 11, 4.5f, 9};
    private static final float[] OVEN = {4, 6, 1, 12, 10, 10};
    private static final float BED_MAX = 1.5f;
    /**
     * Z depths of the flame rows. Each row holds FLAMES_PER_ROW strips, so nine flame quads are
     * drawn.
     */
    private static final float[] FLAME_ROWS = {3, 5, 7};
    private static final int FLAMES_PER_ROW = 3;

    private static final float CYLINDER_X = 14;
    private static final float CYLINDER_Z = 12.25f;
    private static final float WINDOW_X = 15.6f;
    private static final float WINDOW_Z0 = 11.875f;
    private static final float WINDOW_Z1 = 12.625f;
    private static final float WINDOW_Y0 = 3.6f;
    private static final float WINDOW_Y1 = 10.4f;

    private static final float COLLAR_Y0 = 12.25f;
    private static final float COLLAR_Y1 = 13;
    /**
     * Coil cubes are grown by this amount on every side except their far Z end, so their faces sit
     * just off the matching faces of the baked core.
     */
    private static final float SURFACE = 0.02f;
    /**
     * Hot end of the ember colour lerp. At zero fire the bed takes the dull 0x8C5A44 instead.
     */
    private static final int EMBER_HOT = 0xFFFFFF;
    private static final int LED_COLOR = 0x8CF07A;

    private final ModelBlockRenderer modelRenderer;
    private final ItemRenderer itemRenderer;

    static {
        // One entry per heat-core material, named "heat_core_" plus its serialized name. The table
        // is complete before any call to registerModels or render.
        for (var material : HeatCoreMaterial.values()) {
            HEAT_CORE_MODELS.put(material.getSerializedName(), part("heat_core_" + material.getSerializedName()));
        }

        HEAT_CORE_MODELS.put("unique", part("heat_core_unique"));
        HEAT_CORE_MODELS.put("kiln_core", part("kiln_core"));
    }

    /**
     * Both renderers come from the provider context once and are reused for every frame and every
     * block entity.
     */
    public FurnaceRenderer(BlockEntityRendererProvider.Context context) {
        this.modelRenderer = context.getBlockRenderDispatcher().getModelRenderer();
        this.itemRenderer = context.getItemRenderer();
    }

    /**
     * Must be hooked to the model registration event so the standalone heat-core and kiln-core
     * models are baked and getModel can resolve them at render time.
     */
    public static void registerModels(ModelEvent.RegisterAdditional event) {
        HEAT_CORE_MODELS.values().forEach(event::register);
    }

    /**
     * Builds a "standalone" model location under block/furnace/.
     */
    private static ModelResourceLocation part(String name) {
        return new ModelResourceLocation(CyvaZo.id("block/furnace/" + name), "standalone");
    }

    /**
     * Built fresh on every call from the cell kind string, under the battery_chassis model folder.
     */
    private static ModelResourceLocation cellModel(String kind) {
        return new ModelResourceLocation(CyvaZo.id("block/battery_chassis/cell_" + kind), "standalone");
    }

    @Override
    public void render(FurnaceBlockEntity blockEntity,
                       float partialTick,
                       PoseStack poseStack,
                       MultiBufferSource bufferSource,
                       int packedLight,
                       int packedOverlay) {
        // Without a level there is no clock for AnimationClock and nothing to draw.
        if (blockEntity.getLevel() == null) {
            return;
        }

        // Blocks that are not FurnaceBlock fall back to the PRIMITIVE chassis material.
        var material = blockEntity.getBlockState().getBlock() instanceof FurnaceBlock furnace
                ? furnace.material()
                : FurnaceChassisMaterial.PRIMITIVE;
        var visualState = blockEntity.visualState();
        var animation = blockEntity.animation();
        // The animation record is eased before any drawing, so every part of this frame reads the
        // same eased heat, fire, nitrogen and atmosphere.
        var time = AnimationClock.ticks(blockEntity.getLevel(), partialTick);
        animate(animation, visualState, time);

        // The block is turned about its centre by 180 - yRot. North (yRot 180) gives no turn;
        // south (yRot 0) gives a half turn.
        var facing = blockEntity.getBlockState().getValue(BaseMachineBlock.FACING);

        poseStack.pushPose();
        poseStack.translate(0.5f, 0, 0.5f);
        poseStack.mulPose(Axis.YP.rotationDegrees(180 - facing.toYRot()));
        poseStack.translate(-0.5f, 0, -0.5f);

        // This one cutout buffer is shared by the heat core, the cell, the charge LEDs, the
        // nitrogen fill and the collar glow.
        var solidConsumer = bufferSource.getBuffer(Sheets.cutoutBlockSheet());
        renderPart(poseStack, solidConsumer, HEAT_CORE_MODELS.get(visualState.heatCore()), packedLight, packedOverlay);

        // A cell is drawn only on electric chassis and only when the cell kind string is not
        // empty.
        if (material.electric() && !visualState.cell().isEmpty()) {
            renderCell(poseStack, solidConsumer, visualState.cell(), packedLight, packedOverlay);
        }

        // renderItems tests quad before it tests for a non-electric chassis, so any chassis with
        // more than one processing slot gets the two-by-two item layout.
        var quad = material.processingSlots() > 1;
        renderItems(
                blockEntity,
                poseStack,
                bufferSource,
                visualState,
                animation,
                material,
                quad,
                packedLight,
                packedOverlay
        );

        // every effect below is authored in model pixels; the block already sits in block units
        poseStack.scale(0.0625f, 0.0625f, 0.0625f);
        // The pose is captured after the 1/16 scale, so every effect call below takes pixel
        // coordinates. The items above were drawn before the scale, in block units.
        var pose = poseStack.last();

        // Non-electric chassis always take the kiln effects. Electric ones take the quad when quad
        // is set and the single chamber otherwise.
        if (!material.electric()) {
            renderKiln(bufferSource, pose, visualState, animation, time, packedOverlay);
        } else if (quad) {
            renderQuad(bufferSource, pose, visualState, animation, time, packedOverlay);
        } else {
            renderChamber(bufferSource, pose, visualState, animation, time, packedOverlay);
        }

        // A negative charge value hides the meter entirely.
        if (material.electric() && visualState.charge() >= 0) {
            renderCharge(solidConsumer, pose, visualState.chargeSegments(), packedOverlay);
        }

        // On electric chassis the nitrogen window fill follows the eased animation.nitrogen and
        // the cylinder collar glow follows animation.atmosphere. Both use the LED sprite.
        if (material.electric()) {
            var led = FurnaceGlow.sprite(LED);
            FurnaceGlow.nitrogenFill(
                    solidConsumer,
                    pose,
                    led,
                    true,
                    15.610001f,
                    WINDOW_Z0,
                    WINDOW_Z1,
                    WINDOW_Y0,
                    WINDOW_Y1,
                    animation.nitrogen,
                    packedOverlay
            );
            FurnaceGlow.collarGlow(
                    solidConsumer,
                    pose,
                    led,
                    CYLINDER_X,
                    CYLINDER_Z,
                    COLLAR_Y0,
                    COLLAR_Y1,
                    animation.atmosphere,
                    packedOverlay
            );
        }

        // Popping undoes the facing rotation and the pixel scale for the caller.
        poseStack.popPose();
    }

    /**
     * Eases animation toward the authoritative visual state on the client.
     */
    private static void animate(FurnaceVisualState.Animation animation, FurnaceVisualState state, float time) {
        // A NaN lastTime marks the first frame. On that frame heat and nitrogen snap straight to
        // their targets instead of easing.
        var first = Double.isNaN(animation.lastTime);
        // Elapsed ticks are clamped to 0..10, so a stall or a clock that runs backwards cannot
        // overshoot. Each rate is also capped at 1 by Math.min. For heat, 1 tick closes 8% of the
        // gap and 10 ticks close 80%.
        var elapsed = first ? 0 : Mth.clamp((float) (time - animation.lastTime), 0, 10.0f);
        animation.lastTime = time;

        // All four lanes are eased whatever state.lanes() reports. The state accessors and the
        // animation arrays must therefore accept indices 0 to 3.
        for (var lane = 0; lane < 4; lane++) {
            var target = state.heat(lane);
            animation.heat[lane] = first ? target : animation.heat[lane] + (target - animation.heat[lane]) * Math.min(1, elapsed * 0.08f);

            // A new ItemStack is built only when the item changes, so one stack instance is reused
            // across frames. AIR becomes EMPTY, which renderItems skips.
            if (animation.inputs[lane].getItem() != state.input(lane)) {
                animation.inputs[lane] = state.input(lane) == Items.AIR
                        ? ItemStack.EMPTY
                        : new ItemStack(state.input(lane));
            }
        }

        // Fire aims at 1 only while there is fuel and the machine is working. It rises at 0.15 per
        // tick and falls at 0.05, so it flares three times faster than it dies. Unlike heat, it is
        // never snapped on the first frame.
        var fireTarget = state.burn() > 0 && state.working() ? 1.0f : 0.0f;
        animation.fire += (fireTarget - animation.fire) * Math.min(1, elapsed * (fireTarget > animation.fire ? 0.15f : 0.05f));

        // Negative nitrogen readings are treated as zero.
        var nitrogen = Math.max(0, state.nitrogen());
        animation.nitrogen = first ? nitrogen : animation.nitrogen + (nitrogen - animation.nitrogen) * Math.min(1, elapsed * 0.1f);

        var atmosphere = state.atmosphere() ? 1.0f : 0.0f;
        // Atmosphere eases toward 0 or 1 at 0.2 per tick and is not snapped on the first frame.
        animation.atmosphere += (atmosphere - animation.atmosphere) * Math.min(1, elapsed * 0.2f);
    }

    private void renderPart(PoseStack poseStack,
                            VertexConsumer consumer,
                            ModelResourceLocation location,
                            int packedLight,
                            int packedOverlay) {
        // A null location comes from a heat-core key missing from the table; it draws nothing.
        if (location == null) {
            return;
        }

        // The model is drawn with no block state, a white tint, empty model data and the cutout
        // render type.
        var model = Minecraft.getInstance().getModelManager().getModel(location);
        modelRenderer.renderModel(
                poseStack.last(),
                consumer,
                null,
                model,
                1, 1, 1,
                packedLight,
                packedOverlay,
                ModelData.EMPTY,
                RenderType.cutout()
        );
    }

    private void renderCell(PoseStack poseStack, VertexConsumer consumer, String kind, int packedLight, int packedOverlay) {
        // The order matters: move to the cell anchor in block units, scale, then shift by -0.5 in
        // the scaled space. This centres the model horizontally on (CELL_X, CELL_Z) with its base
        // on CELL_FLOOR.
        poseStack.pushPose();
        poseStack.translate(CELL_X / 16, CELL_FLOOR / 16, CELL_Z / 16);
        poseStack.scale(CELL_WIDTH_SCALE, CELL_HEIGHT_SCALE, CELL_WIDTH_SCALE);
        poseStack.translate(-0.5f, 0, -0.5f);
        renderPart(poseStack, consumer, cellModel(kind), packedLight, packedOverlay);
        poseStack.popPose();
    }

    private void renderItems(FurnaceBlockEntity blockEntity,
                             PoseStack poseStack,
                             MultiBufferSource bufferSource,
                             FurnaceVisualState state,
                             FurnaceVisualState.Animation animation,
                             FurnaceChassisMaterial material,
                             boolean quad,
                             int packedLight,
                             int packedOverlay) {
        // Only the lanes the state reports are drawn, each from the stack held in the animation
        // record.
        var lanes = state.lanes();
        for (var lane = 0; lane < lanes; lane++) {
            var stack = animation.inputs[lane];
            if (stack.isEmpty()) {
                continue;
            }

            float centreX;
            float baseY;
            float centreZ;
            float extent;

            if (quad) {
                var column = QUAD_COLUMNS[lane % 2];
                var row = QUAD_ROWS[lane / 2];

                centreX = (column[0] + column[1]) / 2;
                baseY = row[0];
                centreZ = (QUAD_Z0 + QUAD_Z1) / 2;
                extent = 2.5f;
            } else if (!material.electric()) {
                // Kiln items share 7 pixels of the oven. With two lanes the pitch is 3.5, the
                // centres are 6.25 and 9.75, and the extent is min(3.5, 3.15) = 3.15.
                var pitch = (OVEN[3] - OVEN[0] - 1) / lanes;

                centreX = OVEN[0] + 0.5f + pitch * (lane + 0.5f);
                baseY = OVEN[1];
                centreZ = (OVEN[2] + OVEN[5]) / 2;
                extent = Math.min(3.5f, pitch * 0.9f);
            } else {
                var pitch = (SETTER_X1 - SETTER_X0) / lanes;

                centreX = SETTER_X0 + pitch * (lane + 0.5f);
                baseY = SETTER_TOP;
                centreZ = SETTER_Z;
                extent = Math.min(4, pitch * 0.9f);
            }

            // Block light is raised to at least round(15 × strength) while sky light is kept, so
            // hot lanes light their own items. A strength of 0.5 gives 8.
            var glow = Math.round(15 * FurnaceGlow.strength(animation.heat[lane]));
            var lit = LightTexture.pack(Math.max(LightTexture.block(packedLight), glow), LightTexture.sky(packedLight));

            poseStack.pushPose();
            // Lifts the item centre half its extent above baseY, and the scale turns the pixel
            // extent into block units.
            poseStack.translate(centreX / 16, (baseY + extent / 2) / 16, centreZ / 16);
            poseStack.scale(extent / 16, extent / 16, extent / 16);
            itemRenderer.renderStatic(
                    stack,
                    ItemDisplayContext.FIXED,
                    lit,
                    packedOverlay,
                    poseStack,
                    bufferSource,
                    blockEntity.getLevel(),
                    (int) blockEntity.getBlockPos().asLong() + lane
            );
            poseStack.popPose();
        }
    }

    /**
     * Chamber glow, heating coils and the heat indicator bar.
     */
    private static void renderChamber(MultiBufferSource bufferSource,
                                      PoseStack.Pose pose,
                                      FurnaceVisualState state,
                                      FurnaceVisualState.Animation animation,
                                      float time,
                                      int packedOverlay) {
        // Only the hottest lane drives the single chamber's glow, rods and bar.
        var lane = state.hottestLane();
        var heat = shownHeat(state, animation, lane, time);

        if (FurnaceGlow.strength(heat) > 0) {
            // The chamber glow uses 0.75 of the heat colour and the rods use full strength.
            FurnaceGlow.chamberGlow(bufferSource.getBuffer(RenderType.eyes(GLOW)), pose, CHAMBER, FurnaceGlow.glow(heat, 0.75f), packedOverlay);

            var coils = bufferSource.getBuffer(RenderType.eyes(COIL));
            var color = FurnaceGlow.glow(heat, 1.0f);
            for (var y : ROD_YS) {
                for (var x0 : new float[]{CHAMBER[0], CHAMBER[3] - ROD_SIZE}) {
                    FurnaceGlow.cube(
                            coils,
                            pose,
                            16.0f,
                            x0 - SURFACE,
                            y - SURFACE,
                            ROD_Z0 - SURFACE,
                            x0 + ROD_SIZE + SURFACE,
                            y + ROD_SIZE + SURFACE,
                            ROD_Z1,
                            color,
                            LightTexture.FULL_BRIGHT,
                            packedOverlay
                    );
                }
            }
        }

        // The heat bar is drawn even when the chamber is cold, since it sits outside the strength
        // check.
        var cutout = bufferSource.getBuffer(Sheets.cutoutBlockSheet());
        FurnaceGlow.heatBar(
                cutout,
                pose,
                FurnaceGlow.sprite(LED),
                BAR_X0,
                BAR_Y0,
                BAR_X1,
                BAR_Y1,
                0.48f,
                heat,
                state.target(lane),
                state.setpoint(lane),
                state.overheating(lane),
                state.maxHeat(),
                LightTexture.FULL_BRIGHT,
                packedOverlay
        );
    }

    /**
     * The heat a lane shows, with wobble applied only while a setpoint is active.
     */
    private static float shownHeat(FurnaceVisualState state, FurnaceVisualState.Animation animation, int lane, float time) {
        // Wobble is applied only when the lane's setpoint is positive; otherwise zero wobble is
        // passed.
        return FurnaceGlow.wobbled(animation.heat[lane], state.setpoint(lane) > 0 ? state.wobble() : 0, time, lane);
    }

    /**
     * Per-coil chambers, rods and bars; slots paint top-left, top-right, bottom-left, bottom-right and up to four land here.
     */
    private static void renderQuad(MultiBufferSource bufferSource,
                                   PoseStack.Pose pose,
                                   FurnaceVisualState state,
                                   FurnaceVisualState.Animation animation,
                                   float time,
                                   int packedOverlay) {
        // The glow pass and the coil pass each fetch their buffer once and loop over all lanes,
        // skipping lanes whose heat strength is not positive.
        var glow = bufferSource.getBuffer(RenderType.eyes(GLOW));

        for (var i = 0; i < state.lanes(); i++) {
            var heat = shownHeat(state, animation, i, time);
            if (FurnaceGlow.strength(heat) <= 0) {
                continue;
            }

            var column = QUAD_COLUMNS[i % 2];
            var row = QUAD_ROWS[i / 2];
            FurnaceGlow.chamberGlow(
                    glow,
                    pose,
                    new float[]{column[0], row[0], QUAD_Z0, column[1], row[1], QUAD_Z1},
                    FurnaceGlow.glow(heat, 0.75f),
                    packedOverlay
            );
        }

        var coils = bufferSource.getBuffer(RenderType.eyes(COIL));
        for (var i = 0; i < state.lanes(); i++) {
            var heat = shownHeat(state, animation, i, time);
            if (FurnaceGlow.strength(heat) <= 0) {
                continue;
            }

            var column = QUAD_COLUMNS[i % 2];
            var row = QUAD_ROWS[i / 2];
            var color = FurnaceGlow.glow(heat, 1.0f);
            // A lane's rods sit one pixel below its chamber top. For row 0 that is y 10.25 to
            // 10.75, and they run from ROD_Z0 to 8.5 in depth.
            var height = row[1] - 0.5f;

            for (var x0 : new float[]{column[0], column[1] - ROD_SIZE}) {
                FurnaceGlow.cube(
                        coils,
                        pose,
                        16.0f,
                        x0 - SURFACE,
                        height - 0.5f - SURFACE,
                        ROD_Z0 - SURFACE,
                        x0 + ROD_SIZE + SURFACE,
                        height + SURFACE,
                        QUAD_Z1 - 0.5f,
                        color,
                        LightTexture.FULL_BRIGHT,
                        packedOverlay
                );
            }
        }

        var cutout = bufferSource.getBuffer(Sheets.cutoutBlockSheet());
        var led = FurnaceGlow.sprite(LED);
        var width = 0.5f;

        for (var column = 0; column < 2; column++) {
            // Bars are inset 0.25 pixels from each chamber edge. Lane = row * 2 + column matches
            // the i % 2, i / 2 mapping used above.
            var x0 = QUAD_COLUMNS[column][0] + 0.25f;
            var x1 = QUAD_COLUMNS[column][1] - 0.25f;

            for (var row = 0; row < 2; row++) {
                var lane = row * 2 + column;
                if (lane >= state.lanes()) {
                    continue;
                }

                // row 0 takes the upper half of the bar strip, row 1 the lower half
                var y0 = row == 0 ? BAR_Y0 + width + 0.05f : BAR_Y0;
                // With width 0.5, row 0 spans y 3.05 to 3.5 and row 1 spans 2.5 to 2.95, leaving a
                // 0.1 gap between them.
                var y1 = row == 0 ? BAR_Y1 : BAR_Y0 + width - 0.05f;

                FurnaceGlow.heatBar(
                        cutout,
                        pose,
                        led,
                        x0,
                        y0,
                        x1,
                        y1,
                        0.48f,
                        shownHeat(state, animation, lane, time),
                        state.target(lane),
                        state.setpoint(lane),
                        state.overheating(lane),
                        state.maxHeat(),
                        LightTexture.FULL_BRIGHT,
                        packedOverlay
                );
            }
        }
    }

    /**
     * Fire, ember bed and oven light of the kiln.
     */
    private static void renderKiln(MultiBufferSource bufferSource,
                                   PoseStack.Pose pose,
                                   FurnaceVisualState state,
                                   FurnaceVisualState.Animation animation,
                                   float time,
                                   int packedOverlay) {
        // The ember bed grows from 0.3 to 1.5 pixels as burn goes from 0 to 1; a burn of 0.5 gives
        // 0.9. Balance wavers between 0.8 and 1.0. The bed is inset by ROD_SIZE in x and by 1 in
        // z: x 5.5 to 10.5, z 2 to 8.
        if (state.burn() > 0.001f) {
            var height = 0.3f + 1.2f * Mth.clamp(state.burn(), 0, 1);
            var balance = 0.9f + 0.1f * Mth.sin(time * 0.37f) * Mth.sin(time * 0.13f + 1.0f);
            var color = FurnaceGlow.lerpColor(
                    Mth.clamp(animation.fire * balance, 0, 1),
                    0x8C5A44,
                    EMBER_HOT
            );

            FurnaceGlow.cube(
                    bufferSource.getBuffer(Sheets.cutoutBlockSheet()),
                    pose,
                    FurnaceGlow.sprite(EMBERS),
                    4.0f,
                    FIRE_MOUTH[0] + ROD_SIZE,
                    FIRE_MOUTH[1],
                    FIRE_MOUTH[2] + 1,
                    FIRE_MOUTH[3] - ROD_SIZE,
                    FIRE_MOUTH[1] + height,
                    FIRE_MOUTH[5] - 1,
                    color,
                    0xFF,
                    LightTexture.FULL_BRIGHT,
                    packedOverlay
            );
        }

        // Unlike the ember bed, the firelight and flames follow the eased fire value, so they fade
        // out after burn stops. Balance here ranges from 0.6 to 1.0.
        if (animation.fire > 0.01f) {
            // two non-commensurate oscillators flicker the flames without looking periodic
            var balance = 0.8f + 0.2f * Mth.sin(time * 0.53f) * Mth.sin(time * 0.17f + 2.0f);
            var firelight = FurnaceGlow.scale(0xFF7A20, animation.fire * balance * 0.85f);

            FurnaceGlow.chamberGlow(
                    bufferSource.getBuffer(RenderType.eyes(GLOW)),
                    pose,
                    FIRE_MOUTH,
                    firelight,
                    packedOverlay
            );

            renderFlames(bufferSource.getBuffer(RenderType.eyes(FLAME)), pose, state, animation, time, packedOverlay);
        }

        // The kiln oven glow uses the eased heat without wobble. A kiln_core heat core adds a
        // second glow in the fire mouth.
        var lane = state.hottestLane();
        var heat = animation.heat[lane];

        if (FurnaceGlow.strength(heat) > 0) {
            FurnaceGlow.chamberGlow(bufferSource.getBuffer(RenderType.eyes(GLOW)), pose, OVEN, FurnaceGlow.glow(heat, 0.6f), packedOverlay);

            if ("kiln_core".equals(state.heatCore())) {
                FurnaceGlow.chamberGlow(
                        bufferSource.getBuffer(RenderType.eyes(GLOW)),
                        pose,
                        FIRE_MOUTH,
                        FurnaceGlow.glow(heat, 0.8f),
                        packedOverlay
                );
            }
        }
    }

    /**
     * Flame strips licking up out of the bed; their base rises with the fuel level.
     */
    private static void renderFlames(VertexConsumer consumer,
                                     PoseStack.Pose pose,
                                     FurnaceVisualState state,
                                     FurnaceVisualState.Animation animation,
                                     float time,
                                     int packedOverlay) {
        // Flames span x 5.5 to 10.5 in three slots, each 5/3 pixels wide.
        var x0 = FIRE_MOUTH[0] + ROD_SIZE;
        var pitch = (FIRE_MOUTH[3] - ROD_SIZE - x0) / FLAMES_PER_ROW;
        // The flame base rises 0.72 pixels over full burn, less than the bed's 1.2. At burn 0.5
        // the base sits at 1.66 and the bed top at 1.9.
        var baseY = FIRE_MOUTH[1] + 0.3f + 1.2f * Mth.clamp(state.burn(), 0, 1) * 0.6f;
        var reach = 2.2f * animation.fire;
        var normal = new Vector3f(0, 0, -1);

        for (var row = 0; row < FLAME_ROWS.length; row++) {
            var z = FLAME_ROWS[row];

            for (var i = 0; i < FLAMES_PER_ROW; i++) {
                // phases offset by position so the flames never breathe in unison
                var phase = i * 1.7f + row * 2.9f;
                var lick = 0.75f + 0.25f * Mth.sin(time * (0.45f + 0.07f * i) + phase) * Mth.sin(time * 0.21f + phase * 0.5f);
                var sway = Mth.sin(time * 0.3f + phase) * 0.25f;
                // Each strip is 1.4 slots wide and starts 0.2 slot left of its slot. Odd rows are
                // shifted 0.4 slot right so the rows stagger.
                var left = x0 + pitch * i - pitch * 0.2f + (row % 2) * pitch * 0.4f;
                var right = left + pitch * 1.4f;
                // Lick ranges from 0.5 to 1.0. Flame tops are capped 0.25 pixels below the
                // fire-mouth roof.
                var top = Math.min(FIRE_MOUTH[4] - 0.25f, baseY + reach * lick);
                // The colour is a grey whose level scales with fire and lick; 0.65 + 0.35 × lick
                // varies from 0.825 to 1.0.
                var white = Math.round(255 * Mth.clamp(animation.fire * (0.65f + 0.35f * lick), 0, 1));

                // Sway moves only the top two corners. The last two entries of each corner run 0
                // to 1 across the strip and from base (1) to top (0).
                FurnaceGlow.quad(
                        consumer,
                        pose,
                        normal,
                        (white << 16) | (white << 8) | white,
                        0xFF,
                        LightTexture.FULL_BRIGHT,
                        packedOverlay,
                        new float[]{left, baseY, z, 0, 1},
                        new float[]{right, baseY, z, 1, 1},
                        new float[]{right + sway, top, z, 1, 0},
                        new float[]{left + sway, top, z, 0, 0}
                );
            }
        }
    }

    /**
     * Charge meter: one LED per charge segment.
     */
    private static void renderCharge(VertexConsumer consumer, PoseStack.Pose pose, int segments, int packedOverlay) {
        var sprite = FurnaceGlow.sprite(LED);
        var normal = new Vector3f(0, 0, -1);

        // Zero segments draw no LEDs. Each segment is one flat LED at a fixed colour and full
        // brightness.
        for (var i = 0; i < segments; i++) {
            var y0 = METER_Y0 + i * LED_PITCH;

            FurnaceGlow.flat(
                    consumer,
                    pose,
                    sprite,
                    normal,
                    METER_X0,
                    y0,
                    METER_X1,
                    y0 + LED_HEIGHT,
                    0.98f,
                    LED_COLOR,
                    LightTexture.FULL_BRIGHT,
                    packedOverlay
            );
        }
    }
}
