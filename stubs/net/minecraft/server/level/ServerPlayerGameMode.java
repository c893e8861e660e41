// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode (the game is not available here).
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** How a player on the server acts on the world: here, the use and breaking of a block. */
public class ServerPlayerGameMode {
    /** The player who acts. */
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /**
     * The player breaks the block at {@code pos} with the stack in their main hand: the block goes,
     * and (out of creative) drops only if the player can harvest it, as the game asks through
     * {@code hasCorrectToolForDrops}.
     */
    public boolean destroyBlock(net.minecraft.core.BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        net.minecraft.world.level.block.entity.BlockEntity blockEntity = level.getBlockEntity(pos);
        ItemStack tool = player.getMainHandItem().copy();
        boolean canHarvest = !player.isCreative() && player.hasCorrectToolForDrops(state, level, pos);
        level.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), net.minecraft.world.level.block.Block.UPDATE_ALL);
        if (canHarvest) {
            net.minecraft.world.level.block.Block.dropResources(state, level, pos, blockEntity, player, tool);
        }
        return true;
    }

    /**
     * A player uses the block the hit names with the stack in {@code hand}: the block's item use
     * first; when that passes to the default interaction, the block's empty-hand use for the main
     * hand; when neither took the action, the item's own use on the block.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
            BlockHitResult hit) {
        BlockState state = level.getBlockState(hit.getBlockPos());
        ItemInteractionResult itemResult = state.useItemOn(stack, level, player, hand, hit);
        if (itemResult.consumesAction()) {
            return itemResult == ItemInteractionResult.SUCCESS ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
        }
        if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
            InteractionResult used = state.useWithoutItem(level, player, hit);
            if (used.consumesAction()) {
                return used;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(player, hand, hit));
    }
}
