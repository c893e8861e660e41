/*
 * Draws the alloy furnace block entity each frame. render first calls animate to ease the mutable
 * Animation object held by the block entity toward the latest visual state, then rotates the pose
 * to the block's facing. Swappable parts are baked standalone models looked up by material name in
 * the static maps and drawn through renderPart; hopper items go through the item renderer. After a
 * scale to pixel units, lids, molten pool, wall glow and indicator strips are drawn through
 * FurnaceGlow helpers. The model maps are filled in the static block, and registerModels passes
 * those locations to the model registration event.
 */
package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.blockentity.AlloyFurnaceBlockEntity;
import com.cyvazo.content.blockentity.AlloyFurnaceVisualState;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.machine.AlloyCrucibleMaterial;
import com.cyvazo.content.machine.ServoMaterial;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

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
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Vector3f;

/**
 * Renders the Alloy Furnace: the swappable heat core, crucible, servo and spinning stirrer models,
 * the installed battery cell, hopper contents and lids, the molten pool with its glow, and the
 * heat, charge, nitrogen and atmosphere indicators.
 */
public class AlloyFurnaceRenderer implements BlockEntityRenderer<AlloyFurnaceBlockEntity> {

    /**
     * Keyed by material serialized name plus "unique"; a lookup with any other key returns null,
     * which renderPart treats as nothing to draw.
     */
    private static final Map<String, ModelResourceLocation> HEAT_CORE_MODELS = new HashMap<>();
    private static final Map<String, ModelResourceLocation> CRUCIBLE_MODELS = new HashMap<>();
    private static final Map<String, ModelResourceLocation> SERVO_MODELS = new HashMap<>();
    private static final Map<String, ModelResourceLocation> STIRRER_MODELS = new HashMap<>();

    /**
     * The first three are block-atlas sprite ids fetched through FurnaceGlow.sprite; GLOW and
     * MOLTEN are full texture paths used as their own emissive render types.
     */
    private static final ResourceLocation LED = CyvaZo.id("block/solid_fuel_burner/fx/led");
    private static final ResourceLocation CRUST = CyvaZo.id("block/furnace/fx/crust");
    private static final ResourceLocation HOPPER = CyvaZo.id("block/alloy_furnace/hopper");
    private static final ResourceLocation GLOW = CyvaZo.id("textures/block/furnace/fx/glow.png");
    private static final ResourceLocation MOLTEN = CyvaZo.id("textures/block/furnace/fx/molten.png");

    /** Crucible interior footprint and rim height (px). */
    private static final float POT_X0 = 5.75f, POT_X1 = 10.25f, POT_Z0 = 4.25f, POT_Z1 = 8.75f;
    /**
     * Also the top edge of the wall glow, and with no pool the glow floor sits 6.5 px below it, at
     * 4 px.
     */
    private static final float POT_RIM = 10.5f;
    /** Pool surface height range (px) from empty to full melt. */
    private static final float POOL_Y0 = 5f, POOL_Y1 = 10f;
    /** Heat-well glow box (x0, y0, z0, x1, y1, z1) used when no crucible is fitted. */
    private static final float[] WELL = {5f, 4f, 3.5f, 11f, 10.5f, 9.5f};
    /** Stirrer pivot (px) and spin speed (degrees per tick at full stir). */
    private static final float STIR_X = 8f, STIR_Z = 6.5f, STIR_SPEED = 9f;

    /** Heat bar rectangle (px). */
    private static final float BAR_X0 = 5.25f, BAR_X1 = 10.75f, BAR_Y0 = 2.5f, BAR_Y1 = 3.5f, BAR_Z = 0.75f;
    /** Hopper x-spans; hoppers beyond the open count get a lid. */
    private static final float[][] HOPPERS = {{1.5f, 4f}, {4.25f, 6.75f}, {9.25f, 11.75f}, {12f, 14.5f}};
    /**
     * Every hopper shares one z span; items rest on HOPPER_ITEM_FLOOR and lids sit on HOPPER_TOP.
     */
    private static final float HOPPER_Z0 = 11.75f, HOPPER_Z1 = 14.75f, HOPPER_TOP = 14f, HOPPER_ITEM_FLOOR = 12.75f,
            HOPPER_ITEM_SIZE = 2f;

    /** Battery cell placement (px) and scale. */
    private static final float CELL_X = 2f, CELL_Z = 5.5f, CELL_FLOOR = 2.75f, CELL_WIDTH_SCALE = 0.4333333f,
            CELL_HEIGHT_SCALE = 0.6F;
    /** Charge meter column and segment spacing (px). */
    private static final float METER_X0 = 1.375f, METER_X1 = 2.625f, METER_Y0 = 3.5f, METER_Z = 1.75f,
            LED_PITCH = 0.6875f, LED_HEIGHT = 0.5f;

    /** Nitrogen cylinder: centre, nitrogen window band and atmosphere collar band (px). */
    private static final float CYLINDER_X = 14.25f, CYLINDER_Z = 1.75f, WINDOW_Z = 0.40f, WINDOW_X0 = 13.875f,
            WINDOW_X1 = 14.625f, WINDOW_Y0 = 3.26f, WINDOW_Y1 = 8.24f, COLLAR_Y0 = 10f, COLLAR_Y1 = 10.75f;

    /** FX surfaces sit this far (px) off the geometry so the overlay never z-fights the mesh. */
    private static final float SURFACE = 0.02f;
    /** Colour of the lit charge-meter segments. */
    private static final int LED_COLOR = 0x8CF07A;

    static {
        // Registers one location per enum constant, so a new material needs a matching model file
        // under block/alloy_furnace.
        for (HeatCoreMaterial m : HeatCoreMaterial.values()) {
            HEAT_CORE_MODELS.put(m.getSerializedName(), part("heat_core_" + m.getSerializedName()));
        }
        HEAT_CORE_MODELS.put("unique", part("heat_core_unique"));
        for (AlloyCrucibleMaterial m : AlloyCrucibleMaterial.values()) {
            CRUCIBLE_MODELS.put(m.getSerializedName(), part("crucible_" + m.getSerializedName()));
        }
        CRUCIBLE_MODELS.put("unique", part("crucible_unique"));
        // Servo and stirrer share keys, so the stirrer always matches the fitted servo.
        for (ServoMaterial m : ServoMaterial.values()) {
            SERVO_MODELS.put(m.getSerializedName(), part("servo_" + m.getSerializedName()));
            STIRRER_MODELS.put(m.getSerializedName(), part("stirrer_" + m.getSerializedName()));
        }
        SERVO_MODELS.put("unique", part("servo_unique"));
        STIRRER_MODELS.put("unique", part("stirrer_unique"));
    }

    /**
     * Both come from the renderer context once and are reused for every furnace drawn.
     */
    private final ModelBlockRenderer modelRenderer;
    private final ItemRenderer itemRenderer;

    public AlloyFurnaceRenderer(BlockEntityRendererProvider.Context context) {
        modelRenderer = context.getBlockRenderDispatcher().getModelRenderer();
        itemRenderer = context.getItemRenderer();
    }

    /**
     * Hands every part location to the event so the model manager bakes them and getModel can
     * return them.
     */
    public static void registerModels(ModelEvent.RegisterAdditional event) {
        HEAT_CORE_MODELS.values().forEach(event::register);
        CRUCIBLE_MODELS.values().forEach(event::register);
        SERVO_MODELS.values().forEach(event::register);
        STIRRER_MODELS.values().forEach(event::register);
    }

    /**
     * For example "crucible_" plus a material name becomes block/alloy_furnace/crucible_<name>
     * with the "standalone" variant.
     */
    private static ModelResourceLocation part(String name) {
        return new ModelResourceLocation(CyvaZo.id("block/alloy_furnace/" + name), "standalone");
    }

    private static ModelResourceLocation cellModel(String material) {
        return new ModelResourceLocation(CyvaZo.id("block/battery_chassis/cell_" + material), "standalone");
    }

    @Override
    public void render(AlloyFurnaceBlockEntity furnace, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Without a level there is no clock and no light to draw with.
        if (furnace.getLevel() == null) return;
        AlloyFurnaceVisualState state = furnace.visualState();
        AlloyFurnaceVisualState.Animation animation = furnace.animation();
        // Game time plus the partial tick; animate must run before any drawing because the pool,
        // glow and indicators read the eased animation values.
        float time = AnimationClock.ticks(furnace.getLevel(), partialTick);
        animate(animation, state, time);
        Direction facing = furnace.getBlockState().getValue(BaseMachineBlock.FACING);

        poseStack.pushPose();
        poseStack.translate(0.5f, 0.0f, 0.5f);
        // Translate, rotate and translate back turn the model about the block centre; NORTH (yRot
        // 180) gives no turn and SOUTH (yRot 0) gives 180°, so parts are modelled facing north.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - facing.toYRot()));
        poseStack.translate(-0.5f, 0.0f, -0.5f);

        VertexConsumer cutout = bufferSource.getBuffer(Sheets.cutoutBlockSheet());
        // An unknown heat-core or crucible name gives null and that part is skipped.
        renderPart(poseStack, cutout, HEAT_CORE_MODELS.get(state.heatCore()), packedLight, packedOverlay);
        renderPart(poseStack, cutout, CRUCIBLE_MODELS.get(state.crucible()), packedLight, packedOverlay);
        // The stirrer is drawn only with a servo fitted, spun about x 0.5 block (8 px) and z
        // STIR_Z.
        if (SERVO_MODELS.containsKey(state.servo())) {
            renderPart(poseStack, cutout, SERVO_MODELS.get(state.servo()), packedLight, packedOverlay);
            poseStack.pushPose();
            poseStack.translate(0.5f, 0.0f, STIR_Z / 16.0f);
            poseStack.mulPose(Axis.YP.rotationDegrees(animation.angle));
            poseStack.translate(-0.5f, 0.0f, -STIR_Z / 16.0f);
            renderPart(poseStack, cutout, STIRRER_MODELS.get(state.servo()), packedLight, packedOverlay);
            poseStack.popPose();
        }
        // An empty material string means no cell is installed.
        if (!state.cell().isEmpty()) {
            renderCell(poseStack, cutout, state.cell(), packedLight, packedOverlay);
        }
        // Hopper items are drawn before the scale below because they are placed in block units.
        renderHopperItems(furnace, poseStack, bufferSource, state, animation, packedLight, packedOverlay);

        // From here on, every coordinate is in pixels (0–16); the pose is taken once and shared by
        // all FX calls.
        poseStack.scale(1.0f / 16.0f, 1.0f / 16.0f, 1.0f / 16.0f);
        PoseStack.Pose pose = poseStack.last();
        renderLids(cutout, pose, state.hoppers(), packedLight, packedOverlay);
        // Wobble applies only while a setpoint is set, so an idle furnace glows steadily.
        float glow = FurnaceGlow.wobbled(animation.heat,
                state.setpoint() > 0 ? state.wobble() : 0, time, 0);
        // A crucible counts as fitted only when its name has a model; otherwise the bare heat well
        // glows.
        boolean pot = CRUCIBLE_MODELS.containsKey(state.crucible());
        if (pot && animation.melt > 0.01f) {
            renderPool(bufferSource, pose, animation.melt, glow, time, packedLight, packedOverlay);
        }
        if (FurnaceGlow.strength(glow) > 0f) {
            // The glow starts at the pool surface, so it never shows beneath the melt; melt 0.5
            // gives 7.5 px.
            float floor = pot && animation.melt > 0.01f ? poolLevel(animation.melt) : POT_RIM - 6.5f;
            // Box order is x0, y0, z0, x1, y1, z1, matching WELL.
            float[] wall = pot ? new float[] {POT_X0, floor, POT_Z0, POT_X1, POT_RIM, POT_Z1} : WELL;
            renderWallGlow(bufferSource.getBuffer(RenderType.eyes(GLOW)), pose, wall,
                    FurnaceGlow.glow(glow, 0.5f), packedOverlay);
        }
        TextureAtlasSprite led = FurnaceGlow.sprite(LED);
        // The heat bar uses full brightness so it reads in the dark.
        FurnaceGlow.heatBar(cutout, pose, led, BAR_X0, BAR_Y0, BAR_X1, BAR_Y1, 0.73f, glow,
                state.target(), state.setpoint(), state.overheating(), state.maxHeat(),
                LightTexture.FULL_BRIGHT, packedOverlay);
        // A negative charge means no reading, and the meter is left unlit.
        if (state.charge() >= 0.0f) {
            renderCharge(cutout, pose, state.chargeSegments(), packedOverlay);
        }
        FurnaceGlow.nitrogenFill(cutout, pose, led, false, 0.39000002f, WINDOW_X0, WINDOW_X1, WINDOW_Y0, WINDOW_Y1,
                animation.nitrogen, packedOverlay);
        FurnaceGlow.collarGlow(cutout, pose, led, CYLINDER_X, CYLINDER_Z, COLLAR_Y0, COLLAR_Y1,
                animation.atmosphere, packedOverlay);
        // Pops the facing rotation pushed at the start of render.
        poseStack.popPose();
    }

    /** Eases the displayed values toward the current state, scaled by the ticks elapsed since the last frame. */
    private static void animate(AlloyFurnaceVisualState.Animation animation, AlloyFurnaceVisualState state, float time) {
        // A NaN lastTime marks the first frame: values snap to the state and dt is 0.
        boolean first = Double.isNaN(animation.lastTime);
        // Clamping dt to 0–10 ticks stops a paused game or backward time from overshooting; each
        // ease factor is min(1, dt·k), so heat at 0 with target 100 and dt 1 moves to 8.
        float dt = first ? 0.0f : Mth.clamp((float) (time - animation.lastTime), 0.0f, 10.0f);
        animation.lastTime = time;
        animation.heat = first ? state.heat() : animation.heat
                + (state.heat() - animation.heat) * Math.min(1.0f, dt * 0.08f);
        animation.melt = first ? state.melt() : animation.melt
                + (state.melt() - animation.melt) * Math.min(1.0f, dt * 0.05f);
        // The stirrer spools up and winds down instead of stopping dead.
        float spin = state.working() ? 1.0f : 0.0f;
        // Stir and atmosphere are never snapped, so even the first frame eases in.
        animation.stir += (spin - animation.stir) * Math.min(1.0f, dt * 0.04f);
        // At full stir the stirrer turns 9° per tick, one turn per 40 ticks; the modulo keeps the
        // angle below 360.
        animation.angle = (animation.angle + dt * STIR_SPEED * animation.stir) % 360.0f;
        animation.nitrogen = first ? state.nitrogen() : animation.nitrogen
                + (state.nitrogen() - animation.nitrogen) * Math.min(1.0f, dt * 0.10f);
        float air = state.atmosphere() ? 1.0f : 0.0f;
        animation.atmosphere += (air - animation.atmosphere) * Math.min(1.0f, dt * 0.2f);
        for (int i = 0; i < 4; i++) {
            // A new stack is made only when the item changes, so the same ItemStack persists
            // across frames; AIR becomes EMPTY, which renderHopperItems skips.
            if (animation.inputs[i].getItem() != state.input(i)) {
                animation.inputs[i] = state.input(i) == Items.AIR
                        ? ItemStack.EMPTY : new ItemStack(state.input(i));
            }
        }
    }

    private void renderPart(PoseStack poseStack, VertexConsumer consumer,
                            @Nullable ModelResourceLocation modelLocation, int packedLight, int packedOverlay) {
        // Null comes from a failed map lookup; skipping it lets absent parts simply not draw.
        if (modelLocation == null) return;
        BakedModel model = Minecraft.getInstance().getModelManager().getModel(modelLocation);
        // No block state and a white tint, so the model's own textures are drawn untinted in the
        // cutout pass.
        modelRenderer.renderModel(poseStack.last(), consumer, null, model,
                1.0f, 1.0f, 1.0f, packedLight, packedOverlay, ModelData.EMPTY, RenderType.cutout());
    }

    /** Draws the installed battery cell model, scaled down into its slot. */
    private void renderCell(PoseStack poseStack, VertexConsumer consumer, String material,
                            int packedLight, int packedOverlay) {
        poseStack.pushPose();
        // Moves to the slot in block units, scales, then shifts by half a block so the model's
        // centre column lands on CELL_X, CELL_Z while its base stays on CELL_FLOOR; at 16 px the
        // cell becomes about 6.9 px wide and 9.6 px tall.
        poseStack.translate(CELL_X / 16.0f, CELL_FLOOR / 16.0f, CELL_Z / 16.0f);
        poseStack.scale(CELL_WIDTH_SCALE, CELL_HEIGHT_SCALE, CELL_WIDTH_SCALE);
        poseStack.translate(-0.5f, 0.0f, -0.5f);
        renderPart(poseStack, consumer, cellModel(material), packedLight, packedOverlay);
        poseStack.popPose();
    }

    private void renderHopperItems(AlloyFurnaceBlockEntity furnace, PoseStack poseStack,
                                   MultiBufferSource bufferSource, AlloyFurnaceVisualState state,
                                   AlloyFurnaceVisualState.Animation animation, int packedLight, int packedOverlay) {
        // hoppers() is the open count and indexes both HOPPERS and animation.inputs, so it must
        // not exceed 4.
        for (int i = 0; i < state.hoppers(); i++) {
            ItemStack stack = animation.inputs[i];
            if (stack.isEmpty()) continue;
            // Hopper 0 centres at x 2.75, z 13.25, with the item centre at 13.75 px.
            float x = (HOPPERS[i][0] + HOPPERS[i][1]) / 2f;
            float z = (HOPPER_Z0 + HOPPER_Z1) / 2f;
            poseStack.pushPose();
            // Block units here: the item's centre sits half its size above the hopper floor.
            poseStack.translate(x / 16.0f, (HOPPER_ITEM_FLOOR + HOPPER_ITEM_SIZE / 2f) / 16.0f, z / 16.0f);
            // Scales the item to HOPPER_ITEM_SIZE, 2 px.
            poseStack.scale(HOPPER_ITEM_SIZE / 16.0f, HOPPER_ITEM_SIZE / 16.0f, HOPPER_ITEM_SIZE / 16.0f);
            // The seed, the packed position cut to int plus the hopper index, differs for each
            // hopper.
            itemRenderer.renderStatic(stack, ItemDisplayContext.FIXED, packedLight, packedOverlay,
                    poseStack, bufferSource, furnace.getLevel(), (int) furnace.getBlockPos().asLong() + i);
            poseStack.popPose();
        }
    }

    /** Lids over every hopper that is not open. */
    private static void renderLids(VertexConsumer consumer, PoseStack.Pose pose,
                                   int openTiers, int packedLight, int packedOverlay) {
        TextureAtlasSprite sprite = FurnaceGlow.sprite(HOPPER);
        // Lids fill the hoppers from openTiers upward: two open means lids on indices 2 and 3, and
        // four open means none.
        for (int i = openTiers; i < HOPPERS.length; i++) {
            // Each lid is 0.375 px thick, untinted and fully opaque.
            FurnaceGlow.cube(consumer, pose, sprite, 16.0f,
                    HOPPERS[i][0], HOPPER_TOP, HOPPER_Z0, HOPPERS[i][1], HOPPER_TOP + 0.375f, HOPPER_Z1,
                    0xFFFFFF, 0xFF, packedLight, packedOverlay);
        }
    }

    /** The pot's rising melt level: a crucible-crust disc plus the heat-tinted molten surface. */
    private static void renderPool(MultiBufferSource bufferSource, PoseStack.Pose pose,
                                   float melt, float glow, float time, int packedLight, int packedOverlay) {
        // The crust disc uses world light and is drawn even when cold, so solidified melt still
        // shows.
        float level = poolLevel(melt);
        Vector3f up = new Vector3f(0f, 1f, 0f);
        TextureAtlasSprite crust = FurnaceGlow.sprite(CRUST);
        FurnaceGlow.quad(bufferSource.getBuffer(Sheets.cutoutBlockSheet()), pose, up,
                0xFFFFFF, 0xFF, packedLight, packedOverlay,
                new float[] {POT_X0, level, POT_Z0, crust.getU0(), crust.getV0()},
                new float[] {POT_X1, level, POT_Z0, crust.getU1(), crust.getV0()},
                new float[] {POT_X1, level, POT_Z1, crust.getU1(), crust.getV1()},
                new float[] {POT_X0, level, POT_Z1, crust.getU0(), crust.getV1()});
        // With no glow only the crust shows.
        if (FurnaceGlow.strength(glow) <= 0f) return;
        // The product of two sines stays in −1..1, so flicker ranges from 0.84 to 1.0.
        float flicker = 0.92f + 0.08f * Mth.sin(time * 0.21f) * Mth.sin(time * 0.07f + 1.3f);
        // The texture window is 0.5 wide and its start stays below 0.5, so UVs stay within 0..1 as
        // the surface scrolls.
        float drift = (time * 0.002f) % 0.5f;
        int color = FurnaceGlow.glow(glow, flicker);
        // Lifted SURFACE above the crust so the two quads do not z-fight.
        float y = level + SURFACE;
        FurnaceGlow.quad(bufferSource.getBuffer(RenderType.eyes(MOLTEN)), pose, up,
                color, 0xFF, LightTexture.FULL_BRIGHT, packedOverlay,
                new float[] {POT_X0, y, POT_Z0, drift, 0f},
                new float[] {POT_X1, y, POT_Z0, drift + 0.5f, 0f},
                new float[] {POT_X1, y, POT_Z1, drift + 0.5f, 0.5f},
                new float[] {POT_X0, y, POT_Z1, drift, 0.5f});
    }

    /** Emissive quads against each well face — the crucible glows from the inside out. */
    private static void renderWallGlow(VertexConsumer consumer, PoseStack.Pose pose, float[] region,
                                       int color, int packedOverlay) {
        float x0 = region[0], y0 = region[1], z0 = region[2];
        float x1 = region[3], y1 = region[4], z1 = region[5];
        int light = LightTexture.FULL_BRIGHT;
        // Insets keep the quads just inside the walls, facing the centre.
        for (float z : new float[] {z0 + SURFACE, z1 - SURFACE}) {
            Vector3f normal = new Vector3f(0f, 0f, z < (z0 + z1) / 2.0f ? 1f : -1f);
            FurnaceGlow.quad(consumer, pose, normal, color, 0xFF, light, packedOverlay,
                    new float[] {x0, y0, z, 0f, 1f}, new float[] {x1, y0, z, 1f, 1f},
                    new float[] {x1, y1, z, 1f, 0f}, new float[] {x0, y1, z, 0f, 0f});
        }
        // The same for the two walls at constant x.
        for (float x : new float[] {x0 + SURFACE, x1 - SURFACE}) {
            Vector3f normal = new Vector3f(x < (x0 + x1) / 2.0f ? 1f : -1f, 0f, 0f);
            FurnaceGlow.quad(consumer, pose, normal, color, 0xFF, light, packedOverlay,
                    new float[] {x, y0, z0, 0f, 1f}, new float[] {x, y0, z1, 1f, 1f},
                    new float[] {x, y1, z1, 1f, 0f}, new float[] {x, y1, z0, 0f, 0f});
        }
    }

    /** Lit charge-meter segments, stacked from the bottom of the meter column. */
    private static void renderCharge(VertexConsumer consumer, PoseStack.Pose pose,
                                     int segments, int packedOverlay) {
        TextureAtlasSprite sprite = FurnaceGlow.sprite(LED);
        Vector3f north = new Vector3f(0f, 0f, -1f);
        // Segment i starts at 3.5 + i·0.6875 px and is 0.5 px tall, leaving a 0.1875 px gap;
        // segment 2 spans 4.875–5.375.
        for (int i = 0; i < segments; i++) {
            float y0 = METER_Y0 + i * LED_PITCH;
            FurnaceGlow.flat(consumer, pose, sprite, north,
                    METER_X0, y0, METER_X1, y0 + LED_HEIGHT, 1.73f,
                    LED_COLOR, LightTexture.FULL_BRIGHT, packedOverlay);
        }
    }

    /** Pool surface height for the given melt fraction. */
    private static float poolLevel(float melt) {
        // Melt is clamped first, so 0 gives 5 px, 1 gives 10 px and 0.4 gives 7 px.
        return POOL_Y0 + (POOL_Y1 - POOL_Y0) * Mth.clamp(melt, 0f, 1f);
    }
}
