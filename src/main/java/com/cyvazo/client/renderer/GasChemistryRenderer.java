/*
 * Draws a gas-chemistry station by handing each frame to one of three renderers, chosen by the
 * machine the block entity currently reports. All three are built once from the same context, and
 * the choice is made again on every frame.
 */
package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.cyvazo.content.blockentity.GasChemistryBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * Delegates gas-chemistry station rendering by selected machine mode.
 */
public class GasChemistryRenderer implements BlockEntityRenderer<GasChemistryBlockEntity> {
    private final CoalGasifierRenderer gasifier;
    private final SyngasCombustorRenderer combustor;
    private final SteamMethaneReformerRenderer reformer;

    public GasChemistryRenderer(BlockEntityRendererProvider.Context context) {
        this.gasifier = new CoalGasifierRenderer(context);
        this.combustor = new SyngasCombustorRenderer(context);
        this.reformer = new SteamMethaneReformerRenderer(context);
    }

    @Override
    public void render(GasChemistryBlockEntity blockEntity,
                       float partialTick,
                       PoseStack poseStack,
                       MultiBufferSource bufferSource,
                       int packedLight,
                       int packedOverlay) {
        // The switch covers the three machine kinds with no default branch. The chosen renderer
        // gets every argument unchanged.
        BlockEntityRenderer<GasChemistryBlockEntity> renderer = switch (blockEntity.machine()) {
            case COAL_GASIFIER -> gasifier;
            case SYNGAS_COMBUSTOR -> combustor;
            case STEAM_METHANE_REFORMER -> reformer;
        };
        renderer.render(blockEntity, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
    }
}
