package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.block.ComponentRecyclerBlock;
import com.cyvazo.content.blockentity.ComponentRecyclerBlockEntity;
import com.cyvazo.content.blockentity.ComponentRecyclerVisualState;
import com.cyvazo.content.energy.RecoveryFilterMaterial;
import com.cyvazo.content.recycling.DisassemblyHeadMaterial;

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
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Vector3f;

/**
 * Renders the component recycler's moving parts and items.
 * <p>
 * The machine chassis turns a claw over the table, shows its filter, stored cell and charge meter,
 * with the input on the table and returned parts on the trays. The manual chassis turns a grinding
 * runner driven by cranks instead, with the input sitting on the quern.
 * <p>
 * The animation is advanced every frame from elapsed render time rather than read from the block
 * entity, so it eases smoothly between ticks.
 */
public class ComponentRecyclerRenderer implements BlockEntityRenderer<ComponentRecyclerBlockEntity> {
    /** One claw model per disassembly head material, keyed by serialized name. */
    private static final Map<String, ModelResourceLocation> CLAW_MODELS = new HashMap<>();

    /** One filter model per recovery filter material, keyed by serialized name. */
    private static final Map<String, ModelResourceLocation> FILTER_MODELS = new HashMap<>();
    /** Grinding runner turned by the manual chassis's cranks. */
    private static final ModelResourceLocation RUNNER = part("runner");

    private static final ResourceLocation LED = CyvaZo.id("block/crusher/fx/led");

    /**
     * All layout constants are in pixels, with 16 to a block.
     */
    private static final float PART_CENTRE = 8, TABLE_X = PART_CENTRE, TABLE_Z = 5, TABLE_TOP = 7;
    // Claw rest height and how far it dips while working, in pixels.
    private static final float CLAW_LIFT = 1, CLAW_REACH = 0.6f;
    /** Table turns per craft cycle. */
    private static final float TURNS_PER_CRAFT = 4;
    /** Clamp on the table's turning speed, in turns per tick. */
    private static final float MIN_TURNS_PER_TICK = 0.0125f;
    private static final float MAX_TURNS_PER_TICK = 0.125f;

    /** Runner turns per crank. */
    private static final float RUNNER_TURNS_PER_CRANK = 1 / 4f;
    /** Per-tick blend toward the crank target. */
    private static final float RUNNER_EASE_PER_TICK = 0.3f;
    /** Z of the runner's shaft, in pixels. */
    private static final float RUNNER_Z = 8;
    /** Height of the quern's top, where the ground input sits. */
    private static final float QUERN_TOP = 5;
    /** Z of the ground input on the quern. */
    private static final float GRIND_Z = 5.75f;
    private static final float GRIND_TILT = 12;
    /** Fraction of its size a fully worn input shrinks to. */
    private static final float GRIND_MIN_SIZE = 0.55f;

    private static final float CELL_X = 14, CELL_Y = 4.25f, CELL_Z = 12.75f;
    private static final float CELL_SCALE = 0.5f;
    private static final float CELL_HALF_LENGTH = 5;
    /** Charge meter column and LED segment layout, in pixels. */
    private static final float METER_X = 12.75f, LED_Y0 = 6.5f, LED_PITCH = 16f / 16, LED_HEIGHT = 12f / 16,
            LED_Z0 = 11.75f, LED_Z1 = 13.25f;

    /** Output lane centres. */
    private static final float[] TRAY_XS = {2 + 2.125f, 8, 14 - 2.125f};
    private static final float TRAY_FLOOR = 2.25f;
    /** X offset, Z and yaw of each stacked copy, small turns keeping the pile alive. */
    private static final float[][] TRAY_COPIES = {{0, 1.75f, 0}, {-0.4f, 3.25f, 14}, {0.4f, 4.75f, -12}};

    /** Output lane centres on the manual chassis's tray. */
    private static final float[] CRUDE_TRAY_XS = {8 - 3.5f, 8, 8 + 3.5f};
    private static final float CRUDE_TRAY_FLOOR = 2.25f;
    private static final float[][] CRUDE_COPIES = {{0, 2.5f, 0}, {-0.35f, 3, 12}, {0.35f, 3.5f, -10}};

    /** Returned items render smaller and lean back. */
    private static final float RETURN_SIZE = 6, RETURN_LEAN = -8;

    private static final float INPUT_SIZE = 9;
    /** Crude feed renders smaller than the machine feed. */
    private static final float CRUDE_INPUT_SIZE = 5;

    /** Decals ride this far above their surfaces so they never Z-fight with the plating. */
    private static final float SURFACE = 0.02f;

    /** Lit LED segment colour. */
    private static final int LED_COLOR = 0x8CF07A;

    private final ModelBlockRenderer modelRenderer;
    private final ItemRenderer itemRenderer;

    static {
        // Fills the model maps once when the class loads, before registerModels reads them.
        for (var claw : DisassemblyHeadMaterial.values()) {
            CLAW_MODELS.put(claw.getSerializedName(), part("claw_" + claw.getSerializedName()));
        }
        for (var filter : RecoveryFilterMaterial.values()) {
            FILTER_MODELS.put(filter.getSerializedName(), part("filter_" + filter.getSerializedName()));
        }
    }

    public ComponentRecyclerRenderer(BlockEntityRendererProvider.Context context) {
        var dispatcher = context.getBlockRenderDispatcher();
        this.modelRenderer = dispatcher.getModelRenderer();
        this.itemRenderer = context.getItemRenderer();
    }

    /**
     * Registers every claw, filter and runner model, so getModel can resolve them as standalone
     * models.
     */
    public static void registerModels(ModelEvent.RegisterAdditional event) {
        CLAW_MODELS.values().forEach(event::register);
        FILTER_MODELS.values().forEach(event::register);
        event.register(RUNNER);
    }

    private static ModelResourceLocation part(String name) {
        return new ModelResourceLocation(CyvaZo.id("block/component_recycler/" + name), "standalone");
    }

    /** Cell model shared with the battery chassis. */
    private static ModelResourceLocation cellModel(String material) {
        return new ModelResourceLocation(CyvaZo.id("block/battery_chassis/cell_" + material), "standalone");
    }

    @Override
    public void render(ComponentRecyclerBlockEntity entity, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int light, int overlay) {
        var level = entity.getLevel();
        // Nothing is drawn until the block entity has a level.
        if (level == null) return;

        BlockState state = entity.getBlockState();
        // Any block that is not a ComponentRecyclerBlock renders with the machine chassis layout.
        boolean manual = state.getBlock() instanceof ComponentRecyclerBlock recycler && recycler.chassis().manual();
        boolean running = state.getValue(BaseMachineBlock.ACTIVE);

        ComponentRecyclerVisualState visual = entity.visualState();
        ComponentRecyclerVisualState.Animation anim = entity.animation();
        float now = AnimationClock.ticks(level, partialTick);
        animate(anim, visual, manual, running, now);

        // Derived from the block position, so each machine keeps the same item yaw and model
        // variation from frame to frame.
        int seed = (int) entity.getBlockPos().asLong();
        Direction facing = state.getValue(BaseMachineBlock.FACING);
        poseStack.pushPose();
        poseStack.translate(0.5f, 0, 0.5f);
        // Direction.toYRot gives 180 for NORTH, so a north-facing machine gets no turn and the
        // other facings are rotated about the block centre.
        poseStack.mulPose(Axis.YP.rotationDegrees(180 - facing.toYRot()));
        poseStack.translate(-0.5f, 0, -0.5f);

        VertexConsumer cutout = bufferSource.getBuffer(Sheets.cutoutBlockSheet());
        // Shared turning angle, reversed for the hand-cranked runner.
        float spin = anim.angle * (manual ? -360 : 360);
        if (manual) {
            renderTurning(poseStack, cutout, RUNNER, RUNNER_Z, 0, spin, light, overlay);
        } else {
            // A head name with no matching material draws no claw.
            ModelResourceLocation claw = CLAW_MODELS.get(visual.head());
            if (claw != null) {
                // Dip while working and bob along, settling back up when idle.
                float dip = (CLAW_LIFT - CLAW_REACH) + CLAW_REACH * Mth.sin(now * 0.30f);
                renderTurning(poseStack, cutout, claw, TABLE_Z, CLAW_LIFT - anim.dip * dip, spin, light, overlay);
            }

            ModelResourceLocation filter = FILTER_MODELS.get(visual.filter());
            if (filter != null) renderModel(poseStack, cutout, filter, light, overlay);

            // Stored cell, hidden when nothing is stored.
            if (!visual.cell().isEmpty()) {
                renderCell(poseStack, cutout, visual.cell(), light, overlay);
            }
        }

        // Input item and output trays render as items, in pixel units.
        MultiBufferSource buffer = bufferSource;
        poseStack.pushPose();
        // From here on, positions are in pixels, so the table, quern and tray constants are used
        // as they stand.
        poseStack.scale(1 / 16f, 1 / 16f, 1 / 16f);
        if (!visual.input().isEmpty()) {
            if (manual) {
                // Shrinks as it wears down on the quern.
                float vibe = running ? 0.10f * Mth.sin(now * 1.7f) : 0;
                // Wear 0 gives the full size of 5 and wear 1 gives 5 × 0.55 = 2.75. Mth.lerp does
                // not clamp, so wear outside 0 to 1 goes past those sizes.
                float size = CRUDE_INPUT_SIZE * Mth.lerp(visual.wear(), 1, GRIND_MIN_SIZE);
                renderGrinding(visual.input(), size, TABLE_X + vibe, entity, poseStack, buffer, light, overlay, seed);
            } else {
                float vibe = running ? 0.10f * Mth.sin(now * 1.7f) : 0;
                // seed & 0xFF is 0 to 255, giving a per-block yaw of 0 to 357 degrees.
                renderInput(visual.input(), INPUT_SIZE, TABLE_X + vibe, TABLE_Z, TABLE_TOP, (seed & 0xFF) * 1.4f, entity, poseStack, buffer, light, overlay, seed);
            }
        }
        float[] lanes = manual ? CRUDE_TRAY_XS : TRAY_XS;
        float[][] piles = manual ? CRUDE_COPIES : TRAY_COPIES;
        float floor = manual ? CRUDE_TRAY_FLOOR : TRAY_FLOOR;
        // Only as many lanes are drawn as there are lane centres. Any further outputs are not
        // shown.
        for (int lane = 0; lane < visual.outputs().size() && lane < lanes.length; lane++) {
            ItemStack part = visual.outputs().get(lane);
            // At most three copies per lane. A count of zero or less draws nothing.
            int shown = Math.min(part.getCount(), piles.length);
            for (int layer = shown - 1; layer >= 0; layer--) {
                float[] pile = piles[layer];
                // The offset keeps each copy's seed distinct within one machine.
                renderReturn(part, lanes[lane] + pile[0], floor, pile[1], pile[2], entity, poseStack, buffer, light, overlay, seed + lane * 7 + layer);
            }
        }
        // Charge meter
        if (!manual && visual.charge() >= 0f) {
            renderCharge(cutout, poseStack.last(), visual.chargeSegments(), overlay);
        }
        // Pops the pixel scale pushed at 196.
        poseStack.popPose();
        // Pops the facing rotation pushed at 167.
        poseStack.popPose();
    }

    /** Advance the animation by elapsed time. The manual runner eases toward the crank count; the machine table eases its speed toward one derived from the craft time, and the claw eases its dip toward working or idle. */
    private static void animate(ComponentRecyclerVisualState.Animation anim, ComponentRecyclerVisualState visual, boolean manual, boolean running, float now) {
        // A NaN last time marks an animation that has not yet run.
        boolean first = Double.isNaN(anim.lastTime);
        // Elapsed ticks since the last frame, zero on the first frame and capped at 10, so a long
        // gap between frames cannot fling the animation forward and a backward step in time never
        // runs it in reverse.
        float dT = first ? 0 : Mth.clamp((float) (now - anim.lastTime), 0, 10);
        anim.lastTime = now;
        if (manual) {
            // Snap on the first frame or when the crank count drops back; otherwise ease forward.
            float target = visual.cranks() * RUNNER_TURNS_PER_CRANK;
            // A target more than a full turn behind the current angle means the crank count went
            // down, so the angle jumps there. After the jump, the easing line below has no gap
            // left to close.
            if (first || target < anim.angle - 1) anim.angle = target;
            // Closes 30% of the gap per tick. From about 3.3 ticks of elapsed time upward, the
            // factor clamps at 1 and lands exactly on the target.
            anim.angle += (target - anim.angle) * Math.min(1, dT * RUNNER_EASE_PER_TICK);
        } else {
            float target = 0;
            if (running && visual.craftTicks() > 0) {
                // Craft time sets the table speed: 100 craft ticks give 4/100 = 0.04 turns per
                // tick. 20 ticks would give 0.2, clamped to 0.125; 400 ticks would give 0.01,
                // raised to 0.0125. The craftTicks > 0 check above keeps this from dividing by
                // zero.
                target = Mth.clamp(TURNS_PER_CRAFT / visual.craftTicks(), MIN_TURNS_PER_TICK, MAX_TURNS_PER_TICK);
            }
            // Speed up faster than it slows down, so a halt eases to a stop.
            float ease = target > anim.speed ? 0.12f : 0.05f;
            anim.speed += (target - anim.speed) * Math.min(1, dT * ease);
            // The angle is kept as a fraction of one turn and wrapped each frame, so it cannot
            // grow without bound. The manual runner's angle is not wrapped and follows the crank
            // count instead.
            anim.angle = (anim.angle + anim.speed * dT) % 1;
            float dip = running ? 1 : 0;
            // The claw's dip eases toward 1 while running and 0 while idle, at 8% per tick.
            anim.dip += (dip - anim.dip) * Math.min(1, dT * 0.08f);
        }
    }

    /** Rotate a model about the table axis, lifted by {@code lift} and set back at {@code z}. */
    private void renderTurning(PoseStack poseStack, VertexConsumer cutout, ModelResourceLocation model,
                               float z, float lift, float angle, int light, int overlay) {
        poseStack.pushPose();
        // Lift and Z are in pixels and converted to blocks here. The surrounding translations put
        // the model's own centre on a vertical axis at x 0.5 and z/16 before it turns.
        poseStack.translate(0.5f, lift / 16, z / 16);
        poseStack.mulPose(Axis.YP.rotationDegrees(angle));
        poseStack.translate(-0.5f, 0, -0.5f);
        renderModel(poseStack, cutout, model, light, overlay);
        poseStack.popPose();
    }

    /** The stored cell model, laid on its side and scaled down. */
    private void renderCell(PoseStack poseStack, VertexConsumer cutout, String material,
                            int light, int overlay) {
        poseStack.pushPose();
        poseStack.translate(CELL_X / 16, CELL_Y / 16, CELL_Z / 16);
        poseStack.mulPose(Axis.XP.rotationDegrees(90));
        poseStack.scale(CELL_SCALE, CELL_SCALE, CELL_SCALE);
        // Puts the model-space point (0.5, 0.3125, 0.5) on the cell position after the tilt and
        // scale.
        poseStack.translate(-0.5f, -0.3125f, -0.5f);
        renderModel(poseStack, cutout, cellModel(material), light, overlay);
        poseStack.popPose();
    }

    /** Render a standalone model at the current pose. */
    private void renderModel(PoseStack poseStack, VertexConsumer cutout, ModelResourceLocation id,
                             int light, int overlay) {
        BakedModel model = Minecraft.getInstance().getModelManager().getModel(id);
        modelRenderer.renderModel(poseStack.last(), cutout, null, model, 1, 1, 1,
                light, overlay, ModelData.EMPTY, RenderType.cutout());
    }

    /** Input on the quern: block items rest flat, other items stand tilted on edge. */
    private void renderGrinding(ItemStack item, float size, float centreX, ComponentRecyclerBlockEntity entity,
                                PoseStack poseStack, MultiBufferSource buffer, int light, int overlay, int seed) {
        boolean grit = item.getItem() instanceof BlockItem;
        // PI/15 rad is 12 degrees, the amount the 78 degree tilt below leaves an item short of
        // lying flat. The half-height adds how far a size-unit item rises at that lean: size 5
        // gives 0.25 + 2.5 × 0.208 ≈ 0.77 pixels.
        float halfH = grit ? size / 4 : 0.25f + size / 2 * Mth.sin(Mth.PI / 15);
        poseStack.pushPose();
        poseStack.translate(centreX, QUERN_TOP + halfH, GRIND_Z);
        // seed & 0xF is 0 to 15, giving a yaw between −9 and +9 degrees.
        poseStack.mulPose(Axis.YP.rotationDegrees(((seed & 0xF) - 7.5f) * 1.2f));
        if (!grit) {
            // The seeded yaw sets items jutting at different angles.
            poseStack.mulPose(Axis.XP.rotationDegrees(78));
        }
        poseStack.scale(size, size, size);
        itemRenderer.renderStatic(item, ItemDisplayContext.FIXED, light, overlay, poseStack, buffer, entity.getLevel(), seed);
        poseStack.popPose();
    }

    /** Input on the table: block items stand, other items lie flat. */
    private void renderInput(ItemStack item, float size, float centreX, float centreZ, float top, float spin,
                             ComponentRecyclerBlockEntity entity, PoseStack poseStack,
                             MultiBufferSource buffer, int light, int overlay, int seed) {
        boolean standing = item.getItem() instanceof BlockItem;
        float halfH = standing ? size / 4 : 0.25f;
        poseStack.pushPose();
        poseStack.translate(centreX, top + halfH, centreZ);
        poseStack.mulPose(Axis.YP.rotationDegrees(spin));
        if (!standing) {
            poseStack.mulPose(Axis.XP.rotationDegrees(90));
        }
        poseStack.scale(size, size, size);
        itemRenderer.renderStatic(item, ItemDisplayContext.FIXED, light, overlay, poseStack, buffer, entity.getLevel(), seed);
        poseStack.popPose();
    }

    /** Returned part: small, leaning back, hovering above the tray. */
    private void renderReturn(ItemStack item, float centreX, float tray, float centreZ, float spin,
                              ComponentRecyclerBlockEntity entity, PoseStack poseStack,
                              MultiBufferSource buffer, int light, int overlay, int seed) {
        poseStack.pushPose();
        poseStack.translate(centreX, tray + 1.5f, centreZ);
        poseStack.mulPose(Axis.YP.rotationDegrees(spin));
        poseStack.mulPose(Axis.XP.rotationDegrees(RETURN_LEAN));
        poseStack.scale(RETURN_SIZE, RETURN_SIZE, RETURN_SIZE);
        itemRenderer.renderStatic(item, ItemDisplayContext.FIXED, light, overlay, poseStack, buffer, entity.getLevel(), seed);
        poseStack.popPose();
    }

    /** The charge meter: one full-bright LED quad per lit segment, stacked upward. */
    private static void renderCharge(VertexConsumer cutout, PoseStack.Pose pose, int segments, int overlay) {
        TextureAtlasSprite sprite = sprite(LED);
        float x = METER_X + SURFACE;
        var right = new Vector3f(1, 0, 0);
        for (int segment = 0; segment < segments; segment++) {
            // Segments step by one pixel and are 0.75 pixels tall, leaving a 0.25 pixel gap.
            // Segment 0 spans 6.5 to 7.25, and segment 2 spans 8.5 to 9.25.
            float y0 = LED_Y0 + segment * LED_PITCH, y1 = y0 + LED_HEIGHT;
            // Packed full block and sky light, so lit segments ignore the surrounding
            // light.
            quad(cutout, pose, right, LED_COLOR, LightTexture.FULL_BRIGHT, overlay,
                    new float[]{x, y0, LED_Z0, sprite.getU0(), sprite.getV1()},
                    new float[]{x, y0, LED_Z1, sprite.getU1(), sprite.getV1()},
                    new float[]{x, y1, LED_Z1, sprite.getU1(), sprite.getV0()},
                    new float[]{x, y1, LED_Z0, sprite.getU0(), sprite.getV0()});
        }
    }

    /** A decal quad wound to face its outward normal, verts as {x, y, z, u, v}. */
    private static void quad(VertexConsumer out, PoseStack.Pose pose, Vector3f normal, int color,
                             int light, int overlay, float[] a, float[] b, float[] c, float[] d) {
        var e1 = new Vector3f(b[0] - a[0], b[1] - a[1], b[2] - a[2]);
        var e2 = new Vector3f(c[0] - a[0], c[1] - a[1], c[2] - a[2]);
        // Reverse the winding when the edges' cross product points against the requested normal,
        // so the quad's front face always looks outward. For the charge LEDs, a→b runs along +Z
        // and a→c along +Y and +Z, so the cross product points along −X while the normal is +X,
        // and the order becomes a, d, c, b.
        float[][] verts = e1.cross(e2).dot(normal) < 0
                ? new float[][]{a, d, c, b}
                : new float[][]{a, b, c, d};
        // Unpacks 0xRRGGBB: 0x8CF07A gives 140, 240, 122. Alpha is always opaque.
        int r = color >> 16 & 0xFF, g = color >> 8 & 0xFF, bl = color & 0xFF;
        for (float[] v : verts) {
            out.addVertex(pose, v[0], v[1], v[2])
                    .setColor(r, g, bl, 0xFF)
                    .setUv(v[3], v[4])
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(pose, normal.x(), normal.y(), normal.z());
        }
    }

    private static TextureAtlasSprite sprite(ResourceLocation id) {
        return Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(id);
    }
}
