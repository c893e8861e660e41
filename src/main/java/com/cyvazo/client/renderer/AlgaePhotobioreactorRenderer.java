/*
 * Draws a photobioreactor block entity each frame from its visual state and its per-entity
 * animation record. render first calls animate to ease the displayed density and gas flow toward
 * their targets and advance the bubble clock. It then rotates the pose to the block's facing and
 * scales it to 1/16, so every coordinate below is in pixels. Culture columns, bubbles and the two
 * fluid tanks go to the translucent sheet, the sludge and rotameter float to the cutout sheet, and
 * the sensor spot to an emissive layer. The geometry is built by cube and the octagon code, and
 * all of it is written out by quad.
 */
package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.blockentity.AlgaeCultureDynamics;
import com.cyvazo.content.blockentity.AlgaePhotobioreactorBlockEntity;
import com.cyvazo.content.blockentity.AlgaeVisualState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;

import org.joml.Vector3f;

/**
 * Dynamic rendering for the algae photobioreactor: the octagonal culture columns whose colour eases
 * toward the measured density, rising bubbles driven by aeration, the feed-water and carbon tanks,
 * the harvested sludge, the rotameter float and the emissive sensor spot. Animation state lives in
 * the {@link AlgaePhotobioreactorBlockEntity}.
 */
public class AlgaePhotobioreactorRenderer implements BlockEntityRenderer<AlgaePhotobioreactorBlockEntity> {
    /**
     * Atlas sprite ids looked up on the block atlas; GLOW is instead a full texture path handed to
     * RenderType.eyes, which is why its quad uses raw 0..1 UVs.
     */
    private static final ResourceLocation CULTURE = CyvaZo.id("block/algae_photobioreactor/fx/culture");
    private static final ResourceLocation BUBBLE = CyvaZo.id("block/algae_photobioreactor/fx/bubble");
    private static final ResourceLocation SLUDGE = CyvaZo.id("block/algae_photobioreactor/fx/sludge");
    private static final ResourceLocation FLOAT = CyvaZo.id("block/algae_photobioreactor/flange");
    private static final ResourceLocation GLOW = CyvaZo.id("textures/block/algae_photobioreactor/fx/glow.png");

    /**
     * Column centres in pixels along x; all three columns share the same z.
     */
    private static final float[] COLUMN_XS = {4.0f, 8.0f, 12.0f};
    private static final float COLUMN_Z = 5.0f;
    private static final float GLASS_Y0 = 4.0f;
    private static final float GLASS_Y1 = 13.5f;
    /** Apothem of the octagonal culture prism. */
    private static final float CULTURE_APOTHEM = 1.55f;
    /**
     * Corner radius from the apothem, a / cos(22.5°): 1.55 / 0.924 ≈ 1.68, so the corners sit on
     * this circle while the flat faces lie 1.55 from the centre.
     */
    private static final float CULTURE_RADIUS = CULTURE_APOTHEM / Mth.cos((float) Math.toRadians(22.5d));
    private static final int BUBBLES_PER_COLUMN = 5;
    private static final float BUBBLE_SIZE = 0.45f;
    private static final float BUBBLE_WOBBLE = 0.55f;
    /**
     * At flow 1 the bubble clock gains 0.02 per tick, so each bubble takes 50 ticks to rise once.
     */
    private static final float BUBBLE_SPEED = 0.02f;

    /**
     * Left edge of each sight tank; renderTank insets its box, so the water spans x 0.9 to 2.6 and
     * the carbon tank 13.4 to 15.1.
     */
    private static final float WATER_X = 0.75f;
    private static final float CARBON_X = 13.25f;
    private static final float SIGHT_Z0 = 12.75f;
    private static final float SIGHT_Z1 = 15.25f;
    private static final float SIGHT_Y0 = 3.5f;
    private static final float SIGHT_Y1 = 11.5f;

    private static final float SETTLER_X0 = 4.0f;
    private static final float SETTLER_X1 = 12.0f;
    private static final float SETTLER_Y0 = 8.0f;
    private static final float SETTLER_Y1 = 14.0f;
    private static final float SETTLER_Z0 = 10.5f;
    private static final float SETTLER_Z1 = 15.0f;
    private static final float ROTAMETER_X0 = 13.5f;
    private static final float ROTAMETER_X1 = 15.0f;
    private static final float ROTAMETER_Y0 = 3.0f;
    private static final float ROTAMETER_Y1 = 9.0f;
    private static final float ROTAMETER_Z0 = 0.25f;
    private static final float ROTAMETER_Z1 = 1.75f;

    private static final float SENSOR_X0 = 7.0f;
    private static final float SENSOR_X1 = 9.0f;
    private static final float SENSOR_TOP = 15.27f;
    private static final float SENSOR_Z0 = 12.0f;
    private static final float SENSOR_Z1 = 14.0f;

    /**
     * 0xRRGGBB colours that lerpColor blends between by eased density.
     */
    private static final int CULTURE_PALE = 0xD8EC8E;
    private static final int CULTURE_DENSE = 0x48B83E;

    public AlgaePhotobioreactorRenderer(BlockEntityRendererProvider.Context context) {}

    private static void animate(AlgaeVisualState.Animation anim, AlgaeVisualState fb, float time) {
        // dt is measured in the same units as time; a NaN lastTime marks the first frame and gives
        // 0. The clamp to 0..10 stops a negative or very long gap from making the easing jump.
        float dt = Double.isNaN(anim.lastTime) ? 0.0f : Mth.clamp((float) (time - anim.lastTime), 0.0f, 10.0f);
        anim.lastTime = time;

        // A negative density means the record has not been seeded yet.
        if (anim.density < 0.0f) {
            anim.density = fb.density(); // first sight: settle, don't swim up
        }
        // Exponential easing: each frame closes 0.05·dt of the remaining gap, capped at the whole
        // gap. With dt 1 it closes 5%, and with dt 10 it closes 50%.
        anim.density += (fb.density() - anim.density) * Math.min(1.0f, dt * 0.05f);

        // The target is aeration / 70 while growing and 0 otherwise. Aeration 70 gives 1.0, while
        // 100 gives about 1.43, which later users clamp back to 1.
        float flowTarget = fb.growing() ? fb.aeration() / 70.0f : 0.0f;
        anim.flow += (flowTarget - anim.flow) * Math.min(1.0f, dt * 0.1f);

        // Wrapping at 1000 keeps the clock bounded so float precision does not erode over long
        // sessions.
        anim.bubbleClock = (anim.bubbleClock + anim.flow * BUBBLE_SPEED * dt) % 1000.0f;
    }

    /**
     * The lookup runs on every call; there is no cached sprite.
     */
    private static TextureAtlasSprite sprite(ResourceLocation id) {
        return Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(id);
    }

    @Override
    public void render(AlgaePhotobioreactorBlockEntity machine, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Without a level there is no clock to read, so nothing is drawn.
        if (machine.getLevel() == null) {
            return;
        }
        AlgaeVisualState fb = machine.visualState();
        AlgaeVisualState.Animation anim = machine.animation();
        // This one time value drives both the easing in animate and the float's bob.
        float time = AnimationClock.ticks(machine.getLevel(), partialTick);
        animate(anim, fb, time);

        Direction facing = machine.getBlockState().getValue(BaseMachineBlock.FACING);
        pose.pushPose();
        // Rotates about the block centre by 180 minus the yaw, so a north-facing block (yaw 180)
        // gets no rotation.
        pose.translate(0.5f, 0.0f, 0.5f);
        pose.mulPose(Axis.YP.rotationDegrees(180.0f - facing.toYRot()));
        pose.translate(-0.5f, 0.0f, -0.5f);
        pose.scale(1.0f / 16.0f, 1.0f / 16.0f, 1.0f / 16.0f);
        // Captured after all transforms; every helper draws with this same pose.
        var last = pose.last();

        VertexConsumer translucent = buffers.getBuffer(Sheets.translucentCullBlockSheet());
        // The culture columns reach full height once the feed-water tank is a quarter full.
        float level = Mth.clamp(fb.water() * 4.0f, 0.0f, 1.0f);
        // Below about 0.001 the columns are skipped entirely, which also suppresses the bubbles.
        if (level > 0.001f) {
            renderCulture(translucent, last, anim, level, packedLight, packedOverlay);
            // Bubbles need visible flow and at least a tenth of the column height to move through.
            if (anim.flow > 0.05f && level > 0.1f) {
                renderBubbles(translucent, last, anim, level, packedLight, packedOverlay);
            }
        }
        // The water tank is always drawn as water; the carbon fluid may be Fluids.EMPTY, in which
        // case renderTank returns without drawing.
        renderTank(translucent, last, Fluids.WATER, fb.water(), WATER_X, packedLight, packedOverlay);
        renderTank(translucent, last, fb.carbonFluid(), fb.carbon(), CARBON_X, packedLight, packedOverlay);

        VertexConsumer cutout = buffers.getBuffer(Sheets.cutoutBlockSheet());
        renderHarvest(cutout, last, fb.harvest(), packedLight, packedOverlay);
        renderFloat(cutout, last, fb.aeration(), anim.flow, time, packedLight, packedOverlay);
        if (fb.lit()) {
            // The eyes layer draws the spot without the world's lighting, and only while the state
            // reports lit.
            renderSensorGlow(buffers.getBuffer(RenderType.eyes(GLOW)), last, packedOverlay);
        }

        pose.popPose();
    }

    private static void renderCulture(VertexConsumer consumer, PoseStack.Pose pose,
                                      AlgaeVisualState.Animation anim, float level, int light, int overlay) {
        TextureAtlasSprite sprite = sprite(CULTURE);
        float density = Mth.clamp(anim.density, 0.0f, 1.0f);
        // Density is clamped to 0..1 before it picks the colour and the opacity.
        int color = lerpColor(density, CULTURE_PALE, CULTURE_DENSE);
        // Opacity runs from 184 at density 0 to about 247 at density 1.
        int alpha = Math.round(255.0f * (0.72f + 0.25f * density));
        float y0 = GLASS_Y0;
        // The top reaches 4 + 9.25 = 13.25 at full level.
        float y1 = GLASS_Y0 + 9.25f * level;
        for (float cx : COLUMN_XS) {
            // Octagon corners, rotated so the flat sides face the axes.
            float[] xs = new float[8];
            float[] zs = new float[8];
            for (int i = 0; i < 8; i++) {
                // Starting at 22.5° puts the corners off the axes, so faces 1, 3, 5 and 7 have
                // normals along ±x or ±z.
                double angle = Math.toRadians(22.5d + 45.0d * i);
                xs[i] = cx + CULTURE_RADIUS * (float) Math.cos(angle);
                zs[i] = COLUMN_Z + CULTURE_RADIUS * (float) Math.sin(angle);
            }
            for (int i = 0; i < 8; i++) {
                int j = (i + 1) % 8;
                // Outward normal through the midpoint of the edge, which is what quad checks the
                // winding against.
                Vector3f normal = new Vector3f((xs[i] + xs[j]) / 2.0f - cx, 0.0f, (zs[i] + zs[j]) / 2.0f - COLUMN_Z)
                        .normalize();
                // Each face maps a quarter of the sprite width, and the pattern repeats every four
                // faces.
                float u0 = sprite.getU(i % 4 / 4.0f);
                float u1 = sprite.getU((i % 4 + 1) / 4.0f);
                // V spans height / 16 of the sprite upward from its bottom edge, so the texture
                // crops with fill instead of stretching.
                float vTop = sprite.getV(1.0f - Math.min(1.0f, (y1 - y0) / 16.0f));
                quad(consumer, pose, normal, color, alpha, light, overlay,
                        new float[]{xs[i], y0, zs[i], u0, sprite.getV1()},
                        new float[]{xs[j], y0, zs[j], u1, sprite.getV1()},
                        new float[]{xs[j], y1, zs[j], u1, vTop},
                        new float[]{xs[i], y1, zs[i], u0, vTop});
            }
            // Top cap as a fan of triangles (each a quad with a repeated last corner).
            Vector3f up = new Vector3f(0.0f, 1.0f, 0.0f);
            // Centre of the sprite, used as the UV at the hub of the cap fan.
            float uc = (sprite.getU0() + sprite.getU1()) / 2.0f;
            float vc = (sprite.getV0() + sprite.getV1()) / 2.0f;
            for (int i = 0; i < 8; i++) {
                int j = (i + 1) % 8;
                // The fourth corner repeats the third, so the quad is really a triangle; quad's
                // degenerate-edge check still finds the winding.
                quad(consumer, pose, up, color, alpha, light, overlay,
                        new float[]{cx, y1, COLUMN_Z, uc, vc},
                        new float[]{xs[i], y1, zs[i], sprite.getU0(), sprite.getV0()},
                        new float[]{xs[j], y1, zs[j], sprite.getU1(), sprite.getV0()},
                        new float[]{xs[j], y1, zs[j], sprite.getU1(), sprite.getV0()});
            }
        }
    }

    private static void renderBubbles(VertexConsumer consumer, PoseStack.Pose pose,
                                      AlgaeVisualState.Animation anim, float level, int light, int overlay) {
        TextureAtlasSprite sprite = sprite(BUBBLE);
        float height = 9.25f * level;
        float clock = anim.bubbleClock;
        // Opacity follows clamped flow, so bubbles fade in and out as aeration eases.
        int alpha = Math.round(255.0f * Mth.clamp(anim.flow, 0.0f, 1.0f));
        for (int column = 0; column < COLUMN_XS.length; column++) {
            float cx = COLUMN_XS[column];
            for (int i = 0; i < BUBBLES_PER_COLUMN; i++) {
                // Bubbles are spaced evenly at i/5, and each column is offset by 0.37/5 ≈ 0.074 so
                // the columns do not rise in step.
                float phase = (i + column * 0.37f) / BUBBLES_PER_COLUMN;
                float seed = i * 2.3f + column * 1.7f;
                // The rise fraction wraps from 1 back to 0, so a bubble that reaches the top
                // restarts at the bottom.
                float rise = (clock + phase) % 1.0f;
                float x = cx + Mth.sin(seed + clock * 9.0f) * BUBBLE_WOBBLE;
                float z = COLUMN_Z + Mth.cos(seed * 1.9f + clock * 7.0f) * BUBBLE_WOBBLE;
                // At full level the height is 9.25, so y runs from 4.3 to 12.5. The bubble's top
                // then stays at 12.95, under the 13.25 culture surface; the max(0, …) keeps very
                // low columns from producing a negative span.
                float y = 4.3f + rise * Math.max(0.0f, height - 0.6f - BUBBLE_SIZE);
                float half = BUBBLE_SIZE / 2.0f;
                cube(consumer, pose, sprite, BUBBLE_SIZE, x - half, y, z - half, x + half, y + BUBBLE_SIZE, z + half,
                        0xFFFFFF, alpha, light, overlay);
            }
        }
    }

    private static void renderTank(VertexConsumer consumer, PoseStack.Pose pose, Fluid fluid, float fill, float x,
                                   int light, int overlay) {
        // An empty fluid or near-zero fill draws nothing.
        if (fluid == Fluids.EMPTY || fill <= 0.001f) {
            return;
        }
        IClientFluidTypeExtensions fluidType = IClientFluidTypeExtensions.of(fluid);
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(fluidType.getStillTexture());
        // The fluid's own tint alpha is discarded below; the tank uses a fixed alpha of 220.
        int tint = fluidType.getTintColor();
        // Fill maps linearly onto 3.5..11.5, so a half-full tank tops out at 7.5.
        float y1 = SIGHT_Y0 + (SIGHT_Y1 - SIGHT_Y0) * Mth.clamp(fill, 0.0f, 1.0f);
        // A span of 16 maps one sprite to a full block, so the thin tank shows only a matching
        // slice of the fluid texture.
        cube(consumer, pose, sprite, 16.0f, x + 0.15f, SIGHT_Y0, 12.9f, x + 1.85f, y1, 15.1f, tint & 0xFFFFFF, 220,
                light, overlay);
    }

    /** Opaque sludge whose height follows the harvest buffer. */
    private static void renderHarvest(VertexConsumer consumer, PoseStack.Pose pose, float harvest, int light,
                                      int overlay) {
        if (harvest <= 0.001f) {
            return;
        }
        // Full harvest reaches 8 + 5.6 = 13.6, below the settler top at 14.
        float top = SETTLER_Y0 + 5.6f * Mth.clamp(harvest, 0.0f, 1.0f);
        cube(consumer, pose, sprite(SLUDGE), 16.0f,
                4.3f, SETTLER_Y0, 10.8f,
                11.7f, top, 14.7f,
                0xFFFFFF, 255, light, overlay);
    }

    /** The rotameter float rises with the aeration setting and bobs while gas flows. */
    private static void renderFloat(VertexConsumer consumer, PoseStack.Pose pose, int aeration, float flow,
                                    float time, int light, int overlay) {
        float span = 60.0f;
        // With clampAeration(aeration) = a, fraction = (a − 40) / 60, which is 0 for a = 40, 0.5
        // for 70 and 1 for 100. At 70, y = 3.3 + 2.45 = 5.75.
        float fraction = (AlgaeCultureDynamics.clampAeration(aeration) - 40) / span;
        // The bob reaches up to 0.12 pixels with a period of 2π / 0.3 ≈ 21 time units and fades
        // out as flow falls.
        float bob = Mth.sin(time * 0.3f) * 0.12f * Mth.clamp(flow, 0.0f, 1.0f);
        float y = 3.3f + fraction * 4.9f + bob;
        cube(consumer, pose, sprite(FLOAT), 16.0f,
                13.85f, y, 0.6f,
                14.65f, y + 0.5f, 1.4f,
                0xFFFFFF, 255, light, overlay);
    }

    private static void renderSensorGlow(VertexConsumer consumer, PoseStack.Pose pose, int overlay) {
        Vector3f up = new Vector3f(0.0f, 1.0f, 0.0f);
        // Full-bright light and a white tint keep the spot at the glow texture's own colour.
        quad(consumer, pose, up, 0xFFFFFF, 255, LightTexture.FULL_BRIGHT, overlay,
                new float[]{SENSOR_X0, SENSOR_TOP, SENSOR_Z0, 0.0f, 0.0f},
                new float[]{SENSOR_X0, SENSOR_TOP, SENSOR_Z1, 0.0f, 1.0f},
                new float[]{SENSOR_X1, SENSOR_TOP, SENSOR_Z1, 1.0f, 1.0f},
                new float[]{SENSOR_X1, SENSOR_TOP, SENSOR_Z0, 1.0f, 0.0f});
    }

    /** Axis-aligned box; {@code span} is the extent that maps onto the whole sprite. */
    private static void cube(VertexConsumer consumer, PoseStack.Pose pose, TextureAtlasSprite sprite, float span,
                             float x0, float y0, float z0, float x1, float y1, float z1, int color, int alpha,
                             int light, int overlay) {
        float u0 = sprite.getU0();
        float v0 = sprite.getV0();
        float uw = sprite.getU1() - u0;
        float vh = sprite.getV1() - v0;
        // Each extent becomes a fraction of the sprite, capped at 1 so boxes larger than span
        // clamp instead of tiling. The 1.7-pixel tank width over span 16 gives about 0.106.
        float du = Math.min(1.0f, (x1 - x0) / span);
        float dz = Math.min(1.0f, (z1 - z0) / span);
        float dy = Math.min(1.0f, (y1 - y0) / span);
        float ux = u0 + uw * du;
        float uz = u0 + uw * dz;
        float vy = v0 + vh * dy;
        // vz maps depth onto V for the top and bottom faces, whose V axis runs along z.
        float vz = v0 + vh * dz;
        // Every face passes an outward normal with the same corner pattern, and quad reverses the
        // order where the pattern winds the wrong way.
        quad(consumer, pose, new Vector3f(0.0f, 0.0f, -1.0f), color, alpha, light, overlay,
                new float[]{x0, y0, z0, u0, vy}, new float[]{x1, y0, z0, ux, vy}, new float[]{x1, y1, z0, ux, v0},
                new float[]{x0, y1, z0, u0, v0});
        quad(consumer, pose, new Vector3f(0.0f, 0.0f, 1.0f), color, alpha, light, overlay,
                new float[]{x0, y0, z1, u0, vy}, new float[]{x1, y0, z1, ux, vy}, new float[]{x1, y1, z1, ux, v0},
                new float[]{x0, y1, z1, u0, v0});
        quad(consumer, pose, new Vector3f(-1.0f, 0.0f, 0.0f), color, alpha, light, overlay,
                new float[]{x0, y0, z0, u0, vy}, new float[]{x0, y0, z1, uz, vy}, new float[]{x0, y1, z1, uz, v0},
                new float[]{x0, y1, z0, u0, v0});
        quad(consumer, pose, new Vector3f(1.0f, 0.0f, 0.0f), color, alpha, light, overlay,
                new float[]{x1, y0, z0, u0, vy}, new float[]{x1, y0, z1, uz, vy}, new float[]{x1, y1, z1, uz, v0},
                new float[]{x1, y1, z0, u0, v0});
        quad(consumer, pose, new Vector3f(0.0f, 1.0f, 0.0f), color, alpha, light, overlay,
                new float[]{x0, y1, z0, u0, v0}, new float[]{x1, y1, z0, ux, v0}, new float[]{x1, y1, z1, ux, vz},
                new float[]{x0, y1, z1, u0, vz});
        quad(consumer, pose, new Vector3f(0.0f, -1.0f, 0.0f), color, alpha, light, overlay,
                new float[]{x0, y0, z0, u0, v0}, new float[]{x1, y0, z0, ux, v0}, new float[]{x1, y0, z1, ux, vz},
                new float[]{x0, y0, z1, u0, vz});
    }

    /** Emits a quad, reversing the winding if it does not face along {@code normal}. */
    private static void quad(VertexConsumer consumer, PoseStack.Pose pose, Vector3f normal, int color, int alpha,
                             int light, int overlay, float[] a, float[] b, float[] c, float[] d) {
        Vector3f edge1 = new Vector3f(b[0] - a[0], b[1] - a[1], b[2] - a[2]);
        Vector3f edge2 = new Vector3f(c[0] - a[0], c[1] - a[1], c[2] - a[2]);
        // If a and b coincide the first edge has no length, so the edge to d is used instead to
        // keep the cross product meaningful.
        if (edge1.lengthSquared() < 1e-8f) {
            edge1.set(d[0] - a[0], d[1] - a[1], d[2] - a[2]);
        }
        // The cross product of the two edges is the face's geometric normal by the right-hand
        // rule. If it opposes the supplied normal, emitting a, d, c, b reverses the winding so the
        // front side faces along the normal.
        boolean flip = edge1.cross(edge2).dot(normal) < 0.0f;
        float[][] corners = flip ? new float[][]{a, d, c, b} : new float[][]{a, b, c, d};
        // Unpacks 0xRRGGBB; any bits above the low 24 are ignored.
        int red = color >> 16 & 0xFF;
        int green = color >> 8 & 0xFF;
        int blue = color & 0xFF;
        for (float[] corner : corners) {
            consumer.addVertex(pose, corner[0], corner[1], corner[2]).setColor(red, green, blue, alpha)
                    .setUv(corner[3], corner[4]).setOverlay(overlay).setLight(light)
                    .setNormal(pose, normal.x(), normal.y(), normal.z());
        }
    }

    /**
     * Blends per channel linearly. At t = 0.5 between 0xD8EC8E and 0x48B83E, red is (216+72)/2 =
     * 144, green (236+184)/2 = 210 and blue (142+62)/2 = 102, giving 0x90D266.
     */
    private static int lerpColor(float t, int from, int to) {
        int red = Math.round(Mth.lerp(t, from >> 16 & 0xFF, to >> 16 & 0xFF));
        int green = Math.round(Mth.lerp(t, from >> 8 & 0xFF, to >> 8 & 0xFF));
        int blue = Math.round(Mth.lerp(t, from & 0xFF, to & 0xFF));
        return red << 16 | green << 8 | blue;
    }
}
