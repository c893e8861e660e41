/*
 * Draws the forge's changing parts each frame: the target, catalyst and focus items held in its
 * visual state, an optional glowing matrix overlay, and a ring and beam flare after each reforge.
 * render reads which upgrades are installed from the block state, then advances the block entity's
 * Animation through animate. It turns the pose to match the block's facing and only then calls the
 * item and effect helpers, which read the flash and turn values animate just wrote. The matrix
 * overlay can only be fetched if registerModels has registered its standalone model first.
 */
package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.AffixForgeBlock;
import com.cyvazo.content.blockentity.AffixForgeBlockEntity;
import com.cyvazo.content.blockentity.AffixForgeVisualState;
import com.cyvazo.content.item.RefinementLensItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Vector3f;

public class AffixForgeRenderer implements BlockEntityRenderer<AffixForgeBlockEntity> {
    /**
     * Standalone model for the matrix overlay; the model manager provides it at render time only
     * because registerModels adds it.
     */
    private static final ModelResourceLocation MATRIX_GLOW = new ModelResourceLocation(CyvaZo.id("block/affix_forge/matrix_glow"), "standalone");
    private static final ResourceLocation RING = CyvaZo.id("textures/block/affix_forge/fx/ring.png");
    private static final ResourceLocation BEAM = CyvaZo.id("textures/block/resonance_calibrator/fx/beam.png");
    /**
     * Geometry constants are in pixels (1/16 block) in the facing-rotated frame; RING_HALF equals
     * TARGET_SIZE, so the ring covers x 4..12 and z 3.5..11.5 around the target.
     */
    private static final float TARGET_X = 8.0f;
    private static final float TARGET_Z = 7.5f;
    private static final float TARGET_FLOOR = 7.8f;
    private static final float TARGET_SIZE = 4.0f;
    private static final float PLATE_TOP = 7.5f;
    private static final float RING_HALF = TARGET_SIZE;

    private static final float DISH_X = 8.0f;
    private static final float DISH_Y = 2.78f;
    private static final float DISH_Z = 1.75f;
    private static final float DISH_ITEM = 2.6f;
    private static final float GLASS_Y = 13.2f;
    private static final float CLIP_Y = 13.6f;
    private static final float CLIP_Z = 5.0f;
    private static final float LENS_ITEM = 2.0f;
    private static final float WALL_MOUNT_Y = 13.02f;
    private static final float WALL_MOUNT_Z = 14.0f;
    private static final float SOCKET_X = 2.0f;
    private static final float SOCKET_Z = 8.5f;
    private static final float SOCKET_CRYSTAL_Y = 10.85f;
    private static final float SOCKET_MOUNT_Y = 9.02f;
    private static final float CRYSTAL_ITEM = 2.2f;
    /**
     * Small offset that keeps the beam's top just under the glass height.
     */
    private static final float SURFACE = 0.02f;
    /**
     * Packed 0xRRGGBB colours; each effect blends its base colour toward its flare colour by the
     * flash amount.
     */
    private static final int LAPIS = 0x3050C8;
    private static final int FLARE = 0xE0ECFF;
    private static final int MATRIX = 0x8A48D0;
    private static final int MATRIX_FLARE = 0xF0DCFF;

    private final ModelBlockRenderer modelRenderer;
    private final ItemRenderer itemRenderer;

    public AffixForgeRenderer(BlockEntityRendererProvider.Context context) {
        modelRenderer = context.getBlockRenderDispatcher().getModelRenderer();
        itemRenderer = context.getItemRenderer();
    }

    /**
     * Must be subscribed to the model registration event so the MATRIX_GLOW lookup in render finds
     * a baked model.
     */
    public static void registerModels(ModelEvent.RegisterAdditional event) {
        event.register(MATRIX_GLOW);
    }

    @Override
    public void render(
        AffixForgeBlockEntity blockEntity,
        float partialTick,
        PoseStack poseStack,
        MultiBufferSource bufferSource,
        int packedLight,
        int packedOverlay
    ) {
        // Without a level there is no clock to animate from and nothing to pass to the item
        // renderer, so nothing is drawn.
        Level level = blockEntity.getLevel();
        if (level == null) {
            return;
        }

        BlockState blockState = blockEntity.getBlockState();
        boolean lensArray = blockState.getValue(AffixForgeBlock.HAS_LENS_ARRAY);
        boolean socket = blockState.getValue(AffixForgeBlock.HAS_MODIFIER_SOCKET);
        boolean matrix = blockState.getValue(AffixForgeBlock.HAS_RESONANCE_MATRIX);
        AffixForgeVisualState state = blockEntity.visualState();
        AffixForgeVisualState.Animation animation = blockEntity.animation();
        // Tick count including the partial tick; animate measures progress as the difference from
        // the previous frame's value.
        float time = AnimationClock.ticks(level, partialTick);
        animate(animation, state, time);

        // Rotates by 180 minus the facing's yaw about the block centre, so the helpers can use
        // fixed coordinates; for example, south (yaw 0) turns 180° and north (yaw 180) turns 0°.
        Direction facing = blockState.getValue(AffixForgeBlock.FACING);
        poseStack.pushPose();
        poseStack.translate(0.5f, 0.0f, 0.5f);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - facing.toYRot()));
        poseStack.translate(-0.5f, 0.0f, -0.5f);

        renderItems(blockEntity, poseStack, bufferSource, state, animation, lensArray, socket, time, packedLight, packedOverlay);
        if (matrix) {
            // Idle pulse runs from 0.18 to 0.42, repeating about every 78.5 ticks (2π/0.08); just
            // after a reforge the flash is 1 and outweighs the pulse.
            float glow = Math.max(0.30f + 0.12f * Mth.sin(time * 0.08f), animation.flash);
            int color = FurnaceGlow.scale(FurnaceGlow.lerpColor(animation.flash, MATRIX, MATRIX_FLARE), glow);
            BakedModel model = Minecraft.getInstance().getModelManager().getModel(MATRIX_GLOW);
            // Splits the packed colour into 0..1 channel floats; the eyes render type with
            // full-bright light keeps the overlay lit in darkness.
            modelRenderer.renderModel(
                poseStack.last(),
                bufferSource.getBuffer(RenderType.eyes(InventoryMenu.BLOCK_ATLAS)),
                null, model,
                ((color >> 16) & 0xFF) / 255.0f,
                ((color >> 8) & 0xFF) / 255.0f,
                (color & 0xFF) / 255.0f,
                LightTexture.FULL_BRIGHT,
                packedOverlay,
                ModelData.EMPTY,
                RenderType.cutout()
            );
        }
        // This scale is undone only by the final popPose, so it has to come after the item and
        // matrix drawing; the ring and beam coordinates are in pixels.
        if (animation.flash > 0.01f) {
            poseStack.scale(0.0625f, 0.0625f, 0.0625f);
            PoseStack.Pose pose = poseStack.last();
            int color = FurnaceGlow.scale(FurnaceGlow.lerpColor(animation.flash, LAPIS, FLARE), animation.flash);
            renderRing(bufferSource.getBuffer(RenderType.eyes(RING)), pose, color, packedOverlay);
            // The beam needs both the lens array and a target item.
            if (lensArray && state.target() != Items.AIR) {
                renderBeam(bufferSource.getBuffer(RenderType.eyes(BEAM)), pose, color, packedOverlay);
            }
        }

        poseStack.popPose();
    }

    private static void animate(AffixForgeVisualState.Animation animation, AffixForgeVisualState state, float time) {
        // The first frame, with NaN lastTime, advances nothing, and long gaps count as at most 10
        // ticks, so the flare never skips ahead suddenly.
        float elapsed = Double.isNaN(animation.lastTime) ? 0.0f : Mth.clamp((float) (time - animation.lastTime), 0.0f, 10.0f);
        animation.lastTime = time;
        // A changed reforge count starts a new flare: full flash and one full spin of the target.
        if (animation.reforges != state.reforges()) {
            // A negative count means nothing was seen yet, so the first sync does not flash.
            if (animation.reforges >= 0) {
                animation.flash = 1.0f;
                animation.turn = 360.0f;
            }
            animation.reforges = state.reforges();
        }
        // Flash drops to 93% per tick: about 0.48 after 10 ticks and below the 0.01 draw cutoff
        // after roughly 64 ticks.
        animation.flash *= (float) Math.pow(0.93, elapsed);
        // At 18° per tick the 360° spin takes 20 ticks and then stays at 0.
        animation.turn = Math.max(0.0f, animation.turn - elapsed * 18.0f);
    }

    private void renderItems(
        AffixForgeBlockEntity blockEntity,
        PoseStack poseStack,
        MultiBufferSource bufferSource,
        AffixForgeVisualState state,
        AffixForgeVisualState.Animation animation,
        boolean lensArray,
        boolean socket,
        float time,
        int light,
        int overlay
    ) {
        Level level = blockEntity.getLevel();
        // Seeds the item models from the block position, with +1 and +2 for the other slots, so
        // each slot keeps the same look every frame.
        int seed = (int) blockEntity.getBlockPos().asLong();
        ItemStack target = stack(state.target());
        if (!target.isEmpty()) {
            // Raises block light to at least 15 times the flash while keeping sky light; flash 0.5
            // gives at least 8 (7.5 rounded).
            int flareLight = LightTexture.pack(Math.max(LightTexture.block(light), Math.round(15.0f * animation.flash)), LightTexture.sky(light));
            poseStack.pushPose();
            // Block units here: this is the target position (x 8, z 7.5 px, y 9.8 px), scaled to
            // TARGET_SIZE (0.25 block = 4 px).
            poseStack.translate(0.5f, 0.6125f, 0.46875f);
            poseStack.mulPose(Axis.YP.rotationDegrees(animation.turn));
            poseStack.scale(0.25f, 0.25f, 0.25f);
            itemRenderer.renderStatic(target, ItemDisplayContext.FIXED, flareLight, overlay, poseStack, bufferSource, level, seed);
            poseStack.popPose();
        }
        ItemStack catalyst = stack(state.catalyst());
        if (!catalyst.isEmpty()) {
            renderFlat(catalyst, DISH_X, DISH_Y, DISH_Z, DISH_ITEM, poseStack, bufferSource, level, light, overlay, seed + 1);
        }
        ItemStack focus = stack(state.focus());
        if (focus.isEmpty()) {
            return;
        }
        // A refinement lens hangs at the clip above the target when the lens array is installed
        // and lies on the wall mount otherwise; any other focus floats in the socket if one is
        // installed and lies flat on the socket mount if not.
        if (focus.getItem() instanceof RefinementLensItem) {
            if (lensArray) {
                poseStack.pushPose();
                // 0.85 block is CLIP_Y (13.6 px), and 0.125 is LENS_ITEM (2 px).
                poseStack.translate(0.5f, 0.85f, CLIP_Z / 16.0f);
                poseStack.scale(0.125f, 0.125f, 0.125f);
                itemRenderer.renderStatic(focus, ItemDisplayContext.FIXED, light, overlay, poseStack, bufferSource, level, seed + 2);
                poseStack.popPose();
            } else {
                renderFlat(focus, DISH_X, WALL_MOUNT_Y, WALL_MOUNT_Z, LENS_ITEM, poseStack, bufferSource, level, light, overlay, seed + 2);
            }
        } else if (socket) {
            poseStack.pushPose();
            // Bobs ±0.15 px around SOCKET_CRYSTAL_Y and spins 1.5° per tick (240 ticks per turn);
            // 0.1375 block is CRYSTAL_ITEM (2.2 px).
            poseStack.translate(SOCKET_X / 16.0f, (SOCKET_CRYSTAL_Y + 0.15f * Mth.sin(time * 0.1f)) / 16.0f, SOCKET_Z / 16.0f);
            poseStack.mulPose(Axis.YP.rotationDegrees(time * 1.5f % 360.0f));
            poseStack.scale(0.1375f, 0.1375f, 0.1375f);
            itemRenderer.renderStatic(focus, ItemDisplayContext.FIXED, light, overlay, poseStack, bufferSource, level, seed + 2);
            poseStack.popPose();
        } else {
            renderFlat(focus, SOCKET_X, SOCKET_MOUNT_Y, SOCKET_Z, CRYSTAL_ITEM, poseStack, bufferSource, level, light, overlay, seed + 2);
        }
    }

    /**
     * Takes pixel arguments, converts them to block units, and tips the item 90° about X so it
     * lies flat at size pixels.
     */
    private void renderFlat(ItemStack stack, float x, float y, float z, float size, PoseStack poseStack, MultiBufferSource bufferSource, Level level, int light, int overlay, int seed) {
        poseStack.pushPose();
        poseStack.translate(x / 16.0f, y / 16.0f, z / 16.0f);
        poseStack.mulPose(Axis.XP.rotationDegrees(90.0f));
        poseStack.scale(size / 16.0f, size / 16.0f, size / 16.0f);
        itemRenderer.renderStatic(stack, ItemDisplayContext.FIXED, light, overlay, poseStack, bufferSource, level, seed);
        poseStack.popPose();
    }

    private static ItemStack stack(Item item) {
        // AIR becomes the empty stack, so the isEmpty checks in renderItems skip empty slots.
        return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }

    private static void renderRing(VertexConsumer consumer, PoseStack.Pose pose, int color, int overlay) {
        // A horizontal quad 0.02 px above the plate top, with the whole ring texture stretched
        // over the 8 px square.
        float y = PLATE_TOP + 0.02f;
        float x0 = TARGET_X - RING_HALF;
        float x1 = TARGET_X + RING_HALF;
        float z0 = TARGET_Z - RING_HALF;
        float z1 = TARGET_Z + RING_HALF;
        FurnaceGlow.quad(
            consumer,
            pose,
            new Vector3f(0.0f, 1.0f, 0.0f),
            color,
            255,
            LightTexture.FULL_BRIGHT,
            overlay,
            new float[]{x0, y, z0, 0.0f, 0.0f},
            new float[]{x1, y, z0, 1.0f, 0.0f},
            new float[]{x1, y, z1, 1.0f, 1.0f},
            new float[]{x0, y, z1, 0.0f, 1.0f}
        );
    }

    /**
     * Two crossing vertical 1.8 px strips through the target centre, running from just under the
     * glass down to the target floor; each strip is drawn twice with opposite normals.
     */
    private static void renderBeam(VertexConsumer consumer, PoseStack.Pose pose, int color, int overlay) {
        float half = 0.9f;
        float top = GLASS_Y - SURFACE;
        float bottom = TARGET_FLOOR;
        int light = LightTexture.FULL_BRIGHT;
        for (Vector3f normal : new Vector3f[]{new Vector3f(0.0f, 0.0f, -1.0f), new Vector3f(0.0f, 0.0f, 1.0f)}) {
            FurnaceGlow.quad(
                consumer,
                pose,
                normal,
                color,
                255,
                light,
                overlay,
                new float[]{TARGET_X - half, top, TARGET_Z, 0.0f, 0.0f},
                new float[]{TARGET_X + half, top, TARGET_Z, 1.0f, 0.0f},
                new float[]{TARGET_X + half, bottom, TARGET_Z, 1.0f, 1.0f},
                new float[]{TARGET_X - half, bottom, TARGET_Z, 0.0f, 1.0f}
            );
        }
        for (Vector3f normal : new Vector3f[]{new Vector3f(-1.0f, 0.0f, 0.0f), new Vector3f(1.0f, 0.0f, 0.0f)}) {
            FurnaceGlow.quad(
                consumer,
                pose,
                normal,
                color,
                255,
                light,
                overlay,
                new float[]{TARGET_X, top, TARGET_Z - half, 0.0f, 0.0f},
                new float[]{TARGET_X, top, TARGET_Z + half, 1.0f, 0.0f},
                new float[]{TARGET_X, bottom, TARGET_Z + half, 1.0f, 1.0f},
                new float[]{TARGET_X, bottom, TARGET_Z - half, 0.0f, 1.0f}
            );
        }
    }
}
