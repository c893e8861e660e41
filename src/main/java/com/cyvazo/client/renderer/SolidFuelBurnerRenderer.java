package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.blockentity.SolidFuelBurnerBlockEntity;
import com.cyvazo.content.blockentity.SolidFuelBurnerVisualState;
import com.cyvazo.content.energy.FuelBoxMaterial;
import com.cyvazo.content.energy.FuelTankMaterial;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.energy.SolidFuelBurnerStoke;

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
 * Draws the solid-fuel burner. Fixed parts are baked standalone models chosen per material; fuel,
 * tank fluid, embers, flames, draught blades and charge LEDs are drawn as quads.
 *
 * <p>Everything animated is sampled from world game time. On/off smoothing of the fire lives in a
 * small per-block {@link SolidFuelBurnerVisualState.Animation}.
 */
public class SolidFuelBurnerRenderer implements BlockEntityRenderer<SolidFuelBurnerBlockEntity> {
    private static final Map<String, ModelResourceLocation> HEAT_CORE_MODELS = new HashMap<>();
    private static final Map<String, ModelResourceLocation> FUEL_BOX_MODELS = new HashMap<>();
    private static final Map<String, ModelResourceLocation> DIVIDER_MODELS = new HashMap<>();
    private static final Map<String, ModelResourceLocation> FUEL_TANK_MODELS = new HashMap<>();

    private static final ResourceLocation FUEL = CyvaZo.id("block/solid_fuel_burner/fx/fuel");
    private static final ResourceLocation EMBERS = CyvaZo.id("block/solid_fuel_burner/fx/embers");
    private static final ResourceLocation LED = CyvaZo.id("block/solid_fuel_burner/fx/led");
    private static final ResourceLocation SHUTTER = CyvaZo.id("block/solid_fuel_burner/grille");
    private static final ResourceLocation FLAME = CyvaZo.id("textures/block/solid_fuel_burner/fx/flame.png");
    private static final ResourceLocation GLOW = CyvaZo.id("textures/block/solid_fuel_burner/fx/glow.png");
    private static final ResourceLocation GAS_FLAME = CyvaZo.id("textures/block/solid_fuel_burner/fx/gas_flame.png");
    private static final ResourceLocation GAS_GLOW = CyvaZo.id("textures/block/solid_fuel_burner/fx/gas_glow.png");
    private static final String GAS_JET = FuelTankMaterial.GAS_JET.getSerializedName();

    // Sight glass and fuel bin bounds, in model pixels.
    private static final float GLASS_X = 8.0F / 16.0F;
    private static final float GLASS_Z0 = 4.5F;
    private static final float GLASS_Z1 = 6.0F;
    private static final float GLASS_Y0 = 6.5F;
    private static final float GLASS_Y1 = 11.0F;
    private static final float BIN_X0 = 0.875F; // inner faces of the fuel box walls
    private static final float BIN_X1 = 2.625F;
    private static final float BIN_Z0 = 2.375F;
    private static final float BIN_Z1 = 8.125F;
    private static final float BIN_SPLIT = 5.25F;
    private static final float DIVIDER_HALF = 3.0F / 16.0F;
    private static final float BIN_FLOOR = 5.5F; // inner floor of the fuel box; fill is measured from here
    private static final float BIN_TOP = 12.0F;

    // Ember bed, seated on the bin floor.
    private static final float BED_X0 = 4.75F;
    private static final float BED_X1 = 11.25F;
    private static final float BED_Z0 = 1.5F;
    private static final float BED_Z1 = 8.0F;
    private static final float BED_Y = BIN_FLOOR;
    private static final float BED_MAX = 1.75F;

    // Interior walls of the combustion cavity, where the firelight is drawn.
    private static final float CAVITY_X0 = 4.5F;
    private static final float CAVITY_X1 = 11.5F;
    private static final float CAVITY_Y0 = 4.5F;
    private static final float CAVITY_Y1 = 10.0F;
    private static final float CAVITY_Z0 = 1.0F;
    private static final float CAVITY_Z1 = 8.5F;

    private static final float[] FLAME_ROWS = {2.5F, 4.25F, 6.0F, 7.5F};
    private static final int FLAMES_PER_ROW = 4;

    // Three draught blades in the front door, each sliding across its slot from the left.
    private static final float[] DRAUGHT_SLOT_X0 = {5.59375F, 7.34375F, 9.09375F};
    private static final float DRAUGHT_SLOT_WIDTH = 21.0F / 16.0F;
    private static final float DRAUGHT_SLOT_Y0 = 2.8F;
    private static final float DRAUGHT_SLOT_Y1 = 3.55F;
    private static final float DOOR_FRONT = 0.5F;
    // Smallest opening of the blades, so the slots never close completely.
    private static final float MIN_DRAUGHT = 0.2F;

    private static final float METER_X = 14.0F;
    private static final float METER_Y0 = 3.0F;
    private static final float LED_Z0 = 12.0F;
    private static final float LED_Z1 = 13.0F;
    private static final float LED_PITCH = 0.875F;
    private static final float LED_HEIGHT = 0.625F;

    // Keeps overlays proud of the model's own geometry instead of z-fighting with it.
    private static final float SURFACE = 0.01F;
    private static final int EMBER_HOT = 0xFFFFFF;
    private static final int EMBER_BANKED = 0x8C5A44;
    private static final int LED_COLOR = 0x8CF07A;

    private final ModelBlockRenderer modelRenderer;

    // One standalone model per material for each swappable part.
    static {
        for (HeatCoreMaterial material : HeatCoreMaterial.values()) {
            HEAT_CORE_MODELS.put(material.getSerializedName(), part("heat_core_" + material.getSerializedName()));
        }
        // The "unique" key is an extra heat core model with no matching material value, so the
        // visual state can name it directly.
        HEAT_CORE_MODELS.put("unique", part("heat_core_unique"));
        for (FuelBoxMaterial material : FuelBoxMaterial.values()) {
            FUEL_BOX_MODELS.put(material.getSerializedName(), part("fuel_box_" + material.getSerializedName()));
            DIVIDER_MODELS.put(material.getSerializedName(), part("fuel_box_divider_" + material.getSerializedName()));
        }
        for (FuelTankMaterial material : FuelTankMaterial.values()) {
            FUEL_TANK_MODELS.put(material.getSerializedName(), part("fuel_tank_" + material.getSerializedName()));
        }
    }

    public SolidFuelBurnerRenderer(final BlockEntityRendererProvider.Context context) {
        this.modelRenderer = context.getBlockRenderDispatcher().getModelRenderer();
    }

    /**
     * Registers every part model as an additional standalone model so that it gets baked.
     */
    public static void registerModels(final ModelEvent.RegisterAdditional event) {
        // This must run in the additional-model registration event. Otherwise the part models are
        // never baked and cannot be fetched when rendering.
        HEAT_CORE_MODELS.values().forEach(event::register);
        FUEL_BOX_MODELS.values().forEach(event::register);
        DIVIDER_MODELS.values().forEach(event::register);
        FUEL_TANK_MODELS.values().forEach(event::register);
    }

    private static ModelResourceLocation part(final String name) {
        // The "standalone" variant marks a model loaded on its own rather than through a block
        // state.
        return new ModelResourceLocation(CyvaZo.id("block/solid_fuel_burner/" + name), "standalone");
    }

    @Override
    public void render(
            final SolidFuelBurnerBlockEntity blockEntity,
            final float partialTick,
            final PoseStack poseStack,
            final MultiBufferSource bufferSource,
            final int packedLight,
            final int packedOverlay
    ) {
        if (blockEntity.getLevel() == null) {
            return;
        }

        SolidFuelBurnerVisualState state = blockEntity.visualState();
        SolidFuelBurnerVisualState.Animation animation = blockEntity.animation();
        // Partial tick is added so the animations move smoothly between game ticks.
        float time = AnimationClock.ticks(blockEntity.getLevel(), partialTick);
        animate(animation, state, time);
        Direction facing = blockEntity.getBlockState().getValue(BaseMachineBlock.FACING);

        poseStack.pushPose();
        poseStack.translate(0.5F, 0.0F, 0.5F);
        // Rotates about the block centre. Facing north (yaw 180) gives no rotation, so the parts
        // are authored facing north; south (yaw 0) turns them 180 degrees.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - facing.toYRot()));
        poseStack.translate(-0.5F, 0.0F, -0.5F);

        VertexConsumer cutout = bufferSource.getBuffer(Sheets.cutoutBlockSheet());
        renderPart(poseStack, cutout, HEAT_CORE_MODELS.get(state.heatCore()), packedLight, packedOverlay);
        renderPart(poseStack, cutout, FUEL_BOX_MODELS.get(state.fuelBox()), packedLight, packedOverlay);
        // The divider is drawn only when the box holds more than one bin.
        if (state.bins() > 1) {
            renderPart(poseStack, cutout, DIVIDER_MODELS.get(state.fuelBox()), packedLight, packedOverlay);
        }
        renderPart(poseStack, cutout, FUEL_TANK_MODELS.get(state.fuelTank()), packedLight, packedOverlay);

        // Everything below is authored in model-pixel coordinates, so from here on the pose is 1:1
        // with the baked geometry above.
        poseStack.scale(0.0625F, 0.0625F, 0.0625F);
        PoseStack.Pose pose = poseStack.last();
        // Fuel is drawn only when the box material has a model, so the surfaces never float inside
        // a missing box.
        if (FUEL_BOX_MODELS.containsKey(state.fuelBox())) {
            renderFuel(cutout, pose, state, packedLight, packedOverlay);
        }
        boolean gas = GAS_JET.equals(state.fuelTank());
        renderSightGlass(cutout, pose, state, packedLight, packedOverlay);
        // Gas jets have no ember bed, only flames and glow.
        if (state.burn() > 0.001F && !gas) {
            renderBed(cutout, pose, state, animation, time, packedOverlay);
        }
        // A negative charge means there is no reading to show.
        if (state.charge() >= 0.0F) {
            renderCharge(cutout, pose, state.chargeSegments(), packedOverlay);
        }
        renderDraught(cutout, pose, state.stoke(), packedLight, packedOverlay);

        if (animation.fire > 0.01F) {
            // Firelight on the cavity walls first, then the flame tongues in front of it.
            renderFirelight(bufferSource.getBuffer(RenderType.eyes(gas ? GAS_GLOW : GLOW)),
                    pose, animation, time, packedOverlay);
            renderFlames(bufferSource.getBuffer(RenderType.eyes(gas ? GAS_FLAME : FLAME)),
                    pose, state, animation, time, packedOverlay);
        }

        poseStack.popPose();
    }

    /** Rise smoothly when lit, decay more slowly when the fuel runs out: a block only goes out gradually. */
    private static void animate(SolidFuelBurnerVisualState.Animation animation, SolidFuelBurnerVisualState state, float time) {
        // Cap the step so a stale lastTime after a long gap cannot jump the fire in a single frame.
        float elapsed = Double.isNaN(animation.lastTime) ? 0.0F : Mth.clamp((float) (time - animation.lastTime), 0.0F, 10.0F);
        animation.lastTime = time;
        float target = state.burning() ? 1.0F : 0.0F;
        // Rising moves 15% of the remaining gap per tick and falling only 5%, so the fire lights
        // quickly and dies slowly. With the 10-tick cap, a long gap while lit reaches full fire at
        // once (10 × 0.15 clamps to 1), while a long gap after going out only halves the remaining
        // fire (10 × 0.05 = 0.5).
        animation.fire += (target - animation.fire) * Math.min(1.0F, elapsed * (target > animation.fire ? 0.15F : 0.05F));
    }

    private void renderPart(
            final PoseStack poseStack,
            final VertexConsumer consumer,
            final ModelResourceLocation location,
            final int light,
            final int overlay
    ) {
        // A material with no model entry leaves the part undrawn instead of failing the frame.
        if (location == null) {
            return;
        }

        BakedModel model = Minecraft.getInstance().getModelManager().getModel(location);
        this.modelRenderer.renderModel(poseStack.last(), consumer, null, model, 1.0F, 1.0F, 1.0F, light, overlay, ModelData.EMPTY, RenderType.cutout());
    }

    /**
     * Draws the fuel surface of each bin at its fill height. With more than one bin the divider
     * splits the box along Z, so each surface stops at the divider.
     */
    private static void renderFuel(
            final VertexConsumer consumer,
            final PoseStack.Pose pose,
            final SolidFuelBurnerVisualState state,
            final int light,
            final int overlay
    ) {
        TextureAtlasSprite fuel = sprite(FUEL);
        int bins = state.bins();
        for (int bin = 0; bin < bins; bin++) {
            float level = Mth.clamp(state.fuel(bin), 0.0F, 1.0F);
            // Nearly empty bins are skipped so no surface lies flush with the floor.
            if (level <= 0.001F) {
                continue;
            }

            // With two bins, bin 0 stops at the near face of the divider and bin 1 starts at its
            // far face. For example, 5.25 ± 0.1875 gives z 2.375–5.0625 and z 5.4375–8.125. A
            // single bin spans the whole box.
            float z0 = bins > 1 && bin == 1 ? BIN_SPLIT + DIVIDER_HALF : BIN_Z0;
            float z1 = bins > 1 && bin == 0 ? BIN_SPLIT - DIVIDER_HALF : BIN_Z1;
            // Fill runs from the bin floor to the top. For example, level 0.5 gives 5.5 + 6.5 ×
            // 0.5 = 8.75.
            float top = BIN_FLOOR + (BIN_TOP - BIN_FLOOR) * level;
            int color = state.fuelTint(bin);
            quad(consumer, pose, new Vector3f(0.0F, 1.0F, 0.0F), color, 255, light, overlay,
                    new float[]{BIN_X0, top, z0, fuel.getU0(), fuel.getV0()},
                    new float[]{BIN_X1, top, z0, fuel.getU1(), fuel.getV0()},
                    new float[]{BIN_X1, top, z1, fuel.getU1(), fuel.getV1()},
                    new float[]{BIN_X0, top, z1, fuel.getU0(), fuel.getV1()});
        }
    }

    /**
     * Draws the tank fluid as a flat plate at the sight glass, filled from the bottom. Fluids that
     * emit light are drawn fullbright.
     */
    private static void renderSightGlass(
            final VertexConsumer consumer,
            final PoseStack.Pose pose,
            final SolidFuelBurnerVisualState state,
            final int light,
            final int overlay
    ) {
        float fill = Mth.clamp(state.tankFill(), 0.0F, 1.0F);
        ResourceLocation fluidId = ResourceLocation.tryParse(state.tankFluid());
        if (fill <= 0.001F || fluidId == null) {
            return;
        }

        Fluid fluid = BuiltInRegistries.FLUID.get(fluidId);
        // An id that is not registered resolves to the registry's default, the empty fluid, which
        // has nothing to show.
        if (fluid == Fluids.EMPTY) {
            return;
        }

        IClientFluidTypeExtensions fluidType = IClientFluidTypeExtensions.of(fluid);
        TextureAtlasSprite sprite = sprite(fluidType.getStillTexture());
        float top = GLASS_Y0 + (GLASS_Y1 - GLASS_Y0) * fill;
        // The V range is cut by the same fraction as the height, so a partly filled plate shows
        // the top part of the sprite at its natural scale instead of squashing the whole sprite.
        // For example, fill 0.5 puts the top at 6.5 + 4.5 × 0.5 = 8.75 and shows half the sprite.
        float topV = sprite.getV0() + (sprite.getV1() - sprite.getV0()) * fill;
        // Full block and sky light, so glowing fluids ignore the surrounding darkness.
        int plateLight = fluid.getFluidType().getLightLevel() > 0 ? LightTexture.FULL_BRIGHT : light;
        // Float the plate just proud of the outer glass so it never z-fights the model.
        float panel = GLASS_X - 0.01F;

        // The alpha byte of the tint is masked off because alpha is passed separately as fully
        // opaque.
        quad(consumer, pose, new Vector3f(-1.0F, 0.0F, 0.0F), fluidType.getTintColor() & 0xFFFFFF, 255, plateLight, overlay,
                new float[]{panel, GLASS_Y0, GLASS_Z0, sprite.getU0(), topV},
                new float[]{panel, GLASS_Y0, GLASS_Z1, sprite.getU1(), topV},
                new float[]{panel, top, GLASS_Z1, sprite.getU1(), sprite.getV0()},
                new float[]{panel, top, GLASS_Z0, sprite.getU0(), sprite.getV0()});
    }

    /**
     * The ember bed: a fullbright block whose height follows {@code burn} and whose colour runs
     * from banked to hot with the fire level, with a slow flicker on top.
     */
    private static void renderBed(
            final VertexConsumer consumer,
            final PoseStack.Pose pose,
            final SolidFuelBurnerVisualState state,
            final SolidFuelBurnerVisualState.Animation animation,
            final float time,
            final int overlay
    ) {
        // The bed depth runs from 0.3 at burn 0 to 1.75 at burn 1. For example, burn 0.5 gives 0.3
        // + 1.45 × 0.5 = 1.025.
        float depth = 0.3F + (BED_MAX - 0.3F) * Mth.clamp(state.burn(), 0.0F, 1.0F);
        // This stays between 0.8 and 1.0, so the ember colour dips a little below the current fire
        // level but never above it.
        float flicker = 0.9F + 0.1F * Mth.sin(time * 0.37F) * Mth.sin(time * 0.13F + 1.0F);
        int ember = lerpColor(Mth.clamp(animation.fire * flicker, 0.0F, 1.0F), EMBER_BANKED, EMBER_HOT);
        cube(consumer, pose, sprite(EMBERS), 4.0F, BED_X0, BED_Y, BED_Z0, BED_X1, BED_Y + depth, BED_Z1, ember, 255, LightTexture.FULL_BRIGHT, overlay);
    }

    /**
     * Rows of flame tongues rising out of the bed. Their height follows {@code rate} and the fire
     * level; each tongue flickers and sways on its own phase, and all are capped below the cavity
     * roof.
     */
    private static void renderFlames(
            final VertexConsumer consumer,
            final PoseStack.Pose pose,
            final SolidFuelBurnerVisualState state,
            final SolidFuelBurnerVisualState.Animation animation,
            final float time,
            final int overlay
    ) {
        // The flames start partway up the bed's possible depth, at 60% of the burn-scaled rise.
        // For example, burn 1 puts the base at 5.5 + 0.3 + 1.45 × 0.6 = 6.67.
        float base = BED_Y + 0.3F + (BED_MAX - 0.3F) * Mth.clamp(state.burn(), 0.0F, 1.0F) * 0.6F;
        // The rate may exceed 1 up to 1.25, which gives the tallest flame of 1.6 + 3.0 = 4.6 at
        // full fire. At zero fire the flames have no height at all.
        float height = (1.6F + 2.4F * Mth.clamp(state.rate(), 0.0F, 1.25F)) * animation.fire;
        // The bed width split four ways, 6.5 / 4 = 1.625 per tongue.
        float width = (BED_X1 - BED_X0) / FLAMES_PER_ROW;
        Vector3f facing = new Vector3f(0.0F, 0.0F, -1.0F);

        for (int row = 0; row < FLAME_ROWS.length; row++) {
            float z = FLAME_ROWS[row];
            for (int i = 0; i < FLAMES_PER_ROW; i++) {
                float phase = i * 1.7F + row * 2.9F;
                // The product of two sines gives a flicker between 0.5 and 1.0. A small per-column
                // frequency offset keeps the tongues from pulsing in step.
                float flicker = 0.75F + 0.25F * Mth.sin(time * (0.45F + 0.07F * i) + phase)
                        * Mth.sin(time * 0.21F + phase * 0.5F);
                // Each tongue sways on its own phase rather than all leaning together.
                float sway = Mth.sin(time * 0.3F + phase) * 0.25F;

                // Odd rows are shifted half a tongue to the right so the rows stagger. Each tongue
                // is also widened to 1.4 slots, so neighbours overlap.
                float x0 = BED_X0 + width * i - width * 0.2F + width * 0.5F * (row % 2);
                float x1 = x0 + width * 1.4F;
                // The front row is kept a little shorter.
                float top = Math.min(CAVITY_Y1 - 0.25F,
                        base + height * flicker * (row == 0 ? 0.85F : 1.0F));
                // Greyscale tint: the texture carries the colour, the tint only the brightness.
                int brightness = Math.round(255.0F * Mth.clamp(animation.fire * (0.65F + 0.35F * flicker), 0.0F, 1.0F));
                // Equal red, green and blue values give a grey tint of the computed brightness.
                int tint = brightness << 16 | brightness << 8 | brightness;

                // The flame and glow textures are bound on their own rather than taken from the
                // atlas, so the UVs span 0 to 1.
                quad(consumer, pose, facing, tint, 255, LightTexture.FULL_BRIGHT, overlay,
                        new float[]{x0, base, z, 0.0F, 1.0F},
                        new float[]{x1, base, z, 1.0F, 1.0F},
                        new float[]{x1 + sway, top, z, 1.0F, 0.0F},
                        new float[]{x0 + sway, top, z, 0.0F, 0.0F});
            }
        }
    }

    /**
     * Lights the back wall, both side walls and the roof of the combustion cavity with a
     * flickering glow that follows the fire level.
     */
    private static void renderFirelight(
            final VertexConsumer consumer,
            final PoseStack.Pose pose,
            final SolidFuelBurnerVisualState.Animation animation,
            final float time,
            final int overlay
    ) {
        float flicker = 0.8F + 0.2F * Mth.sin(time * 0.53F) * Mth.sin(time * 0.17F + 2.0F);
        // The flicker stays between 0.6 and 1.0, and the extra 0.85 factor keeps the walls dimmer
        // than the flames. At most this gives a brightness of about 217.
        int brightness = Math.round(255.0F * Mth.clamp(animation.fire * flicker * 0.85F, 0.0F, 1.0F));
        int tint = brightness << 16 | brightness << 8 | brightness;

        // Nudged off the baked back wall so the envelope never z-fights it.
        float back = CAVITY_Z1 - 0.01F;
        quad(consumer, pose, new Vector3f(0.0F, 0.0F, -1.0F), tint, 255, LightTexture.FULL_BRIGHT, overlay,
                new float[]{CAVITY_X0, CAVITY_Y0, back, 0.0F, 1.0F},
                new float[]{CAVITY_X1, CAVITY_Y0, back, 1.0F, 1.0F},
                new float[]{CAVITY_X1, CAVITY_Y1, back, 1.0F, 0.0F},
                new float[]{CAVITY_X0, CAVITY_Y1, back, 0.0F, 0.0F});

        // The side walls are moved 0.01 inward. Their normals point into the cavity, chosen by
        // which side of the centre x falls on.
        for (float x : new float[]{CAVITY_X0 + 0.01F, CAVITY_X1 - 0.01F}) {
            Vector3f normal = new Vector3f(x < (CAVITY_X0 + CAVITY_X1) / 2.0F ? 1.0F : -1.0F, 0.0F, 0.0F);
            quad(consumer, pose, normal, tint, 255, LightTexture.FULL_BRIGHT, overlay,
                    new float[]{x, CAVITY_Y0, CAVITY_Z0, 0.0F, 1.0F},
                    new float[]{x, CAVITY_Y0, CAVITY_Z1, 1.0F, 1.0F},
                    new float[]{x, CAVITY_Y1, CAVITY_Z1, 1.0F, 0.0F},
                    new float[]{x, CAVITY_Y1, CAVITY_Z0, 0.0F, 0.0F});
        }

        float crown = CAVITY_Y1 - 0.01F;
        quad(consumer, pose, new Vector3f(0.0F, -1.0F, 0.0F), tint, 255, LightTexture.FULL_BRIGHT, overlay,
                new float[]{CAVITY_X0, crown, CAVITY_Z0, 0.0F, 0.0F},
                new float[]{CAVITY_X1, crown, CAVITY_Z0, 1.0F, 0.0F},
                new float[]{CAVITY_X1, crown, CAVITY_Z1, 1.0F, 1.0F},
                new float[]{CAVITY_X0, crown, CAVITY_Z1, 0.0F, 1.0F});
    }

    /**
     * Draught blades across the door slots. A higher stoke opens them further; at the lowest
     * stoke they still leave part of each slot open.
     */
    private static void renderDraught(
            final VertexConsumer consumer,
            final PoseStack.Pose pose,
            final int stoke,
            final int light,
            final int overlay
    ) {
        float span = 75.0F;
        // The stoke is shifted down by 25 and spread over a span of 75, so a stoke of 25 gives the
        // minimum opening of 0.2 and a stoke of 100 gives 1.0. At 1.0 the cover is zero and
        // nothing is drawn.
        float opening = MIN_DRAUGHT + 0.8F * (SolidFuelBurnerStoke.clamp(stoke) - 25) / span;
        float cover = DRAUGHT_SLOT_WIDTH * (1.0F - opening);
        if (cover <= SURFACE) {
            return;
        }

        TextureAtlasSprite shutter = sprite(SHUTTER);
        float depth = 0.38F;
        for (float x0 : DRAUGHT_SLOT_X0) {
            // Each blade starts 0.1 to the left of its slot so no gap shows at the slot's edge,
            // and it runs from depth 0.38 out to the door front.
            cube(consumer, pose, shutter, 16.0F, x0 - 0.1F, DRAUGHT_SLOT_Y0, depth,
                    x0 + cover, DRAUGHT_SLOT_Y1, DOOR_FRONT, 0xFFFFFF, 255, light, overlay);
        }
    }

    /**
     * One fullbright LED per charge segment, stacked up the side meter from the bottom.
     */
    private static void renderCharge(final VertexConsumer consumer, final PoseStack.Pose pose, final int segments, final int overlay) {
        TextureAtlasSprite sprite = sprite(LED);
        float x = METER_X + SURFACE;

        // The LED sprite is stretched over each pip rather than tiled as cube() would.
        Vector3f normal = new Vector3f(1.0F, 0.0F, 0.0F);
        for (int i = 0; i < segments; i++) {
            // Pips sit 0.875 apart and are 0.625 tall, leaving a 0.25 gap, with the first one
            // starting half a pixel above the meter base.
            float y0 = METER_Y0 + 0.5F + i * LED_PITCH;
            float y1 = y0 + LED_HEIGHT;
            quad(consumer, pose, normal, LED_COLOR, 255, LightTexture.FULL_BRIGHT, overlay,
                    new float[]{x, y0, LED_Z0, sprite.getU0(), sprite.getV1()},
                    new float[]{x, y0, LED_Z1, sprite.getU1(), sprite.getV1()},
                    new float[]{x, y1, LED_Z1, sprite.getU1(), sprite.getV0()},
                    new float[]{x, y1, LED_Z0, sprite.getU0(), sprite.getV0()});
        }
    }

    private static void cube(
            final VertexConsumer consumer,
            final PoseStack.Pose pose,
            final TextureAtlasSprite sprite,
            final float tile,
            final float x0,
            final float y0,
            final float z0,
            final float x1,
            final float y1,
            final float z1,
            final int color,
            final int alpha,
            final int light,
            final int overlay
    ) {
        // One full sprite covers {@code tile} model units; longer edges are clamped to one sprite.
        float u0 = sprite.getU0();
        float v0 = sprite.getV0();
        float du = sprite.getU1() - u0;
        float dv = sprite.getV1() - v0;
        // The U range for x and z and the V range for y and z are scaled separately, so each face
        // keeps the texel size of its own edges.
        float u1 = u0 + du * Math.min(1.0F, (x1 - x0) / tile);
        float uz = u0 + du * Math.min(1.0F, (z1 - z0) / tile);
        float vy = v0 + dv * Math.min(1.0F, (y1 - y0) / tile);
        float vz = v0 + dv * Math.min(1.0F, (z1 - z0) / tile);

        // Only five faces are emitted. The bottom face is never drawn, since these boxes sit on
        // other geometry.
        quad(consumer, pose, new Vector3f(0.0F, 0.0F, -1.0F), color, alpha, light, overlay,
                new float[]{x0, y0, z0, u0, vy}, new float[]{x1, y0, z0, u1, vy},
                new float[]{x1, y1, z0, u1, v0}, new float[]{x0, y1, z0, u0, v0});
        quad(consumer, pose, new Vector3f(0.0F, 0.0F, 1.0F), color, alpha, light, overlay,
                new float[]{x0, y0, z1, u0, vy}, new float[]{x1, y0, z1, u1, vy},
                new float[]{x1, y1, z1, u1, v0}, new float[]{x0, y1, z1, u0, v0});
        quad(consumer, pose, new Vector3f(-1.0F, 0.0F, 0.0F), color, alpha, light, overlay,
                new float[]{x0, y0, z0, u0, vy}, new float[]{x0, y0, z1, uz, vy},
                new float[]{x0, y1, z1, uz, v0}, new float[]{x0, y1, z0, u0, v0});
        quad(consumer, pose, new Vector3f(1.0F, 0.0F, 0.0F), color, alpha, light, overlay,
                new float[]{x1, y0, z0, u0, vy}, new float[]{x1, y0, z1, uz, vy},
                new float[]{x1, y1, z1, uz, v0}, new float[]{x1, y1, z0, u0, v0});
        quad(consumer, pose, new Vector3f(0.0F, 1.0F, 0.0F), color, alpha, light, overlay,
                new float[]{x0, y1, z0, u0, v0}, new float[]{x1, y1, z0, u1, v0},
                new float[]{x1, y1, z1, u1, vz}, new float[]{x0, y1, z1, u0, vz});
    }

    private static void quad(
            final VertexConsumer consumer,
            final PoseStack.Pose pose,
            final Vector3f normal,
            final int color,
            final int alpha,
            final int light,
            final int overlay,
            final float[] a,
            final float[] b,
            final float[] c,
            final float[] d
    ) {
        // Reverse the corner order when the winding disagrees with the given normal.
        Vector3f u = new Vector3f(b[0] - a[0], b[1] - a[1], b[2] - a[2]);
        Vector3f v = new Vector3f(c[0] - a[0], c[1] - a[1], c[2] - a[2]);
        // Callers may list corners in either winding. The cross product of the first two edges is
        // compared with the requested normal, and the order is reversed when they disagree, so
        // back-face culling keeps the face that points along the normal.
        boolean flip = u.cross(v).dot(normal) < 0.0F;
        float[][] corners = flip ? new float[][]{a, d, c, b} : new float[][]{a, b, c, d};

        int red = color >> 16 & 0xFF;
        int green = color >> 8 & 0xFF;
        int blue = color & 0xFF;
        for (float[] corner : corners) {
            consumer.addVertex(pose, corner[0], corner[1], corner[2])
                    .setColor(red, green, blue, alpha)
                    .setUv(corner[3], corner[4])
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(pose, normal.x(), normal.y(), normal.z());
        }
    }

    private static TextureAtlasSprite sprite(final ResourceLocation texture) {
        return Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(texture);
    }

    private static int lerpColor(final float progress, final int from, final int to) {
        // Each channel is interpolated on its own and rounded; the result carries no alpha byte.
        int red = Math.round(Mth.lerp(progress, from >> 16 & 0xFF, to >> 16 & 0xFF));
        int green = Math.round(Mth.lerp(progress, from >> 8 & 0xFF, to >> 8 & 0xFF));
        int blue = Math.round(Mth.lerp(progress, from & 0xFF, to & 0xFF));
        return red << 16 | green << 8 | blue;
    }
}
