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

    /** A block's item is named as its block is. */
    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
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
            // Saved block entity data (a creative pick) loads first; the components then win.
            net.minecraft.world.item.component.CustomData data =
                    stack.get(net.minecraft.core.component.DataComponents.BLOCK_ENTITY_DATA);
            if (data != null && blockEntityTypeMatches(data.copyTag(), blockEntity.getType())) {
                blockEntity.loadCustomOnly(data.copyTag(), level.registryAccess());
            }
            blockEntity.applyComponentsFromItemStack(stack);
            blockEntity.setChanged();
        }
        Player player = placing.getPlayer();
        if (player == null || !player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /**
     * Stores a block entity's saved data on a stack, marked with the block entity type; an empty
     * tag clears it. Position keys are dropped, since the data lands wherever the item is placed.
     */
    public static void setBlockEntityData(ItemStack stack, net.minecraft.world.level.block.entity.BlockEntityType<?> type,
            net.minecraft.nbt.CompoundTag tag) {
        net.minecraft.nbt.CompoundTag data = tag.copy();
        data.remove("id");
        data.remove("x");
        data.remove("y");
        data.remove("z");
        if (data.isEmpty()) {
            stack.remove(net.minecraft.core.component.DataComponents.BLOCK_ENTITY_DATA);
            return;
        }
        data.putString("id", String.valueOf(net.minecraft.core.registries.BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type)));
        stack.set(net.minecraft.core.component.DataComponents.BLOCK_ENTITY_DATA,
                net.minecraft.world.item.component.CustomData.of(data));
    }

    private static boolean blockEntityTypeMatches(net.minecraft.nbt.CompoundTag data,
            net.minecraft.world.level.block.entity.BlockEntityType<?> type) {
        return data.getString("id").equals(
                String.valueOf(net.minecraft.core.registries.BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type)));
    }

    /** Lets a subclass move or refuse a placement; null refuses. */
    public BlockPlaceContext updatePlacementContext(BlockPlaceContext context) {
        return context;
    }

    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        return context.getLevel().setBlock(context.getClickedPos(), state, Block.UPDATE_ALL);
    }
}
