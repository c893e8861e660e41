/*
 * Draws the cavitation generator block entity each frame and keeps a client-side animation object
 * on the block entity that is updated here. render first advances rotor speed, angle and glow from
 * the synced visual state, using elapsed animation-clock ticks. It then rotates the pose to the
 * block's facing and scales it to sixteenths, so all later geometry is given in pixels. The rotor
 * is a baked standalone model chosen by material name and darkened by wear; the glow, the fin heat
 * and the two fluid tanks are built from hand-made quads.
 */
package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.blockentity.CavitationGeneratorBlockEntity;
import com.cyvazo.content.blockentity.CavitationVisualState;
import com.cyvazo.content.energy.CavitationRotorDynamics;
import com.cyvazo.content.energy.CavitationRotorMaterial;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

/** Animates cavitation-generator rotor models in the world. */
public class CavitationGeneratorRenderer implements BlockEntityRenderer<CavitationGeneratorBlockEntity> {
    /**
     * Both textures are drawn with the eyes render type through quad, sideQuad and topQuad, which
     * pass full-bright light.
     */
    private static final ResourceLocation GLOW = CyvaZo.id("textures/block/cavitation_generator/fx/glow.png");
    private static final ResourceLocation HEAT = CyvaZo.id("textures/block/cavitation_generator/fx/heat.png");

    /**
     * Filled once at class load and keyed by the material's serialized name; renderRotor looks up
     * visual.rotor() with the same string, and any unknown name yields null, so no rotor is drawn.
     */
    private static final Map<String, ModelResourceLocation> ROTOR_MODELS = new HashMap<>();
    /**
     * Pivot of the rotor in pixel coordinates; renderRotor turns the rotor about the Z axis
     * through (8, 9).
     */
    private static final float AXIS_X = 8.0F;
    private static final float AXIS_Y = 9.0F;
    /**
     * At a smoothed speed of 1.0, each elapsed tick adds 30 degrees of rotation; at 0.5 it adds
     * 15.
     */
    private static final float DEGREES_PER_TICK_AT_MAX = 30.0F;
    static {
        for (var material : CavitationRotorMaterial.values())
            ROTOR_MODELS.put(material.getSerializedName(), new ModelResourceLocation(
                    CyvaZo.id("block/cavitation_generator/rotor_" + material.getSerializedName()), "standalone"));
    }

    /**
     * Taken once from the dispatcher and reused for every rotor draw.
     */
    private final ModelBlockRenderer modelRenderer;

    public CavitationGeneratorRenderer(BlockEntityRendererProvider.Context context) {
        this.modelRenderer = context.getBlockRenderDispatcher().getModelRenderer();
    }

    /**
     * Must run during model registration, otherwise renderRotor's getModel has no baked rotor
     * model for these locations.
     */
    public static void registerModels(ModelEvent.RegisterAdditional event) {
        ROTOR_MODELS.values().forEach(event::register);
    }

    /**
     * Left x edge of each of the seven fins; renderHeat draws each fin 0.5 pixels wide starting at
     * this value.
     */
    private static final float[] FIN_XS = {4, 5.25F, 6.5F, 7.75F, 9, 10.25F, 11.5F};
    /**
     * A full tank spans y 3.5 to 12 pixels.
     */
    private static final float TANK_BOTTOM = 3.5F;
    private static final float TANK_HEIGHT = 8.5F;

    @Override
    public void render(CavitationGeneratorBlockEntity blockEntity, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // The animation clock needs a level, so nothing is drawn without one.
        if (blockEntity.getLevel() == null) return;
        CavitationVisualState visual = blockEntity.visualState();
        float time = AnimationClock.ticks(blockEntity.getLevel(), partialTick);
        // Runs before any drawing, so the rotor angle and glow used below belong to this frame.
        animate(blockEntity.animation(), visual, time);

        Direction facing = blockEntity.getBlockState().getValue(BaseMachineBlock.FACING);
        poseStack.pushPose();
        // Rotates about the block centre: facing.toYRot() is 180 for north, giving no turn, and 0
        // for south, giving 180 degrees.
        poseStack.translate(0.5F, 0.0F, 0.5F);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - facing.toYRot()));
        poseStack.translate(-0.5F, 0.0F, -0.5F);
        // From here on, one unit is one pixel, matching the constants used by every helper.
        poseStack.scale(1.0F / 16.0F, 1.0F / 16.0F, 1.0F / 16.0F);

        renderRotor(blockEntity.animation(), visual, poseStack, bufferSource, packedLight, packedOverlay);
        renderGlow(blockEntity.animation(), visual.calm(), time, poseStack, bufferSource, packedOverlay);
        renderHeat(visual.strain(), poseStack, bufferSource, packedOverlay);
        // The input tank sits at x 0.7 to 2.3 and the output tank at 13.7 to 15.3, with the same
        // depth and height.
        renderTank(visual.inputFluid(), visual.input(), 0.7F, 2.3F, poseStack, bufferSource, packedLight, packedOverlay);
        renderTank(visual.outputFluid(), visual.output(), 13.7F, 15.3F, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }

    // Server phases become client-side spin-up and coast-down, with no position snaps from packet timing.
    private static void animate(CavitationVisualState.Animation animation, CavitationVisualState visual, float time) {
        // Clamp the first frame after world load or unload to avoid applying an unknown time delta.
        float dt = Double.isNaN(animation.lastTime) ? 0.0F : Mth.clamp((float) (time - animation.lastTime), 0.0F, 10.0F);
        // Stored so the next frame measures its own delta from this one.
        animation.lastTime = time;

        // Exponential smoothing keeps rotation visually continuous across sparse server updates.
        animation.speed += (visual.speed() - animation.speed) * Math.min(1.0F, dt * 0.35F);
        // With dt of 1, speed closes 35% of the gap to the target, going 0, 0.35, 0.58 toward 1;
        // at dt of about 2.86 or more it snaps to the target. The remainder keeps the angle under
        // 360 in magnitude.
        animation.angle = (animation.angle + animation.speed * DEGREES_PER_TICK_AT_MAX * dt) % 360.0F;

        // The target stays 0 unless the visual state reports cavitation; otherwise it is the
        // generation at the smoothed speed, divided by 1.35.
        float targetGlow = visual.cavitating()
                ? (float) (CavitationRotorDynamics.generation(animation.speed) / 1.35)
                : 0.0F;
        // Glow eases toward its target at 30% of the gap per tick, so it fades out gradually after
        // cavitation stops.
        animation.glow += (targetGlow - animation.glow) * Math.min(1.0F, dt * 0.3F);
    }

    private void renderRotor(CavitationVisualState.Animation animation, CavitationVisualState visual,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // The rotor string picks the material model; an unrecognised string skips the rotor
        // entirely.
        ModelResourceLocation modelLocation = ROTOR_MODELS.get(visual.rotor());
        if (modelLocation == null) return;
        BakedModel model = Minecraft.getInstance().getModelManager().getModel(modelLocation);
        // Wear from 0 to 1 maps brightness from 1.0 down to 0.6; for example, wear 0.5 gives 0.8.
        float wear = 1.0F - 0.4F * Mth.clamp(visual.wear(), 0.0F, 1.0F);

        poseStack.pushPose();
        // Translate, rotate and translate back so the spin is about (AXIS_X, AXIS_Y) rather than
        // the origin.
        poseStack.translate(AXIS_X, AXIS_Y, 0.0F);
        poseStack.mulPose(Axis.ZP.rotationDegrees(animation.angle));
        poseStack.translate(-AXIS_X, -AXIS_Y, 0.0F);
        // Undoes the 1/16 scale for the model, whose geometry is in block units.
        poseStack.scale(16.0F, 16.0F, 16.0F);

        // Green and blue are scaled by 0.97 and 0.94 of the wear factor, which gives the rotor a
        // slightly warm tint.
        modelRenderer.renderModel(poseStack.last(), bufferSource.getBuffer(Sheets.cutoutBlockSheet()), null, model,
                wear, wear * 0.97F, wear * 0.94F,
                packedLight, packedOverlay, ModelData.EMPTY, RenderType.cutout());
        poseStack.popPose();
    }

    private static void renderGlow(CavitationVisualState.Animation animation, float calm, float time,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedOverlay) {
        // Skips the draw while the smoothed glow is negligible.
        if (animation.glow <= 0.01F) return;
        // A steadier and more laminar bubble field gives the flow-erosion glow less turbulence to animate.
        float turbulence = 0.04F + 0.36F * (1.0F - Mth.clamp(calm, 0.0F, 1.0F));
        // The product of the two sines lies in [-1, 1], so flicker ranges over [1 - 2·turbulence,
        // 1]; at calm 0, turbulence is 0.4 and flicker swings between 0.2 and 1.
        float flicker = 1.0F - turbulence
                + turbulence * Mth.sin(time * 1.35F) * Mth.sin(time * 2.9F + 1.0F);
        // Zero at or below rated speed and 1 at speed 1.0, rising linearly in between.
        float supercavitation = Mth.clamp((
                animation.speed - (float) CavitationRotorDynamics.RATED_SPEED) / (1.0F - (float) CavitationRotorDynamics.RATED_SPEED),
                0.0F, 1.0F);
        // Channels saturate once intensity passes 1, so a glow above 0.625 at full flicker clips
        // to white-green.
        float intensity = animation.glow * flicker * 1.6F;
        var consumer = bufferSource.getBuffer(RenderType.eyes(GLOW));
        var pose = poseStack.last();
        // As supercavitation rises to 1, red climbs from 0.7 to 1.0 of the intensity and blue
        // drops to 0.8 of it.
        int r = color(intensity * (0.7F + 0.3F * supercavitation));
        int g = color(intensity);
        int b = color(intensity * (1.0F - 0.2F * supercavitation));
        float z = 2.95F;
        // A single full-bright quad at z 2.95 spanning x 12.5 to 3.5 and y 4.5 to 13.5, with its
        // normal facing -Z.
        quad(consumer, pose, 12.5F, 4.5F, z, 3.5F, 13.5F, z, r, g, b, packedOverlay, 0, 0, -1);
    }

    private static void renderHeat(float strain, PoseStack poseStack, MultiBufferSource bufferSource, int packedOverlay) {
        // Strain of 0.15 or less gives no heat and 1 gives full heat; for example, 0.575 maps to
        // 0.5.
        float heat = Mth.clamp((strain - 0.15F) / 0.85F, 0.0F, 1.0F);
        if (heat <= 0.01F) return;
        var consumer = bufferSource.getBuffer(RenderType.eyes(HEAT));
        var pose = poseStack.last();
        // The same level goes into all three channels, so the heat texture is only brightened or
        // dimmed.
        int rgb = color(heat);
        for (float x : FIN_XS) {
            // These are the x planes of the fin's two sides, pushed 0.01 outside the 0.5-wide fin
            // so they sit just proud of its faces.
            float z0 = x - 0.01F, z1 = x + 0.51F;
            sideQuad(consumer, pose, z0, 12.0F, 11.5F, 15.0F, 14.75F, rgb, packedOverlay, -1);
            sideQuad(consumer, pose, z1, 12.0F, 11.5F, 15.0F, 14.75F, rgb, packedOverlay, 1);
            // The top face sits at 15.01, just above the fin top at 15.
            topQuad(consumer, pose, x, x + 0.5F, 15.01F, 11.5F, 14.75F, rgb, packedOverlay);
        }
    }

    private static void renderTank(Fluid fluid, float fill, float xLow, float xHigh,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // An empty fluid or a fill of 0.001 or less draws nothing.
        if (fluid == Fluids.EMPTY || fill <= 0.001F) return;
        var ext = net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions.of(fluid);
        var sprite = net.minecraft.client.Minecraft.getInstance()
                .getTextureAtlas(net.minecraft.world.inventory.InventoryMenu.BLOCK_ATLAS)
                .apply(ext.getStillTexture());
        int tint = ext.getTintColor();
        // Only the RGB bytes of the tint are used; every vertex gets alpha 255.
        int r = tint >> 16 & 255, g = tint >> 8 & 255, b = tint & 255;
        // A fill of 0.5 gives y1 = 3.5 + 4.25 = 7.75.
        float y0 = TANK_BOTTOM, y1 = TANK_BOTTOM + TANK_HEIGHT * Mth.clamp(fill, 0.0F, 1.0F);
        float z0 = 8.45F, z1 = 10.55F;
        var consumer = bufferSource.getBuffer(net.minecraft.client.renderer.Sheets.translucentCullBlockSheet());
        var pose = poseStack.last();
        // V is taken from the bottom of the sprite upward by the filled height, so the texture is
        // cropped rather than stretched; a height of 4.25 spans V from about 0.734 to 1 of the
        // sprite.
        float vTop = sprite.getV(1.0F - (y1 - y0) / 16.0F), vBottom = sprite.getV(1.0F);
        // The front face at z0 runs from xHigh to xLow and the back face at z1 from xLow to xHigh,
        // so each winds outward to match its normal.
        fluidFace(consumer, pose, sprite, xHigh, y0, z0, xLow, y1, z0, vTop, vBottom, r, g, b, packedLight, packedOverlay, 0, 0, -1);
        fluidFace(consumer, pose, sprite, xLow, y0, z1, xHigh, y1, z1, vTop, vBottom, r, g, b, packedLight, packedOverlay, 0, 0, 1);
        fluidSide(consumer, pose, sprite, xLow, y0, y1, z0, z1, vTop, vBottom, r, g, b, packedLight, packedOverlay, -1);
        fluidSide(consumer, pose, sprite, xHigh, y0, y1, z1, z0, vTop, vBottom, r, g, b, packedLight, packedOverlay, 1);
        // The top face maps tank width to U and depth to V at the same one-sprite-per-16-pixels
        // scale as the sides.
        float u0 = sprite.getU(0.0F), u1 = sprite.getU((xHigh - xLow) / 16.0F);
        float vA = sprite.getV(0.0F), vB = sprite.getV((z1 - z0) / 16.0F);
        vertex(consumer, pose, xLow, y1, z0, u0, vA, r, g, b, packedLight, packedOverlay, 0, 1, 0);
        vertex(consumer, pose, xLow, y1, z1, u0, vB, r, g, b, packedLight, packedOverlay, 0, 1, 0);
        vertex(consumer, pose, xHigh, y1, z1, u1, vB, r, g, b, packedLight, packedOverlay, 0, 1, 0);
        vertex(consumer, pose, xHigh, y1, z0, u1, vA, r, g, b, packedLight, packedOverlay, 0, 1, 0);
    }

    private static void fluidFace(com.mojang.blaze3d.vertex.VertexConsumer consumer, com.mojang.blaze3d.vertex.PoseStack.Pose pose,
            net.minecraft.client.renderer.texture.TextureAtlasSprite sprite, float xa, float y0, float z, float xb, float y1, float zb,
            float vTop, float vBottom, int r, int g, int b, int light, int overlay, float nx, float ny, float nz) {
        // U spans the face width as a fraction of 16 pixels; abs lets callers pass the x ends in
        // either order.
        float u0 = sprite.getU(0.0F), u1 = sprite.getU(Math.abs(xb - xa) / 16.0F);
        vertex(consumer, pose, xa, y0, z, u0, vBottom, r, g, b, light, overlay, nx, ny, nz);
        vertex(consumer, pose, xb, y0, z, u1, vBottom, r, g, b, light, overlay, nx, ny, nz);
        vertex(consumer, pose, xb, y1, z, u1, vTop, r, g, b, light, overlay, nx, ny, nz);
        vertex(consumer, pose, xa, y1, z, u0, vTop, r, g, b, light, overlay, nx, ny, nz);
    }

    private static void fluidSide(com.mojang.blaze3d.vertex.VertexConsumer consumer, com.mojang.blaze3d.vertex.PoseStack.Pose pose,
            net.minecraft.client.renderer.texture.TextureAtlasSprite sprite, float x, float y0, float y1, float za, float zb,
            float vTop, float vBottom, int r, int g, int b, int light, int overlay, float nx) {
        // Same scaling as fluidFace, applied along z for the left and right faces.
        float u0 = sprite.getU(0.0F), u1 = sprite.getU(Math.abs(zb - za) / 16.0F);
        vertex(consumer, pose, x, y0, za, u0, vBottom, r, g, b, light, overlay, nx, 0, 0);
        vertex(consumer, pose, x, y0, zb, u1, vBottom, r, g, b, light, overlay, nx, 0, 0);
        vertex(consumer, pose, x, y1, zb, u1, vTop, r, g, b, light, overlay, nx, 0, 0);
        vertex(consumer, pose, x, y1, za, u0, vTop, r, g, b, light, overlay, nx, 0, 0);
    }

    private static void quad(com.mojang.blaze3d.vertex.VertexConsumer consumer, com.mojang.blaze3d.vertex.PoseStack.Pose pose,
            float x0, float y0, float z0, float x1, float y1, float z1, int r, int g, int b,
            int overlay, float nx, float ny, float nz) {
        // Full bright, with UVs covering the whole 0 to 1 range because the eyes textures are
        // standalone images rather than atlas sprites.
        int light = net.minecraft.client.renderer.LightTexture.FULL_BRIGHT;
        vertex(consumer, pose, x0, y0, z0, 0, 1, r, g, b, light, overlay, nx, ny, nz);
        vertex(consumer, pose, x1, y0, z0, 1, 1, r, g, b, light, overlay, nx, ny, nz);
        vertex(consumer, pose, x1, y1, z1, 1, 0, r, g, b, light, overlay, nx, ny, nz);
        vertex(consumer, pose, x0, y1, z1, 0, 0, r, g, b, light, overlay, nx, ny, nz);
    }

    private static void sideQuad(com.mojang.blaze3d.vertex.VertexConsumer consumer, com.mojang.blaze3d.vertex.PoseStack.Pose pose,
            float x, float y0, float z0, float y1, float z1, int level, int overlay, float normal) {
        int light = net.minecraft.client.renderer.LightTexture.FULL_BRIGHT;
        // The z ends are swapped by the sign of the normal so that both side faces wind outward.
        float za = normal < 0 ? z0 : z1, zb = normal < 0 ? z1 : z0;
        vertex(consumer, pose, x, y0, za, 0, 1, level, level, level, light, overlay, normal, 0, 0);
        vertex(consumer, pose, x, y0, zb, 1, 1, level, level, level, light, overlay, normal, 0, 0);
        vertex(consumer, pose, x, y1, zb, 1, 0, level, level, level, light, overlay, normal, 0, 0);
        vertex(consumer, pose, x, y1, za, 0, 0, level, level, level, light, overlay, normal, 0, 0);
    }

    private static void topQuad(com.mojang.blaze3d.vertex.VertexConsumer consumer, com.mojang.blaze3d.vertex.PoseStack.Pose pose,
            float x0, float x1, float y, float z0, float z1, int level, int overlay) {
        int light = net.minecraft.client.renderer.LightTexture.FULL_BRIGHT;
        // Flat face at height y with an upward normal.
        vertex(consumer, pose, x0, y, z0, 0, 0, level, level, level, light, overlay, 0, 1, 0);
        vertex(consumer, pose, x0, y, z1, 0, 1, level, level, level, light, overlay, 0, 1, 0);
        vertex(consumer, pose, x1, y, z1, 1, 1, level, level, level, light, overlay, 0, 1, 0);
        vertex(consumer, pose, x1, y, z0, 1, 0, level, level, level, light, overlay, 0, 1, 0);
    }

    private static int color(float value) {
        // Maps 0 to 1 onto 0 to 255 and clamps; for example, 0.5 rounds to 128, and negative or
        // large values clamp to 0 or 255.
        return Mth.clamp(Math.round(value * 255.0F), 0, 255);
    }

    private static void vertex(com.mojang.blaze3d.vertex.VertexConsumer consumer,
            com.mojang.blaze3d.vertex.PoseStack.Pose pose, float x, float y, float z, float u, float v,
            int r, int g, int b, int light, int overlay, float nx, float ny, float nz) {
        // Alpha is fixed at 255; see-through effects come from the render type, not from vertex
        // alpha.
        consumer.addVertex(pose, x, y, z).setColor(r, g, b, 255).setUv(u, v)
                .setOverlay(overlay).setLight(light).setNormal(pose, nx, ny, nz);
    }
}
