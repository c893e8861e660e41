// Stand-in for Minecraft's net.minecraft.client.resources.model.BakedModel (rendering is not available here).
package net.minecraft.client.resources.model;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * A baked block or item model: its quads per face, and how items pick and transform it. The
 * defaults are NeoForge's extensions of the vanilla interface.
 */
public interface BakedModel {
    /** The quads culled against {@code side}, or those never culled when it is null. */
    List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random);

    default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data,
            RenderType renderType) {
        return getQuads(state, side, random);
    }

    /** Whether the item is drawn by its own renderer instead of these quads. */
    boolean isCustomRenderer();

    ItemOverrides getOverrides();

    /** The model to draw in a display context, after applying its transform to the pose. */
    default BakedModel applyTransform(ItemDisplayContext context, PoseStack poseStack, boolean applyLeftHandTransform) {
        return this;
    }

    /** The models an item stack is drawn with, one pass each. */
    default List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
        return List.of(this);
    }
}
