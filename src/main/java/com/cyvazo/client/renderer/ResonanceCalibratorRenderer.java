/*
 * Draws a resonance calibrator block entity each frame. render reads the block entity's visual
 * state and its mutable animation object, advances that animation in animate, turns the pose to
 * the block's facing, and then draws gear models, the battery cell, items and glow overlays in
 * block units. It then scales the pose to pixel units and draws beams, the scope, streak pips,
 * board LEDs and charge LEDs as quads. The model maps are filled in the static block, and
 * registerModels must register them during ModelEvent.RegisterAdditional before render can look
 * them up in the model manager.
 */
package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.block.ResonanceCalibratorBlock;
import com.cyvazo.content.blockentity.ResonanceCalibratorBlockEntity;
import com.cyvazo.content.blockentity.ResonanceCalibratorVisualState;
import com.cyvazo.content.calibration.CalibrationGearMaterial;
import com.cyvazo.content.calibration.ResonanceCalibratorChassis;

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
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Vector3f;

/**
 * Renders the Resonance Calibrator: gear parts (coils, board, matrix), the
 * battery cell, lane/pattern/output items, resonance beams and the display
 * panel (scope, stability bar, streak pips, board LEDs and charge LEDs).
 */
public class ResonanceCalibratorRenderer implements BlockEntityRenderer<ResonanceCalibratorBlockEntity> {

    /**
     * Keyed by a material's serialized name and filled once in the static block, so registerModels
     * and gearModel both read the same entries.
     */
    private static final Map<String, ModelResourceLocation> COIL_MODELS = new HashMap<>();
    private static final Map<String, ModelResourceLocation> BOARD_MODELS = new HashMap<>();
    private static final Map<String, ModelResourceLocation> MATRIX_MODELS = new HashMap<>();
    /**
     * One glow model per part type, shared by every material; it gets its colour only at draw time
     * in renderTinted.
     */
    private static final ModelResourceLocation COIL_GLOW = part("coil_glow");
    private static final ModelResourceLocation MATRIX_GLOW = part("matrix_glow");

    static {
        // Every material gets a coil, board and matrix location, so a material id found in the
        // visual state resolves in all three maps.
        for (var material : CalibrationGearMaterial.values()) {
            var id = material.getSerializedName();
            COIL_MODELS.put(id, part("coil_" + id));
            BOARD_MODELS.put(id, part("board_" + id));
            MATRIX_MODELS.put(id, part("matrix_" + id));
        }
        // Extra board variant outside the material set.
        BOARD_MODELS.put("unique", part("board_unique"));
    }

    /**
     * Uses the standalone variant, which is the form registerModels registers and renderPart later
     * passes to getModel.
     */
    private static ModelResourceLocation part(String name) {
        return new ModelResourceLocation(CyvaZo.id("block/resonance_calibrator/" + name), "standalone");
    }

    /**
     * Built anew on every draw from the cell kind string; unlike the gear parts, there is no map
     * and no steel fallback.
     */
    private static ModelResourceLocation cellModel(String kind) {
        return new ModelResourceLocation(CyvaZo.id("block/battery_chassis/cell_" + kind), "standalone");
    }

    /**
     * An empty id means no part; an unknown id falls back to the steel part.
     */
    private static ModelResourceLocation gearModel(Map<String, ModelResourceLocation> models, String id) {
        // A null result is how callers skip a part: render checks for it before drawing coils and
        // matrix, and renderPart returns early on it for the board.
        if (id.isEmpty()) {
            return null;
        }
        // If the id is unknown and the map has no "steel" entry either, the result is null and the
        // part is skipped like an empty id.
        var model = models.get(id);
        return model != null ? model : models.get("steel");
    }

    /**
     * One block-atlas sprite shared by every display quad: scope, bar, pips, board LEDs and charge
     * LEDs.
     */
    private static final ResourceLocation LED = CyvaZo.id("block/solid_fuel_burner/fx/led");
    /** Beam strip texture. */
    private static final ResourceLocation BEAM = CyvaZo.id("textures/block/resonance_calibrator/fx/beam.png");

    // ---- Geometry; all values in 16-px block units ------------------------
    /** Coil ring centre. */
    private static final float RING_X = 8;
    /**
     * With RING_X 8, this puts the ring's centre at the point laneRing maps the model's (8, 7.5)
     * pixel onto.
     */
    private static final float RING_Y = 7.5f;
    /** Depth of the lane items. */
    private static final float PIN_Z = 3.5f;
    /** Depth of the beam emitters. */
    private static final float EMITTER_Z = 9.0f;

    // Lane positions and coil scales, indexed by lane count (1 to 3).
    private static final float[][] LANE_X = {{RING_X}, {4.75f, 11.25f}, {3.0f, 8.0f, 13.0f}};
    /**
     * Indexed by layout, which is the lane count minus one. For example, 2 lanes give layout 1:
     * lanes at x 4.75 and 11.25, y 7.0, coil scale 0.6875 and item size 2.2.
     */
    private static final float[] LANE_Y = {RING_Y, 7.0f, 6.75f};
    /**
     * Scales x and y of each coil ring in laneRing; renderBeams also uses it to thin the beams.
     */
    private static final float[] LANE_SCALE = {1.0f, 0.6875f, 0.55f};
    /** Lane item size per lane count. */
    private static final float[] LANE_ITEM = {3.2f, 2.2f, 1.75f};

    /** Beam start x under each lens, per lane count. */
    private static final float[][] LENS_X = {{RING_X}, {4.75f, 11.25f}, {5.0f, 8.0f, 11.0f}};

    /** Pattern item position. */
    private static final float PATTERN_X = 4.25f;
    /**
     * Pattern item centre on the panel, drawn at PATTERN_SIZE pixels.
     */
    private static final float PATTERN_Y = 13.875f;
    private static final float PATTERN_Z = 9.80f;
    /** Pattern item size. */
    private static final float PATTERN_SIZE = 2.0f;

    /** Scope trace plane and strip; stability bar to its right. */
    private static final float SCREEN_Z = 9.98f;
    /**
     * The scope spans 6.5 to 11.75 px across and 13 to 14.75 px up. Spread over 21 columns, each
     * column is 5.25 / 21 = 0.25 px wide.
     */
    private static final float WAVE_X0 = 6.5f;
    private static final float WAVE_X1 = 11.75f;
    private static final float WAVE_Y0 = 13.0f;
    private static final float WAVE_Y1 = 14.75f;
    /** Trace columns. */
    private static final int WAVE_COLUMNS = 21;
    /** Stability bar. */
    private static final float BAR_X0 = 12.25f;
    /**
     * The bar sits just right of the scope, using the scope's y range. BEZEL_Z is the depth of the
     * pip row.
     */
    private static final float BAR_X1 = 13.0f;
    private static final float BEZEL_Z = 9.50f;
    /** Streak row of 8 pips. */
    private static final float PIP_X0 = 6.50f;
    /**
     * Eight pips at a 0.66 px pitch: the last starts at 6.5 + 7 × 0.66 = 11.12 px and ends at
     * 11.57 px.
     */
    private static final float PIP_PITCH = 0.66f;
    private static final float PIP_WIDTH = 0.45f;
    private static final float PIP_Y0 = 12.2f;
    private static final float PIP_Y1 = 12.55f;

    /** The board's three status LEDs. */
    private static final float BOARD_FACE_X = 1.25f; // plate plane
    /**
     * Each pair is a z start and end on the board plate at x 1.25. renderBoardLeds draws them
     * facing negative x.
     */
    private static final float[][] BOARD_LEDS = {{11.75f, 12.25f}, {12.5f, 13.0f}, {13.25f, 13.75f}}; // z extents of the three LEDs
    private static final float BOARD_LED_Y0 = 8.5f;
    private static final float BOARD_LED_Y1 = 9.0f;

    /** Matrix pivot. */
    private static final float MATRIX_X = 2.0f;
    /**
     * matrixPose repeats 2.0 and 7.75 as literals rather than reading these fields, so the two
     * must be changed together.
     */
    private static final float MATRIX_Z = 7.75f;

    /** Battery cell placement. */
    private static final float CELL_X = 14.0f;
    /**
     * Cell bay centre in x and z, with the cell standing on the floor at 3 px.
     */
    private static final float CELL_Z = 7.75f;
    private static final float CELL_FLOOR = 3.0f;
    /** Cell model scale. */
    private static final float CELL_WIDTH_SCALE = 13.0f / 30.0f;
    /**
     * The width scale 13/30 ≈ 0.433 shrinks a 16 px wide cell model to about 6.93 px. Height is
     * scaled by 0.6.
     */
    private static final float CELL_HEIGHT_SCALE = 0.6f;

    /** Charge LEDs. */
    private static final float METER_X0 = 13.375f;
    /**
     * Charge LEDs stack upward from 3.5 px. Each is 0.5 px tall at a 0.6875 px pitch, which leaves
     * a 0.1875 px gap.
     */
    private static final float METER_X1 = 14.625f;
    private static final float METER_Y0 = 3.5f;
    private static final float METER_Z = 5.00f;
    private static final float LED_PITCH = 0.6875f;
    private static final float LED_HEIGHT = 0.5f;

    /** Output tray item position and size. */
    private static final float TRAY_X = 8.0f;
    /**
     * The output item lies flat at this point, 1.5 px across.
     */
    private static final float TRAY_Y = 2.48f;
    private static final float TRAY_Z = 1.65f;
    private static final float TRAY_ITEM = 1.5f;

    /**
     * Display quads are drawn this far toward the viewer from their surface, so they don't z-fight
     * with the model face they sit on.
     */
    private static final float SURFACE = 0.02f;

    // ---- Colours, before brightness ---------------------------------------
    private static final int FIELD = 0x2FB3C2;
    /**
     * Packed 0xRRGGBB values; brightness is applied at draw time through FurnaceGlow.scale or
     * lerpColor.
     */
    private static final int FIELD_FLASH = 0xD8FFFF;
    private static final int TRACE = 0x7CF0D8;
    private static final int TRACE_HEAD = 0xE8FFF8;
    private static final int TRACE_IDLE = 0x2E6A62;
    private static final int RANGE = 0x2FB3C2;
    private static final int ROLL = 0xF2F6F8;
    private static final int PIP_OFF = 0x1A2A2E;
    private static final int PIP_ON = 0xF2D23C;
    private static final int LED_COLOR = 0x8CF07A;

    /**
     * Taken from the provider context once, in the constructor, and reused for every block entity
     * drawn by this renderer.
     */
    private final ModelBlockRenderer modelRenderer;
    private final ItemRenderer itemRenderer;

    public ResonanceCalibratorRenderer(BlockEntityRendererProvider.Context context) {
        this.modelRenderer = context.getBlockRenderDispatcher().getModelRenderer();
        this.itemRenderer = context.getItemRenderer();
    }

    /**
     * Registers every map entry, including the extra "unique" board, plus both glow models. Cell
     * models are not in this list.
     */
    public static void registerModels(ModelEvent.RegisterAdditional event) {
        COIL_MODELS.values().forEach(event::register);
        BOARD_MODELS.values().forEach(event::register);
        MATRIX_MODELS.values().forEach(event::register);
        event.register(COIL_GLOW);
        event.register(MATRIX_GLOW);
    }

    /**
     * Every push below is matched by a pop. The pixel-unit scale at the end is undone only by the
     * final pop of the facing transform.
     */
    @Override
    public void render(ResonanceCalibratorBlockEntity anchor, float partialTick, PoseStack pose,
                       MultiBufferSource bufferSource, int light, int overlay) {
        var level = anchor.getLevel();
        // With no level, nothing is drawn and the animation is not advanced.
        if (level == null) {
            return;
        }
        // A block that is not a ResonanceCalibratorBlock falls back to the IRON chassis for its
        // lane count.
        var chassis = anchor.getBlockState().getBlock() instanceof ResonanceCalibratorBlock block
                ? block.chassis() : ResonanceCalibratorChassis.IRON;
        // Clamps the lane count into 1..3 and turns it into an array index. For example, 5 lanes
        // clamp to 3 and give layout 2, while 0 lanes clamp to 1 and give layout 0.
        int layout = Mth.clamp(chassis.lanes(), 1, LANE_X.length) - 1;
        var visual = anchor.visualState();
        var motion = anchor.animation();
        // Fractional tick time, so the animation stays smooth between game ticks.
        float now = AnimationClock.ticks(level, partialTick);
        // Runs before any drawing, because the glow, beams, items, matrix pose and scope all read
        // the motion values it updates.
        animate(motion, visual, now);

        // Rotates by 180 minus the facing's y rotation about the block centre. North (180) gives
        // 0°, so the north-authored model draws as is, and south (0) gives 180°.
        Direction facing = anchor.getBlockState().getValue(BaseMachineBlock.FACING);
        pose.pushPose();
        pose.translate(0.5f, 0, 0.5f);
        pose.mulPose(Axis.YP.rotationDegrees(180 - facing.toYRot()));
        pose.translate(-0.5f, 0, -0.5f);

        // --- Gear parts ------------------------------------------------
        VertexConsumer consumer = bufferSource.getBuffer(Sheets.cutoutBlockSheet());
        // Coils follow the chassis layout, one per slot, while lane items and beams follow
        // visual.lanes() capped at the layout's slot count.
        var coilModel = gearModel(COIL_MODELS, visual.coil());
        if (coilModel != null) {
            for (float lane : LANE_X[layout]) {
                pose.pushPose();
                laneRing(pose, lane, LANE_Y[layout], LANE_SCALE[layout]);
                renderPart(pose, consumer, coilModel, light, overlay);
                pose.popPose();
            }
        }
        // No null check is needed here, because renderPart returns on a null location, which is
        // how an empty board id hides the board.
        renderPart(pose, consumer, gearModel(BOARD_MODELS, visual.board()), light, overlay);
        var matrixModel = gearModel(MATRIX_MODELS, visual.matrix());
        if (matrixModel != null) {
            pose.pushPose();
            matrixPose(pose, motion, now);
            renderPart(pose, consumer, matrixModel, light, overlay);
            pose.popPose();
        }

        // --- Battery cell and items ------------------------------------
        if (!visual.cell().isEmpty()) {
            // The cell kind string picks the model location; an empty kind draws no cell.
            renderCell(pose, consumer, visual.cell(), light, overlay);
        }
        // Items are drawn in block units, before the pose is scaled to pixels.
        renderItems(anchor, pose, bufferSource, visual, motion, layout, light, overlay);

        // --- Glow twins of coil and matrix, tinted by the field strength and
        // the completion flash.
        float fieldGlow = Math.max(motion.field
                * (0.55f + 0.25f * Mth.sin(now * 0.35f)), motion.flash);
        // The pulse lies between 0.3 and 0.8 of the field, and the flash overrides it when it is
        // brighter. For example, with field 1 and the sine at 0, fieldGlow is 0.55.
        if (fieldGlow > 0.01f && (coilModel != null || matrixModel != null)) {
            // Glow twins are drawn a second time through the eyes render type on the block atlas,
            // at full brightness, and tinted per vertex.
            VertexConsumer glowConsumer = bufferSource.getBuffer(
                    RenderType.eyes(InventoryMenu.BLOCK_ATLAS));
            // Blends from FIELD toward FIELD_FLASH as the flash rises, then scales the colour by
            // fieldGlow.
            int glowColor = FurnaceGlow.scale(
                    FurnaceGlow.lerpColor(motion.flash, FIELD, FIELD_FLASH), fieldGlow);
            if (coilModel != null) {
                for (float lane : LANE_X[layout]) {
                    pose.pushPose();
                    laneRing(pose, lane, LANE_Y[layout], LANE_SCALE[layout]);
                    renderTinted(pose, glowConsumer, COIL_GLOW, glowColor, overlay);
                    pose.popPose();
                }
            }
            if (matrixModel != null) {
                pose.pushPose();
                matrixPose(pose, motion, now);
                renderTinted(pose, glowConsumer, MATRIX_GLOW, glowColor, overlay);
                pose.popPose();
            }
        }

        // --- Pixel-space quads from here.
        pose.scale(0.0625f, 0.0625f, 0.0625f);
        // Taken after the scale; beams and every display quad share this matrix.
        var quad = pose.last();
        // Beams, while the field is up.
        if (motion.field > 0.01f && visual.lanes() > 0) {
            // Beams need both a live field and at least one active lane; the beam texture is a
            // standalone file, not an atlas sprite.
            renderBeams(bufferSource.getBuffer(RenderType.eyes(BEAM)), quad,
                    visual, motion, layout, now, overlay);
        }
        // Display quads go through the cutout block sheet, because the LED sprite lives on the
        // block atlas.
        VertexConsumer hood = bufferSource.getBuffer(Sheets.cutoutBlockSheet());
        var led = FurnaceGlow.sprite(LED);

        // The scope, bar and marker decide inside renderScope whether to draw, based on cycleTicks
        // and lastStability.
        renderScope(hood, quad, led, visual, motion, now, overlay);
        renderPips(hood, quad, led, visual, overlay);
        // Board LEDs blink only while working.
        if (!visual.board().isEmpty() && visual.working()) {
            renderBoardLeds(hood, quad, led, now, overlay);
        }
        // A negative charge hides the meter; otherwise chargeSegments gives the number of LEDs
        // lit.
        if (visual.charge() >= 0) {
            renderCharge(hood, quad, led, visual.chargeSegments(), overlay);
        }

        // Pops the push made before the facing rotation, which also undoes the pixel scale.
        pose.popPose();
    }

    // ---- Animation clock ---------------------------------------------------

    private static void animate(ResonanceCalibratorVisualState.Animation motion,
                                ResonanceCalibratorVisualState visual, float now) {
        // A NaN lastTime marks motion that has never been advanced. On that frame dt is 0, and
        // field and progress snap to their targets.
        boolean first = Double.isNaN(motion.lastTime);
        // Clamped to 0..10 ticks, so a long pause or a clock that steps back cannot jump the
        // animation far.
        float dt = first ? 0 : Mth.clamp((float) (now - motion.lastTime), 0.0f, 10.0f);
        motion.lastTime = now;

        // Field fades toward the working state.
        float target = visual.working() ? 1.0f : 0.0f;
        // Closes 10% of the gap per tick. For example, field 0 with working true and dt 1 gives
        // 0.1, while dt 10 gives a factor of min(1, 1.0), which jumps straight to the target.
        motion.field = first ? target : motion.field + (target - motion.field)
                * Math.min(1.0f, dt * 0.10f);
        // Completion flash, read against the freshly observed completion count.
        if (motion.completions != visual.completions()) {
            // A negative stored count only records the new count without flashing, so the first
            // count taken in does not set off a flash.
            if (motion.completions >= 0) {
                motion.flash = 1.0f;
            }
            motion.completions = visual.completions();
        }
        // Decays by 0.9 per tick; after 10 ticks the flash is 0.9^10 ≈ 0.35 of its start.
        motion.flash *= (float) Math.pow(0.90, dt);
        // Lane items spin with the field.
        motion.spin = (motion.spin + dt * 3.0f * motion.field) % 360.0f;
        // Matrix turns slowly, faster under load.
        motion.matrixTurn = (motion.matrixTurn + dt * (0.6f + 1.8f * motion.field)) % 360.0f;
        // Progress advances smoothly; snaps to the reported value on the first
        // frame, when far behind, or after a restart.
        if (visual.working() && visual.cycleTicks() > 0) {
            // Moves at the cycle's nominal rate. For example, with cycleTicks 200 and dt 1,
            // progress gains 0.005.
            float expected = motion.progress + dt / visual.cycleTicks();
            // Seeks when the reported value is more than 0.15 ahead. Rewinds when it is more than
            // 0.5 behind, such as a new cycle reporting 0.05 while motion is at 0.9.
            boolean seek = visual.progress() > expected + 0.15f;
            boolean rewind = visual.progress() < motion.progress - 0.5f;
            motion.progress = first || seek || rewind ? visual.progress()
                    : Math.min(1.0f, expected);
        } else {
            // When idle or with no cycle length, the reported progress is used as is, which also
            // keeps cycleTicks out of a division.
            motion.progress = visual.progress();
        }
    }

    // ---- Part placement -----------------------------------------------------
    private static void laneRing(PoseStack pose, float x, float y, float scale) {
        // Moves to the lane centre, scales x and y only, then offsets by (8, 7.5) px in scaled
        // space, so the model's ring centre lands on the lane. For layout 0 (x 8, y 7.5, scale 1),
        // the net move is zero.
        pose.translate(x / 16, y / 16, 0);
        pose.scale(scale, scale, 1);
        pose.translate(-0.5f, -0.46875f, 0);
    }

    private static void matrixPose(PoseStack pose, ResonanceCalibratorVisualState.Animation motion, float now) {
        // Slow altitude sine; spin about the part's own axis.
        float altitude = 0.15f * Mth.sin(now * 0.08f);
        // The altitude is applied with the move to the pivot but not undone on the way back, so
        // the whole matrix rises and falls while it spins about the pivot.
        pose.translate(2.0f / 16, altitude / 16, 7.75f / 16);
        pose.mulPose(Axis.YP.rotationDegrees(motion.matrixTurn));
        pose.translate(-2.0f / 16, 0, -7.75f / 16);
    }

    private void renderPart(PoseStack pose, VertexConsumer consumer,
                            ModelResourceLocation id, int light, int overlay) {
        if (id == null) {
            return;
        }
        // Looked up by location on every draw; a white tint of 1, 1, 1 keeps the model's own
        // colours, and world light applies.
        BakedModel model = Minecraft.getInstance().getModelManager().getModel(id);
        modelRenderer.renderModel(pose.last(), consumer, null, model,
                1.0f, 1.0f, 1.0f, light, overlay, ModelData.EMPTY, RenderType.cutout());
    }

    private void renderTinted(PoseStack pose, VertexConsumer glowConsumer,
                              ModelResourceLocation id, int rgb, int overlay) {
        // Splits packed RGB into 0..1 channels. For example, 0x2FB3C2 gives about 0.184, 0.702 and
        // 0.761. Full-bright light makes the glow ignore world light.
        var model = Minecraft.getInstance().getModelManager().getModel(id);
        modelRenderer.renderModel(pose.last(), glowConsumer, null, model,
                ((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f,
                (rgb & 0xFF) / 255f, LightTexture.FULL_BRIGHT, overlay,
                ModelData.EMPTY, RenderType.cutout());
    }

    private void renderCell(PoseStack pose, VertexConsumer consumer,
                            String cellKind, int light, int overlay) {
        // Moves to the bay, scales, then shifts by half a model width in scaled space, so the
        // model's centre sits on CELL_X and CELL_Z.
        pose.pushPose();
        // Centre the scaled cell model on its bay position.
        pose.translate(CELL_X / 16, CELL_FLOOR / 16, CELL_Z / 16);
        pose.scale(CELL_WIDTH_SCALE, CELL_HEIGHT_SCALE, CELL_WIDTH_SCALE);
        pose.translate(-0.5f, 0, -0.5f);
        renderPart(pose, consumer, cellModel(cellKind), light, overlay);
        pose.popPose();
    }

    // ---- Items --------------------------------------------------------------
    private void renderItems(ResonanceCalibratorBlockEntity anchor, PoseStack pose,
                             MultiBufferSource bufferSource,
                             ResonanceCalibratorVisualState visual,
                             ResonanceCalibratorVisualState.Animation motion,
                             int layout, int light, int overlay) {
        var level = anchor.getLevel();
        // The block position packed into a long and cut to an int. Offsets i, 8 and 9 give each
        // rendered stack its own seed.
        int seed = (int) anchor.getBlockPos().asLong();

        // One input item per active lane, lit up by the field.
        var lane = stack(visual.input());
        // Air maps to an empty stack, so a slot with no item draws nothing.
        if (!lane.isEmpty()) {
            // Raises block light to at least 12 × field and keeps sky light. For example, field
            // 0.5 lifts block light to at least 6.
            int reach = LightTexture.pack(Math.max(LightTexture.block(light),
                    Math.round(12 * motion.field)), LightTexture.sky(light));
            float scale = LANE_ITEM[layout];
            // Capped at the layout's slot count, so more reported lanes than slots cannot index
            // past LANE_X.
            for (int i = 0; i < Math.min(visual.lanes(), LANE_X[layout].length); i++) {
                pose.pushPose();
                pose.translate(LANE_X[layout][i] / 16, LANE_Y[layout] / 16, PIN_Z / 16);
                // Each lane is offset by 40 degrees.
                pose.mulPose(Axis.YP.rotationDegrees(motion.spin + i * 40.0f));
                // Scale by pixel size, so a lane item spans LANE_ITEM pixels, e.g. 1.75 px with
                // three lanes.
                pose.scale(scale / 16, scale / 16, scale / 16);
                // FIXED display context with the raised light, so lane items brighten as the field
                // rises.
                itemRenderer.renderStatic(lane, ItemDisplayContext.FIXED, reach,
                        overlay, pose, bufferSource, level, seed + i);
                pose.popPose();
            }
        }

        // Pattern item on the panel.
        var pattern = stack(visual.pattern());
        if (!pattern.isEmpty()) {
            pose.pushPose();
            pose.translate(PATTERN_X / 16, PATTERN_Y / 16, PATTERN_Z / 16);
            pose.scale(PATTERN_SIZE / 16, PATTERN_SIZE / 16, PATTERN_SIZE / 16);
            itemRenderer.renderStatic(pattern, ItemDisplayContext.FIXED, light,
                    overlay, pose, bufferSource, level, seed + 8);
            pose.popPose();
        }

        // Output item lies flat in the tray.
        var output = stack(visual.output());
        if (!output.isEmpty()) {
            pose.pushPose();
            pose.translate(TRAY_X / 16, TRAY_Y / 16, TRAY_Z / 16);
            // Rotated 90° about x, so the item lies flat in the tray instead of standing upright.
            pose.mulPose(Axis.XP.rotationDegrees(90));
            pose.scale(TRAY_ITEM / 16, TRAY_ITEM / 16, TRAY_ITEM / 16);
            itemRenderer.renderStatic(output, ItemDisplayContext.FIXED, light,
                    overlay, pose, bufferSource, level, seed + 9);
            pose.popPose();
        }
    }

    private static ItemStack stack(Item item) {
        // Callers test isEmpty on the result to skip the item.
        return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }

    // ---- Resonance beams (pixel units, face-forward) ------------------------
    /**
     * One beam per active lane, from its lens back to the lane item.
     */
    private static void renderBeams(VertexConsumer consumer, PoseStack.Pose quad,
                                    ResonanceCalibratorVisualState visual,
                                    ResonanceCalibratorVisualState.Animation motion,
                                    int layout, float now, int overlay) {
        // Thinner beams for smaller lanes.
        float thickness = 0.2f + 0.15f * LANE_SCALE[layout];
        // Same cap as the lane items, so each beam has a lane item at its end.
        for (int i = 0; i < Math.min(visual.lanes(), LANE_X[layout].length); i++) {
            // The beat lies between 0.2 and 1.0, and lanes are offset by 2.1 rad, so beams pulse
            // out of step.
            float beat = 0.6f + 0.4f * Mth.sin(now * 0.5f + i * 2.1f);
            int color = FurnaceGlow.scale(
                    FurnaceGlow.lerpColor(motion.flash, FIELD, FIELD_FLASH),
                    Math.max(motion.field * beat * 0.8f, motion.flash));
            // Runs from the lens x at the emitter depth to the lane x at z 3.7. With three lanes,
            // a lens at 5 meets a lane at 3, so the outer beams slant inward.
            beam(consumer, quad,
                    LENS_X[layout][i], LANE_Y[layout], EMITTER_Z - SURFACE,
                    LANE_X[layout][i], LANE_Y[layout], 3.7f,
                    thickness, color, overlay);
        }
    }

    /**
     * One straight strip between two points, drawn as two crossing pairs of
     * opposite-facing quads so the beam reads from every angle.
     */
    private static void beam(VertexConsumer consumer, PoseStack.Pose quad,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float half, int color, int overlay) {
        // Beams ignore world light.
        int light = LightTexture.FULL_BRIGHT;
        float dx = bx - ax;
        float dz = bz - az;
        // Only the horizontal length; the quads assume that both ends share one y, as every call
        // in renderBeams does.
        float length = Mth.sqrt(dx * dx + dz * dz);
        // A horizontal perpendicular of length half. For a beam running along negative z, it
        // points along x.
        float px = -dz / length * half;
        float pz = dx / length * half;
        Vector3f up = new Vector3f(0, 1, 0);
        // Horizontal quads (up/down), then vertical quads (both sides).
        Vector3f side = new Vector3f(dz / length, 0, -dx / length);
        // A face-up and a face-down quad, so the flat strip shows from above and below.
        for (Vector3f facing : new Vector3f[]{up, new Vector3f(up).negate()}) {
            FurnaceGlow.quad(consumer, quad, facing, color, 255, light, overlay,
                    new float[]{ax - px, ay, az - pz, 0, 0},
                    new float[]{ax + px, ay, az + pz, 1, 0},
                    new float[]{bx + px, by, bz + pz, 1, 1},
                    new float[]{bx - px, by, bz - pz, 0, 1});
        }
        // Two side-facing quads spanning ±half in y, crossing the flat pair at the beam's axis.
        for (Vector3f facing : new Vector3f[]{side, new Vector3f(side).negate()}) {
            FurnaceGlow.quad(consumer, quad, facing, color, 255, light, overlay,
                    new float[]{ax, ay - half, az, 0, 0},
                    new float[]{ax, ay + half, az, 1, 0},
                    new float[]{bx, by + half, bz, 1, 1},
                    new float[]{bx, by - half, bz, 0, 1});
        }
    }

    // ---- Display, in pixel units (model is north-facing) --------------------
    /**
     * Scope trace, stability range bar and the last result's stability marker.
     */
    private static void renderScope(VertexConsumer consumer, PoseStack.Pose quad,
                                    TextureAtlasSprite led,
                                    ResonanceCalibratorVisualState visual,
                                    ResonanceCalibratorVisualState.Animation motion,
                                    float now, int overlay) {
        // Faces negative z, toward the viewer of the north-facing model.
        Vector3f normal = new Vector3f(0, 0, -1);
        int light = LightTexture.FULL_BRIGHT;
        float z = SCREEN_Z - SURFACE;
        // The middle of the scope, (13 + 14.75) / 2 = 13.875 px.
        float center = (WAVE_Y0 + WAVE_Y1) / 2;
        float column = (WAVE_X1 - WAVE_X0) / WAVE_COLUMNS;
        // Without a cycle length, neither the trace nor the range bar is drawn; only the result
        // marker below can appear.
        if (visual.cycleTicks() > 0) {
            if (!visual.working()) {
                FurnaceGlow.flat(consumer, quad, led, normal,
                        WAVE_X0, center - 0.06f, WAVE_X1, center + 0.06f,
                        z, TRACE_IDLE, light, overlay);
            } else {
                // Around the centre of 13.875, the sine spans 13.385 to 14.365 px, inside the 13
                // to 14.75 strip.
                float amplitude = 0.49f;
                // A wider stability range gives more noise. For example, min 60 and max 80 give
                // disparity 1 − 140/200 = 0.3, so ripple reaches about ±0.13 px.
                float disparity = 1.0f - (visual.stabilityMin() + visual.stabilityMax()) / 200.0f;
                // Changes every 2 ticks, reseeding the per-column noise.
                int shot = (int) (now / 2.0f);
                // Columns are revealed with progress. For example, progress 0.5 gives round(10.5)
                // = 11 columns.
                int drawn = Math.min(WAVE_COLUMNS, Math.round(motion.progress * WAVE_COLUMNS));
                float face = Float.NaN;
                for (int i = 0; i < drawn; i++) {
                    // Three sine periods across the strip, scrolling with time at 0.15 rad per
                    // tick.
                    float phase = (i + 0.5f) / WAVE_COLUMNS;
                    float ripple = disparity * amplitude * 0.9f
                            * (hash(i, shot) * 2 - 1);
                    // Kept 0.05 px inside the strip, at 13.05 to 14.70 px.
                    float reading = Mth.clamp(center + amplitude * Mth.sin(
                            phase * Mth.PI * 2 * 3 + now * 0.15f) + ripple,
                            WAVE_Y0 + 0.05f, WAVE_Y1 - 0.05f);
                    // Each column spans from the previous sample to this one,
                    // so the trace stays connected.
                    float low = Float.isNaN(face) ? reading : Math.min(face, reading);
                    float high = Float.isNaN(face) ? reading : Math.max(face, reading);
                    float x0 = WAVE_X0 + i * column;
                    // The newest column is drawn in the brighter head colour.
                    FurnaceGlow.flat(consumer, quad, led, normal,
                            x0, low - 0.07f, x0 + column, high + 0.07f, z,
                            i == drawn - 1 ? TRACE_HEAD : TRACE, light, overlay);
                    face = reading;
                }
            }
            // Stability range bar.
            float range = WAVE_Y1 - WAVE_Y0;
            // Maps 0..100 onto the strip height. For example, a minimum of 40 gives 13 + 1.75 ×
            // 0.4 = 13.7 px.
            float minY = WAVE_Y0 + range * Mth.clamp(visual.stabilityMin() / 100.0f, 0, 1);
            float maxY = WAVE_Y0 + range * Mth.clamp(visual.stabilityMax() / 100.0f, 0, 1);
            // At least 0.1 px tall, so an empty or inverted range still shows a sliver.
            FurnaceGlow.flat(consumer, quad, led, normal, BAR_X0, minY,
                    BAR_X1, Math.max(maxY, minY + 0.1f), z, RANGE, light, overlay);
        }
        // Marker for the last result's stability, brightened by the completion flash.
        if (visual.lastStability() >= 0) {
            // The same 0..100 mapping as the bar, clamped, so out-of-range results pin to the
            // strip edges.
            float peakY = WAVE_Y0 + (WAVE_Y1 - WAVE_Y0) * Mth.clamp(visual.lastStability() / 100.0f, 0, 1);
            // Blends 60% to 100% of the way from dark grey toward ROLL, reaching ROLL at full
            // flash.
            int peakColor = FurnaceGlow.lerpColor(0.6f + 0.4f * motion.flash,
                    0x3A4448, ROLL);
            // Slightly wider than the bar and pulled 0.005 px closer, so it draws over the bar.
            FurnaceGlow.flat(consumer, quad, led, normal,
                    BAR_X0 - 0.15f, peakY - 0.08f,
                    BAR_X1 + 0.15f, peakY + 0.08f, z - 0.005f, peakColor, light, overlay);
        }
    }

    /**
     * Small deterministic integer hash, mapped to [0, 1).
     */
    private static float hash(int column, int step) {
        // Mixes column and step by multiplying and xor-ing, then stirs the bits with shifts; only
        // the low 16 bits are kept, so the result is at most 65535/65536.
        int h = column * 73856093 ^ step * 19349663;
        h ^= h >>> 13;
        h *= 1540483477;
        h ^= h >>> 15;
        return (h & 0xFFFF) / 65536.0f;
    }

    private static void renderPips(VertexConsumer consumer, PoseStack.Pose quad,
                                   TextureAtlasSprite led,
                                   ResonanceCalibratorVisualState visual, int overlay) {
        // A streak cap of zero or less hides the whole pip row.
        if (visual.streakCap() <= 0) {
            return;
        }
        Vector3f normal = new Vector3f(0, 0, -1);
        int light = LightTexture.FULL_BRIGHT;
        int lit = visual.streakPips();
        // Eight pips are always drawn; streakPips sets how many are lit, and any count of 8 or
        // more lights them all.
        for (int i = 0; i < 8; i++) {
            float x0 = PIP_X0 + i * PIP_PITCH;
            FurnaceGlow.flat(consumer, quad, led, normal, x0, PIP_Y0,
                    x0 + PIP_WIDTH, PIP_Y1, BEZEL_Z - SURFACE,
                    i < lit ? PIP_ON : PIP_OFF, light, overlay);
        }
    }

    private static void renderBoardLeds(VertexConsumer consumer, PoseStack.Pose quad,
                                        TextureAtlasSprite led,
                                        float now, int overlay) {
        // The plate faces negative x, so these quads are built by hand in the y-z plane, which
        // FurnaceGlow.flat's x/y bounds cannot describe.
        Vector3f normal = new Vector3f(-1, 0, 0);
        int light = LightTexture.FULL_BRIGHT;
        float x = BOARD_FACE_X - SURFACE;
        // One beat every 4 ticks.
        int phase = (int) (now / 4.0f);
        for (int i = 0; i < BOARD_LEDS.length; i++) {
            // Staggered blink: each LED is on for 3 of every 5 beats.
            if ((phase + i * 3) % 5 >= 3) {
                // At beat 0, LED 0 is on (0), LED 1 is off (3) and LED 2 is on (6 % 5 = 1); the
                // three-beat stagger shifts which LEDs are dark each beat.
                continue;
            }
            float z0 = BOARD_LEDS[i][0];
            float z1 = BOARD_LEDS[i][1];
            // The sprite's U runs along z and its V runs up y, with V1 at the bottom edge.
            FurnaceGlow.quad(consumer, quad, normal, LED_COLOR, 255, light, overlay,
                    new float[]{x, BOARD_LED_Y0, z0, led.getU0(), led.getV1()},
                    new float[]{x, BOARD_LED_Y0, z1, led.getU1(), led.getV1()},
                    new float[]{x, BOARD_LED_Y1, z1, led.getU1(), led.getV0()},
                    new float[]{x, BOARD_LED_Y1, z0, led.getU0(), led.getV0()});
        }
    }

    private static void renderCharge(VertexConsumer consumer, PoseStack.Pose quad,
                                     TextureAtlasSprite led,
                                     int lit, int overlay) {
        Vector3f normal = new Vector3f(0, 0, -1);
        int light = LightTexture.FULL_BRIGHT;
        float z = METER_Z - SURFACE;
        // Draws exactly lit LEDs from the bottom up; this method sets no upper limit on the count.
        for (int i = 0; i < lit; i++) {
            float y0 = METER_Y0 + i * LED_PITCH;
            FurnaceGlow.flat(consumer, quad, led, normal, METER_X0, y0,
                    METER_X1, y0 + LED_HEIGHT, z, LED_COLOR, light, overlay);
        }
    }
}
