// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockRenderDispatcher (rendering is not available here).
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.IQuadTransformer;

/** The client's block drawing helpers. */
public class BlockRenderDispatcher {
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();
    /** Baked once per state, so a state always answers the same quads, as the game's baked models do. */
    private final Map<BlockState, BakedModel> blockModels = new HashMap<>();

    public ModelBlockRenderer getModelRenderer() {
        return modelRenderer;
    }

    /**
     * The model a block state is drawn with. No blockstate or model files are read here, so each
     * state bakes as a full cube: one shaded, tinted quad on each face, culled against that face.
     */
    public BakedModel getBlockModel(BlockState state) {
        return blockModels.computeIfAbsent(state, BlockRenderDispatcher::cube);
    }

    private static BakedModel cube(BlockState state) {
        TextureAtlasSprite sprite = new TextureAtlasSprite(BuiltInRegistries.BLOCK.getKey(state.getBlock()).withPrefix("block/"));
        Map<Direction, List<BakedQuad>> faces = new HashMap<>();
        for (Direction face : Direction.values()) {
            faces.put(face, List.of(new BakedQuad(corners(face), 0, face, sprite, true, true)));
        }
        return new BakedModel() {
            @Override
            public List<BakedQuad> getQuads(BlockState shown, Direction side, RandomSource random) {
                return side == null ? List.of() : faces.get(side);
            }

            @Override
            public boolean isCustomRenderer() {
                return false;
            }

            @Override
            public ItemOverrides getOverrides() {
                return ItemOverrides.EMPTY;
            }
        };
    }

    /** The face's four corners on the unit cube, packed in the block vertex layout (positions only). */
    private static int[] corners(Direction face) {
        int[] vertices = new int[4 * IQuadTransformer.STRIDE];
        int axis = face.getAxis().ordinal();
        float plane = face.getStepX() + face.getStepY() + face.getStepZ() > 0 ? 1 : 0;
        int[][] square = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        for (int vertex = 0; vertex < 4; vertex++) {
            float[] position = new float[3];
            position[axis] = plane;
            position[(axis + 1) % 3] = square[vertex][0];
            position[(axis + 2) % 3] = square[vertex][1];
            for (int i = 0; i < 3; i++) {
                vertices[vertex * IQuadTransformer.STRIDE + IQuadTransformer.POSITION + i] = Float.floatToRawIntBits(position[i]);
            }
        }
        return vertices;
    }
}
