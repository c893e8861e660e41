/*
 * Draws the moving and state-dependent parts of a metal press block entity every frame, on top of
 * its static block model. render reads two things from the block entity: an immutable visual
 * snapshot and a mutable Animation object that persists between frames. animate eases the
 * Animation toward the snapshot using the elapsed ticks, and travel turns it into a ram position.
 * The parts, items, heat glow and front-face gauges are then drawn in a frame turned to the
 * block's facing. The static model maps are filled when the class loads, and registerModels must
 * hand the same locations to the model event so that renderPart can later resolve them.
 */
package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.block.MetalPressBlock;
import com.cyvazo.content.blockentity.MetalPressBlockEntity;
import com.cyvazo.content.blockentity.MetalPressVisualState;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.machine.ServoMaterial;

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
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Vector3f;

/**
 * Renders the metal press: the seated parts, the moving ram, the input and
 * output items, the tooling rack, the heat glow and the front-face gauges.
 */
public class MetalPressRenderer implements BlockEntityRenderer<MetalPressBlockEntity> {
    /**
     * Keyed by serialized material name plus an extra "unique" key; a key with no entry yields
     * null, and renderPart then draws nothing.
     */
    private static final Map<String, ModelResourceLocation> HEAT_CORE_MODELS = new HashMap<>();
    private static final Map<String, ModelResourceLocation> SERVO_MODELS = new HashMap<>();
    private static final Map<String, ModelResourceLocation> DIE_MODELS = new HashMap<>();

    private static final ModelResourceLocation RAM = part("ram");
    private static final ModelResourceLocation CRUDE_RAM = part("crude_ram");
    private static final ModelResourceLocation SCREW = part("screw");
    /**
     * Mold names become the DIE_MODELS keys shared by the seated die and the tooling rack.
     */
    private static final String[] MOLDS = {"plate", "gear", "casing", "circuit", "connector"};
    private static final ResourceLocation LED = CyvaZo.id("block/solid_fuel_burner/fx/led");
    private static final ResourceLocation GLOW = CyvaZo.id("textures/block/furnace/fx/glow.png");
    private static final ResourceLocation COIL = CyvaZo.id("textures/block/furnace/fx/coil.png");

    /**
     * Centre of the work area on the die, in model units (sixteenths of a block); also the die
     * box's x/z centre, (4.75+9.75)/2 and (3.25+8.25)/2.
     */
    private static final float WORK_X = 7.25F;
    private static final float WORK_Z = 5.75F;
    /** Die, platen, anvil and coil boxes in model units: x0, y0, z0, x1, y1, z1. */
    private static final float[] DIE = {4.75F, 5.5F, 3.25F, 9.75F, 7.0F, 8.25F};
    /**
     * Glow bed for the steel press; the crude press uses CRUDE_ANVIL instead.
     */
    private static final float[] STEEL_PLATEN = {3.75F, 5.0F, 3.0F, 10.75F, 5.5F, 9.5F};
    private static final float[] CRUDE_ANVIL = {4.5F, 5.0F, 3.0F, 10.0F, 5.5F, 8.5F};
    /**
     * Glow box for the crude press's coil, widened by 0.02 on each side when drawn.
     */
    private static final float[] CRUDE_COIL = {2.25F, 4.0F, 0.5F, 12.75F, 4.75F, 10.75F};
    /** Ram height at rest. */
    private static final float RAM_UP = 10F;
    /** Upper die thickness. */
    private static final float UPPER_DIE_DEPTH = 0.75F;
    /** How far the ram creeps down over a batch. */
    private static final float CREEP = 0.8F;
    /** Ticks a strike takes. */
    private static final float STRIKE_TICKS = 8F;
    /** Screw rotation at full ram travel. */
    private static final float SCREW_DEGREES = 540F;

    // ---- input stack ------------------------------------------------------

    /** Rendered size of an input item on the die. */
    private static final float INPUT_SIZE = 3.5F;
    /** Height of each stacked input layer. */
    private static final float LAYER = 0.25F;
    /** Most input layers shown. */
    private static final int MAX_LAYERS = 3;

    // ---- output tray ------------------------------------------------------

    private static final float TRAY_FLOOR = 5.25F;
    /**
     * Depth of the output tray; items step along x at TRAY_XS.
     */
    private static final float TRAY_Z = 1.75F;
    /** Positions of the up to three output items shown. */
    private static final float[] TRAY_XS = {5.75F, 7.25F, 8.75F};
    /** Rendered size of an output item on the tray. */
    private static final float OUTPUT_SIZE = 2.5F;

    // ---- tooling rack: five die models at z 13 ----------------------------

    private static final float RACK_X0 = 2.95F;
    /**
     * Slot x is RACK_X0 + RACK_PITCH * slot + 0.83, so slot 0 sits at 3.78 and slot 4 at 11.22.
     */
    private static final float RACK_PITCH = 1.86F;
    /**
     * The rack's floor height and its depth are both 13 model units.
     */
    private static final float RACK_FLOOR = 13F;
    private static final float RACK_Z = 13F;
    /** Die models are drawn at full size; the rack shows them scaled down. */
    private static final float RACK_SCALE = 0.32F;

    // ---- servo ------------------------------------------------------------

    /** Servo offset in the crude press. */
    private static final float[] CRUDE_SERVO_OFFSET = {0F, -0.75F, 3.125F};

    // ---- heat bar and strain gauge on the front face ----------------------

    private static final float BAR_Y0 = 2.75F;
    /**
     * The heat bar and strain gauge share this vertical band on the front face.
     */
    private static final float BAR_Y1 = 3.75F;
    private static final float BAR_X0 = 3.25F;
    private static final float STEEL_BAR_X1 = 8.75F;
    /**
     * The crude bar reaches 11.5, into the band the steel press gives to its strain gauge at 9.5
     * to 11.5.
     */
    private static final float CRUDE_BAR_X1 = 11.5F;
    private static final float STRAIN_X0 = 9.5F;
    private static final float STRAIN_X1 = 11.5F;
    /**
     * Front-face depth; quads are drawn at BAR_Z - SURFACE so they sit just in front of the face.
     */
    private static final float BAR_Z = 0.5F;

    // ---- battery cell and charge meter ------------------------------------

    private static final float CELL_X = 14F;
    private static final float CELL_Z = 5.25F;
    private static final float CELL_FLOOR = 2.75F;
    private static final float CELL_WIDTH_SCALE = 0.4333333F;
    /**
     * A full-block cell model scaled by these factors comes out about 6.93 units wide and 9.6
     * units tall.
     */
    private static final float CELL_HEIGHT_SCALE = 9.6F / 16F;
    private static final float METER_X0 = 13.375F;
    private static final float METER_X1 = 14.625F;
    private static final float METER_Y0 = 3.5F;
    private static final float METER_Z = 1F;
    /**
     * LED i spans y from 3.5 + 0.6875 * i to that value plus 0.5; for example, i = 3 gives 5.5625
     * to 6.0625.
     */
    private static final float LED_PITCH = 0.6875F;
    private static final float LED_HEIGHT = 0.5F;

    // ---- gas window and atmosphere collar ---------------------------------

    private static final float CYLINDER_X = 14F;
    private static final float CYLINDER_Z = 12.25F;
    /**
     * The gas window sits 1.6 units out on the cylinder's +x side and is 0.75 units wide in z.
     */
    private static final float WINDOW_X = CYLINDER_X + 1.6F;
    private static final float WINDOW_Z0 = CYLINDER_Z - 0.375F;
    private static final float WINDOW_Z1 = CYLINDER_Z + 0.375F;
    private static final float WINDOW_Y0 = 3.6F;
    private static final float WINDOW_Y1 = 10.4F;
    private static final float COLLAR_Y0 = 12.25F;
    private static final float COLLAR_Y1 = 13F;
    /**
     * Small offset that lifts overlay quads off the model faces so they don't flicker against
     * them.
     */
    private static final float SURFACE = 0.02F;

    /**
     * Plain RGB colours with no alpha byte.
     */
    private static final int LED_COLOR = 0x8CF07A;
    private static final int STRAIN_LOW = 0xF2B33C;
    private static final int STRAIN_HIGH = 0xD0302A;

    /**
     * Both fields come from the renderer context and are reused on every frame.
     */
    private final ModelBlockRenderer modelRenderer;
    private final ItemRenderer itemRenderer;

    static {
        // Runs once at class load, so the maps are complete before registerModels or render reads
        // them.
        for (HeatCoreMaterial material : HeatCoreMaterial.values()) {
            HEAT_CORE_MODELS.put(material.getSerializedName(), part("heat_core_" + material.getSerializedName()));
        }
        HEAT_CORE_MODELS.put("unique", part("heat_core_unique"));
        for (ServoMaterial material : ServoMaterial.values()) {
            SERVO_MODELS.put(material.getSerializedName(), part("servo_" + material.getSerializedName()));
        }
        SERVO_MODELS.put("unique", part("servo_unique"));
        for (String mold : MOLDS) DIE_MODELS.put(mold, part("die_" + mold));
    }

    /**
     * Takes the block model renderer and item renderer from the provider context.
     */
    public MetalPressRenderer(BlockEntityRendererProvider.Context context) {
        this.modelRenderer = context.getBlockRenderDispatcher().getModelRenderer();
        this.itemRenderer = context.getItemRenderer();
    }

    /**
     * The standalone part models must be registered through this event, or the model manager
     * cannot return them by location.
     */
    public static void registerModels(ModelEvent.RegisterAdditional event) {
        HEAT_CORE_MODELS.values().forEach(event::register);
        SERVO_MODELS.values().forEach(event::register);
        // The rack reuses these die models.
        DIE_MODELS.values().forEach(event::register);
        event.register(RAM);
        event.register(CRUDE_RAM);
        event.register(SCREW);
    }

    /**
     * Builds a "standalone" model location under block/metal_press/.
     */
    private static ModelResourceLocation part(String name) {
        return new ModelResourceLocation(CyvaZo.id("block/metal_press/" + name), "standalone");
    }

    /**
     * Builds a new location on each call, from the snapshot's cell kind.
     */
    private static ModelResourceLocation cellModel(String kind) {
        return new ModelResourceLocation(CyvaZo.id("block/battery_chassis/cell_" + kind), "standalone");
    }

    @Override
    public void render(MetalPressBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Without a level there is no clock to animate by and no level to pass to item rendering.
        if (blockEntity.getLevel() == null) return;
        // Only a MetalPressBlock that reports isCrude counts as crude; any other block is drawn as
        // the steel press.
        boolean crude = blockEntity.getBlockState().getBlock() instanceof MetalPressBlock block && block.isCrude();
        MetalPressVisualState state = blockEntity.visualState();
        MetalPressVisualState.Animation animation = blockEntity.animation();
        float time = AnimationClock.ticks(blockEntity.getLevel(), partialTick);
        // Must run before travel, renderItems and the gauges, which read the Animation fields it
        // updates.
        animate(animation, state, time);
        // Wobble is applied only while a positive setpoint is set.
        float heat = FurnaceGlow.wobbled(animation.heat, state.setpoint() > 0 ? state.wobble() : 0, time, 0);
        // Caps the stack at three layers; a batch of 0 shows no layers.
        int layers = Math.min(MAX_LAYERS, state.batch());

        // ---- the ram: it comes down onto the die, or onto the input stack
        // when there is one.
        float travel = travel(animation);
        // The contact height is the die top (7.0) plus the upper die (0.75), giving 7.75; each
        // shown input layer adds 0.25, so 2 layers give 8.25.
        float contact = DIE[4] + UPPER_DIE_DEPTH + (animation.input.isEmpty() ? 0F : LAYER * layers);
        // Full travel with 2 layers drops the ram by 10 - 8.25 = 1.75 model units; it is divided
        // by 16 when applied.
        float ramDrop = (RAM_UP - contact) * travel;

        // Rotates about the block centre by 180 minus the facing's yaw, so every part is laid out
        // in the press's own frame.
        Direction facing = blockEntity.getBlockState().getValue(BaseMachineBlock.FACING);
        poseStack.pushPose();
        poseStack.translate(0.5F, 0F, 0.5F);
        poseStack.mulPose(Axis.YP.rotationDegrees(180F - facing.toYRot()));
        poseStack.translate(-0.5F, 0F, -0.5F);

        VertexConsumer cutout = bufferSource.getBuffer(Sheets.cutoutBlockSheet());
        // A heat core name that has no entry gives null, and nothing is drawn.
        renderPart(poseStack, cutout, HEAT_CORE_MODELS.get(state.heatCore()), packedLight, packedOverlay);
        renderPart(poseStack, cutout, DIE_MODELS.get(state.die()), packedLight, packedOverlay);
        renderServo(poseStack, cutout, state.servo(), crude, packedLight, packedOverlay);
        // Cells are drawn only when the snapshot names a kind.
        if (!state.cell().isEmpty()) {
            renderCell(poseStack, cutout, state.cell(), packedLight, packedOverlay);
        }
        renderRack(poseStack, cutout, state, packedLight, packedOverlay);
        // The inner push keeps the ram offset from reaching later parts.
        poseStack.pushPose();
        poseStack.translate(0F, -ramDrop / 16F, 0F);
        renderPart(poseStack, cutout, crude ? CRUDE_RAM : RAM, packedLight, packedOverlay);
        poseStack.popPose();
        if (crude) {
            // The crude press turns its screw with the ram's travel.
            poseStack.pushPose();
            // The pivot is (7.25/16, 5.75/16), the work centre, so the screw spins in place; full
            // travel turns it 540 degrees, one and a half turns.
            poseStack.translate(0.453125F, 0F, 0.359375F);
            poseStack.mulPose(Axis.YP.rotationDegrees(SCREW_DEGREES * travel));
            poseStack.translate(-0.453125F, 0F, -0.359375F);
            renderPart(poseStack, cutout, SCREW, packedLight, packedOverlay);
            poseStack.popPose();
        }

        // Items are placed in block units, with their own /16 conversions, so they must be drawn
        // before the scale below.
        renderItems(blockEntity, poseStack, bufferSource, state, animation, heat, layers, packedLight, packedOverlay);

        // From here on, coordinates are in model units.
        poseStack.scale(0.0625F, 0.0625F, 0.0625F);
        PoseStack.Pose pose = poseStack.last();
        // Heat glow on the bed and the die, and on the coil of the crude press.
        if (FurnaceGlow.strength(heat) > 0F) {
            VertexConsumer glow = bufferSource.getBuffer(RenderType.eyes(GLOW));
            float[] bed = crude ? CRUDE_ANVIL : STEEL_PLATEN;
            glowBox(glow, pose, bed, FurnaceGlow.glow(heat, 0.8F), packedOverlay);
            // The die gets a glow weight of 0 when no die is seated, against 0.8 for the bed.
            glowBox(glow, pose, DIE, FurnaceGlow.glow(heat, state.die().isEmpty() ? 0F : 0.45F), packedOverlay);
            if (crude) {
                VertexConsumer coils = bufferSource.getBuffer(RenderType.eyes(COIL));
                // The coil is drawn full-bright with the coil texture, on a box 0.02 larger on
                // every side.
                FurnaceGlow.cube(coils, pose, 16F, CRUDE_COIL[0] - 0.02F, CRUDE_COIL[1] - 0.02F, CRUDE_COIL[2] - 0.02F,
                        CRUDE_COIL[3] + 0.02F, CRUDE_COIL[4] + 0.02F, CRUDE_COIL[5] + 0.02F, FurnaceGlow.glow(heat, 1F), LightTexture.FULL_BRIGHT, packedOverlay);
            }
        }
        // The cutout buffer is fetched again after the eyes buffers were requested, so that the
        // consumer in use is the current one for this render type.
        cutout = bufferSource.getBuffer(Sheets.cutoutBlockSheet());
        TextureAtlasSprite led = FurnaceGlow.sprite(LED);
        // The bar's right edge depends on the press type; everything else comes from the snapshot
        // and the eased heat.
        FurnaceGlow.heatBar(cutout, pose, led, BAR_X0, BAR_Y0, crude ? CRUDE_BAR_X1 : STEEL_BAR_X1, BAR_Y1, BAR_Z - SURFACE,
                heat, state.target(), state.setpoint(), state.overheating(), state.maxHeat(), LightTexture.FULL_BRIGHT, packedOverlay);
        // A negative strain in the snapshot means no gauge; the crude press never draws one.
        if (!crude && state.strain() >= 0) {
            renderStrain(cutout, pose, led, animation.strain, time, packedOverlay);
        }
        // A negative charge means there is no charge meter to draw.
        if (state.charge() >= 0) renderCharge(cutout, pose, led, state.chargeSegments(), packedOverlay);
        // The window quad sits half a SURFACE out from the window plane.
        FurnaceGlow.gasFill(cutout, pose, led, true, WINDOW_X + SURFACE / 2F, WINDOW_Z0, WINDOW_Z1, WINDOW_Y0, WINDOW_Y1,
                animation.gas, FurnaceGlow.gasColor(state.hydrogen()), packedOverlay);
        FurnaceGlow.collarGlow(cutout, pose, led, CYLINDER_X, CYLINDER_Z, COLLAR_Y0, COLLAR_Y1, animation.atmosphere, packedOverlay);
        // Pairs with the facing push at the start of the method.
        poseStack.popPose();
    }

    // ---- animation -----------------------------------------------------------

    private static void animate(MetalPressVisualState.Animation animation, MetalPressVisualState state, float time) {
        // A NaN lastTime marks the first frame; values then snap to the snapshot instead of
        // easing.
        boolean first = Double.isNaN(animation.lastTime);
        // Clamping to 0–10 ticks keeps a clock that runs backwards or stalls from overshooting; at
        // 10 ticks the heat still closes only 80% of its gap.
        float elapsed = first ? 0F : Mth.clamp((float) (time - animation.lastTime), 0F, 10F);
        animation.lastTime = time;
        // Eases toward the snapshot heat by 8% of the gap per tick; from 100 toward 200, one tick
        // gives 108.
        animation.heat = first ? state.heat()
                : animation.heat + (state.heat() - animation.heat) * Math.min(1F, elapsed * 0.08F);
        // The ram creeps down with progress while working and returns otherwise.
        float creep = state.working() && state.input() != Items.AIR ? state.progress() * CREEP : 0F;
        // The ram rises back at 0.35 per tick and moves down at the slower 0.12.
        float rate = creep < animation.ram ? 0.35F : 0.12F;
        animation.ram = first ? creep : animation.ram + (creep - animation.ram) * Math.min(1F, elapsed * rate);
        // A changed press count starts a strike.
        if (!first && animation.presses >= 0 && animation.presses != state.presses()) {
            animation.strike = 1F;
        }
        animation.presses = state.presses();
        // A strike decays from 1 to 0 over 8 elapsed ticks; after 2 ticks it stands at 0.75.
        animation.strike = Math.max(0F, animation.strike - elapsed / STRIKE_TICKS);
        float gas = Math.max(0F, state.gas());
        // Negative gas readings are treated as empty before easing.
        animation.gas = first ? gas : animation.gas + (gas - animation.gas) * Math.min(1F, elapsed * 0.1F);
        float atmosphere = state.atmosphere() ? 1F : 0F;
        // Unlike the other values, atmosphere eases even on the first frame.
        animation.atmosphere += (atmosphere - animation.atmosphere) * Math.min(1F, elapsed * 0.2F);
        float strain = Math.max(0F, state.strain());
        animation.strain = first ? strain : animation.strain + (strain - animation.strain) * Math.min(1F, elapsed * 0.15F);
        // Shown items follow the snapshot's items.
        if (animation.input.getItem() != state.input()) {
            animation.input = state.input() == Items.AIR ? ItemStack.EMPTY : new ItemStack(state.input());
        }
        if (animation.output.getItem() != state.output()) {
            animation.output = state.output() == Items.AIR ? ItemStack.EMPTY : new ItemStack(state.output());
        }
    }

    /** The ram's travel: the larger of creep and strike, clamped. */
    private static float travel(MetalPressVisualState.Animation animation) {
        // Maps strike s to sin(pi * (1 - s)): 0 at the start, 1 at s = 0.5, then back to 0; s =
        // 0.75 gives about 0.707.
        float strike = animation.strike > 0F ? Mth.sin((float) Math.PI * (1F - animation.strike)) : 0F;
        // Whichever is further down wins, the creep or the strike, clamped to 0–1.
        return Mth.clamp(Math.max(animation.ram, strike), 0F, 1F);
    }

    // ---- models --------------------------------------------------------------

    private void renderPart(PoseStack poseStack, VertexConsumer consumer, ModelResourceLocation location, int light, int overlay) {
        // Unknown keys reach this point as null and are skipped.
        if (location == null) return;
        BakedModel model = Minecraft.getInstance().getModelManager().getModel(location);
        // Draws the baked model untinted, with no block state and empty model data.
        modelRenderer.renderModel(poseStack.last(), consumer, null, model, 1F, 1F, 1F, light, overlay, ModelData.EMPTY, RenderType.cutout());
    }

    private void renderServo(PoseStack poseStack, VertexConsumer consumer, String servo, boolean crude, int light, int overlay) {
        // An empty servo name means no servo is fitted.
        if (servo.isEmpty()) return;
        poseStack.pushPose();
        if (crude) {
            // Offsets in model units, divided by 16: 0.75 down and 3.125 toward +z.
            poseStack.translate(CRUDE_SERVO_OFFSET[0] / 16F, CRUDE_SERVO_OFFSET[1] / 16F, CRUDE_SERVO_OFFSET[2] / 16F);
        }
        renderPart(poseStack, consumer, SERVO_MODELS.get(servo), light, overlay);
        poseStack.popPose();
    }

    private void renderCell(PoseStack poseStack, VertexConsumer consumer, String kind, int light, int overlay) {
        poseStack.pushPose();
        // Moves to the cell's centre at (14/16, 2.75/16, 5.25/16); CELL_X / 16 equals the 0.875
        // used.
        poseStack.translate(0.875F, CELL_FLOOR / 16F, 5.25F / 16F);
        poseStack.scale(CELL_WIDTH_SCALE, CELL_HEIGHT_SCALE, CELL_WIDTH_SCALE);
        // Applied after the scale, so this centres the scaled model on that point in x and z.
        poseStack.translate(-0.5F, 0F, -0.5F);
        renderPart(poseStack, consumer, cellModel(kind), light, overlay);
        poseStack.popPose();
    }

    /** Draws the racked dies, turned on their side and scaled down. */
    private void renderRack(PoseStack poseStack, VertexConsumer consumer, MetalPressVisualState state, int light, int overlay) {
        // The die's vertical centre is (5.5 + 7.0) / 2 = 6.25.
        float dieCentreY = (DIE[1] + DIE[4]) / 2F;
        // The die's depth of 5 scaled by 0.32 gives 1.6, so half is 0.8 and each racked die rests
        // on the floor at 13.
        float half = (DIE[5] - DIE[2]) * RACK_SCALE / 2F;
        for (int slot = 0; slot < 5; slot++) {
            // An empty or unknown rack slot name yields null, and that slot is skipped.
            ModelResourceLocation model = DIE_MODELS.get(state.rack(slot));
            if (model == null) continue;
            float x = RACK_X0 + RACK_PITCH * slot + 0.83F;
            poseStack.pushPose();
            poseStack.translate(x / 16F, (RACK_FLOOR + half) / 16F, RACK_Z / 16F);
            // Turning 90 degrees about x makes the die's z depth vertical, so it stands on its
            // side.
            poseStack.mulPose(Axis.XP.rotationDegrees(90F));
            poseStack.scale(RACK_SCALE, RACK_SCALE, RACK_SCALE);
            // Applied to the model first, this moves the die box's centre (7.25, 6.25, 5.75) to
            // the origin before the rotate and scale.
            poseStack.translate(-0.453125F, -dieCentreY / 16F, -0.359375F);
            renderPart(poseStack, consumer, model, light, overlay);
            poseStack.popPose();
        }
    }

    // ---- items ----------------------------------------------------------------

    private void renderItems(MetalPressBlockEntity blockEntity, PoseStack poseStack, MultiBufferSource bufferSource,
                             MetalPressVisualState state, MetalPressVisualState.Animation animation, float heat,
                             int layers, int light, int overlay) {
        // Truncates the packed position to an int; inputs use seed + layer and outputs seed + 7 +
        // i, so each item gets its own seed.
        int seed = (int) blockEntity.getBlockPos().asLong();
        if (!animation.input.isEmpty()) {
            // Input items are lit at least as brightly as the heat glow.
            int glowLight = Math.round(15F * FurnaceGlow.strength(heat));
            // Keeps the sky light and raises only the block light.
            int itemLight = LightTexture.pack(Math.max(LightTexture.block(light), glowLight), LightTexture.sky(light));
            for (int layer = 0; layer < layers; layer++) {
                // Each layer sits 0.25 higher and is turned 12 degrees more, so three layers take
                // yaws of -6, 6 and 18.
                renderFlat(animation.input, WORK_X, DIE[4] + LAYER * layer, WORK_Z, 12F * layer - 6F,
                        INPUT_SIZE, blockEntity, poseStack, bufferSource, itemLight, overlay, seed + layer);
            }
        }
        if (!animation.output.isEmpty()) {
            float fill = state.outputFill();
            // A fill of 0 shows none, below 0.25 one, below 0.6 two, and anything else three,
            // matching the three TRAY_XS entries.
            int shown = fill <= 0F ? 0 : fill < 0.25F ? 1 : fill < 0.6F ? 2 : 3;
            for (int i = 0; i < shown; i++) {
                // Items step 0.05 higher, with yaws of -20, 5 and 30.
                renderFlat(animation.output, TRAY_XS[i], TRAY_FLOOR + 0.05F * i, TRAY_Z, 25F * i - 20F,
                        OUTPUT_SIZE, blockEntity, poseStack, bufferSource, light, overlay, seed + 7 + i);
            }
        }
    }

    /**
     * Draws an item on the die or tray: blocks stand upright at a reduced
     * size, other items lie flat at {@code size}.
     */
    private void renderFlat(ItemStack stack, float x, float floor, float z, float yaw, float size,
                            MetalPressBlockEntity blockEntity, PoseStack poseStack, MultiBufferSource bufferSource,
                            int light, int overlay, int seed) {
        // Block items are shrunk to 60%, so an input of 3.5 becomes 2.1.
        boolean block = stack.getItem() instanceof BlockItem;
        float scale = block ? size * 0.6F : size;
        poseStack.pushPose();
        // Blocks are lifted by a quarter of their scale; flat items only 0.12, just clearing the
        // surface.
        poseStack.translate(x / 16F, (floor + (block ? scale / 4F : 0.12F)) / 16F, z / 16F);
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        // Flat items are tipped 90 degrees about x so they lie on the surface.
        if (!block) poseStack.mulPose(Axis.XP.rotationDegrees(90F));
        poseStack.scale(scale / 16F, scale / 16F, scale / 16F);
        itemRenderer.renderStatic(stack, ItemDisplayContext.FIXED, light, overlay, poseStack, bufferSource,
                blockEntity.getLevel(), seed);
        poseStack.popPose();
    }

    // ---- glow ------------------------------------------------------------------

    private static void glowBox(VertexConsumer consumer, PoseStack.Pose pose, float[] box, int color, int overlay) {
        // A colour of 0 draws nothing.
        if (color == 0) return;
        // The box is grown 0.02 on each side so the glow shell lies outside the model faces.
        FurnaceGlow.cube(consumer, pose, 16F, box[0] - 0.02F, box[1] - 0.02F, box[2] - 0.02F,
                box[3] + 0.02F, box[4] + 0.02F, box[5] + 0.02F, color, LightTexture.FULL_BRIGHT, overlay);
    }

    /** Strain gauge bar; it blinks when the strain is high. */
    private static void renderStrain(VertexConsumer consumer, PoseStack.Pose pose, TextureAtlasSprite sprite, float strain, float time, int overlay) {
        // Strains of 0.01 or less show no bar.
        if (strain <= 0.01F) return;
        // Above 0.75 the bar is hidden while sin(time * 0.6) < -0.2, about 44% of each roughly
        // 10.5-tick cycle.
        if (strain > 0.75F && Mth.sin(time * 0.6F) < -0.2F) return;
        int color = FurnaceGlow.lerpColor(Mth.clamp(strain, 0, 1), STRAIN_LOW, STRAIN_HIGH);
        // The bar grows from 9.5 in proportion to strain; 0.5 ends it at 10.5.
        float x1 = STRAIN_X0 + (STRAIN_X1 - STRAIN_X0) * Mth.clamp(strain, 0F, 1F);
        FurnaceGlow.flat(consumer, pose, sprite, new Vector3f(0, 0, -1),
                STRAIN_X0, BAR_Y0, x1, BAR_Y1, BAR_Z - SURFACE, color, LightTexture.FULL_BRIGHT, overlay);
    }

    /** Charge meter: one LED per segment. */
    private static void renderCharge(VertexConsumer consumer, PoseStack.Pose pose, TextureAtlasSprite sprite, int segments, int overlay) {
        Vector3f north = new Vector3f(0, 0, -1);
        // LEDs stack upward from METER_Y0; zero segments draw none.
        for (int i = 0; i < segments; i++) {
            float y0 = METER_Y0 + LED_PITCH * i;
            FurnaceGlow.flat(consumer, pose, sprite, north, METER_X0, y0, METER_X1, y0 + LED_HEIGHT,
                    METER_Z - SURFACE, LED_COLOR, LightTexture.FULL_BRIGHT, overlay);
        }
    }

}
