package com.cyvazo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.cyvazo.content.registry.ModDataComponents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.IQuadTransformer;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Wraps this mod's item models so that stacks carrying {@link ModDataComponents#MIRRORED} render
 * mirrored along the x axis.
 *
 * <p>Mirrored wrappers are cached per resolved model in an {@link java.util.IdentityHashMap}; the
 * quads themselves are mirrored on each {@code getQuads} call.
 */
public final class MirroredItemModels {
    private MirroredItemModels() {
    }

    /**
     * Wraps every inventory item model in this mod's namespace that has no custom renderer.
     */
    public static void modifyBakingResult(ModelEvent.ModifyBakingResult event) {
        // Only inventory variants in the cyvazo namespace without a custom renderer are wrapped;
        // every other entry is put back unchanged.
        event.getModels().replaceAll((location, model) -> isItemModel(location) && !model.isCustomRenderer()
                ? new MirrorAware(model)
                : model);
    }

    private static boolean isItemModel(ModelResourceLocation location) {
        return location.id().getNamespace().equals("cyvazo") && location.variant().equals("inventory");
    }

    private static final class MirrorAware extends BakedModelWrapper<BakedModel> {
        private final ItemOverrides overrides;

        private MirrorAware(BakedModel original) {
            super(original);
            // The overrides keep the unwrapped model, so resolution always starts from the
            // original model's own overrides.
            this.overrides = new MirrorOverrides(original);
        }

        @Override
        public ItemOverrides getOverrides() {
            return overrides;
        }
    }

    /**
     * Resolves the inner model's overrides first, then, if the stack carries the mirrored component,
     * hands back a cached mirrored wrapper of the result.
     */
    private static final class MirrorOverrides extends ItemOverrides {
        private final BakedModel original;
        /**
         * Keys compare by reference, so each distinct resolved instance gets its own wrapper;
         * entries are never removed.
         */
        private final Map<BakedModel, BakedModel> mirrored = Collections.synchronizedMap(new IdentityHashMap<>());

        private MirrorOverrides(BakedModel original) {
            this.original = original;
        }

        @Override
        public BakedModel resolve(BakedModel model, ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
            // The passed-in model is ignored and the original is resolved instead; a null result
            // is returned unchanged.
            BakedModel resolved = original.getOverrides().resolve(original, stack, level, entity, seed);
            if (resolved != null && stack.has(ModDataComponents.MIRRORED.get())) {
                return mirrored.computeIfAbsent(resolved, Mirrored::new);
            }
            return resolved;
        }
    }

    private static final class Mirrored extends BakedModelWrapper<BakedModel> {
        private Mirrored(BakedModel original) {
            super(original);
        }

        @Override
        public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand) {
            // Mirroring swaps the east and west faces, so a request for one side reads the quads
            // culled against the opposite side.
            return mirror(originalModel.getQuads(state, flip(side), rand));
        }

        @Override
        public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand, ModelData extraData,
                RenderType renderType) {
            return mirror(originalModel.getQuads(state, flip(side), rand, extraData, renderType));
        }

        @Override
        public BakedModel applyTransform(ItemDisplayContext cameraTransformType, PoseStack poseStack,
                boolean applyLeftHandTransform) {
            BakedModel inner = originalModel.applyTransform(cameraTransformType, poseStack, applyLeftHandTransform);
            // An unchanged inner model keeps this wrapper; a transformed one gets a fresh,
            // uncached mirrored wrapper.
            return inner == originalModel ? this : new Mirrored(inner);
        }

        @Override
        public List<BakedModel> getRenderPasses(ItemStack itemStack, boolean fabulous) {
            // Each pass is wrapped the same way so every layer renders mirrored.
            return originalModel.getRenderPasses(itemStack, fabulous).stream()
                    .map(model -> model == originalModel ? (BakedModel) this : new Mirrored(model))
                    .toList();
        }

        @Override
        public ItemOverrides getOverrides() {
            // Overrides were already resolved before this wrapper was made, so none are applied
            // again.
            return ItemOverrides.EMPTY;
        }
    }

    private static List<BakedQuad> mirror(List<BakedQuad> quads) {
        List<BakedQuad> result = new ArrayList<>(quads.size());
        for (BakedQuad quad : quads) {
            result.add(mirror(quad));
        }
        return result;
    }

    /**
     * Returns a copy of {@code quad} mirrored across x = 0.5: the x position and the x component of
     * the packed normal are mirrored, the face direction is flipped, and the vertex order is reversed
     * so the mirrored quad keeps a front-facing winding.
     */
    static BakedQuad mirror(BakedQuad quad) {
        int[] vertices = quad.getVertices();
        int stride = IQuadTransformer.STRIDE;
        int vertexCount = vertices.length / stride;
        int[] mirrored = new int[vertices.length];
        for (int vertex = 0; vertex < vertexCount; vertex++) {
            // Vertices are copied in reverse order: with four vertices, 0 takes 3, 1 takes 2, 2
            // takes 1 and 3 takes 0.
            int source = (vertexCount - 1 - vertex) * stride;
            int destination = vertex * stride;
            System.arraycopy(vertices, source, mirrored, destination, stride);

            int x = destination + IQuadTransformer.POSITION;
            // Positions run from 0 to 1 across the block, so x = 0.25 becomes 0.75.
            mirrored[x] = Float.floatToRawIntBits(1.0F - Float.intBitsToFloat(mirrored[x]));

            int normal = destination + IQuadTransformer.NORMAL;
            // The low byte holds the signed x normal and is negated, so 127 (0x7F) becomes -127
            // (0x81); the other bytes are kept.
            mirrored[normal] = (mirrored[normal] & ~0xFF) | (-(byte) mirrored[normal] & 0xFF);
        }
        return new BakedQuad(mirrored, quad.getTintIndex(), flip(quad.getDirection()), quad.getSprite(),
                quad.isShade(), quad.hasAmbientOcclusion());
    }

    private static Direction flip(Direction side) {
        // Only east and west swap; the other faces and the null general side stay as they are.
        return side != null && side.getAxis() == Direction.Axis.X ? side.getOpposite() : side;
    }
}
