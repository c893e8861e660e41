// Stand-in for Minecraft's net.minecraft.world.item.BlockItem (the game is not available here).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** An item that places a block, handing its components to the placed block entity. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        block.bindItem(this);
    }

    public Block getBlock() {
        return block;
    }

    /**
     * Places the block for this use: FAIL when the spot is taken or the block refuses, otherwise
     * the block entity takes the stack's components and one item is used up (not in creative).
     */
    public InteractionResult place(BlockPlaceContext context) {
        if (!block.isEnabled(context.getLevel().enabledFeatures()) || !context.canPlace()) {
            return InteractionResult.FAIL;
        }
        BlockPlaceContext placing = updatePlacementContext(context);
        if (placing == null) {
            return InteractionResult.FAIL;
        }
        BlockState state = block.getStateForPlacement(placing);
        if (state == null || !placeBlock(placing, state)) {
            return InteractionResult.FAIL;
        }
        Level level = placing.getLevel();
        BlockPos pos = placing.getClickedPos();
        ItemStack stack = placing.getItemInHand();
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity != null) {
            blockEntity.applyComponentsFromItemStack(stack);
            blockEntity.setChanged();
        }
        Player player = placing.getPlayer();
        if (player == null || !player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /** Lets a subclass move or refuse a placement; null refuses. */
    public BlockPlaceContext updatePlacementContext(BlockPlaceContext context) {
        return context;
    }

    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        return context.getLevel().setBlock(context.getClickedPos(), state, Block.UPDATE_ALL);
    }
}
