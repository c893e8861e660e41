/*
 * Draws the moving parts of the ammonia fuel cell block each frame. render reads the block
 * entity's visual state and facing, rotates and scales the pose into 0..16 pixel space, then calls
 * three painters. Membranes and residue go to the cutout block-sheet buffer and the gas column
 * goes to the translucent cull buffer. All geometry is built through cube and quad, which emit
 * four vertices per face and fix each face's winding from its declared normal. Sprites are fetched
 * from the block atlas on every call; no per-frame state is kept between calls.
 */
package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.blockentity.AmmoniaFuelCellBlockEntity;
import com.cyvazo.content.blockentity.AmmoniaFuelCellVisualState;
import com.cyvazo.content.registry.ModFluids;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;

import org.joml.Vector3f;

/**
 * 氨燃料电池的 BER：
 * <ul>
 *     <li>{@code membrane=true} 时画 12 片竖立的细隔膜（前后 ±z 面和顶面），贴图为 {@link #MEMBRANE}。</li>
 *     <li>{@code residue>0} 时在残余物槽内画一个 {@link #RESIDUE} 长方体，高度按比例线性映射。</li>
 *     <li>{@code ammonia>0} 时在储气槽内画一个半透明流体柱，高度按比例线性映射；
 *         {@code hydrogen=true} 时用 {@link ModFluids#HYDROGEN_SOURCE} 的贴图，
 *         否则用 {@link ModFluids#AMMONIA_SOURCE} 的贴图。</li>
 * </ul>
 * 坐标系：按方块朝向旋转后缩放 0.0625，所有坐标都是 0..16 的像素空间。
 */
public class AmmoniaFuelCellRenderer implements BlockEntityRenderer<AmmoniaFuelCellBlockEntity> {

    private static final ResourceLocation MEMBRANE = CyvaZo.id("block/ammonia_fuel_cell/membrane");
    private static final ResourceLocation RESIDUE = CyvaZo.id("block/ammonia_fuel_cell/fx/residue");
    /**
     * 隔膜排布：从 x=3.75 起，每片宽 GAP，相邻两片起点间距 GAP + PLATE，共 12 片。
     */
    private static final float STACK_X0 = 3.75F;
    /**
     * Each membrane is 0.25 px wide and the pitch is 0.75 px, so index 11 starts at 3.75 + 11 *
     * 0.75 = 12.0 and ends at 12.25, just left of the residue trap at 12.7.
     */
    private static final float GAP = 0.125F * 2.0F;
    private static final float PLATE = 0.5F * 1.0F;
    private static final int CELLS = 3 * 4;
    /** 隔膜 y 范围。 */
    private static final float MEMBRANE_Y0 = 3.5F;
    /**
     * The membranes are 8.375 px tall.
     */
    private static final float MEMBRANE_Y1 = 11.875F;
    /** 隔膜 z 范围（前后两面所在位置）。 */
    private static final float MEMBRANE_Z0 = 1.625F;
    private static final float MEMBRANE_Z1 = 9.375F;

    /** 储气槽范围（像素）。流体柱从 TANK_Y0 起，满时到 TANK_Y1。 */
    private static final float TANK_X0 = 0.95f;
    private static final float TANK_X1 = 3.3f;
    private static final float TANK_Y0 = 3.01f;
    /**
     * A full column is 9.39 px high, so an ammonia level of 0.5 gives yEnd = 3.01 + 4.695 = 7.705.
     */
    private static final float TANK_Y1 = 12.4f;
    private static final float TANK_Z0 = 11.7f;
    private static final float TANK_Z1 = 15.3f;

    /** 残余物槽范围（像素）。残余物从 TRAP_Y0 起，满时到 TRAP_Y1。 */
    private static final float TRAP_X0 = 12.7f;
    private static final float TRAP_X1 = 15.05f;
    private static final float TRAP_Y0 = 2.76f;
    /**
     * The residue span is 5.39 px, so a level of 0.25 gives yEnd = 2.76 + 1.3475 = 4.1075.
     */
    private static final float TRAP_Y1 = 8.15f;
    private static final float TRAP_Z0 = 11.7f;
    private static final float TRAP_Z1 = 15.3f;

    /**
     * The renderer keeps no fields; every drawing helper is static and takes what it needs as
     * arguments.
     */
    public AmmoniaFuelCellRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(AmmoniaFuelCellBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        AmmoniaFuelCellVisualState visual = blockEntity.visualState();
        Direction facing = blockEntity.getBlockState().getValue(BaseMachineBlock.FACING);
        poseStack.pushPose();
        // 绕方块中心按朝向旋转，再缩放到像素坐标。
        poseStack.translate(0.5F, 0.0F, 0.5F);
        // With toYRot giving 180 for NORTH, a north-facing block gets 0 degrees and a south-facing
        // block gets 180, so the model's coordinates are laid out for a north-facing block. The
        // translate before and after keeps the turn centred on the block's vertical axis.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - facing.toYRot()));
        poseStack.translate(-0.5F, 0.0F, -0.5F);
        // After this scale, 16 units equal one block, which is why every constant above is in
        // pixels.
        poseStack.scale(0.0625F, 0.0625F, 0.0625F);
        // The pose is taken after all transforms, and the push/pop pair keeps them from leaking
        // into later renderers.
        PoseStack.Pose pose = poseStack.last();
        VertexConsumer cutout = bufferSource.getBuffer(Sheets.cutoutBlockSheet());
        if (visual.membrane()) {
            renderMembranes(cutout, pose, packedLight, packedOverlay);
        }
        // Residue is drawn on every call; renderResidue itself returns when the level is near
        // zero.
        renderResidue(cutout, pose, visual.residue(), packedLight, packedOverlay);
        // The gas uses the translucent buffer because it is drawn at alpha 220.
        renderFluid(bufferSource.getBuffer(Sheets.translucentCullBlockSheet()), pose, visual.ammonia(),
                visual.hydrogen(), packedLight, packedOverlay);
        poseStack.popPose();
    }

    private static void renderMembranes(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            int packedLight,
            int packedOverlay
    ) {
        TextureAtlasSprite sprite = sprite(MEMBRANE);
        float u0 = sprite.getU0();
        // getU takes a 0..1 fraction of the sprite here, so each membrane face shows only the
        // first sixteenth of the texture's width but its full height.
        float u1 = sprite.getU(0.0625F);
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        // The three normals are created once and shared by all 12 iterations; quad only reads
        // them.
        Vector3f frontNormal = new Vector3f(0.0F, 0.0F, -1.0F);
        Vector3f backNormal = new Vector3f(0.0F, 0.0F, 1.0F);
        Vector3f topNormal = new Vector3f(0.0F, 1.0F, 0.0F);
        for (int index = 0; index < CELLS; index++) {
            // For example, index 2 gives x0 = 3.75 + 2 * 0.75 = 5.25 and x1 = 5.5.
            float x0 = STACK_X0 + index * (GAP + PLATE);
            float x1 = x0 + GAP;
            // 前后两面（-z / +z）。
            quad(consumer, pose, frontNormal, 0xFFFFFF, 255, packedLight, packedOverlay,
                    new float[]{x0, MEMBRANE_Y1, MEMBRANE_Z0, u0, v0},
                    new float[]{x1, MEMBRANE_Y1, MEMBRANE_Z0, u1, v0},
                    new float[]{x1, MEMBRANE_Y0, MEMBRANE_Z0, u1, v1},
                    new float[]{x0, MEMBRANE_Y0, MEMBRANE_Z0, u0, v1});
            // The back face lists its vertices in the same order as the front face. Their cross
            // product points to -z, so quad reverses them for the +z normal. The top face below is
            // reversed in the same way.
            quad(consumer, pose, backNormal, 0xFFFFFF, 255, packedLight, packedOverlay,
                    new float[]{x0, MEMBRANE_Y1, MEMBRANE_Z1, u0, v0},
                    new float[]{x1, MEMBRANE_Y1, MEMBRANE_Z1, u1, v0},
                    new float[]{x1, MEMBRANE_Y0, MEMBRANE_Z1, u1, v1},
                    new float[]{x0, MEMBRANE_Y0, MEMBRANE_Z1, u0, v1});
            // 顶面 +y。
            quad(consumer, pose, topNormal, 0xFFFFFF, 255, packedLight, packedOverlay,
                    new float[]{x0, MEMBRANE_Y1, MEMBRANE_Z0, u0, v0},
                    new float[]{x1, MEMBRANE_Y1, MEMBRANE_Z0, u1, v0},
                    new float[]{x1, MEMBRANE_Y1, MEMBRANE_Z1, u1, v1},
                    new float[]{x0, MEMBRANE_Y1, MEMBRANE_Z1, u0, v1});
        }
    }

    private static void renderFluid(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float amount,
            boolean hasHydrogen,
            int packedLight,
            int packedOverlay
    ) {
        // Levels of 0.001 or less, negatives included, draw nothing.
        if (amount <= 0.001F) return;
        // The hydrogen flag decides which fluid's still texture and tint are used.
        IClientFluidTypeExtensions fluidExt = IClientFluidTypeExtensions.of(
                (hasHydrogen ? ModFluids.HYDROGEN_SOURCE : ModFluids.AMMONIA_SOURCE).get());
        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                .apply(fluidExt.getStillTexture());
        // Clamping keeps an out-of-range level from pushing the column past TANK_Y1.
        float clamped = Mth.clamp(amount, 0.0F, 1.0F);
        float yEnd = TANK_Y0 + (TANK_Y1 - TANK_Y0) * clamped;
        int argb = fluidExt.getTintColor();
        // The tint's alpha byte is dropped; the column uses a fixed alpha of 220.
        int rgb = argb & 0xFFFFFF;
        // With spanPx 16, the 2.35 px tank width takes about 0.147 of the sprite's width, so texel
        // size matches a 16 px block face.
        cube(consumer, pose, sprite, 16.0F, TANK_X0, TANK_Y0, TANK_Z0, TANK_X1, yEnd, TANK_Z1, rgb, 220, packedLight, packedOverlay);
    }

    private static void renderResidue(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float amount,
            int packedLight,
            int packedOverlay
    ) {
        if (amount <= 0.001F) return;
        float clamped = Mth.clamp(amount, 0.0F, 1.0F);
        float yEnd = TRAP_Y0 + (TRAP_Y1 - TRAP_Y0) * clamped;
        // Residue is drawn untinted and opaque.
        cube(consumer, pose, sprite(RESIDUE), 16.0F, TRAP_X0, TRAP_Y0, TRAP_Z0, TRAP_X1, yEnd, TRAP_Z1, 0xFFFFFF, 255, packedLight, packedOverlay);
    }

    /**
     * 画一个长方体 {@code [x0..x1] × [y0..y1] × [z0..z1]}，6 面各自按边长 / {@code spanPx}
     * 从 sprite 左上角截取 UV，最多取整张 sprite。
     */
    private static void cube(VertexConsumer consumer, PoseStack.Pose pose, TextureAtlasSprite sprite, float spanPx,
                             float x0, float y0, float z0, float x1, float y1, float z1, int color, int alpha,
                             int packedLight, int packedOverlay) {
        float u0 = sprite.getU0();
        float v0 = sprite.getV0();
        // du and dv are the sprite's full extent in atlas UV space.
        float du = sprite.getU1() - u0;
        float dv = sprite.getV1() - v0;
        // 各边长占 sprite 的比例，限制在 1 以内避免越出 sprite。
        float xFrac = Math.min(1.0F, (x1 - x0) / spanPx);
        float zFrac = Math.min(1.0F, (z1 - z0) / spanPx);
        float yFrac = Math.min(1.0F, (y1 - y0) / spanPx);
        float xEndU = u0 + du * xFrac;
        float zEndU = u0 + du * zFrac;
        float yEndV = v0 + dv * yFrac;
        // zEndV is used only by the top and bottom faces, where v runs along z.
        float zEndV = v0 + dv * zFrac;
        // -z / +z 面：u 沿 x，v 沿 y
        quad(consumer, pose, new Vector3f(0.0F, 0.0F, -1.0F), color, alpha, packedLight, packedOverlay,
                new float[]{x0, y0, z0, u0, yEndV},  // 左下
                new float[]{x1, y0, z0, xEndU, yEndV},  // 右下
                new float[]{x1, y1, z0, xEndU, v0},  // 右上
                new float[]{x0, y1, z0, u0, v0});  // 左上
        // For the -z face above, the listed order gives a +z cross product, so quad reverses it.
        // This +z face keeps its order. The -x/+x and +y/-y pairs work the same way: -x and bottom
        // keep their order, while +x and top are reversed.
        quad(consumer, pose, new Vector3f(0.0F, 0.0F, 1.0F), color, alpha, packedLight, packedOverlay,
                new float[]{x0, y0, z1, u0, yEndV},
                new float[]{x1, y0, z1, xEndU, yEndV},
                new float[]{x1, y1, z1, xEndU, v0},
                new float[]{x0, y1, z1, u0, v0});
        // -x 面：u 沿 z，v 沿 y
        quad(consumer, pose, new Vector3f(-1.0F, 0.0F, 0.0F), color, alpha, packedLight, packedOverlay,
                new float[]{x0, y0, z0, u0, yEndV},
                new float[]{x0, y0, z1, zEndU, yEndV},
                new float[]{x0, y1, z1, zEndU, v0},
                new float[]{x0, y1, z0, u0, v0});
        // +x 面
        quad(consumer, pose, new Vector3f(1.0F, 0.0F, 0.0F), color, alpha, packedLight, packedOverlay,
                new float[]{x1, y0, z0, u0, yEndV},
                new float[]{x1, y0, z1, zEndU, yEndV},
                new float[]{x1, y1, z1, zEndU, v0},
                new float[]{x1, y1, z0, u0, v0});
        // +y/-y 上下面：u 沿 x，v 沿 z
        quad(consumer, pose, new Vector3f(0.0F, 1.0F, 0.0F), color, alpha, packedLight, packedOverlay,
                new float[]{x0, y1, z0, u0, v0},
                new float[]{x1, y1, z0, xEndU, v0},
                new float[]{x1, y1, z1, xEndU, zEndV},
                new float[]{x0, y1, z1, u0, zEndV});
        quad(consumer, pose, new Vector3f(0.0F, -1.0F, 0.0F), color, alpha, packedLight, packedOverlay,
                new float[]{x0, y0, z0, u0, v0},
                new float[]{x1, y0, z0, xEndU, v0},
                new float[]{x1, y0, z1, xEndU, zEndV},
                new float[]{x0, y0, z1, u0, zEndV});
    }

    /** 单个 quad，声明法线方向，按叉积与法线是否同向决定是否翻转绕序，让正面朝向法线。 */
    private static void quad(VertexConsumer consumer, PoseStack.Pose pose, Vector3f normal, int color, int alpha,
                             int packedLight, int packedOverlay, float[] v0, float[] v1, float[] v2, float[] v3) {
        Vector3f e1 = new Vector3f(v1[0] - v0[0], v1[1] - v0[1], v1[2] - v0[2]);
        Vector3f e2 = new Vector3f(v2[0] - v0[0], v2[1] - v0[1], v2[2] - v0[2]);
        Vector3f computed = e1.cross(e2);
        // When a face has zero area the cross product is zero, the dot product is 0, and the given
        // order is kept.
        boolean flip = computed.dot(normal) < 0.0F;
        // Keeping v0 first and reversing the rest flips the winding without changing which corners
        // form the quad.
        float[][] order = flip ? new float[][]{v0, v3, v2, v1} : new float[][]{v0, v1, v2, v3};
        // Only the low 24 bits of color are read; alpha comes in separately.
        int colorR = (color >> 16) & 0xFF;
        int colorG = (color >> 8) & 0xFF;
        int colorB = color & 0xFF;
        for (float[] v : order) {
            // Both the position and the normal are transformed by the pose, so the facing rotation
            // applies to lighting as well.
            consumer.addVertex(pose, v[0], v[1], v[2])
                    .setColor(colorR, colorG, colorB, alpha)
                    .setUv(v[3], v[4])
                    .setOverlay(packedOverlay)
                    .setLight(packedLight)
                    .setNormal(pose, normal.x(), normal.y(), normal.z());
        }
    }

    private static TextureAtlasSprite sprite(ResourceLocation texture) {
        // The lookup goes through the block atlas, so the texture must be stitched into that atlas
        // to resolve.
        return Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(texture);
    }
}
