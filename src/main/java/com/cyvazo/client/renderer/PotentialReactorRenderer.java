package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.blockentity.PotentialReactorBlockEntity;
import com.cyvazo.content.blockentity.PotentialReactorVisualState;
import com.cyvazo.rpg.Rarity;

import java.util.Map;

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

import org.joml.Vector3f;

/**
 * Draws the reactor's interior parts from its {@link PotentialReactorVisualState}: lining,
 * electrode, filter cartridge, scrap bin, charge column, stability needle and a glowing core.
 */
public class PotentialReactorRenderer implements BlockEntityRenderer<PotentialReactorBlockEntity> {

    // Atlas sprites for the interior parts; vertex colours tint them
    private static final ResourceLocation LINING = CyvaZo.id("block/potential_reactor/fx/lining");
    private static final ResourceLocation ELECTRODE = CyvaZo.id("block/potential_reactor/fx/electrode");
    private static final ResourceLocation CARTRIDGE = CyvaZo.id("block/potential_reactor/fx/cartridge");
    private static final ResourceLocation SCRAP = CyvaZo.id("block/potential_reactor/fx/scrap");
    private static final ResourceLocation CHARGE = CyvaZo.id("block/potential_reactor/fx/charge");
    // Core texture, drawn on the eyes render type
    private static final ResourceLocation GLOW = CyvaZo.id("textures/block/potential_reactor/fx/glow.png");

    // Core centre, in block pixels
    private static final float CORE_X = 8f;
    private static final float CORE_Y = 7.5f;
    private static final float CORE_Z = 7f;
    // Bottom and top ends of the core's vertical beam
    private static final float CUP_LOW = CORE_Y - 2f;
    private static final float CUP_HIGH = CORE_Y + 2f;
    // Octagonal lining around the core; the radius is the circumradius for the given apothem
    private static final float LINING_APOTHEM = 3.85f;
    /**
     * 3.85 / cos 22.5° ≈ 4.17 px.
     */
    private static final float LINING_RADIUS = LINING_APOTHEM / Mth.cos((float) Math.toRadians(22.5));
    private static final float LINING_Y0 = 3f;
    private static final float LINING_Y1 = 12f;
    // Side left open (0° = +x, 45° per side); side 5 faces -z
    private static final int LINING_OPEN_SIDE = 5;

    /**
     * Bounds {x0, y0, z0, x1, y1, z1} in px, centred on (8, 7). The lower three end at 5.5 and the
     * upper three start at 9.5, leaving a gap around CORE_Y.
     */
    private static final float[][] ELECTRODE_BOXES = {
            {6.5f, 3f, 5.5f, 9.5f, 4f, 8.5f},
            {7.25f, 4f, 6.25f, 8.75f, 5f, 7.75f},
            {6.75f, 5f, 5.75f, 9.25f, 5.5f, 8.25f},
            {6.75f, 9.5f, 5.75f, 9.25f, 10f, 8.25f},
            {7.25f, 10f, 6.25f, 8.75f, 11f, 7.75f},
            {6.5f, 11f, 5.5f, 9.5f, 12f, 8.5f}};

    // Filter cartridge box
    private static final float[] CARTRIDGE_BOX = {14.1f, 7f, 3.1f, 15.4f, 10.5f, 5.9f};

    // Scrap bin; scrap fills it from the floor up by the residue amount
    private static final float BIN_X0 = 13.95f;
    private static final float BIN_X1 = 15.55f;
    private static final float BIN_Z0 = 7.2f;
    private static final float BIN_Z1 = 11.05f;
    private static final float BIN_FLOOR = 2.5f;
    private static final float BIN_DEPTH = 2.6f;

    // Charge column; it fills from SIGHT_Y0 towards SIGHT_Y1 by the stored charge
    private static final float SIGHT_X0 = 0.65f;
    private static final float SIGHT_X1 = 2.35f;
    private static final float SIGHT_Z0 = 5.15f;
    private static final float SIGHT_Z1 = 7.35f;
    private static final float SIGHT_Y0 = 3.5f;
    private static final float SIGHT_Y1 = 11.5f;

    // Stability needle on the dial face
    private static final float DIAL_X = 2f;
    private static final float DIAL_Y = 3.25f; // needle pivot, block px
    private static final float DIAL_FACE_Z = 0.24f;
    private static final float NEEDLE_LENGTH = 0.7f;
    private static final float NEEDLE_SWEEP = 60f; // ±degrees across the stability range
    private static final float DIAL_MIN_STABILITY = 0.5f;
    private static final float DIAL_MAX_STABILITY = 1.5f;

    // Core glow target while the core state is 1
    private static final float HELD_GLOW = 0.3f;

    /**
     * Colours are 0xRRGGBB with no alpha; alpha is passed separately.
     */
    private static final int SALVAGE_GLOW = 0xB070FF;
    private static final int CHARGE_COLOR = 0x5BA850;
    private static final int NEEDLE_COLOR = 0xC43428;
    private static final int DEFAULT_METAL = 0xC0C0BA;

    private static final Map<String, Integer> METALS = Map.of(
            "iron", 0xC9C9C2,
            "copper", 0xD98A5A,
            "bronze", 0xC79A52,
            "steel", 0x8D98A4);

    public PotentialReactorRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(PotentialReactorBlockEntity chamber, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // getGameTime below needs the level. Returning before pushPose keeps the pose stack
        // balanced.
        if (chamber.getLevel() == null) {
            return;
        }
        PotentialReactorVisualState state = chamber.visualState();
        PotentialReactorVisualState.Animation anim = chamber.animation();
        float time = AnimationClock.ticks(chamber.getLevel(), partialTick);
        // animate writes into the block entity's Animation, so easing state carries over between
        // frames.
        animate(anim, state, time);

        Direction facing = chamber.getBlockState().getValue(BaseMachineBlock.FACING);
        pose.pushPose();
        // turn the interior to the block's FACING
        pose.translate(0.5f, 0f, 0.5f);
        // NORTH has a yaw of 180, so it turns 0°. The parts are laid out with their front towards
        // -z, and SOUTH turns them 180°.
        pose.mulPose(Axis.YP.rotationDegrees(180f - facing.toYRot()));
        pose.translate(-0.5f, 0f, -0.5f);
        pose.scale(1f / 16f, 1f / 16f, 1f / 16f);
        PoseStack.Pose transform = pose.last();

        // Block light rises with the core glow, up to 13
        int light = LightTexture.pack(
                Math.max(LightTexture.block(packedLight), Math.round(anim.glow * 13f)),
                LightTexture.sky(packedLight));

        VertexConsumer solid = buffers.getBuffer(Sheets.cutoutBlockSheet());
        // Lining and electrodes use the glow-raised light; the cartridge, scrap and needle keep
        // the world light.
        if (!state.lining().isEmpty()) {
            renderLining(solid, transform, metal(state.lining()), light, packedOverlay);
        }
        if (!state.chamber().isEmpty()) {
            TextureAtlasSprite sprite = sprite(ELECTRODE);
            for (float[] box : ELECTRODE_BOXES) {
                cube(solid, transform, sprite, 4f, box, metal(state.chamber()), 0xFF, light, packedOverlay);
            }
        }
        if (!state.filter().isEmpty()) {
            cube(solid, transform, sprite(CARTRIDGE), 4f, CARTRIDGE_BOX, metal(state.filter()), 0xFF,
                    packedLight, packedOverlay);
        }
        if (state.residue() > 0.001f) {
            // Residue 0.5 tops out at 2.5 + 1.3 = 3.8. Residue 0.05 would give 0.13 px and is
            // raised to 0.2, so a small amount still shows.
            float top = BIN_FLOOR + Math.max(0.2f, BIN_DEPTH * Mth.clamp(state.residue(), 0f, 1f));
            cube(solid, transform, sprite(SCRAP), 4f,
                    new float[] {BIN_X0, BIN_FLOOR, BIN_Z0, BIN_X1, top, BIN_Z1},
                    0xFFFFFF, 0xFF, packedLight, packedOverlay);
        }
        renderNeedle(solid, transform, anim.needle, packedLight, packedOverlay);

        // The charge column: translucent, full bright, filled from SIGHT_Y0 by the stored charge
        if (state.charge() > 0.001f) {
            // Charge 0.5 gives 3.5 + 8 × 0.5 = 7.5.
            float top = SIGHT_Y0 + (SIGHT_Y1 - SIGHT_Y0) * Mth.clamp(state.charge(), 0f, 1f);
            // Full block and sky light, so the column looks the same in the dark.
            cube(buffers.getBuffer(Sheets.translucentCullBlockSheet()), transform, sprite(CHARGE), 16f,
                    new float[] {SIGHT_X0, SIGHT_Y0, SIGHT_Z0, SIGHT_X1, top, SIGHT_Z1},
                    CHARGE_COLOR, 0xD2, LightTexture.FULL_BRIGHT, packedOverlay);
        }

        // The core, only while it glows and an electrode is installed
        if (anim.glow > 0.01f && !state.chamber().isEmpty()) {
            // Takes the PoseStack because spinningCube pushes its own transforms.
            renderCore(buffers.getBuffer(RenderType.eyes(GLOW)), pose, state, anim, time, packedOverlay);
        }

        pose.popPose();
    }

    private static void animate(PotentialReactorVisualState.Animation anim,
            PotentialReactorVisualState state, float time) {
        // dt is 0 on the first frame, when lastTime is NaN, and is held to 0..10 ticks, so a long
        // pause or a clock going back never overshoots the easing.
        float dt = Double.isNaN(anim.lastTime) ? 0f : Mth.clamp((float) (time - anim.lastTime), 0f, 10f);
        anim.lastTime = time;
        float glowTarget = switch (state.core()) {
            case 1 -> HELD_GLOW;
            case 2 -> 1f;
            default -> 0f;
        };
        // Each value closes a share of its gap per tick: glow 8%, intensity 5%, needle 10%. At the
        // 10-tick cap the needle snaps to its target while glow closes 80% of its gap.
        anim.glow += (glowTarget - anim.glow) * Math.min(1f, dt * 0.08f);
        anim.intensity += (state.intensity() - anim.intensity) * Math.min(1f, dt * 0.05f);

        // The needle follows stability, mapped onto -1..1 across the dial range; it rests at -1
        // while the chamber is empty
        float dial = state.chamber().isEmpty() ? -1f : Mth.clamp(
                (state.stability() - DIAL_MIN_STABILITY) / (DIAL_MAX_STABILITY - DIAL_MIN_STABILITY) * 2f - 1f,
                -1f, 1f);
        anim.needle += (dial - anim.needle) * Math.min(1f, dt * 0.1f);
    }

    // The octagonal lining: seven inward-facing wall panels around the core, LINING_OPEN_SIDE left out
    private static void renderLining(VertexConsumer solid, PoseStack.Pose pose, int color,
            int light, int overlay) {
        TextureAtlasSprite sprite = sprite(LINING);
        // Octagon side length: 2 × 3.85 × tan 22.5° ≈ 3.19 px, so each panel spans about a fifth
        // of the sprite's width.
        float pane = 2f * LINING_APOTHEM * (float) Math.tan(Math.toRadians(22.5));
        // 9/16 of the sprite height matches the 9 px panel height, LINING_Y1 - LINING_Y0.
        float bottomV = sprite.getV(9f / 16f);
        for (int side = 0; side < 8; side++) {
            if (side == LINING_OPEN_SIDE) {
                continue;
            }
            // Corners sit at odd multiples of 22.5°, so side n is centred on 45·(n+1)°. Side 5
            // spans 247.5° to 292.5°, centred on 270°, which with z = sin points to -z.
            double theta0 = Math.toRadians(22.5 + 45 * side);
            double theta1 = Math.toRadians(22.5 + 45 * (side + 1));
            float x0 = CORE_X + LINING_RADIUS * (float) Math.cos(theta0);
            float z0 = CORE_Z + LINING_RADIUS * (float) Math.sin(theta0);
            float x1 = CORE_X + LINING_RADIUS * (float) Math.cos(theta1);
            float z1 = CORE_Z + LINING_RADIUS * (float) Math.sin(theta1);
            // Points from the panel's midpoint to the core, so quad winds every panel to face
            // inward.
            Vector3f inward = new Vector3f(CORE_X - (x0 + x1) / 2f, 0f, CORE_Z - (z0 + z1) / 2f).normalize();
            // side % 4 picks one of four quarter-width strips, so sides 0 and 4, 1 and 5, and so
            // on share a strip.
            float u0 = sprite.getU(side % 4 / 4f);
            float u1 = sprite.getU(side % 4 / 4f + pane / 16f);
            quad(solid, pose, inward, color, 0xFF, light, overlay,
                    new float[] {x0, LINING_Y0, z0, u0, bottomV},
                    new float[] {x1, LINING_Y0, z1, u1, bottomV},
                    new float[] {x1, LINING_Y1, z1, u1, sprite.getV0()},
                    new float[] {x0, LINING_Y1, z0, u0, sprite.getV0()});
        }
    }

    // The core: two counter-spinning cubes that grow with intensity and flicker and wander with
    // instability; in core state 2 a beam also runs from CUP_LOW to CUP_HIGH through the centre
    private static void renderCore(VertexConsumer eyes, PoseStack pose,
            PotentialReactorVisualState state, PotentialReactorVisualState.Animation anim,
            float time, int overlay) {
        float intensity = Mth.clamp(anim.intensity, 0f, 1f);
        // flicker from a sine plus a hash value that changes every 2 ticks
        float flicker = hash((int) Math.floor(time / 2f));
        // At instability 1 the sine term spans 0..0.25 and the hash term 0..0.35, so turbulence
        // runs 0.4..1. At 0 it stays 1. Larger instability can push it below 0, which the
        // brightness clamp catches.
        float turbulence = 1f - state.instability()
                * (0.25f * (Mth.sin(time * 0.9f) + 1f) * 0.5f + 0.35f * flicker);
        float brightness = Mth.clamp(anim.glow * (0.55f + 0.45f * intensity) * turbulence, 0f, 1f);
        int color = scale(glowColor(state.burn()), brightness);

        // the centre wanders with instability
        float wander = state.instability() * 0.3f;
        float cx = CORE_X + Mth.sin(time * 0.37f) * wander;
        float cy = CORE_Y + Mth.sin(time * 0.53f + 1.3f) * wander * 0.5f;
        float cz = CORE_Z + Mth.cos(time * 0.41f) * wander;

        // Runs from 0.35 × 0.6 = 0.21 px at zero intensity and glow up to 0.8 when both are 1. The
        // outer cube is capped once half exceeds about 0.72.
        float half = (0.35f + 0.45f * intensity) * (0.6f + 0.4f * anim.glow);
        float outer = Math.min(1.15f, half * 1.6f);
        // The outer cube is drawn at 55% brightness and turns at 1.5°/tick; the inner one turns at
        // 3°/tick the other way.
        spinningCube(eyes, pose, cx, cy, cz, outer, time * 1.5f, scale(color, 0.55f), overlay);
        spinningCube(eyes, pose, cx, cy, cz, half, -time * 3f, color, overlay);

        // the beam, split at the core centre and thinned by the flicker
        if (state.core() == 2) {
            // Half-width runs 0.12..0.24 px with intensity and is thinned by up to half when
            // instability and flicker are both 1.
            float ring = (0.12f + 0.12f * intensity) * (1f - 0.5f * state.instability() * flicker);
            PoseStack.Pose face = pose.last();
            // Split at cy so the beam bends with the wandering centre while its ends stay at
            // CUP_LOW and CUP_HIGH. A null sprite maps the whole GLOW texture.
            cube(eyes, face, null, 16f, new float[] {cx - ring, CUP_LOW, cz - ring, cx + ring, cy, cz + ring},
                    color, 0xFF, LightTexture.FULL_BRIGHT, overlay);
            cube(eyes, face, null, 16f, new float[] {cx - ring, cy, cz - ring, cx + ring, CUP_HIGH, cz + ring},
                    color, 0xFF, LightTexture.FULL_BRIGHT, overlay);
        }
    }

    private static void spinningCube(VertexConsumer eyes, PoseStack pose,
            float cx, float cy, float cz, float half, float spin, int color, int overlay) {
        pose.pushPose();
        pose.translate(cx, cy, cz);
        pose.mulPose(Axis.YP.rotationDegrees(spin));
        // The X tilt is applied before the Y spin, so the cube stays tipped while turning about
        // the vertical.
        pose.mulPose(Axis.XP.rotationDegrees(35f));
        cube(eyes, pose.last(), null, 16f,
                new float[] {-half, -half, -half, half, half, half}, color, 0xFF, LightTexture.FULL_BRIGHT, overlay);
        pose.popPose();
    }

    // The needle: a tapered quad on the dial face pivoting at (DIAL_X, DIAL_Y), turned up to
    // ±NEEDLE_SWEEP degrees from vertical
    private static void renderNeedle(VertexConsumer solid, PoseStack.Pose pose,
            float dial, int light, int overlay) {
        TextureAtlasSprite sprite = sprite(ELECTRODE);
        // A dial of ±1 turns the needle ±60°. Since dx = -sin, a positive dial leans it towards
        // -x, which is to the right when seen from the -z side.
        double angle = Math.toRadians(dial * NEEDLE_SWEEP);
        float dx = (float) -Math.sin(angle);
        float dy = (float) Math.cos(angle);
        // The base is 2 × 0.09 = 0.18 px wide and the tip 30% of that.
        float nx = -dy, ny = dx; // perpendicular
        float half = 0.09f;
        quad(solid, pose, new Vector3f(0f, 0f, -1f), NEEDLE_COLOR, 0xFF, light, overlay,
                new float[] {DIAL_X - nx * half, DIAL_Y - ny * half, DIAL_FACE_Z, sprite.getU0(), sprite.getV1()},
                new float[] {DIAL_X + nx * half, DIAL_Y + ny * half, DIAL_FACE_Z, sprite.getU1(), sprite.getV1()},
                new float[] {DIAL_X + dx * NEEDLE_LENGTH + nx * half * 0.3f, DIAL_Y + dy * NEEDLE_LENGTH + ny * half * 0.3f,
                        DIAL_FACE_Z, sprite.getU1(), sprite.getV0()},
                new float[] {DIAL_X + dx * NEEDLE_LENGTH - nx * half * 0.3f, DIAL_Y + dy * NEEDLE_LENGTH - ny * half * 0.3f,
                        DIAL_FACE_Z, sprite.getU0(), sprite.getV0()});
    }

    // Core colour by rarity id; ids outside the rarity range get SALVAGE_GLOW
    private static int glowColor(int burn) {
        // The bounds check keeps out-of-range ids away from byId. The switch has no default, so a
        // new Rarity constant must get a colour here before it compiles.
        return burn >= 0 && burn < Rarity.values().length ? switch (Rarity.byId(burn)) {
            case NORMAL -> 0xE6E6F0;
            case MAGIC -> 0x55FFFF;
            case RARE -> 0xFFAA00;
            case UNIQUE -> 0xAF6025;
        } : SALVAGE_GLOW;
    }

    /**
     * Unknown material names fall back to DEFAULT_METAL.
     */
    private static int metal(String material) {
        return METALS.getOrDefault(material, DEFAULT_METAL);
    }

    // A box from bounds {x0, y0, z0, x1, y1, z1}. Each face shows a part of the sprite sized by
    // the face's extent over slice, capped at the whole sprite; a null sprite maps UVs 0..1.
    private static void cube(VertexConsumer consumer, PoseStack.Pose pose, TextureAtlasSprite sprite,
            float slice, float[] b, int color, int alpha, int light, int overlay) {
        float x0 = b[0], y0 = b[1], z0 = b[2], x1 = b[3], y1 = b[4], z1 = b[5];
        float u0 = sprite == null ? 0f : sprite.getU0(), v0 = sprite == null ? 0f : sprite.getV0();
        float du = sprite == null ? 1f : sprite.getU1() - u0, dv = sprite == null ? 1f : sprite.getV1() - v0;
        // With slice 4, a 3 px face shows 3/4 of the sprite, and a face 4 px or wider shows all of
        // it stretched.
        float sx = sprite == null ? 1f : Math.min(1f, (x1 - x0) / slice);
        float sz = sprite == null ? 1f : Math.min(1f, (z1 - z0) / slice);
        float sy = sprite == null ? 1f : Math.min(1f, (y1 - y0) / slice);
        // U end for x and z extents, V end for height and depth
        float uxN = u0 + du * sx, uzN = u0 + du * sz, vyN = v0 + dv * sy, vzN = v0 + dv * sz;
        // north/south
        quad(consumer, pose, new Vector3f(0f, 0f, -1f), color, alpha, light, overlay,
                new float[] {x0, y0, z0, u0, vyN}, new float[] {x1, y0, z0, uxN, vyN},
                new float[] {x1, y1, z0, uxN, v0}, new float[] {x0, y1, z0, u0, v0});
        quad(consumer, pose, new Vector3f(0f, 0f, 1f), color, alpha, light, overlay,
                new float[] {x0, y0, z1, u0, vyN}, new float[] {x1, y0, z1, uxN, vyN},
                new float[] {x1, y1, z1, uxN, v0}, new float[] {x0, y1, z1, u0, v0});
        // west/east
        quad(consumer, pose, new Vector3f(-1f, 0f, 0f), color, alpha, light, overlay,
                new float[] {x0, y0, z0, u0, vyN}, new float[] {x0, y0, z1, uzN, vyN},
                new float[] {x0, y1, z1, uzN, v0}, new float[] {x0, y1, z0, u0, v0});
        quad(consumer, pose, new Vector3f(1f, 0f, 0f), color, alpha, light, overlay,
                new float[] {x1, y0, z0, u0, vyN}, new float[] {x1, y0, z1, uzN, vyN},
                new float[] {x1, y1, z1, uzN, v0}, new float[] {x1, y1, z0, u0, v0});
        // up/down
        quad(consumer, pose, new Vector3f(0f, 1f, 0f), color, alpha, light, overlay,
                new float[] {x0, y1, z0, u0, v0}, new float[] {x1, y1, z0, uxN, v0},
                new float[] {x1, y1, z1, uxN, vzN}, new float[] {x0, y1, z1, u0, vzN});
        quad(consumer, pose, new Vector3f(0f, -1f, 0f), color, alpha, light, overlay,
                new float[] {x0, y0, z0, u0, v0}, new float[] {x1, y0, z0, uxN, v0},
                new float[] {x1, y0, z1, uxN, vzN}, new float[] {x0, y0, z1, u0, vzN});
    }

    // Emits four corners, reversing their order when their winding disagrees with the given normal
    private static void quad(VertexConsumer consumer, PoseStack.Pose pose, Vector3f face, int color, int alpha,
            int light, int overlay, float[] c0, float[] c1, float[] c2, float[] c3) {
        Vector3f ab = new Vector3f(c1[0] - c0[0], c1[1] - c0[1], c1[2] - c0[2]);
        Vector3f ac = new Vector3f(c2[0] - c0[0], c2[1] - c0[1], c2[2] - c0[2]);
        // Reversing the corners to c0, c3, c2, c1 flips the winding without moving the quad, so
        // callers may list corners in either order and the front still matches the given normal.
        boolean flip = ab.cross(ac).dot(face) < 0f;
        float[][] v = flip ? new float[][] {c0, c3, c2, c1} : new float[][] {c0, c1, c2, c3};
        int r = color >> 16 & 0xFF, g = color >> 8 & 0xFF, b = color & 0xFF;
        for (float[] vert : v) {
            consumer.addVertex(pose, vert[0], vert[1], vert[2])
                    .setColor(r, g, b, alpha)
                    .setUv(vert[3], vert[4])
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(pose, face.x(), face.y(), face.z());
        }
    }

    private static TextureAtlasSprite sprite(ResourceLocation id) {
        return Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(id);
    }

    /**
     * Channels stay in 0..255 only for f in 0..1. For example, 0xFFAA00 at 0.5 gives 0x805500.
     */
    private static int scale(int color, float f) {
        int r = Math.round((color >> 16 & 0xFF) * f);
        int g = Math.round((color >> 8 & 0xFF) * f);
        int b = Math.round((color & 0xFF) * f);
        return r << 16 | g << 8 | b;
    }

    // a stateless integer hash to [0, 1)
    private static float hash(int step) {
        // Products wrap around in int. Only the low 16 bits are kept, so the result is at most
        // 65535/65536.
        int h = step * 0x9E3779B9;
        h ^= h >>> 15;
        h *= 0x85EBCA6B;
        h ^= h >>> 13;
        return (h & 0xFFFF) / 65536f;
    }
}
