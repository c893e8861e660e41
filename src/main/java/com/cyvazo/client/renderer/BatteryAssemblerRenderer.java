package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.blockentity.BatteryAssemblerBlockEntity;
import com.cyvazo.content.blockentity.BatteryAssemblerVisualState;

import java.util.ArrayList;
import java.util.List;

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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Vector3f;

/**
 * Renders the {@code battery_assembler} machine.
 *
 * <p>Draws the bridge, carriage and quill sub-models following the animated quill position,
 * the installed cell, the input items being carried from their pockets to the nest, the
 * product, the output items in their cubbies, the charge meter and the tank and dose fluid.</p>
 *
 * <p>Reads only the block entity's visual state; the quill motion is interpolated locally on
 * {@code game time + partial tick}.</p>
 */
public class BatteryAssemblerRenderer implements BlockEntityRenderer<BatteryAssemblerBlockEntity> {

    // ---- Model locations ----

    private static final ModelResourceLocation BRIDGE = part("bridge");
    private static final ModelResourceLocation CARRIAGE = part("carriage");
    private static final ModelResourceLocation QUILL = part("quill");

    private static final ResourceLocation LED = CyvaZo.id("block/crusher/fx/led");

    private static ModelResourceLocation part(String name) {
        return new ModelResourceLocation(CyvaZo.id("block/battery_assembler/" + name), "standalone");
    }

    /** Registers the standalone sub-models so they get baked. */
    public static void registerModels(ModelEvent.RegisterAdditional event) {
        event.register(BRIDGE);
        event.register(CARRIAGE);
        event.register(QUILL);
    }

    private static ModelResourceLocation cellModel(String tier) {
        return new ModelResourceLocation(CyvaZo.id("block/battery_chassis/cell_" + tier), "standalone");
    }

    // ---- The scene, in pixel units ----

    /** The centre the moving parts' offsets are measured from. */
    private static final float PART_CENTRE = 8.0f;
    /** The four input pocket X centres, one per input slot. */
    private static final float[] POCKET_XS = {12.1f, 9.4f, 6.6f, 3.9f};
    private static final float POCKET_Z = 3.25f;
    /** The pocket floor height. */
    private static final float POCKET_FLOOR = 4.75f;
    /** Rendered size of an input item. */
    private static final float INPUT_SIZE = 2.20f;

    /** The nest centre, where the inputs are gathered. */
    private static final float NEST_X = 8.0f;
    private static final float NEST_Z = 7.5f;
    private static final float NEST_FLOOR = 5.25f;
    /** Offsets from the nest centre where successive deliveries are set down. */
    private static final float[][] NEST_SPOTS = {{0.5f, -0.55f}, {-0.5f, -0.55f}, {0.5f, 0.55f}, {-0.5f, 0.55f}};
    /** Rendered size of the product in the nest. */
    private static final float PRODUCT_SIZE = 3.00f;

    /** How far the quill dips at a pocket. */
    private static final float POCKET_DIP = 1.5f;
    /** How far the quill dips at the nest. */
    private static final float NEST_DIP = 1.0f;
    /** How far the quill is raised while idle. */
    private static final float IDLE_LIFT = 0.25f;
    /** Height of a carried item under the quill at zero dip. */
    private static final float FINGER_TIP = 6.25f;
    /** Share of a station beat spent travelling; the rest is the dip. */
    private static final float TRAVEL_SHARE = 0.55f;

    /** Beat fraction at which an item is picked up or set down. */
    private static final float GRAB = 0.775f;
    /** Half width of the poured stream. */
    private static final float STREAM_HALF = 0.20f;

    // ---- The doser ----

    /** Share of the craft progress spent on the dose. */
    private static final float DOSE_SHARE = 0.30f;
    /** Share of the dose beat spent moving over the nest; the pour starts after it. */
    private static final float DOSE_TRAVEL = 0.20f;
    /** Dose beat fraction at which the pour stops and the puddle starts to drain. */
    private static final float POUR_END = 0.60f;
    /** How far the quill rises above its rest while dosing. */
    private static final float DOSE_HOVER = 1.25f;
    /** Height of the nozzle tip at zero dip. */
    private static final float NOZZLE_TIP = 6.50f;

    /** {minX, minZ, maxX, maxZ} of the puddle on the nest. */
    private static final float[] PUDDLE = {6.52f, 6.27f, 9.48f, 8.73f};
    /** Maximum puddle depth. */
    private static final float PUDDLE_DEPTH = 0.45f;

    // ---- The output cubbies ----

    /** Per stacked copy: X offset from the cubby centre, Z and yaw. */
    private static final float[][] CUBBY_COPIES = {
            {0.0f, 11.0f, 0.0f}, {-0.35f, 11.6f, 12.0f}, {0.35f, 12.1f, -10.0f}};
    /** Output cubby X centres, one per output slot. */
    private static final float[] CUBBY_XS = {12.875f, 9.625f, 6.375f, 3.125f};
    private static final float CUBBY_FLOOR = 6.0f;

    // ---- The outputs: standing, leaned slightly about the X axis ----

    private static final float OUTPUT_SIZE = 2.50f;
    private static final float OUTPUT_LEAN = -8.0f;

    // ---- The tank ----

    /** {minX, floor, minZ, maxX, top, maxZ} of the tank's fluid volume. */
    private static final float[] TANK = {2.50f, 12.05f, 11.05f, 11.00f, 15.45f, 14.45f};
    private static final int FLUID_ALPHA = 220;

    // ---- The installed cell ----

    private static final float CELL_X = 13.5f;
    private static final float CELL_Y = 13.85f;
    private static final float CELL_Z = 12.875f;
    private static final float CELL_SCALE = 0.45f;
    private static final float CELL_HALF_LENGTH = 5.0f;

    // ---- The charge meter ----

    private static final float METER_X = 15.25f;
    private static final float LED_Y0 = 6.5f;
    private static final float LED_PITCH = 1.0f;
    private static final float LED_HEIGHT = 0.75f;
    private static final float LED_Z0 = 12.25f;
    private static final float LED_Z1 = 13.75f;

    /** Keeps the LEDs clear of the face behind them. */
    private static final float SURFACE = 0.02f;

    private static final int LED_COLOR = 0x8CF07A;

    // ---- State ----

    private final ModelBlockRenderer modelRenderer;
    private final ItemRenderer itemRenderer;

    public BatteryAssemblerRenderer(BlockEntityRendererProvider.Context context) {
        this.modelRenderer = context.getBlockRenderDispatcher().getModelRenderer();
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(BatteryAssemblerBlockEntity be, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int light, int overlay) {
        // Game time comes from the level, so nothing is drawn without one.
        if (be.getLevel() == null) return;

        BatteryAssemblerVisualState state = be.visualState();
        BatteryAssemblerVisualState.Animation anim = be.animation();
        float now = AnimationClock.ticks(be.getLevel(), partialTick);
        List<float[]> plan = stations(state);
        // When dosing, the last station is the dose, so cycle minus its index gives the 0..1
        // position within the dose beat.
        float cycle = animate(anim, state, plan, now);
        // Position within the dose beat, or -1 when not dosing.
        float dose = state.doses() && cycle >= plan.size() - 1 ? cycle - (plan.size() - 1) : -1.0f;

        // The seed is the packed block position truncated to int. seed & 63 gives each machine a
        // base yaw of 0..63 degrees.
        int seed = (int) be.getBlockPos().asLong();
        Direction facing = be.getBlockState().getValue(BaseMachineBlock.FACING);

        poseStack.pushPose();
        poseStack.translate(0.5f, 0.0f, 0.5f);
        // For north, toYRot is 180, so this turn is 0. Other facings turn the scene to match.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - facing.toYRot()));
        poseStack.translate(-0.5f, 0.0f, -0.5f);

        VertexConsumer cutout = buffer.getBuffer(Sheets.cutoutBlockSheet());
        // anim.x and anim.z are pixels. For example, x = 12.1 becomes an offset of 0.2563 blocks
        // from centre.
        float offX = (anim.x - PART_CENTRE) / 16.0f;
        float offZ = (anim.z - PART_CENTRE) / 16.0f;

        // The bridge only follows Z, the carriage X and Z, the quill also dips.
        renderPart(poseStack, cutout, BRIDGE, 0.0f, 0.0f, offZ, light, overlay);
        renderPart(poseStack, cutout, CARRIAGE, offX, 0.0f, offZ, light, overlay);
        renderPart(poseStack, cutout, QUILL, offX, -anim.dip / 16.0f, offZ, light, overlay);
        if (!state.cell().isEmpty()) {
            renderCell(poseStack, cutout, state.cell(), light, overlay);
        }

        // Cycle position from which the product replaces the gathered inputs.
        float handled = cycle < 0 ? Float.MAX_VALUE
                : plan.size() - 1 + (state.doses() ? POUR_END : GRAB);

        // Each input stays in its pocket until picked up, is carried under the quill,
        // then lies in the nest until the product appears.
        int delivery = 0;
        for (int slot = 0; slot < state.inputs().size() && slot < POCKET_XS.length; slot++) {
            ItemStack stack = state.inputs().get(slot);
            if (stack.isEmpty()) continue;
            float yaw = (seed & 63) + slot * 37.0f;
            // Station 2 * delivery is this input's pocket and the one after it is its nest spot.
            // For example, the second filled input leaves its pocket at cycle 2.775 and is set
            // down at 3.775.
            boolean gone = cycle >= 2 * delivery + GRAB;
            float reserved = 2 * delivery + 1 + GRAB;
            // After pick-up, a stack of more than one keeps a copy in its pocket while another
            // rides under the quill.
            if (!gone || stack.getCount() > 1) {
                // A stack of more than one keeps showing in the pocket.
                renderLying(stack, INPUT_SIZE, POCKET_XS[slot], POCKET_FLOOR, POCKET_Z,
                        yaw, be, poseStack, buffer, light, overlay, seed + slot);
            }
            if (gone && cycle < reserved) {
                // Carried under the quill.
                renderLying(stack, INPUT_SIZE, anim.x, FINGER_TIP - anim.dip, anim.z,
                        yaw, be, poseStack, buffer, light, overlay, seed + slot);
            } else if (gone && cycle < handled) {
                // Set down in the nest.
                float[] spot = NEST_SPOTS[delivery % NEST_SPOTS.length];
                renderLying(stack, INPUT_SIZE, NEST_X + spot[0], NEST_FLOOR, NEST_Z + spot[1],
                        yaw, be, poseStack, buffer, light, overlay, seed + slot);
            }
            // Only filled slots count as deliveries, matching stations().
            delivery++;
        }

        // With two inputs and no dose, the plan has 4 stations and the product appears at 3.775,
        // the moment the last input would be set down, so that input never shows in the nest. With
        // a dose, 5 stations give 4.6, the end of the pour. When idle, handled is Float.MAX_VALUE
        // and the product is hidden.
        if (cycle >= handled && !state.product().isEmpty()) {
            renderLying(state.product(), PRODUCT_SIZE, NEST_X, NEST_FLOOR, NEST_Z,
                    15.0f, be, poseStack, buffer, light, overlay, seed + 4);
        }

        // Cubbies: up to three stacked copies per output slot.
        for (int slot = 0; slot < state.outputs().size() && slot < CUBBY_XS.length; slot++) {
            ItemStack stack = state.outputs().get(slot);
            // A stack of 0 draws nothing. A stack above 3 still draws only 3 copies.
            int copies = Math.min(stack.getCount(), CUBBY_COPIES.length);
            // Copies are drawn from the last to the first.
            for (int i = copies - 1; i >= 0; i--) {
                float[] o = CUBBY_COPIES[i];
                renderStanding(stack, CUBBY_XS[slot] + o[0], o[1], o[2],
                        be, poseStack, buffer, light, overlay, seed + 7 * slot + i);
            }
        }

        // From here on, coordinates are in pixels.
        poseStack.scale(1 / 16f, 1 / 16f, 1 / 16f);
        // This pose is taken after the 1/16 scale, so the meter and fluid boxes below use pixel
        // coordinates.
        PoseStack.Pose origin = poseStack.last();
        // A negative charge hides the meter.
        if (state.charge() >= 0) {
            renderCharge(buffer.getBuffer(Sheets.cutoutBlockSheet()), origin,
                    state.chargeSegments(), overlay);
        }
        Fluid fluid = fluid(state.fluid());
        if (fluid != Fluids.EMPTY) {
            VertexConsumer translucent = buffer.getBuffer(Sheets.translucentCullBlockSheet());
            // A fill at or below 0.5% draws no tank box. Fill 0.5 puts the surface at 12.05 + 3.4
            // × 0.5 = 13.75.
            if (anim.fill > 0.005f) {
                float level = TANK[1] + (TANK[4] - TANK[1]) * Mth.clamp(anim.fill, 0.0f, 1.0f);
                renderFluid(translucent, origin, fluid,
                        TANK[0], TANK[1], TANK[2], TANK[3], level, TANK[5], light, overlay);
            }
            // Nothing is poured while the quill is still travelling over the nest. This also
            // excludes the -1 no-dose value.
            if (dose >= DOSE_TRAVEL) {
                renderDose(translucent, origin, fluid, dose, state.working(), anim, light, overlay);
            }
        }
        poseStack.popPose();
    }

    /**
     * The dose: a puddle on the nest that fills while pouring and drains afterwards, and a
     * stream from the nozzle tip down to the puddle while pouring.
     */
    private static void renderDose(VertexConsumer vc, PoseStack.Pose o, Fluid fluid, float dose,
                                   boolean working, BatteryAssemblerVisualState.Animation anim,
                                   int light, int overlay) {
        boolean pouring = dose < POUR_END;
        // The puddle rises from 0 to 0.45 px between dose 0.2 and 0.6, then drains back to 0 by
        // 1.0. Dose 0.4 and dose 0.8 both give 0.225.
        float deposited = pouring
                ? PUDDLE_DEPTH * (dose - DOSE_TRAVEL) / (POUR_END - DOSE_TRAVEL)
                : PUDDLE_DEPTH * (1.0f - (dose - POUR_END) / (1.0f - POUR_END));
        // The stream's foot never drops below 0.05 px above the nest floor, even when the puddle
        // is empty.
        float level = NEST_FLOOR + Math.max(0.05f, deposited);
        if (deposited > 0.01f) {
            renderFluid(vc, o, fluid, PUDDLE[0], 5.26f, PUDDLE[1], PUDDLE[2], level,
                    PUDDLE[3], light, overlay);
        }
        // The stream needs the machine to be working, but the puddle keeps showing and draining
        // without it.
        if (pouring && working) {
            float tip = NOZZLE_TIP - anim.dip;
            renderFluid(vc, o, fluid, anim.x - STREAM_HALF, level, anim.z - STREAM_HALF,
                    anim.x + STREAM_HALF, tip, anim.z + STREAM_HALF, light, overlay);
        }
    }

    /**
     * Advances the client-side animation state and returns the cycle position: its whole part
     * is the index of the station being approached, its fraction the progress toward it, or -1
     * when idle.
     */
    private static float animate(BatteryAssemblerVisualState.Animation anim,
                                 BatteryAssemblerVisualState state,
                                 List<float[]> plan, float now) {
        boolean first = Double.isNaN(anim.lastTime);
        // dt is in ticks and clamped to 0..10, so a stall or a backwards clock cannot throw the
        // easing past its target. The first frame uses 0 and snaps everything below.
        float dt = first ? 0 : Mth.clamp((float) (now - anim.lastTime), 0, 10);
        anim.lastTime = now;

        // Tank fill eases 10% of the remaining gap per tick, and snaps on the first frame.
        anim.fill = first ? state.fill() : anim.fill + (state.fill() - anim.fill) * Math.min(1, dt * 0.10f);

        // A new synced progress resets the local estimate; otherwise it advances while working.
        if (state.progress() != anim.syncedProgress) {
            anim.syncedProgress = state.progress();
            anim.progress = state.progress();
        } else if (state.working() && state.craftTicks() > 0) {
            anim.progress = Math.min(1, anim.progress + dt / state.craftTicks());
        }
        // Progress is capped just below 1 so the cycle stays below plan.size(). At exactly 1,
        // plan.get(index) in the station lookup would be one past the end. The cycle is -1 when
        // there is no progress or no station.
        float cycle = anim.progress > 0 && !plan.isEmpty()
                ? cycle(Math.min(anim.progress, 1 - 1e-4f), plan.size(), state.doses()) : -1;

        float targetX = PART_CENTRE;
        float targetZ = NEST_Z;
        // While idle the quill is held up by IDLE_LIFT at the nest centre.
        float begin = -IDLE_LIFT;
        if (cycle >= 0) {
            int index = (int) cycle;
            float fraction = cycle - index;
            // The first station is approached from the rest position over the nest centre.
            float[] from = index == 0 ? new float[]{PART_CENTRE, NEST_Z, 0.0f, 0.0f} : plan.get(index - 1);
            float[] station = plan.get(index);
            if (station[3] > 0) {
                // Dose station: move over the nest and rise to the hover height.
                float h = Math.min(1, fraction / DOSE_TRAVEL);
                // Smoothstep 3h² − 2h³. For example, h = 0.25 gives 0.156 and h = 0.5 gives 0.5.
                float e = h * h * (3 - 2 * h);
                targetX = Mth.lerp(e, from[0], station[0]);
                targetZ = Mth.lerp(e, from[1], station[1]);
                // A negative dip raises the quill, since the dip is subtracted from height. The
                // dose lift reaches 1.25 px as the travel completes.
                begin = -DOSE_HOVER * e;
            } else if (fraction < TRAVEL_SHARE) {
                // Travel to the station.
                float h = fraction / TRAVEL_SHARE;
                float e = h * h * (3 - 2 * h);
                targetX = Mth.lerp(e, from[0], station[0]);
                targetZ = Mth.lerp(e, from[1], station[1]);
                begin = 0.0f;
            } else {
                // Dip down and back up at the station.
                targetX = station[0];
                targetZ = station[1];
                // The sine is zero at both ends of the dip share and deepest at its middle, (0.55
                // + 1) / 2 = 0.775 of the beat, which is GRAB, so pick-ups and set-downs happen at
                // the bottom of the dip.
                begin = station[2] * Mth.sin(Mth.PI * (fraction - TRAVEL_SHARE) / (1 - TRAVEL_SHARE));
            }
        }

        // Ease toward the targets.
        float grip = first ? 1 : Math.min(1, dt * 0.5f);
        anim.x += (targetX - anim.x) * grip;
        anim.z += (targetZ - anim.z) * grip;
        float settle = first ? 1 : Math.min(1, dt * 0.60f);
        anim.dip += (begin - anim.dip) * settle;
        return cycle;
    }

    /**
     * Maps craft progress onto the stations. With a dose, the handling stations share the first
     * part of the progress and the dose station the last {@link #DOSE_SHARE}.
     */
    private static float cycle(float process, int stops, boolean doses) {
        if (!doses) return process * stops;
        float cleanEnd = 0.7f;
        // cleanEnd equals 1 - DOSE_SHARE. For example, with two inputs plus a dose (5 stops),
        // progress 0.35 gives 2.0 and progress 0.85 gives 4.5. With a dose alone (1 stop), the
        // cycle stays at 0 until progress 0.7.
        return process < cleanEnd
                ? process / cleanEnd * (stops - 1)
                : (stops - 1) + (process - cleanEnd) / DOSE_SHARE;
    }

    /**
     * The cycle's stations: for each filled input, its pocket followed by a nest spot, then the
     * dose station if the recipe doses. Each entry is {x, z, dip, isDose}.
     */
    private static List<float[]> stations(BatteryAssemblerVisualState state) {
        List<float[]> plan = new ArrayList<>();
        for (int i = 0; i < state.inputs().size() && i < POCKET_XS.length; i++) {
            if (state.inputs().get(i).isEmpty()) continue;
            // plan.size() / 2 is the number of inputs already planned, so this spot matches
            // NEST_SPOTS[delivery % 4] in render(). Both loops must skip the same empty slots.
            float[] drop = NEST_SPOTS[(plan.size() / 2) % NEST_SPOTS.length];
            plan.add(new float[]{POCKET_XS[i], POCKET_Z, POCKET_DIP, 0.0f});
            plan.add(new float[]{NEST_X + drop[0], NEST_Z + drop[1], NEST_DIP, 0.0f});
        }
        if (state.doses()) plan.add(new float[]{NEST_X, NEST_Z, 0.0f, 1.0f});
        return plan;
    }

    // ---- Primitives ----

    /** Renders a standalone sub-model offset by the given block-unit amounts. */
    private void renderPart(PoseStack poseStack, VertexConsumer vc, ModelResourceLocation model,
                            float dx, float dy, float dz, int light, int overlay) {
        poseStack.pushPose();
        poseStack.translate(dx, dy, dz);
        BakedModel baked = Minecraft.getInstance().getModelManager().getModel(model);
        modelRenderer.renderModel(poseStack.last(), vc, null, baked,
                1.0f, 1.0f, 1.0f, light, overlay, ModelData.EMPTY, RenderType.cutout());
        poseStack.popPose();
    }

    /** Renders the installed cell, laid on its side and scaled down. */
    private void renderCell(PoseStack poseStack, VertexConsumer vc, String tier, int light, int overlay) {
        poseStack.pushPose();
        poseStack.translate(CELL_X / 16.0f, CELL_Y / 16.0f, CELL_Z / 16.0f);
        poseStack.mulPose(Axis.XP.rotationDegrees(90));
        poseStack.scale(CELL_SCALE, CELL_SCALE, CELL_SCALE);
        poseStack.translate(-0.5f, -0.3125f, -0.5f); // recentre the cell model
        BakedModel baked = Minecraft.getInstance().getModelManager().getModel(cellModel(tier));
        modelRenderer.renderModel(poseStack.last(), vc, null, baked,
                1.0f, 1.0f, 1.0f, light, overlay, ModelData.EMPTY, RenderType.cutout());
        poseStack.popPose();
    }

    /** Renders an item lying at a pixel position: block items sit upright, flat items lie down. */
    private void renderLying(ItemStack stack, float size, float partX, float partY, float partZ, float yaw,
                             BatteryAssemblerBlockEntity be, PoseStack poseStack,
                             MultiBufferSource buffer, int light, int overlay, int seed) {
        boolean block = stack.getItem() instanceof BlockItem;
        poseStack.pushPose();
        // Block items are raised a quarter of their size to sit on the floor. Flat items lie 0.2
        // px up and are tipped flat about X.
        poseStack.translate(partX / 16.0f, (partY + (block ? size / 4.0f : 0.2f)) / 16.0f, partZ / 16.0f);
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        if (!block) poseStack.mulPose(Axis.XP.rotationDegrees(90));
        poseStack.scale(size / 16.0f, size / 16.0f, size / 16.0f);
        itemRenderer.renderStatic(stack, ItemDisplayContext.FIXED, light, overlay, poseStack, buffer,
                be.getLevel(), seed);
        poseStack.popPose();
    }

    /** Renders an output item standing in a cubby, turned about Y and leaned back about X. */
    private void renderStanding(ItemStack stack, float partX, float partZ, float yaw,
                                BatteryAssemblerBlockEntity be, PoseStack poseStack,
                                MultiBufferSource buffer, int light, int overlay, int seed) {
        poseStack.pushPose();
        poseStack.translate(partX / 16.0f, (CUBBY_FLOOR + OUTPUT_SIZE / 2.0f) / 16.0f, partZ / 16.0f);
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(OUTPUT_LEAN));
        // 1.25 / 8 = 0.15625 = 2.5 / 16, so outputs render at OUTPUT_SIZE pixels.
        float scale = 1.25f / 8.0f;
        poseStack.scale(scale, scale, scale);
        itemRenderer.renderStatic(stack, ItemDisplayContext.FIXED, light, overlay, poseStack, buffer,
                be.getLevel(), seed);
        poseStack.popPose();
    }

    // ---- Fluid and meter ----

    /** A fluid box textured with the fluid's still sprite and tinted with its colour. */
    private static void renderFluid(VertexConsumer vc, PoseStack.Pose pose, Fluid fluid,
                                    float x0, float y0, float z0, float x1, float y1, float z1,
                                    int light, int overlay) {
        IClientFluidTypeExtensions props = IClientFluidTypeExtensions.of(fluid);
        TextureAtlasSprite sprite = FurnaceGlow.sprite(props.getStillTexture());
        // The tint's alpha bits are dropped, and FLUID_ALPHA supplies the alpha instead.
        FurnaceGlow.cube(vc, pose, sprite, 16.0f, x0, y0, z0, x1, y1, z1,
                props.getTintColor() & 0xFFFFFF, FLUID_ALPHA, light, overlay);
    }

    private static Fluid fluid(String id) {
        // An empty or unparseable id gives no fluid.
        ResourceLocation key = id.isEmpty() ? null : ResourceLocation.tryParse(id);
        return key == null ? Fluids.EMPTY : BuiltInRegistries.FLUID.get(key);
    }

    /** The charge meter: one full-bright east-facing quad per lit segment. */
    private static void renderCharge(VertexConsumer vc, PoseStack.Pose pose, int lit, int overlay) {
        TextureAtlasSprite sprite = FurnaceGlow.sprite(LED);
        float x = METER_X + SURFACE;
        Vector3f normal = new Vector3f(1, 0, 0);
        // A zero or negative count lights no segment.
        for (int segment = 0; segment < lit; segment++) {
            // For example, segment 2 spans y 8.5 to 9.25.
            float y0 = LED_Y0 + segment * LED_PITCH;
            float y1 = y0 + LED_HEIGHT;
            FurnaceGlow.quad(vc, pose, normal, LED_COLOR, 255, LightTexture.FULL_BRIGHT, overlay,
                    new float[]{x, y0, LED_Z0, sprite.getU0(), sprite.getV1()},
                    new float[]{x, y0, LED_Z1, sprite.getU1(), sprite.getV1()},
                    new float[]{x, y1, LED_Z1, sprite.getU1(), sprite.getV0()},
                    new float[]{x, y1, LED_Z0, sprite.getU0(), sprite.getV0()});
        }
    }
}
