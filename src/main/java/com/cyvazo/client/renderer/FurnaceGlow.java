package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;

import org.joml.Vector3f;

/**
 * Shared paint behind the furnace's "hot metal" look — the heat palette, the heat / gas gauges and
 * the textured-quad primitives. Pure helpers only — nothing here touches BlockEntity or level state.
 */
final class FurnaceGlow {

    /** Heat stops of the palette, each paired with the colour at the same index of {@link #COLORS}. */
    private static final int[] HEATS  = {450, 800, 1050, 1350, 1700, 2000};
    /**
     * Must stay the same length as HEATS, and HEATS must ascend, because color() indexes both
     * arrays by the same position.
     */
    private static final int[] COLORS = {0x5A0A04, 0xC02810, 0xFF6A10, 0xFFA830,
            0xFFD870, 0xFFF4D0};

    /** Furnace temperature (°C) at which the shell's faces start to glow. */
    private static final int GLOW_START = 350;
    /** Temperature (°C) at which the glow reaches full brightness. */
    private static final int GLOW_FULL = 1050;

    private static final int TARGET_MARK = 0xF2F6F8;   // the job's target tick on the heat bar
    private static final int SETPOINT_MARK = 0xF2D23C; // the hotter setpoint tick
    private static final int OVERHEAT_BAR = 0xD0302A;
    private static final int COLD_BAR = 0x2FB3C2;
    private static final int NITROGEN = 0x8BA4C9;
    private static final int NITROGEN_ACTIVE = 0xB9D3F2;
    private static final int HYDROGEN = 0xD8E6F2;
    /** How far the chamber glow sits inside the chamber walls. */
    private static final float GLOW_INSET = 0.02f;

    /**
     * Static helpers only; never instantiated.
     */
    private FurnaceGlow() {}

    /**
     * Glow strength in {@code [0,1]} for a furnace holding heat {@code heat} — 0 at/below {@link #GLOW_START},
     * full at/above {@link #GLOW_FULL}, a linear ramp between.
     */
    static float strength(float heat) {
        // Heat 700 gives (700 - 350) / 700 = 0.5. The clamp pins colder or hotter values to 0 or
        // 1.
        return Mth.clamp((heat - GLOW_START) / (float) (GLOW_FULL - GLOW_START), 0f, 1f);
    }

    /**
     * The heat palette as an RGB int for furnace heat {@code heat} (°C): dark red through orange and
     * amber to a near-white heat, interpolating between the stops and clamping past the hottest.
     */
    static int color(float heat) {
        // At or below the first stop, the darkest colour applies.
        if (heat <= HEATS[0]) return COLORS[0];
        for (int i = 1; i < HEATS.length; i++) {
            if (heat <= HEATS[i]) {
                // A fraction between neighbouring stops. Heat 925 lies between 800 and 1050, so t
                // = 125/250 = 0.5, halfway between those two colours.
                return lerpColor((heat - HEATS[i - 1]) / (float) (HEATS[i] - HEATS[i - 1]),
                        COLORS[i - 1], COLORS[i]);
            }
        }
        // Past the hottest stop, the colour stays at the last stop's colour.
        return COLORS[COLORS.length - 1];
    }

    /** Scales {@link #color} by {@link #strength} and {@code brightness} — dark at rest, bright when hot. */
    static int glow(float heat, float brightness) {
        return scale(color(heat), strength(heat) * brightness);
    }

    /**
     * {@code heat} jittered by up to ±{@code wobble} on a mix of two slow oscillations, phased by
     * {@code seed}. A {@code wobble} of 0 or less returns {@code heat} unchanged.
     */
    static float wobbled(float heat, int wobble, float time, int seed) {
        // With no wobble the heat passes through untouched and no oscillation is computed.
        if (wobble <= 0) return heat;
        // The weights sum to 1, so n stays within [-1, 1] and the heat moves by at most wobble.
        // The seed offsets the phase so furnaces with different seeds don't pulse together.
        float n = Mth.sin(time * 0.31f + seed * 1.7f) * 0.7f
                + Mth.sin(time * 0.83f + seed * 0.9f) * 0.3f; // ≈ -1..1
        return heat + wobble * n;
    }

    /**
     * A flat heat gauge facing north: a fill proportional to {@code heat / scale}, coloured red while
     * overheating, the palette colour while glowing, otherwise a cold blue; plus ticks at the target
     * and, when hotter than the target, the setpoint.
     */
    static void heatBar(VertexConsumer vc, PoseStack.Pose pose, TextureAtlasSprite spr,
                        float x0, float y0, float x1, float y1, float z,
                        float heat, int target, int setpoint, boolean overheating, int scale,
                        int light, int overlay) {
        // This guard keeps the divisions by scale below from hitting zero or going negative.
        if (scale <= 0) return;
        float width = x1 - x0;
        float f = Mth.clamp(heat / scale, 0f, 1f);
        Vector3f n = new Vector3f(0f, 0f, -1f);
        // Fills of 1% or less are skipped, so no sliver is drawn.
        if (f > 0.01f) {
            int color = overheating ? OVERHEAT_BAR
                    : strength(heat) > 0f ? color(Math.max(heat, 500f)) : COLD_BAR;
            flat(vc, pose, spr, n, x0, y0, x0 + width * f, y1, z, color, light, overlay);
        }
        if (target > 0) {
            // target / scale may exceed 1; mark clamps it to the bar's end.
            mark(vc, pose, spr, n, x0, width, y0, y1, z, (float) target / scale, TARGET_MARK, light, overlay);
        }
        // The setpoint tick is drawn only alongside a positive target and only when it is hotter.
        if (setpoint > target && target > 0) {
            mark(vc, pose, spr, n, x0, width, y0, y1, z, (float) setpoint / scale, SETPOINT_MARK, light, overlay);
        }
    }

    /** A thin tick across the bar at {@code share} of its width, slightly taller and in front of it. */
    private static void mark(VertexConsumer vc, PoseStack.Pose pose, TextureAtlasSprite spr, Vector3f n,
                             float x0, float width, float y0, float y1, float z, float share,
                             int color, int light, int overlay) {
        float at = x0 + width * Mth.clamp(share, 0f, 1f);
        // The tick is 0.3 wide, clamped to the bar's ends, and 0.2 taller at top and bottom.
        // Moving it 0.005 toward -z puts it in front of the north-facing fill so the two never
        // z-fight.
        flat(vc, pose, spr, n, Math.max(x0, at - 0.15f), y0 - 0.2f, Math.min(x0 + width, at + 0.15f),
                y1 + 0.2f, z - 0.005f, color, light, overlay);
    }

    static void nitrogenFill(VertexConsumer vc, PoseStack.Pose pose, TextureAtlasSprite spr, boolean east,
                             float depth, float a0, float a1, float y0, float y1, float fill, int overlay) {
        gasFill(vc, pose, spr, east, depth, a0, a1, y0, y1, fill, NITROGEN, overlay);
    }

    static int gasColor(boolean hydrogen) {
        return hydrogen ? HYDROGEN : NITROGEN;
    }

    /**
     * A full-bright gas level filling from {@code y0} up to {@code fill} of the height, drawn on an
     * east-facing plane at x = {@code depth} (spanning z {@code a0..a1}) or a north-facing one at
     * z = {@code depth} (spanning x {@code a0..a1}).
     */
    static void gasFill(VertexConsumer vc, PoseStack.Pose pose, TextureAtlasSprite spr, boolean east,
                        float depth, float a0, float a1, float y0, float y1, float fill, int color, int overlay) {
        // A fill of 0.5% or less draws nothing. A fill above 1 is clamped to the full height.
        if (fill <= 0.005f) return;
        float top = y0 + (y1 - y0) * Mth.clamp(fill, 0f, 1f);
        // Packed block and sky light both at maximum, so the gas ignores world lighting.
        int light = LightTexture.FULL_BRIGHT;
        if (east) {
            quad(vc, pose, new Vector3f(1f, 0f, 0f), color, 255, light, overlay,
                new float[]{depth, y0, a0, spr.getU0(), spr.getV1()},
                new float[]{depth, y0, a1, spr.getU1(), spr.getV1()},
                new float[]{depth, top, a1, spr.getU1(), spr.getV0()},
                new float[]{depth, top, a0, spr.getU0(), spr.getV0()});
        } else {
            flat(vc, pose, spr, new Vector3f(0f, 0f, -1f), a0, y0, a1, top, depth, color, light, overlay);
        }
    }

    /** A full-bright box around ({@code cx}, {@code cz}) blending toward the active nitrogen colour. */
    static void collarGlow(VertexConsumer vc, PoseStack.Pose pose, TextureAtlasSprite spr,
                           float cx, float cz, float y0, float y1, float brightness, int overlay) {
        if (brightness <= 0.01f) return;
        // brightness is clamped before the blend; values of 0.01 or less were already skipped
        // above.
        int color = lerpColor(Mth.clamp(brightness, 0f, 1f), 0x46505A, NITROGEN_ACTIVE);
        // The box is 1.24 wide on x and z, centred on (cx, cz).
        float half = 0.62f;
        cube(vc, pose, spr, 16f, cx - half, y0, cz - half, cx + half, y1, cz + half, color, 255, LightTexture.FULL_BRIGHT,
                overlay);
    }

    /**
     * Full-bright glow inside a chamber box {@code {x0, y0, z0, x1, y1, z1}}: its back wall plus both
     * side walls and floor/ceiling, each inset slightly and facing inward.
     */
    static void chamberGlow(VertexConsumer vc, PoseStack.Pose pose, float[] chamber, int color, int overlay) {
        // Layout is {x0, y0, z0, x1, y1, z1}; the array needs at least six entries.
        float x0 = chamber[0], y0 = chamber[1], z0 = chamber[2];
        float x1 = chamber[3], y1 = chamber[4], z1 = chamber[5];
        int light = LightTexture.FULL_BRIGHT;
        // The back wall sits at z1, so facing -z turns it back into the chamber.
        float back = z1 - GLOW_INSET;
        quad(vc, pose, new Vector3f(0f, 0f, -1f), color, 255, light, overlay,
            new float[]{x0, y0, back, 0f, 1f}, new float[]{x1, y0, back, 1f, 1f},
            new float[]{x1, y1, back, 1f, 0f}, new float[]{x0, y1, back, 0f, 0f});
        for (float x : new float[]{x0 + GLOW_INSET, x1 - GLOW_INSET}) {
            // The wall left of the midpoint faces +x and the right wall faces -x, so both face
            // into the chamber.
            Vector3f normal = new Vector3f(x < (x0 + x1) / 2f ? 1f : -1f, 0f, 0f);
            quad(vc, pose, normal, color, 255, light, overlay,
                new float[]{x, y0, z0, 0f, 1f}, new float[]{x, y0, z1, 1f, 1f},
                new float[]{x, y1, z1, 1f, 0f}, new float[]{x, y1, z0, 0f, 0f});
        }
        for (float y : new float[]{y0 + GLOW_INSET, y1 - GLOW_INSET}) {
            Vector3f normal = new Vector3f(0f, y < (y0 + y1) / 2f ? 1f : -1f, 0f);
            quad(vc, pose, normal, color, 255, light, overlay,
                new float[]{x0, y, z0, 0f, 0f}, new float[]{x1, y, z0, 1f, 0f},
                new float[]{x1, y, z1, 1f, 1f}, new float[]{x0, y, z1, 0f, 1f});
        }
    }

    // -- Textured-quad primitives ------------------------------------------
    // A face is built as a quad in the block-local frame mapped to its sprite. @normal@ is the
    // outward direction; every quad is wound so its cross-product aligns with @normal@.

    /** A single textured rectangle at depth {@code z}, one-sided toward {@code normal}. */
    static void flat(VertexConsumer vc, PoseStack.Pose pose, TextureAtlasSprite spr, Vector3f normal,
                     float x0, float y0, float x1, float y1, float z,
                     int color, int light, int overlay) {
        quad(vc, pose, normal, color, 255, light, overlay,
            new float[]{x0, y0, z, spr.getU0(), spr.getV1()},
            new float[]{x1, y0, z, spr.getU1(), spr.getV1()},
            new float[]{x1, y1, z, spr.getU1(), spr.getV0()},
            new float[]{x0, y1, z, spr.getU0(), spr.getV0()});
    }

    /**
     * An axis-aligned box spanned by {@code [x0,y0,z0]}→{@code [x1,y1,z1]} (block-local), its six faces
     * UV-mapped to one sprite; each face covers the fraction of the sprite given by its size over
     * {@code span}, capped at the whole sprite.
     */
    static void cube(VertexConsumer vc, PoseStack.Pose pose, TextureAtlasSprite spr, float span,
                     float x0, float y0, float z0, float x1, float y1, float z1,
                     int color, int alpha, int light, int overlay) {
        // Maps faces inside this sprite's rectangle of the atlas.
        cube(vc, pose, spr.getU0(), spr.getV0(), spr.getU1(), spr.getV1(), span, x0, y0, z0, x1, y1, z1,
                color, alpha, light, overlay);
    }

    /** An axis-aligned box mapped against the UV range {@code [0,1]}. */
    static void cube(VertexConsumer vc, PoseStack.Pose pose, float span,
                     float x0, float y0, float z0, float x1, float y1, float z1,
                     int color, int light, int overlay) {
        // Uses the whole 0..1 UV range at full alpha.
        cube(vc, pose, 0f, 0f, 1f, 1f, span, x0, y0, z0, x1, y1, z1, color, 255, light, overlay);
    }

    /** The shared box emit, the face's U/V spanning the raw passed range. */
    private static void cube(VertexConsumer vc, PoseStack.Pose pose, float u0, float v0, float u1, float v1,
                             float span, float x0, float y0, float z0, float x1, float y1, float z1,
                             int color, int alpha, int light, int overlay) {
        float su = u1 - u0, sv = v1 - v0;
        // Each face takes the share of the sprite matching its size over span, capped at the whole
        // sprite. With span 16, a box 1.24 wide uses 1.24/16 ≈ 0.078 of the U range.
        float ux = u0 + su * Math.min(1f, (x1 - x0) / span);
        float uz = u0 + su * Math.min(1f, (z1 - z0) / span);
        float vy = v0 + sv * Math.min(1f, (y1 - y0) / span);
        float vz = v0 + sv * Math.min(1f, (z1 - z0) / span);
        quad(vc, pose, new Vector3f(0f, 0f, -1f), color, alpha, light, overlay, // north
            new float[]{x0, y0, z0, u0, vy}, new float[]{x1, y0, z0, ux, vy},
            new float[]{x1, y1, z0, ux, v0}, new float[]{x0, y1, z0, u0, v0});
        quad(vc, pose, new Vector3f(0f, 0f, 1f), color, alpha, light, overlay,  // south
            new float[]{x0, y0, z1, u0, vy}, new float[]{x1, y0, z1, ux, vy},
            new float[]{x1, y1, z1, ux, v0}, new float[]{x0, y1, z1, u0, v0});
        // West and east reuse the same corner order. quad reverses whichever one winds against its
        // normal, so callers never need to wind faces by hand.
        quad(vc, pose, new Vector3f(-1f, 0f, 0f), color, alpha, light, overlay, // west
            new float[]{x0, y0, z0, u0, vy}, new float[]{x0, y0, z1, uz, vy},
            new float[]{x0, y1, z1, uz, v0}, new float[]{x0, y1, z0, u0, v0});
        quad(vc, pose, new Vector3f(1f, 0f, 0f), color, alpha, light, overlay,  // east
            new float[]{x1, y0, z0, u0, vy}, new float[]{x1, y0, z1, uz, vy},
            new float[]{x1, y1, z1, uz, v0}, new float[]{x1, y1, z0, u0, v0});
        quad(vc, pose, new Vector3f(0f, 1f, 0f), color, alpha, light, overlay,  // top
            new float[]{x0, y1, z0, u0, v0}, new float[]{x1, y1, z0, ux, v0},
            new float[]{x1, y1, z1, ux, vz}, new float[]{x0, y1, z1, u0, vz});
        quad(vc, pose, new Vector3f(0f, -1f, 0f), color, alpha, light, overlay, // bottom
            new float[]{x0, y0, z0, u0, v0}, new float[]{x1, y0, z0, ux, v0},
            new float[]{x1, y0, z1, ux, vz}, new float[]{x0, y0, z1, u0, vz});
    }

    /**
     * One textured quad from four corners {@code a b c d} (each {@code {x,y,z,u,v}}). If the corners
     * are wound away from {@code normal}, they are emitted in reverse order (a, d, c, b) so the quad
     * faces {@code normal}; the UVs travel with their corners.
     */
    static void quad(VertexConsumer vc, PoseStack.Pose pose, Vector3f normal, int color,
                     int alpha, int light, int overlay, float[] a, float[] b, float[] c, float[] d) {
        float ux = b[0] - a[0], uy = b[1] - a[1], uz = b[2] - a[2];
        float vx = c[0] - a[0], vy = c[1] - a[1], vz = c[2] - a[2];
        // Cross product of the edges a→b and a→c. Its sign against the normal shows which way the
        // corners turn.
        float cx = uy * vz - uz * vy, cy = uz * vx - ux * vz, cz = ux * vy - uy * vx;
        float dot = cx * normal.x() + cy * normal.y() + cz * normal.z(); // >= 0 → already wound outward
        // Reversing to a, d, c, b keeps corner a first but flips the winding, and each corner
        // keeps its own UV. A degenerate quad (dot of 0) keeps its given order.
        float[][] v = dot >= 0 ? new float[][]{a, b, c, d} : new float[][]{a, d, c, b};
        // Only the low 24 bits are read; alpha comes from its own argument.
        int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b2 = color & 0xFF;
        for (float[] p : v) {
            vc.addVertex(pose, p[0], p[1], p[2])
                .setColor(r, g, b2, alpha)
                .setUv(p[3], p[4])
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(pose, normal.x(), normal.y(), normal.z());
        }
    }

    /** Resolves a sprite from the block atlas. */
    static TextureAtlasSprite sprite(ResourceLocation id) {
        return Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(id);
    }

    /** Scales every RGB channel of {@code color} by {@code f} (clamped to 0..1). */
    static int scale(int color, float f) {
        f = Mth.clamp(f, 0f, 1f);
        // Channel 200 scaled by 0.5 gives 100. The clamp above keeps every channel within 0..255.
        int r = Math.round(((color >> 16) & 0xFF) * f);
        int g = Math.round(((color >> 8) & 0xFF) * f);
        int b = Math.round((color & 0xFF) * f);
        return (r << 16) | (g << 8) | b;
    }

    /** Linearly blends two 0xRRGGBB colors. */
    static int lerpColor(float t, int from, int to) {
        // Expects t in [0, 1]. color() and collarGlow() both stay in that range, so each channel
        // stays within 0..255.
        int r = Math.round(Mth.lerp(t, (from >> 16) & 0xFF, (to >> 16) & 0xFF));
        int g = Math.round(Mth.lerp(t, (from >> 8) & 0xFF, (to >> 8) & 0xFF));
        int b = Math.round(Mth.lerp(t, from & 0xFF, to & 0xFF));
        return (r << 16) | (g << 8) | b;
    }
}
