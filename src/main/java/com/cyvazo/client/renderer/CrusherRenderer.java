package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.block.CrusherBlock;
import com.cyvazo.content.blockentity.CrusherBlockEntity;
import com.cyvazo.content.blockentity.CrusherVisualState;
import com.cyvazo.content.machine.CrushHeadMaterial;
import com.cyvazo.content.machine.CrusherChassisMaterial;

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
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Vector3f;

/**
 * Block-entity renderer for the crusher, driven by the {@link CrusherVisualState} snapshot.
 *
 * <p>It works in the model's pixel units (1/16 block) under a transform that turns the
 * model frame to the crusher's {@link BaseMachineBlock#FACING}. Per crusher it draws:
 * <ul>
 *   <li>the crush-head rolls — spinning while running, rocking while jammed,</li>
 *   <li>smaller secondary rolls on batching chassis,</li>
 *   <li>the energy cell,</li>
 *   <li>the input hopper pile, the output bin pile and the jammed input item,</li>
 *   <li>a vertical meter of green charge segments,</li>
 *   <li>a blinking jam lamp.</li>
 * </ul>
 */
public class CrusherRenderer implements BlockEntityRenderer<CrusherBlockEntity> {

    /** Block-model id per crush-head material. */
    private static final Map<String, ModelResourceLocation> ROLL_MODELS = new HashMap<>();

    /** Emissive sprite for the meter segments and the jam lamp. */
    private static final ResourceLocation LED = CyvaZo.id("block/crusher/fx/led");

    // ---- crush head: two rolls ----------------------------------------------------------------
    /** Roll centres y, local px; x by roll (left, right); tip = roll size across. */
    private static final float ROLL_Y = 8.5f;
    private static final float[] ROLL_XS = {5.2f, 10.8f};
    private static final float ROLL_TIP = 2.7f;
    /** Batching head: smaller secondary rolls below the primaries. */
    private static final float SECONDARY_Y = 4.3f;
    private static final float[] SECONDARY_XS = {6.4f, 9.6f};
    private static final float SECONDARY_TIP = 1.4f;
    /** Depth span every roll is stretched over, model px. */
    private static final float ROLL_Z0 = 3.0f, ROLL_Z1 = 9.5f;
    /** Roll part model: tip size, depth start and length, model px. */
    private static final float PART_TIP = 4.0f;
    private static final float PART_Z0 = 4.0f;
    private static final float PART_LENGTH = 8.0f;

    /**
     * Base speed = {@link #TURNS_PER_CRAFT} turns per craft (faster machine → faster spin),
     * measured in turns per game tick and clamped between the slowest (very long crafts) and
     * fastest (very short crafts) rates. The eased approach in {@code animate} covers
     * ramp-up/down, and jamming zeroes it.
     */
    private static final float TURNS_PER_CRAFT = 3f;
    private static final float MIN_TURNS_PER_TICK = 1f / 120f; // 6 s per turn
    private static final float MAX_TURNS_PER_TICK = 1f / 12f;  // 0.6 s per turn

    // ---- battery cell ----
    /** Cell mount point, model px. */
    private static final float CELL_X = 14.0f;
    private static final float CELL_Y = 4.25f;
    private static final float CELL_Z = 12.75f;
    /** Cell model scale. */
    private static final float CELL_SCALE = 0.5f;
    /** Vertical offset of the cell model from its mount point. */
    private static final float CELL_HALF_LENGTH = 5.0f;

    // ---- charge meter: vertical column of green segments ----------------------------------------
    /** Meter column at x = {@link #METER_X}; segments stack upward from {@link #LED_Y0} every {@link #LED_PITCH} px. */
    private static final float METER_X = 12.75f;
    private static final float LED_Y0 = 6.5f;
    private static final float LED_PITCH = 1.0f;
    /** Lit height of each segment inside its {@link #LED_PITCH}. */
    private static final float LED_HEIGHT = LED_PITCH * 0.75f;
    private static final float LED_Z0 = 11.75f, LED_Z1 = 13.25f;

    // ---- jam lamp: {x0, y0, x1, y1} on the front face, model px ----
    private static final float[] LAMP = {11.0f, 11.5f, 12.75f, 12.25f};
    /** Front face depth, model px. */
    private static final float LAMP_FRONT = 0.0f;

    // ---- item piles: base spots scattered once per crusher ---
    /** Hopper pile floor, model px. */
    private static final float HOPPER_FLOOR = 12.75f;
    /** Hopper pile spots as {x, z, lift}, model px. */
    private static final float[][] HOPPER_SPOTS = {
            {5.75f, 4f, 0f},
            {10.25f, 4.75f, 0.1f},
            {8f, 6.25f, 0.6f},
    };
    /** Random scatter range around each hopper spot, {x, z}. */
    private static final float[] HOPPER_SPREAD = {1f, 0.75f};
    /** Bin pile floor, model px. */
    private static final float BIN_FLOOR = 2.5f;
    /** Bin pile spots as {x, z, lift}, model px. */
    private static final float[][] BIN_SPOTS = {
            {5f, 2.5f, 0f},
            {8f, 3.25f, 0.1f},
            {11f, 2.25f, 0f},
    };
    /** Random scatter range around each bin spot, {x, z}. */
    private static final float[] BIN_SPREAD = {0.75f, 0.4f};
    /** Max random per-item tilt, degrees. */
    private static final float MAX_TILT = 12f;
    /** Item render scale, model px. */
    private static final float ITEM_SIZE = 6f;

    // ---- jammed input: stuck at the nip between the rolls ----
    private static final float NIP_Z = 2.5f;
    /** Offset of the emissive quads off their face so they don't z-fight it. */
    private static final float SURFACE = 0.02f;
    /** Charge-LED colour (#8CF07A). */
    private static final int LED_COLOR = 0x8CF07A;
    /** Jam-lamp colour (#FF4030). */
    private static final int JAM_COLOR = 0xFF4030;

    private final ModelBlockRenderer modelRenderer;
    private final ItemRenderer itemRenderer;

    public static void registerModels(ModelEvent.RegisterAdditional event) {
        // Calling this static method loads the class, so the static block below has filled the map
        // before registration.
        ROLL_MODELS.values().forEach(event::register);
    }

    static {
        for (CrushHeadMaterial material : CrushHeadMaterial.values()) {
            ROLL_MODELS.put(material.getSerializedName(), part("roll_" + material.getSerializedName()));
        }
        // Extra entry beyond the material values, keyed "unique".
        ROLL_MODELS.put("unique", part("roll_unique"));
    }

    private static ModelResourceLocation part(String name) {
        return new ModelResourceLocation(CyvaZo.id("block/" + "crusher" + "/" + name), "standalone");
    }

    private static ModelResourceLocation cellModel(String kind) {
        return new ModelResourceLocation(CyvaZo.id("block/battery_chassis/cell_" + kind), "standalone");
    }

    public CrusherRenderer(BlockEntityRendererProvider.Context context) {
        this.modelRenderer = context.getBlockRenderDispatcher().getModelRenderer();
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(CrusherBlockEntity be, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int light, int overlay) {
        // Returns before any push, so the pose stack stays balanced.
        if (be.getLevel() == null) {
            return;
        }
        CrusherVisualState visual = be.visualState();
        CrusherVisualState.Animation anim = be.animation();
        // Fractional game time, so spin and blinking stay smooth between ticks.
        float ticks = AnimationClock.ticks(be.getLevel(), partialTick);
        animate(anim, visual, ticks);
        // Any block other than CrusherBlock falls back to IRON, which shows the meter and lamp but
        // has no secondary rolls.
        CrusherChassisMaterial chassis = be.getBlockState().getBlock() instanceof CrusherBlock crusher
                ? crusher.material() : CrusherChassisMaterial.IRON;
        boolean showMeterAndLamp = chassis != CrusherChassisMaterial.WOODEN;
        // Truncates the packed position to its low 32 bits. It is only a per-crusher item render
        // seed, offset per item so pile items don't all share one seed.
        int seed = (int) be.getBlockPos().asLong();
        Direction facing = be.getBlockState().getValue(BaseMachineBlock.FACING);

        poseStack.pushPose();
        // Turn the model frame to the block's facing about the block centre.
        poseStack.translate(0.5f, 0.0f, 0.5f);
        // Rotation is 180 − yaw, so NORTH (yaw 180) leaves the model as authored, with its front
        // at z = 0. SOUTH (yaw 0) turns it a half turn.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - facing.toYRot()));
        poseStack.translate(-0.5f, 0.0f, -0.5f);
        VertexConsumer cutout = buffers.getBuffer(Sheets.cutoutBlockSheet());

        // A head name missing from the map draws no rolls, including no secondary ones.
        ModelResourceLocation roll = ROLL_MODELS.get(visual.head());
        if (roll != null) {
            float spin = anim.angle * 360.0f;
            // Jammed: a quick back-and-forth rock on top of the held angle.
            float angle = spin + (visual.jammed() ? Mth.sin(ticks * 2.3f) * 3.0f : 0.0f);
            // Spin plus the jam rock are applied identically to both primaries; only the sign
            // differs.
            for (int i = 0; i < ROLL_XS.length; i++) {
                // The left roll turns opposite to the right one, so the pair counter-rotates
                // toward the nip.
                renderRoll(poseStack, cutout, roll, ROLL_XS[i], ROLL_Y, ROLL_TIP, i == 0 ? -angle : angle, light, overlay);
            }
            // Batching head: two secondary rolls spinning faster (tip-speed matched).
            if (batching(chassis)) {
                // Angular speed scales inversely with tip size so the surfaces move at matching
                // speed. With tips 2.7 and 1.4, a 90° primary angle gives about 173.6° here.
                float fast = angle * ROLL_TIP / SECONDARY_TIP;
                for (int i = 0; i < SECONDARY_XS.length; i++) {
                    renderRoll(poseStack, cutout, roll, SECONDARY_XS[i], SECONDARY_Y, SECONDARY_TIP, i == 0 ? -fast : fast, light, overlay);
                }
            }
        }
        // Energy cell; no cell → nothing drawn.
        if (!visual.cell().isEmpty()) {
            renderCell(poseStack, cutout, visual.cell(), light, overlay);
        }

        // Piles and status quads are drawn in model px.
        poseStack.pushPose();
        // Everything below here (piles, stuck item, meter, lamp) uses model-px coordinates.
        // ITEM_SIZE 6 therefore means 6/16 of a block.
        poseStack.scale(1f / 16f, 1f / 16f, 1f / 16f);
        // Pile layout is rolled once per crusher from its position, so it stays put.
        if (anim.hopperSpots == null) {
            // Only hopperSpots is checked because both layouts are set together. The bin uses a
            // derived seed so its scatter differs from the hopper's.
            long seedBase = be.getBlockPos().asLong();
            anim.hopperSpots = scatter(HOPPER_SPOTS, HOPPER_SPREAD, seedBase);
            anim.binSpots = scatter(BIN_SPOTS, BIN_SPREAD, seedBase * 31L + 7L);
        }
        // Processing vibration: a gentle shake of the hopper pile while running.
        float vibe = visual.running() ? Mth.sin(ticks * 1.9f) * 0.12f : 0.0f;
        // Each pile count indexes the scattered spots directly, so it has to stay within the three
        // entries of HOPPER_SPOTS and BIN_SPOTS.
        for (int i = 0; i < visual.inputPile(); i++) {
            float[] s = anim.hopperSpots[i];
            // Scatter entries are {x, z, lift, yaw, tilt}, so z is s[1] and lift s[2]. The
            // vibration only shifts x.
            renderItem(visual.input(), s[0] + vibe, HOPPER_FLOOR + s[2], s[1], s[3], s[4], be, poseStack, buffers, light, overlay, seed + i);
        }
        for (int i = 0; i < visual.outputPile(); i++) {
            float[] s = anim.binSpots[i];
            renderItem(visual.output(), s[0], BIN_FLOOR + s[2], s[1], s[3], s[4], be, poseStack, buffers, light, overlay, seed + 7 + i);
        }
        if (visual.jammed() && !visual.input().isEmpty()) {
            renderStuck(visual.input(), be, poseStack, buffers, light, overlay, seed);
        }

        // The pose is taken after the 1/16 scale, so the quad corners below are in model px.
        PoseStack.Pose pose = poseStack.last();
        // Wooden chassis has no charge meter and no jam lamp.
        if (showMeterAndLamp && visual.charge() >= 0.0f) {
            // A negative charge skips the meter entirely, even on chassis that have one.
            renderCharge(cutout, pose, visual.chargeSegments(), overlay);
        }
        // The jam lamp blinks while jammed.
        if (showMeterAndLamp && visual.jammed() && Mth.sin(ticks * 0.6f) > -0.2f) {
            // Period is 2π / 0.6 ≈ 10.5 ticks. The threshold −0.2 keeps the lamp lit about 56% of
            // each cycle.
            renderJamLamp(cutout, pose, overlay);
        }
        // Pops the px scale, then the facing transform, matching the two pushes.
        poseStack.popPose();
        poseStack.popPose();
    }

    /**
     * Offsets each base spot by a random amount within {@code spread} and adds a random yaw and a
     * tilt of up to {@link #MAX_TILT}. Seeded, so the layout is stable. Each entry is
     * {x, z, lift, yaw, tilt}.
     */
    private static float[][] scatter(float[][] spots, float[] spread, long seed) {
        RandomSource rand = RandomSource.create(seed);
        // The output has one row per base spot, laid out as {x, z, lift, yaw, tilt}. The random
        // draw order is fixed, so a given seed always gives the same layout.
        float[][] out = new float[spots.length][];
        for (int i = 0; i < spots.length; i++) {
            out[i] = new float[] {
                    spots[i][0] + (rand.nextFloat() * 2f - 1f) * spread[0],
                    spots[i][1] + (rand.nextFloat() * 2f - 1f) * spread[1],
                    spots[i][2],
                    rand.nextFloat() * 360f,
                    (rand.nextFloat() * 2f - 1f) * MAX_TILT,
            };
        }
        return out;
    }

    /** Whether this chassis gets the secondary rolls. */
    private static boolean batching(CrusherChassisMaterial chassis) {
        return chassis == CrusherChassisMaterial.TUNGSTENSTEEL || chassis == CrusherChassisMaterial.EXOTIC;
    }

    /**
     * Eases the spin speed toward its cruise target while running, stops it while jammed, and
     * advances {@code anim.angle}, which lives in 0..1 turns.
     */
    private static void animate(CrusherVisualState.Animation anim, CrusherVisualState visual, float ticks) {
        // dt capped so a long frame hitch doesn't snap the spin.
        float dt = Double.isNaN(anim.lastTime) ? 0f : Mth.clamp((float) (ticks - anim.lastTime), 0f, 10f);
        // This is stored on every frame, even while jammed, so the first frame after a jam clears
        // advances by one frame's dt only. The first call after NaN uses dt 0.
        anim.lastTime = ticks;
        // Target cruise speed (turns/tick): shorter crafts spin faster.
        float target = 0f;
        if (visual.running() && visual.craftTicks() > 0) {
            // Example: a 100-tick craft gives 3/100 = 0.03 turns/tick. A 20-tick craft (0.15) is
            // capped at 1/12. A 1000-tick craft (0.003) is raised to 1/120.
            target = Mth.clamp(TURNS_PER_CRAFT / visual.craftTicks(), MIN_TURNS_PER_TICK, MAX_TURNS_PER_TICK);
        }
        if (visual.jammed()) {
            anim.speed = 0f; // stop against the jam, then rock in place until cleared
        } else {
            // Ramp up faster than down for a snappy start and a gradual wind-down.
            float rate = target > anim.speed ? 0.12f : 0.04f;
            // The blend factor is capped at 1 so a long frame lands on the target instead of
            // overshooting. With dt at its 10-tick cap, 10 × 0.12 = 1.2 is capped to 1.
            anim.speed += (target - anim.speed) * Math.min(1f, dt * rate);
        }
        // The target is never negative and a jam resets speed to 0, so the modulo keeps the angle
        // in 0..1 turns without wrapping below zero.
        anim.angle = (anim.angle + anim.speed * dt) % 1f;
    }

    /**
     * Draws one roll: the part model's {@link #PART_TIP} tips are rescaled to {@code tipPixels}
     * and its {@link #PART_LENGTH} length is stretched over {@link #ROLL_Z0}..{@link #ROLL_Z1}.
     * Spun about local Z.
     */
    private void renderRoll(PoseStack poseStack, VertexConsumer consumer, ModelResourceLocation modelId,
                            float x, float roll, float tipPixels, float degrees, int light, int overlay) {
        // Example: primary tip 2.7 / 4 = 0.675, secondary 1.4 / 4 = 0.35. Depth is stretched by
        // (9.5 − 3) / 8 = 0.8125.
        float delta = tipPixels / PART_TIP;
        poseStack.pushPose();
        poseStack.translate(x / 16f, roll / 16f, ROLL_Z0 / 16f);
        poseStack.mulPose(Axis.ZP.rotationDegrees(degrees));
        poseStack.scale(delta, delta, (ROLL_Z1 - ROLL_Z0) / PART_LENGTH);
        // This runs after the scale, so the part model's block centre and its PART_Z0 depth start
        // land on the roll axis at ROLL_Z0.
        poseStack.translate(-0.5f, -0.5f, -PART_Z0 / 16f);
        renderModel(poseStack, consumer, modelId, light, overlay);
        poseStack.popPose();
    }

    /**
     * Draws the energy cell at its mount point, pitched 90° about X and scaled by
     * {@link #CELL_SCALE}.
     */
    private void renderCell(PoseStack poseStack, VertexConsumer consumer, String material,
                            int light, int overlay) {
        poseStack.pushPose();
        poseStack.translate(CELL_X / 16f, CELL_Y / 16f, CELL_Z / 16f);
        poseStack.mulPose(Axis.XP.rotationDegrees(90f));
        poseStack.scale(CELL_SCALE, CELL_SCALE, CELL_SCALE);
        // Applied after the 90° pitch and the half scale, so the cell model's centre, offset by
        // CELL_HALF_LENGTH, lands on the mount point.
        poseStack.translate(-0.5f, -CELL_HALF_LENGTH / 16f, -0.5f);
        renderModel(poseStack, consumer, cellModel(material), light, overlay);
        poseStack.popPose();
    }

    private void renderModel(PoseStack poseStack, VertexConsumer consumer, ModelResourceLocation modelId,
                             int light, int overlay) {
        BakedModel model = Minecraft.getInstance().getModelManager().getModel(modelId);
        // Passes no random source and white tint; the cutout render type matches the cutout sheet
        // buffer.
        modelRenderer.renderModel(poseStack.last(), consumer, null, model, 1f, 1f, 1f,
                light, overlay, ModelData.EMPTY, RenderType.cutout());
    }

    /**
     * Draws one pile item: yawed by {@code facingYaw}; blocks get half the tilt, flat items are
     * laid flat (90° about X) plus the tilt.
     */
    private void renderItem(ItemStack stack, float x, float floor, float z,
                            float facingYaw, float spin, CrusherBlockEntity be,
                            PoseStack poseStack, MultiBufferSource buffers, int light, int overlay,
                            int seedOffset) {
        boolean isBlock = stack.getItem() instanceof BlockItem;
        poseStack.pushPose();
        // Blocks are raised higher than flat items above the floor.
        poseStack.translate(x, floor + (isBlock ? 1.5f : 0.25f), z);
        poseStack.mulPose(Axis.YP.rotationDegrees(facingYaw));
        // Blocks get half the tilt and stay upright. Flat items are first laid down 90° about X,
        // then tilted.
        poseStack.mulPose(Axis.XP.rotationDegrees(isBlock ? spin * 0.5f : 90f + spin));
        poseStack.scale(ITEM_SIZE, ITEM_SIZE, ITEM_SIZE);
        itemRenderer.renderStatic(stack, ItemDisplayContext.FIXED, light, overlay,
                poseStack, buffers, be.getLevel(), seedOffset);
        poseStack.popPose();
    }

    /** The jammed item, stuck in the nip at an awkward angle. Blocks scale larger. */
    private void renderStuck(ItemStack stack, CrusherBlockEntity be,
                             PoseStack poseStack, MultiBufferSource buffers, int light, int overlay,
                             int seed) {
        boolean isBlock = stack.getItem() instanceof BlockItem;
        // At ITEM_SIZE 6 this is 4.8 px for blocks and 3.6 px for flat items.
        float scale = isBlock ? ITEM_SIZE * 0.8f : ITEM_SIZE * 0.6f;
        poseStack.pushPose();
        // x = 8 is midway between the roll centres 5.2 and 10.8, and y = 9 is just above ROLL_Y.
        poseStack.translate(8f, 9f, NIP_Z);
        poseStack.mulPose(Axis.ZP.rotationDegrees(25f)); // wedged at an angle
        poseStack.scale(scale, scale, scale);
        itemRenderer.renderStatic(stack, ItemDisplayContext.FIXED, light, overlay,
                poseStack, buffers, be.getLevel(), seed + 13);
        poseStack.popPose();
    }

    /** The vertical green charge meter: {@code level} full-bright segments from the bottom upward. */
    private static void renderCharge(VertexConsumer consumer, PoseStack.Pose pose, int level, int overlay) {
        TextureAtlasSprite sprite = sprite(LED);
        // Offset by SURFACE on the +X side so the segments don't z-fight the face they sit on.
        float vx = METER_X + SURFACE;
        for (int i = 0; i < level; i++) {
            // Example: segment 3 spans y 9.5..10.25, leaving a 0.25 px gap below the next segment.
            float vy0 = LED_Y0 + LED_PITCH * i;
            float vy1 = vy0 + LED_HEIGHT;
            quad(consumer, pose, new Vector3f(1f, 0f, 0f), LED_COLOR, LightTexture.FULL_BRIGHT, overlay,
                    new float[]{vx, vy0, LED_Z0, sprite.getU0(), sprite.getV1()},
                    new float[]{vx, vy0, LED_Z1, sprite.getU1(), sprite.getV1()},
                    new float[]{vx, vy1, LED_Z1, sprite.getU1(), sprite.getV0()},
                    new float[]{vx, vy1, LED_Z0, sprite.getU0(), sprite.getV0()});
        }
    }

    /** The jam lamp: one full-bright quad just in front of the front face. */
    private static void renderJamLamp(VertexConsumer consumer, PoseStack.Pose pose, int overlay) {
        TextureAtlasSprite sprite = sprite(LED);
        // This is LAMP_FRONT − SURFACE, so the lamp sits 0.02 px in front of the z = 0 face and
        // faces −Z.
        float vz = -0.02f;
        quad(consumer, pose, new Vector3f(0f, 0f, -1f), JAM_COLOR, LightTexture.FULL_BRIGHT, overlay,
                new float[]{LAMP[0], LAMP[1], vz, sprite.getU0(), sprite.getV1()},
                new float[]{LAMP[2], LAMP[1], vz, sprite.getU1(), sprite.getV1()},
                new float[]{LAMP[2], LAMP[3], vz, sprite.getU1(), sprite.getV0()},
                new float[]{LAMP[0], LAMP[3], vz, sprite.getU0(), sprite.getV0()});
    }

    /** One emissive quad, corners as {x, y, z, u, v}; the winding follows the requested {@code normal}. */
    private static void quad(VertexConsumer consumer, PoseStack.Pose pose, Vector3f normal,
                             int rgb, int light, int overlay, float[] p0, float[] p1, float[] p2, float[] p3) {
        // Reverse the corner order when (p1-p0) x (p2-p0) points away from the normal,
        // so the quad faces outward and isn't backface-culled.
        Vector3f a = new Vector3f(p1[0] - p0[0], p1[1] - p0[1], p1[2] - p0[2]);
        Vector3f b = new Vector3f(p2[0] - p0[0], p2[1] - p0[1], p2[2] - p0[2]);
        boolean flip = a.cross(b).dot(normal) < 0f;
        // Walking p0, p3, p2, p1 reverses the winding while keeping p0 first, so the UVs stay
        // attached to the same corners.
        float[][] ordered = flip ? new float[][]{p0, p3, p2, p1} : new float[][]{p0, p1, p2, p3};
        // Splits 0xRRGGBB into channels; alpha is always 0xFF.
        int r = rgb >> 16 & 0xFF;
        int g = rgb >> 8 & 0xFF;
        int b2 = rgb & 0xFF;
        for (float[] p : ordered) {
            consumer.addVertex(pose, p[0], p[1], p[2])
                    .setColor(r, g, b2, 0xFF)
                    .setUv(p[3], p[4])
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(pose, normal.x(), normal.y(), normal.z());
        }
    }

    private static TextureAtlasSprite sprite(ResourceLocation id) {
        return Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(id);
    }
}
