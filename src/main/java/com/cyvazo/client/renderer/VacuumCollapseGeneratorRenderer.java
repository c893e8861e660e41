/*
 * Renders a generator's installed part models and its animated collapse field each frame. A static
 * block maps material names to standalone model locations, and registerModels hands those
 * locations to the model event so render can later fetch baked models. render first advances the
 * block entity's animation state through animate, then rotates to FACING and draws the parts in
 * block units. It then scales to 1/16 and draws the core, rims and lenses only while animation
 * intensity is above 0.01. All field geometry goes through cube and quad, and quad corrects each
 * quad's winding against its given normal.
 */
package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.blockentity.VacuumCollapseGeneratorBlockEntity;
import com.cyvazo.content.blockentity.VacuumCollapseVisualState;
import com.cyvazo.content.energy.CollapseNozzleMaterial;
import com.cyvazo.content.energy.VacuumCollapsePartMaterial;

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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Vector3f;

/**
 * Renders the installed VCG parts and the collapse field.
 *
 * <p>The chamber, stabilizer, and nozzle are standalone block models selected by material name.
 * The field is procedural: a spinning core of two nested cubes, glowing rims tinted by the chamber
 * material, and face lenses tinted by the stabilizer material. Animation state is kept in the
 * block entity's {@link VacuumCollapseVisualState.Animation}.
 */
public class VacuumCollapseGeneratorRenderer implements BlockEntityRenderer<VacuumCollapseGeneratorBlockEntity> {
    /**
     * CORE is a sprite id looked up in the block atlas by sprite(), while RIM and LENS are full
     * texture paths used directly as render-type textures.
     */
    private static final ResourceLocation CORE =
            CyvaZo.id("block/vacuum_collapse_generator/fx/core");
    private static final ResourceLocation RIM =
            CyvaZo.id("textures/block/vacuum_collapse_generator/fx/rim.png");
    private static final ResourceLocation LENS =
            CyvaZo.id("textures/block/vacuum_collapse_generator/fx/lens.png");

    /**
     * All three maps are keyed by serialized material name and filled only in the static
     * initializer; any name without an entry returns null, and renderPart then draws nothing.
     */
    private static final Map<String, ModelResourceLocation> CHAMBER_MODELS = new HashMap<>();
    private static final Map<String, ModelResourceLocation> STABILIZER_MODELS = new HashMap<>();
    private static final Map<String, ModelResourceLocation> NOZZLE_MODELS = new HashMap<>();
    /**
     * RGB glow per material name; render falls back to white (0xffffff) for names not in this map.
     */
    private static final Map<String, Integer> GLOW = Map.of(
            "steel", 0xc4ccd0, "titanium", 0xb6c8df, "tungstensteel", 0x7caeff,
            "nullite", 0xa05cff, "exotic", 0x46ffb6);
    /**
     * Near-black color for the inner core, and the color the outer core cube fades toward as
     * progress rises.
     */
    private static final int VOID = 0x08060e;
    /**
     * Bottom y of each rim band in pixels; with RIM_HEIGHT 0.5 the bands span 3.5 to 4.0 and 11.75
     * to 12.25.
     */
    private static final float[] RIM_YS = {3.5f, 11.75f};
    private static final float RIM_HEIGHT = 0.5f;

    static {
        for (VacuumCollapsePartMaterial material : VacuumCollapsePartMaterial.values()) {
            CHAMBER_MODELS.put(
                    material.getSerializedName(),
                    partModel("chamber", material.getSerializedName())
            );
            STABILIZER_MODELS.put(
                    material.getSerializedName(),
                    partModel("stabilizer", material.getSerializedName())
            );
        }
        for (CollapseNozzleMaterial material : CollapseNozzleMaterial.values()) {
            // Only vacuum-collapse-compatible nozzles get a model, so any other nozzle name looks
            // up null and renders nothing.
            if (material.vacuumCollapseCompatible()) {
                NOZZLE_MODELS.put(
                        material.getSerializedName(),
                        partModel("nozzle", material.getSerializedName())
                );
            }
        }
    }

    /**
     * Standalone model location named {@code <part>_<material>}, e.g. {@code chamber_steel}.
     */
    private static ModelResourceLocation partModel(String part, String material) {
        return new ModelResourceLocation(CyvaZo.id("block/vacuum_collapse_generator/" + part + "_" + material), "standalone");
    }

    private final ModelBlockRenderer modelRenderer;

    public VacuumCollapseGeneratorRenderer(BlockEntityRendererProvider.Context context) {
        this.modelRenderer = context.getBlockRenderDispatcher().getModelRenderer();
    }

    /**
     * Calling this static method runs the class's static initializer first, so all three maps are
     * filled before their values are registered.
     */
    public static void registerModels(ModelEvent.RegisterAdditional event) {
        CHAMBER_MODELS.values().forEach(event::register);
        STABILIZER_MODELS.values().forEach(event::register);
        NOZZLE_MODELS.values().forEach(event::register);
    }

    @Override
    public void render(
            VacuumCollapseGeneratorBlockEntity blockEntity,
            float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int combinedLight, int combinedOverlay) {
        if (blockEntity.getLevel() == null) return;
        var visual = blockEntity.visualState();
        var animation = blockEntity.animation();
        float time = AnimationClock.ticks(blockEntity.getLevel(), partialTick);
        // The shared animation object is updated before anything is drawn, so the core, rims and
        // lenses all read the same frame's values.
        animate(animation, visual, time);
        Direction facing = blockEntity.getBlockState().getValue(BaseMachineBlock.FACING);

        poseStack.pushPose();
        poseStack.translate(0.5f, 0f, 0.5f);
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - facing.toYRot()));
        poseStack.translate(-0.5f, 0f, -0.5f);
        // All three parts share one cutout buffer and are drawn before the 1/16 scale, so their
        // models are in block units.
        var solid = bufferSource.getBuffer(Sheets.cutoutBlockSheet());
        renderPart(CHAMBER_MODELS.get(visual.chamber()), poseStack, solid, combinedLight, combinedOverlay);
        renderPart(STABILIZER_MODELS.get(visual.stabilizer()), poseStack, solid, combinedLight, combinedOverlay);
        renderPart(NOZZLE_MODELS.get(visual.nozzle()), poseStack, solid, combinedLight, combinedOverlay);
        // The field geometry below is in 1/16 block units.
        poseStack.scale(1f / 16f, 1f / 16f, 1f / 16f);
        if (animation.intensity > 0.01f && !visual.chamber().isEmpty()) {
            int color = GLOW.getOrDefault(visual.chamber(), 0xffffff);
            renderCore(bufferSource.getBuffer(Sheets.translucentCullBlockSheet()), poseStack, animation, color, combinedOverlay);
            // The rim brightness pulses between 0.1 and 1.0 of intensity as sin(pulse) swings
            // between -1 and 1, then flicker lowers it further. For example, intensity 1 with
            // sin(pulse) 0 gives 0.55 before flicker.
            float flicker = animation.intensity * (0.55f + 0.45f * Mth.sin(animation.pulse)) * flicker(visual.instability(), time);
            renderRims(bufferSource.getBuffer(RenderType.eyes(RIM)), poseStack.last(), color, flicker, combinedOverlay);
        }
        if (animation.intensity > 0.01f && !visual.stabilizer().isEmpty()) {
            int color = GLOW.getOrDefault(visual.stabilizer(), 0xffffff);
            // The lens glow breathes slowly between 0.6 and 1.0 of intensity, driven by time
            // instead of the pulse.
            float glow = animation.intensity * (0.8f + 0.2f * Mth.sin(time * 0.2f));
            renderLenses(bufferSource.getBuffer(RenderType.eyes(LENS)), poseStack.last(), color, glow, combinedOverlay);
        }
        poseStack.popPose();
    }

    private static void animate(VacuumCollapseVisualState.Animation animation, VacuumCollapseVisualState state, float time) {
        // While lastTime is NaN the step is 0. Otherwise the elapsed time is clamped to 0 to 10,
        // so a pause or a clock running backwards cannot make the animation jump or run in
        // reverse.
        float dt = Double.isNaN(animation.lastTime) ? 0f : Mth.clamp((float) (time - animation.lastTime), 0f, 10f);
        animation.lastTime = time;
        // Eases toward the target by 8% of the gap per unit of dt; because dt is capped at 10, one
        // step covers at most 80%. For example, intensity 0 with collapsing true and dt 1 gives
        // 0.08.
        animation.intensity += ((state.collapsing() ? 1f : 0f) - animation.intensity) * Math.min(1f, dt * 0.08f);
        animation.progress += (state.progress() - animation.progress) * Math.min(1f, dt * 0.08f);
        // Pulse wraps at 2π and advances 0.12 to 0.57 per unit of dt as progress goes from 0 to 1;
        // spin wraps at 360 and turns 1 to 5 degrees per unit.
        animation.pulse = (animation.pulse + dt * (0.12f + 0.45f * animation.progress)) % Mth.TWO_PI;
        animation.spin = (animation.spin + dt * (1f + 4f * animation.progress)) % 360f;
    }

    private static float flicker(float instability, float time) {
        float amount = Mth.clamp(instability, 0f, 1f);
        // The product of two sines at different rates, taken only when positive, never exceeds 1.
        // Full instability can therefore dim the output to 0.4 at worst, and zero instability
        // always yields 1.
        return 1f - amount * 0.6f * Math.max(0f, Mth.sin(time * 1.9f) * Mth.sin(time * 3.7f + 1f));
    }

    private void renderPart(
            ModelResourceLocation location, PoseStack poseStack,
            VertexConsumer buffer, int light, int overlay) {
        if (location == null) return;
        BakedModel model = Minecraft.getInstance().getModelManager().getModel(location);
        // The model is drawn with no block state, an untinted white color, empty model data and
        // the cutout render type.
        modelRenderer.renderModel(
                poseStack.last(), buffer, null, model, 1f, 1f, 1f, light, overlay, ModelData.EMPTY, RenderType.cutout());
    }

    private static void renderCore(
            VertexConsumer buffer, PoseStack poseStack, VacuumCollapseVisualState.Animation animation, int color, int overlay) {
        TextureAtlasSprite sprite = sprite(CORE);
        float p = Mth.clamp(animation.progress, 0f, 1f);
        poseStack.pushPose();
        // The core is centered at pixel (8, 7.75, 6.5) and spins about the vertical axis by
        // animation.spin degrees.
        poseStack.translate(8f, 7.75f, 6.5f);
        poseStack.mulPose(Axis.YP.rotationDegrees(animation.spin));
        PoseStack.Pose pose = poseStack.last();
        // As p goes from 0 to 1, the inner cube's half-size grows from 0.35 to 1.6 and the outer
        // cube's shrinks from 2.3 to 1.2. Meanwhile the outer color moves up to 85% of the way
        // from the glow color to VOID, and its alpha rises from 150 to 210, scaled by intensity.
        cube(buffer, pose, sprite, 0.35f + 1.25f * p,
                VOID, Math.round(255 * animation.intensity), overlay);
        cube(buffer, pose, sprite, 2.3f - 1.1f * p,
                lerpColor(p * 0.85f, color, VOID), Math.round((150f + 60f * p) * animation.intensity), overlay);
        poseStack.popPose();
    }

    private static void renderRims(
            VertexConsumer buffer, PoseStack.Pose pose, int color, float alpha, int overlay) {
        // Brightness is folded into the RGB here, because the quads are always emitted with alpha
        // 255.
        color = scaleColor(color, alpha);
        // The rims outline a box from x 3.98 to 12.02 and z 2.48 to 10.52 in pixels.
        float minX = 3.98f;
        float maxX = 12.02f;
        float frontZ = 2.48f;
        float backZ = 10.52f;
        for (float top : RIM_YS) {
            float bottom = top + RIM_HEIGHT;
            // Four side faces of each rim band; u runs along x for north/south, along z for east/west.
            quad(buffer, pose, new Vector3f(0, 0, -1), color, 255, LightTexture.FULL_BRIGHT, overlay,
                    new float[]{minX, top, frontZ, 0, 1}, new float[]{maxX, top, frontZ, 1, 1},
                    new float[]{maxX, bottom, frontZ, 1, 0}, new float[]{minX, bottom, frontZ, 0, 0});
            quad(buffer, pose, new Vector3f(0, 0, 1), color, 255, LightTexture.FULL_BRIGHT, overlay,
                    new float[]{minX, top, backZ, 0, 1}, new float[]{maxX, top, backZ, 1, 1},
                    new float[]{maxX, bottom, backZ, 1, 0}, new float[]{minX, bottom, backZ, 0, 0});
            quad(buffer, pose, new Vector3f(-1, 0, 0), color, 255, LightTexture.FULL_BRIGHT, overlay,
                    new float[]{minX, top, frontZ, 0, 1}, new float[]{minX, top, backZ, 1, 1},
                    new float[]{minX, bottom, backZ, 1, 0}, new float[]{minX, bottom, frontZ, 0, 0});
            quad(buffer, pose, new Vector3f(1, 0, 0), color, 255, LightTexture.FULL_BRIGHT, overlay,
                    new float[]{maxX, top, frontZ, 0, 1}, new float[]{maxX, top, backZ, 1, 1},
                    new float[]{maxX, bottom, backZ, 1, 0}, new float[]{maxX, bottom, frontZ, 0, 0});
        }
    }

    private static void renderLenses(
            VertexConsumer buffer, PoseStack.Pose pose, int color, float alpha, int overlay) {
        color = scaleColor(color, alpha);
        // Each lens is a diamond on the west or east face; the second value is the normal's x.
        for (float[] lens : new float[][]{{3.77f, -1}, {12.23f, 1}}) {
            float x = lens[0];
            float n = lens[1];
            // Each diamond is centered at y 7.5, z 6.5, and reaches 0.85 pixels out along both y
            // and z.
            quad(
                    buffer, pose, new Vector3f(n, 0, 0), color, 255, LightTexture.FULL_BRIGHT, overlay,
                    new float[]{x, 6.65f, 6.5f, 0, 1}, new float[]{x, 7.5f, 7.35f, 1, 1},
                    new float[]{x, 8.35f, 6.5f, 1, 0}, new float[]{x, 7.5f, 5.65f, 0, 0});
        }
    }

    private static void cube(
            VertexConsumer buffer, PoseStack.Pose pose,
            TextureAtlasSprite sprite, float h, int color, int alpha, int overlay) {
        // Every cube face maps the whole sprite, using its bounds within the atlas.
        float u0 = sprite.getU0(), v0 = sprite.getV0(), u1 = sprite.getU1(), v1 = sprite.getV1();
        // Full block and sky light, so the field glows regardless of world light.
        int light = LightTexture.FULL_BRIGHT;
        // h is a half-extent, so each cube is centered on the current pose origin with an edge
        // length of 2h.
        quad(buffer, pose, new Vector3f(0, 0, -1), color, alpha, light, overlay,
                new float[]{-h, -h, -h, u0, v1}, new float[]{h, -h, -h, u1, v1}, new float[]{h, h, -h, u1, v0}, new float[]{-h, h, -h, u0, v0});
        quad(buffer, pose, new Vector3f(0, 0, 1), color, alpha, light, overlay,
                new float[]{-h, -h, h, u0, v1}, new float[]{h, -h, h, u1, v1}, new float[]{h, h, h, u1, v0}, new float[]{-h, h, h, u0, v0});
        quad(buffer, pose, new Vector3f(-1, 0, 0), color, alpha, light, overlay,
                new float[]{-h, -h, -h, u0, v1}, new float[]{-h, -h, h, u1, v1}, new float[]{-h, h, h, u1, v0}, new float[]{-h, h, -h, u0, v0});
        quad(buffer, pose, new Vector3f(1, 0, 0), color, alpha, light, overlay,
                new float[]{h, -h, -h, u0, v1}, new float[]{h, -h, h, u1, v1}, new float[]{h, h, h, u1, v0}, new float[]{h, h, -h, u0, v0});
        quad(buffer, pose, new Vector3f(0, 1, 0), color, alpha, light, overlay,
                new float[]{-h, h, -h, u0, v0}, new float[]{h, h, -h, u1, v0}, new float[]{h, h, h, u1, v1}, new float[]{-h, h, h, u0, v1});
        quad(buffer, pose, new Vector3f(0, -1, 0), color, alpha, light, overlay,
                new float[]{-h, -h, -h, u0, v0}, new float[]{h, -h, -h, u1, v0}, new float[]{h, -h, h, u1, v1}, new float[]{-h, -h, h, u0, v1});
    }

    /**
     * Emits one quad with an explicit normal. The winding is taken from the first two edges and
     * reversed if it would face away from {@code normal}.
     */
    private static void quad(
            VertexConsumer buffer, PoseStack.Pose pose, Vector3f normal,
            int color, int alpha, int light, int overlay, float[] p0, float[] p1, float[] p2, float[] p3) {
        Vector3f e1 = new Vector3f(p1[0] - p0[0], p1[1] - p0[1], p1[2] - p0[2]);
        Vector3f e2 = new Vector3f(p2[0] - p0[0], p2[1] - p0[1], p2[2] - p0[2]);
        // If the first two edges' cross product points against the normal, the corners are emitted
        // as p0, p3, p2, p1. For the north rim face, e1 = (8.04, 0, 0) and e2 = (8.04, 0.5, 0)
        // give a cross of (0, 0, 4.02); its dot with (0, 0, -1) is negative, so the order is
        // reversed.
        float[][] positions = e1.cross(e2).dot(normal) < 0f
                ? new float[][]{p0, p3, p2, p1}
                : new float[][]{p0, p1, p2, p3};
        // Channels are unpacked from 0xRRGGBB; alpha is passed separately rather than read from
        // the color.
        float red = ((color >> 16) & 0xff);
        float green = ((color >> 8) & 0xff);
        float blue = (color & 0xff);
        for (float[] p : positions) {
            buffer.addVertex(pose, p[0], p[1], p[2])
                    .setColor((int) red, (int) green, (int) blue, alpha)
                    .setUv(p[3], p[4])
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(pose, normal.x(), normal.y(), normal.z());
        }
    }

    private static TextureAtlasSprite sprite(ResourceLocation id) {
        // Looks the id up in the block atlas, the same atlas the translucent block sheet draws
        // from.
        return Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(id);
    }

    private static int scaleColor(int rgb, float alpha) {
        alpha = Mth.clamp(alpha, 0f, 1f);
        // Each channel is scaled and rounded; for example 0xa05cff at 0.5 gives r 80, g 46 and b
        // 128 (127.5 rounded up).
        int r = Math.round(((rgb >> 16) & 0xff) * alpha);
        int g = Math.round(((rgb >> 8) & 0xff) * alpha);
        int b = Math.round((rgb & 0xff) * alpha);
        return (r << 16) | (g << 8) | b;
    }

    private static int lerpColor(float amount, int from, int to) {
        // amount 0 yields from and 1 yields to; renderCore passes at most 0.85, so the outer cube
        // never fully reaches VOID.
        int r = Math.round(Mth.lerp(amount, (from >> 16) & 0xff, (to >> 16) & 0xff));
        int g = Math.round(Mth.lerp(amount, (from >> 8) & 0xff, (to >> 8) & 0xff));
        int b = Math.round(Mth.lerp(amount, from & 0xff, to & 0xff));
        return (r << 16) | (g << 8) | b;
    }
}
