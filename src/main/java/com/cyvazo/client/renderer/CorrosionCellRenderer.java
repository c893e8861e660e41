package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.blockentity.CorrosionCellBlockEntity;
import com.cyvazo.content.blockentity.CorrosionVisualState;
import com.cyvazo.content.registry.ModFluids;

import java.util.LinkedHashMap;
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Draws the cell's animated parts from its {@link CorrosionVisualState}: the
 * spinning fan, the current gauge needle, the cathode, settled sludge, the
 * dissolving anode with its bubbles, the clouding bath and the reservoir level.
 * Motions are eased between state updates instead of snapping to them.
 */
public class CorrosionCellRenderer implements BlockEntityRenderer<CorrosionCellBlockEntity> {

    /** The standalone fan model, registered for baking. */
    private static final ModelResourceLocation FAN =
            new ModelResourceLocation(CyvaZo.id("block/corrosion_cell/fan"), "standalone");

    private static final ResourceLocation ANODE = CyvaZo.id("block/corrosion_cell/anode");
    private static final ResourceLocation CATHODE = CyvaZo.id("block/corrosion_cell/cathode");
    private static final ResourceLocation SLUDGE = CyvaZo.id("block/corrosion_cell/sludge");
    private static final ResourceLocation BUBBLE = CyvaZo.id("block/corrosion_cell/fx/bubble");
    private static final ResourceLocation NEEDLE = CyvaZo.id("block/corrosion_cell/fx/needle");

    // Bath interior in block pixels.
    private static final float BATH_X0 = 3.05f, BATH_X1 = 12.95f;
    private static final float BATH_Z0 = 2.55f, BATH_Z1 = 8.95f;
    private static final float BATH_FLOOR = 3f;
    private static final float BATH_SURFACE = 12.5f;
    /** Front face of the cathode plate. */
    private static final float CATHODE_Z0 = 8.2f;

    /** The anode's horizontal centre. */
    private static final float ANODE_X = 8f;
    private static final float ANODE_Z = 5.5f;
    /** The anode hangs down from this height. */
    private static final float ANODE_TOP = 12f;
    /** Length of a full anode. */
    private static final float ANODE_LENGTH = 8f;
    /** Top of the anode's connection stem. */
    private static final float STEM_TOP = 13.5f;
    /** Height of the sludge layer when full. */
    private static final float SLUDGE_MAX = 1.5f;

    /** The fan's rotation axis. */
    private static final float FAN_X = 8f;
    private static final float FAN_Z = 13f;
    private static final float FAN_DEGREES_PER_TICK = 36f;

    /** Gauge hub position and dial face depth. */
    private static final float DIAL_X = 1.75f;
    private static final float DIAL_Y = 3.25f;
    private static final float DIAL_FACE_Z = 0.5f;
    private static final float NEEDLE_LENGTH = 0.95f;
    /** The needle swings ±60° around straight up. */
    private static final float NEEDLE_SWEEP = 60f;

    /** Bubble count at full current. */
    private static final int MAX_BUBBLES = 16;
    /** The bath clouds toward this colour as fuel dissolves. */
    private static final int MILKY = 0xD6DED8;
    private static final float MAX_CLOUDING = 0.55f;

    /** Colour for metals not listed in METALS. */
    private static final int DEFAULT_METAL = 0xA0A4A8;
    private static final Map<String, Integer> METALS = new LinkedHashMap<>();
    static {
        METALS.put("aluminum", 0xBFCDDA);
        METALS.put("titanium", 0x8EA0B7);
        METALS.put("tungstensteel", 0x5A6370);
        METALS.put("naquadah", 0x2D8C74);
        METALS.put("iron", 0xB7B7AD);
        METALS.put("copper", 0xD77A3C);
        METALS.put("scrap", 0x8A6A52);
    }

    private final ModelBlockRenderer modelRenderer;

    public CorrosionCellRenderer(BlockEntityRendererProvider.Context context) {
        modelRenderer = context.getBlockRenderDispatcher().getModelRenderer();
    }

    /** Register the fan model for baking. */
    public static void registerModels(ModelEvent.RegisterAdditional event) {
        // Without this registration, getModel(FAN) would find no baked fan model.
        event.register(FAN);
    }

    @Override
    public void render(CorrosionCellBlockEntity blockEntity, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Without a level there is no game time to animate from.
        if (blockEntity.getLevel() == null) {
            return;
        }

        CorrosionVisualState visual = blockEntity.visualState();
        CorrosionVisualState.Animation animation = blockEntity.animation();
        float time = AnimationClock.ticks(blockEntity.getLevel(), partialTick);
        animate(animation, visual, time);

        Direction facing = blockEntity.getBlockState().getValue(BaseMachineBlock.FACING);
        poseStack.pushPose();
        poseStack.translate(0.5f, 0f, 0.5f);
        // A facing with toYRot 180 gets no rotation, and others turn about the block centre. The
        // 1/16 scale after this lets every later coordinate be given in pixels.
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - facing.toYRot()));
        poseStack.translate(-0.5f, 0f, -0.5f);
        poseStack.scale(0.0625f, 0.0625f, 0.0625f);

        renderFan(animation, poseStack, bufferSource, packedLight, packedOverlay);
        renderNeedle(animation.current, poseStack, bufferSource, packedLight, packedOverlay);
        renderCathode(visual.cathode(), poseStack, bufferSource, packedLight, packedOverlay);
        renderSludge(visual.sludge(), poseStack, bufferSource, packedLight, packedOverlay);

        // The anode, its bubbles and the clouding all need both a fuel id and more than a sliver
        // of fuel. Below 0.001 the bath is drawn clear.
        boolean anodeInBath = !visual.fuel().isEmpty() && animation.fuelLeft > 0.001f;
        if (anodeInBath) {
            renderFuel(visual.fuel(), animation.fuelLeft, poseStack, bufferSource, packedLight, packedOverlay);
        }
        if (visual.bath()) {
            if (anodeInBath) {
                renderBubbles(visual.fuel(), animation, time, poseStack, bufferSource, packedLight, packedOverlay);
            }
            // The cloud fraction is the fuel already dissolved, 1 - fuelLeft. At half fuel the
            // bath is 0.55 * 0.5 = 27.5% of the way to MILKY.
            renderElectrolyte(anodeInBath ? 1f - animation.fuelLeft : 0f, poseStack, bufferSource, packedLight, packedOverlay);
        }
        renderReservoir(visual.reservoirFluid(), visual.reservoir(), poseStack, bufferSource, packedLight, packedOverlay);

        poseStack.popPose();
    }

    /**
     * Ease the animated quantities toward the state's values at a rate based
     * on the time elapsed since the last frame (capped at 10 ticks).
     */
    private static void animate(CorrosionVisualState.Animation animation, CorrosionVisualState visual, float time) {
        // A missing lastTime (NaN, the first frame) counts as 10 ticks, which makes both easing
        // factors reach 1, so the first frame snaps to the state. The clamp to 0 stops a clock
        // that went backwards from reversing the easing or the fan. The cap of 10 limits how far
        // one frame can move after a long gap.
        float dt = Double.isNaN(animation.lastTime) ? 10f : Mth.clamp((float) (time - animation.lastTime), 0f, 10f);
        animation.lastTime = time;

        // The current closes a quarter of the gap per tick: at dt = 1 it moves 25%, and at dt >= 4
        // it lands exactly on the state's value.
        animation.current += (visual.current() - animation.current) * Math.min(1f, dt * 0.25f);
        // At current 1 the fan turns 36° per tick, one revolution per 10 ticks. The modulo keeps
        // the angle small so float precision does not degrade over long sessions.
        animation.fanAngle = (animation.fanAngle + animation.current * FAN_DEGREES_PER_TICK * dt) % 360f;

        // Any rise of more than 0.2 is taken as a fresh insert and jumps straight there. Smaller
        // changes ease at 10% of the gap per tick and close fully once dt reaches 10. A state at
        // or below zero always snaps, so a used-up anode vanishes at once instead of shrinking
        // slowly.
        if (visual.fuelLeft() > animation.fuelLeft + 0.2f || visual.fuelLeft() <= 0f) {
            animation.fuelLeft = visual.fuelLeft(); // a fresh insert or an empty cell snaps
        } else {
            animation.fuelLeft += (visual.fuelLeft() - animation.fuelLeft) * Math.min(1f, dt * 0.1f);
        }
    }

    /** Spins the fan model about its axis at a rate set by the current. */
    private void renderFan(CorrosionVisualState.Animation animation, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        BakedModel fan = Minecraft.getInstance().getModelManager().getModel(FAN);

        poseStack.pushPose();
        poseStack.translate(FAN_X, 0f, FAN_Z);
        poseStack.mulPose(Axis.YP.rotationDegrees(animation.fanAngle)); // stationary when current = 0
        poseStack.translate(-FAN_X, 0f, -FAN_Z);
        // The pose is in pixels; the model is in block units.
        poseStack.scale(16f, 16f, 16f);
        modelRenderer.renderModel(poseStack.last(), bufferSource.getBuffer(Sheets.cutoutBlockSheet()),
                null, fan, 1f, 1f, 1f, packedLight, packedOverlay, ModelData.EMPTY, RenderType.cutout());
        poseStack.popPose();
    }

    private static void renderNeedle(float current, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay) {
        TextureAtlasSprite sprite = sprite(NEEDLE);
        // A no-cull type is used because the needle is a single quad with no back face. It stays
        // visible whatever its winding.
        VertexConsumer vertex = bufferSource.getBuffer(RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS));
        PoseStack.Pose pose = poseStack.last();

        // current 0 maps to -60°, 0.5 to straight up and 1 to +60°. Values outside 0..1 are pinned
        // to the end stops.
        double radians = Math.toRadians(-NEEDLE_SWEEP + 2f * NEEDLE_SWEEP * Mth.clamp(current, 0f, 1f));
        float dx = (float) -Math.sin(radians);
        float dy = (float) Math.cos(radians);
        float half = 0.07f;
        // (px, py) is perpendicular to the blade and 0.07 px long, so the base is 0.14 px wide and
        // the tip 30% of that.
        float px = -dy * half;
        float py = dx * half;
        float tipX = DIAL_X + dx * NEEDLE_LENGTH;
        float tipY = DIAL_Y + dy * NEEDLE_LENGTH;
        // The needle sits 0.03 px off the dial face toward -z, so the two surfaces do not z-fight.
        float z = DIAL_FACE_Z - 0.03f;

        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        // Thin red blade narrowing toward the tip.
        vertex(vertex, pose, DIAL_X - px, DIAL_Y - py, z, u0, v1, 0xC4, 0x34, 0x28, 0xFF, packedLight, packedOverlay, 0f, 0f, -1f);
        vertex(vertex, pose, DIAL_X + px, DIAL_Y + py, z, u1, v1, 0xC4, 0x34, 0x28, 0xFF, packedLight, packedOverlay, 0f, 0f, -1f);
        vertex(vertex, pose, tipX + px * 0.3f, tipY + py * 0.3f, z, u1, v0, 0xC4, 0x34, 0x28, 0xFF, packedLight, packedOverlay, 0f, 0f, -1f);
        vertex(vertex, pose, tipX - px * 0.3f, tipY - py * 0.3f, z, u0, v0, 0xC4, 0x34, 0x28, 0xFF, packedLight, packedOverlay, 0f, 0f, -1f);
    }

    /** The cathode plate, tinted by its metal. */
    private static void renderCathode(String cathode, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay) {
        if (cathode.isEmpty()) {
            return;
        }
        // The cathode needs an exact METALS key, unlike the fuel, which matches by substring.
        int color = METALS.getOrDefault(cathode, DEFAULT_METAL);
        VertexConsumer vertex = bufferSource.getBuffer(Sheets.cutoutBlockSheet());
        PoseStack.Pose pose = poseStack.last();
        TextureAtlasSprite sprite = sprite(CATHODE);
        box(vertex, pose, sprite, 3.75f, 3.25f, CATHODE_Z0, 12.25f, 12.75f, CATHODE_Z0 + 0.5f, color, 0xFF, packedLight, packedOverlay);
    }

    /** Settled sludge on the bath floor, rising with the sludge level. */
    private static void renderSludge(float sludge, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay) {
        if (sludge <= 0f) {
            return;
        }
        // Any positive amount shows at least 0.15 px of sludge, up to 1.5 px when full. The layer
        // stops 0.05 px short of the cathode's front face.
        float top = BATH_FLOOR + Math.max(0.15f, SLUDGE_MAX * Mth.clamp(sludge, 0f, 1f));
        VertexConsumer vertex = bufferSource.getBuffer(Sheets.cutoutBlockSheet());
        box(vertex, poseStack.last(), sprite(SLUDGE), BATH_X0, BATH_FLOOR, BATH_Z0, BATH_X1, top, CATHODE_Z0 - 0.05f,
                0xFFFFFF, 0xFF, packedLight, packedOverlay);
    }

    /**
     * The anode hanging from ANODE_TOP down into the bath, shaped by the fuel
     * item and tinted by its metal. It shortens and thins as the fuel is used.
     */
    private static void renderFuel(String fuel, float fuelLeft, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay) {
        FuelShape shape = FuelShape.of(fuel);
        int color = metalColor(fuel);
        VertexConsumer vertex = bufferSource.getBuffer(Sheets.cutoutBlockSheet());
        PoseStack.Pose pose = poseStack.last();
        TextureAtlasSprite sprite = sprite(ANODE);
        float thinness = Mth.clamp(fuelLeft, 0f, 1f);
        // Width and thickness shrink, but never below about half.
        float halfWidth = shape.halfWidth * (0.55f + 0.45f * thinness);
        float halfThickness = shape.halfThickness * (0.5f + 0.5f * thinness);
        float top = ANODE_TOP;
        float bottom = top - ANODE_LENGTH * thinness;
        float z0 = ANODE_Z - halfThickness;
        float z1 = ANODE_Z + halfThickness;
        box(vertex, pose, sprite, ANODE_X - halfWidth, bottom, z0, ANODE_X + halfWidth, top, z1,
                color, 0xFF, packedLight, packedOverlay);
        // Connection stem above the anode.
        box(vertex, pose, sprite, ANODE_X - 0.75f, top, ANODE_Z - 0.4f, ANODE_X + 0.75f, STEM_TOP,
                ANODE_Z + 0.4f, color, 0xFF, packedLight, packedOverlay);
    }

    /**
     * Bubbles rising beside the anode up to the bath surface. Positions come
     * from a hash of the bubble index and the clock, so they stay stable
     * between frames. The count scales with the current.
     */
    private static void renderBubbles(String fuel, CorrosionVisualState.Animation animation, float time,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // The count is rounded, so a current of 0.5 gives 8 bubbles. Below about 0.03 none are
        // drawn.
        int bubbles = Math.round(MAX_BUBBLES * Mth.clamp(animation.current, 0f, 1f));
        if (bubbles <= 0) {
            return;
        }
        // This must match the geometry in renderFuel, or the bubbles would drift off the anode's
        // faces as it shrinks.
        FuelShape shape = FuelShape.of(fuel);
        float thinness = Mth.clamp(animation.fuelLeft, 0f, 1f);
        float halfWidth = shape.halfWidth * (0.55f + 0.45f * thinness);
        float halfThickness = shape.halfThickness * (0.5f + 0.5f * thinness);
        float top = ANODE_TOP;
        float bottom = top - ANODE_LENGTH * thinness;
        float surface = BATH_SURFACE;
        // For a full anode this is 12.5 - 4 = 8.5 px. For an almost-empty one it is about 0.5 px.
        float riseRange = surface - bottom;
        float size = 0.2f;

        VertexConsumer vertex = bufferSource.getBuffer(Sheets.translucentCullBlockSheet());
        PoseStack.Pose pose = poseStack.last();
        TextureAtlasSprite sprite = sprite(BUBBLE);
        for (int i = 0; i < bubbles; i++) {
            // Each bubble gets three distinct salts, and none is 0. hash(0) is always 0, which
            // would pin the first bubble's values.
            float h1 = hash(i * 3 + 1);
            float h2 = hash(i * 3 + 2);
            float h3 = hash(i * 3 + 3);
            float speed = 0.06f + 0.06f * h1; // pixels per tick
            float t = time * speed + h3 * riseRange; // per-bubble phase offset
            // Java's % keeps the sign of the dividend, so the second modulo keeps y within
            // [bottom, surface). riseRange is never zero, because bottom runs from 4 (full anode)
            // to 12 (empty) while the surface is at 12.5.
            float y = bottom + (t % riseRange + riseRange) % riseRange; // wraps back to the anode bottom
            float x = ANODE_X - halfWidth + 2f * halfWidth * h2 + 0.15f * Mth.sin(time * 0.3f + i);
            // Bubbles alternate between the front and back faces, 0.3 px off the surface.
            float z = (i % 2 == 0) ? ANODE_Z - halfThickness - 0.3f : ANODE_Z + halfThickness + 0.3f;
            box(vertex, pose, sprite, x - size, y - size, z - size, x + size, y + size, z + size,
                    0xFFFFFF, 0xFF, packedLight, packedOverlay);
        }
    }

    /** The electrolyte filling the bath, clouding toward MILKY as fuel dissolves. */
    private static void renderElectrolyte(float fuelDissolved, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay) {
        IClientFluidTypeExtensions fluid = IClientFluidTypeExtensions.of(ModFluids.ELECTROLYTE_SOLUTION_SOURCE.get());
        TextureAtlasSprite sprite = sprite(fluid.getStillTexture());
        // The tint's alpha byte is dropped and alpha 200 is used instead. Clouding stops at 55% of
        // MILKY, so the fluid colour always shows through.
        int color = mix(fluid.getTintColor() & 0xFFFFFF, MILKY, MAX_CLOUDING * Mth.clamp(fuelDissolved, 0f, 1f));
        VertexConsumer vertex = bufferSource.getBuffer(Sheets.translucentCullBlockSheet());
        // No bottom face.
        boxFaces(vertex, poseStack.last(), sprite, BATH_X0, BATH_FLOOR, BATH_Z0, BATH_X1, BATH_SURFACE, BATH_Z1,
                color, 200, packedLight, packedOverlay, false);
    }

    /** The reservoir's fluid column, its height following the fill level. */
    private static void renderReservoir(Fluid fluid, float reservoir, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay) {
        if (fluid == Fluids.EMPTY || reservoir <= 0.001f) {
            return;
        }
        IClientFluidTypeExtensions type = IClientFluidTypeExtensions.of(fluid);
        TextureAtlasSprite sprite = sprite(type.getStillTexture());
        // The column runs from 3.5 px up to 12 px when full. At half fill the top is at 7.75 px.
        float top = 3.5f + 8.5f * Mth.clamp(reservoir, 0f, 1f);
        VertexConsumer vertex = bufferSource.getBuffer(Sheets.translucentCullBlockSheet());
        boxFaces(vertex, poseStack.last(), sprite, 0.7f, 3.5f, 5.95f, 2.3f, top, 8.55f,
                type.getTintColor() & 0xFFFFFF, 230, packedLight, packedOverlay, false);
    }

    /** Colour of the first METALS key contained in the item id's path. */
    private static int metalColor(String itemId) {
        // The namespace is stripped, so only the path is searched for metal names. METALS keeps
        // its declaration order, so a path containing two keys matches the one listed first.
        String name = itemId.contains(":") ? itemId.substring(itemId.indexOf(':') + 1) : itemId;
        for (Map.Entry<String, Integer> entry : METALS.entrySet()) {
            if (name.contains(entry.getKey())) {
                return entry.getValue();
            }
        }
        return DEFAULT_METAL;
    }

    private static TextureAtlasSprite sprite(ResourceLocation id) {
        return Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(id);
    }

    /** Cheap deterministic 0..1 per seed: bubble phases must not flicker between frames. */
    private static float hash(int salt) {
        int value = salt * -1640531535;
        value ^= value >>> 15;
        value *= -2048144789;
        value ^= value >>> 13;
        // The low 16 bits over 65535 give 0..1 inclusive, and the same salt always gives the same
        // value.
        return (value & 0xFFFF) / 65535f;
    }

    /** Channel-wise blend between two RGB colours by factor t. */
    private static int mix(int a, int b, float t) {
        // t = 0 returns a and t = 1 returns b, channel by channel. The inputs must be plain RGB,
        // without an alpha byte.
        int r = Math.round(Mth.lerp(t, a >> 16 & 0xFF, b >> 16 & 0xFF));
        int g = Math.round(Mth.lerp(t, a >> 8 & 0xFF, b >> 8 & 0xFF));
        int c = Math.round(Mth.lerp(t, a & 0xFF, b & 0xFF));
        return r << 16 | g << 8 | c;
    }

    /** A box with all six faces. */
    private static void box(VertexConsumer vertex, PoseStack.Pose pose, TextureAtlasSprite sprite,
            float x0, float y0, float z0, float x1, float y1, float z1,
            int color, int alpha, int packedLight, int packedOverlay) {
        boxFaces(vertex, pose, sprite, x0, y0, z0, x1, y1, z1, color, alpha, packedLight, packedOverlay, true);
    }

    /**
     * Draws the faces of a box given in pixels, with UVs taken from the face's
     * position in the block. The bottom face is optional.
     */
    private static void boxFaces(VertexConsumer vertex, PoseStack.Pose pose, TextureAtlasSprite sprite,
            float x0, float y0, float z0, float x1, float y1, float z1,
            int color, int alpha, int packedLight, int packedOverlay, boolean withBottom) {
        int r = color >> 16 & 0xFF;
        int g = color >> 8 & 0xFF;
        int b = color & 0xFF;
        // The vertices wind counter-clockwise as seen from outside, which the culling render types
        // rely on. U is mirrored on the north and east faces so the texture is not flipped there.
        // V uses 16 - y because texture v grows downward while y grows up.
        quad(vertex, pose, sprite, r, g, b, alpha, packedLight, packedOverlay, 0, 0, -1, // north (-z)
                x1, y0, z0, 16 - x1, 16 - y0,
                x0, y0, z0, 16 - x0, 16 - y0,
                x0, y1, z0, 16 - x0, 16 - y1,
                x1, y1, z0, 16 - x1, 16 - y1);
        quad(vertex, pose, sprite, r, g, b, alpha, packedLight, packedOverlay, 0, 0, 1, // south (+z)
                x0, y0, z1, x0, 16 - y0,
                x1, y0, z1, x1, 16 - y0,
                x1, y1, z1, x1, 16 - y1,
                x0, y1, z1, x0, 16 - y1);
        quad(vertex, pose, sprite, r, g, b, alpha, packedLight, packedOverlay, -1, 0, 0, // west (-x)
                x0, y0, z0, z0, 16 - y0,
                x0, y0, z1, z1, 16 - y0,
                x0, y1, z1, z1, 16 - y1,
                x0, y1, z0, z0, 16 - y1);
        quad(vertex, pose, sprite, r, g, b, alpha, packedLight, packedOverlay, 1, 0, 0, // east (+x)
                x1, y0, z1, 16 - z1, 16 - y0,
                x1, y0, z0, 16 - z0, 16 - y0,
                x1, y1, z0, 16 - z0, 16 - y1,
                x1, y1, z1, 16 - z1, 16 - y1);
        // top (+y)
        quad(vertex, pose, sprite, r, g, b, alpha, packedLight, packedOverlay, 0, 1, 0,
                x0, y1, z0, x0, z0, x0, y1, z1, x0, z1,
                x1, y1, z1, x1, z1, x1, y1, z0, x1, z0);
        // bottom (-y)
        if (withBottom) {
            quad(vertex, pose, sprite, r, g, b, alpha, packedLight, packedOverlay, 0, -1, 0,
                    x0, y0, z1, x0, 16 - z1,
                    x0, y0, z0, x0, 16 - z0,
                    x1, y0, z0, x1, 16 - z0,
                    x1, y0, z1, x1, 16 - z1);
        }
    }

    private static void quad(VertexConsumer vertex, PoseStack.Pose pose, TextureAtlasSprite sprite,
            int r, int g, int b, int alpha, int packedLight, int packedOverlay, float nx, float ny, float nz,
            float px0, float py0, float pz0, float u0, float v0,
            float px1, float py1, float pz1, float u1, float v1,
            float px2, float py2, float pz2, float u2, float v2,
            float px3, float py3, float pz3, float u3, float v3) {
        vertex(vertex, pose, px0, py0, pz0, u(sprite, u0), v(sprite, v0), r, g, b, alpha, packedLight, packedOverlay, nx, ny, nz);
        vertex(vertex, pose, px1, py1, pz1, u(sprite, u1), v(sprite, v1), r, g, b, alpha, packedLight, packedOverlay, nx, ny, nz);
        vertex(vertex, pose, px2, py2, pz2, u(sprite, u2), v(sprite, v2), r, g, b, alpha, packedLight, packedOverlay, nx, ny, nz);
        vertex(vertex, pose, px3, py3, pz3, u(sprite, u3), v(sprite, v3), r, g, b, alpha, packedLight, packedOverlay, nx, ny, nz);
    }

    private static float u(TextureAtlasSprite sprite, float pixels) {
        // UVs are clamped to the sprite, so faces lying past the block's 0..16 range do not sample
        // neighbouring atlas sprites.
        return sprite.getU(Mth.clamp(pixels / 16f, 0f, 1f));
    }

    private static float v(TextureAtlasSprite sprite, float pixels) {
        return sprite.getV(Mth.clamp(pixels / 16f, 0f, 1f));
    }

    private static void vertex(VertexConsumer vertex, PoseStack.Pose pose, float x, float y, float z,
            float u, float v, int r, int g, int b, int alpha, int packedLight, int packedOverlay,
            float nx, float ny, float nz) {
        vertex.addVertex(pose, x, y, z).setColor(r, g, b, alpha)
                .setUv(u, v).setOverlay(packedOverlay).setLight(packedLight).setNormal(pose, nx, ny, nz);
    }

    /** The shape the loaded fuel item takes in the bath, chosen by its item id. */
    private enum FuelShape {
        ANODE(3f, 0.75f),  // 6x1.5
        PLATE(2.75f, 0.375f), // 5.5x0.75
        SCRAP(2.25f, 0.5f); // 4.5x1

        private final float halfWidth;
        private final float halfThickness;

        FuelShape(float halfWidth, float halfThickness) {
            this.halfWidth = halfWidth;
            this.halfThickness = halfThickness;
        }

        private static FuelShape of(String itemId) {
            // The "_anode" suffix is checked first. Any id ending in "scrap", with or without an
            // underscore, is SCRAP, and everything else falls back to PLATE.
            if (itemId.endsWith("_anode")) {
                return ANODE;
            }
            return itemId.endsWith("scrap") ? SCRAP : PLATE;
        }
    }
}
