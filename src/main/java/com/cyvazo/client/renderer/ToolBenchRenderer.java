/*
 * Draws the items held by a tool bench block entity lying flat on its worktop. render turns the
 * pose to face the block's FACING and switches to 1/16-block units. It then draws either the
 * finished tool, centered at full size, or, when there is no tool, the head and rod side by side
 * at a smaller size. Each renderFlat call pushes and pops its own pose, so placing one item never
 * shifts the next.
 */
package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.cyvazo.content.block.ToolBenchBlock;
import com.cyvazo.content.blockentity.ToolBenchBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ToolBenchRenderer implements BlockEntityRenderer<ToolBenchBlockEntity> {
    private static final float WORKTOP_TOP = 16.0f;
    private static final float GRID_CENTER_Z = 8.0f;
    private static final float TOOL_X = 8.0f;
    private static final float TOOL_SIZE = 11.0f;
    /**
     * Head and rod sit 2.25 pixels on either side of the tool's center: with TOOL_X at 8, the head
     * lands at 5.75 and the rod at 10.25.
     */
    private static final float HEAD_X = TOOL_X - 2.25f;
    private static final float ROD_X = TOOL_X + 2.25f;
    private static final float PART_SIZE = 8.0f;
    private static final float ITEM_YAW = 45.0f;

    private final ItemRenderer itemRenderer;

    public ToolBenchRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(
            ToolBenchBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        if (blockEntity.getLevel() == null) return;
        ItemStack tool = blockEntity.displayTool();
        ItemStack head = blockEntity.displayHead();
        ItemStack rod = blockEntity.displayRod();
        // With all three stacks empty, the method returns before pushing a pose, so the stack
        // stays balanced.
        if (tool.isEmpty() && head.isEmpty() && rod.isEmpty()) return;

        Direction facing = blockEntity.getBlockState().getValue(ToolBenchBlock.FACING);
        poseStack.pushPose();
        // Translating to the block center before the rotation and back after makes the turn pivot
        // on the vertical center axis, not the corner. NORTH has a yaw of 180, so it gets no
        // rotation, and SOUTH (yaw 0) gets 180 degrees.
        poseStack.translate(0.5f, 0.0f, 0.5f);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - facing.toYRot()));
        poseStack.translate(-0.5f, 0.0f, -0.5f);
        // From here on every translation is in pixels, 1/16 of a block.
        poseStack.scale(1.0f / 16.0f, 1.0f / 16.0f, 1.0f / 16.0f);

        // The seed comes from the packed block position cut to an int; the rod uses seed + 1 so
        // its random model variation differs from the head's.
        int seed = (int) blockEntity.getBlockPos().asLong();
        if (!tool.isEmpty()) {
            renderFlat(tool, TOOL_X, TOOL_SIZE, blockEntity, poseStack, bufferSource, packedLight, packedOverlay, seed);
        } else {
            renderFlat(head, HEAD_X, PART_SIZE, blockEntity, poseStack, bufferSource, packedLight, packedOverlay, seed);
            renderFlat(rod, ROD_X, PART_SIZE, blockEntity, poseStack, bufferSource, packedLight, packedOverlay, seed + 1);
        }

        poseStack.popPose();
    }

    private void renderFlat(
            ItemStack stack,
            float x,
            float size,
            ToolBenchBlockEntity blockEntity,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay,
            int seed
    ) {
        if (stack.isEmpty()) return;
        poseStack.pushPose();
        // Lifts the item by size/32 above the worktop top, so larger items rise higher: 16.34375
        // for the tool (11/32) and 16.25 for parts (8/32).
        poseStack.translate(x, WORKTOP_TOP + size / 32.0f, GRID_CENTER_Z);
        // The yaw comes before the 90-degree X tilt, so the item is first turned diagonally and
        // then laid flat onto the worktop.
        poseStack.mulPose(Axis.YP.rotationDegrees(ITEM_YAW));
        poseStack.mulPose(Axis.XP.rotationDegrees(90.0f));
        poseStack.scale(size, size, size);
        itemRenderer.renderStatic(
                stack,
                ItemDisplayContext.FIXED,
                packedLight,
                packedOverlay,
                poseStack,
                bufferSource,
                blockEntity.getLevel(),
                seed
        );
        poseStack.popPose();
    }
}
