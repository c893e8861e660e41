// Stand-in for Minecraft's net.minecraft.world.item.context.BlockPlaceContext (the game is not available here).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A use of a block item: the block goes on the clicked face's neighbour unless the clicked block is air. */
public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(Level level, Player player, ItemStack itemStack, BlockPos clickedPos, Direction clickedFace) {
        super(level, player, itemStack, clickedPos, clickedFace);
    }

    public BlockPlaceContext(UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getItemInHand(), context.getClickedPos(), context.getClickedFace());
    }

    @Override
    public BlockPos getClickedPos() {
        BlockPos clicked = super.getClickedPos();
        return getLevel().getBlockState(clicked).isAir() ? clicked : clicked.relative(getClickedFace());
    }

    public boolean canPlace() {
        return getLevel().getBlockState(getClickedPos()).isAir();
    }
}
