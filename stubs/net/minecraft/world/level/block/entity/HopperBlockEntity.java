// Stand-in for Minecraft's net.minecraft.world.level.block.entity.HopperBlockEntity (the game is not available here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * A hopper's five slots. As in the game (with NeoForge's item handlers), once its 8-tick cooldown
 * is over it pushes one item into the block it faces and pulls one item out of the block above
 * through that block's bottom face; when either moves, the cooldown starts again. Loose item
 * entities are not picked up. Not saved: nothing in the stand-in host reloads a hopper.
 */
public class HopperBlockEntity extends SlottedContainerBlockEntity {
    private static final int MOVE_COOLDOWN = 8;

    private int cooldown;

    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.HOPPER, pos, state, 5);
    }

    /** The server ticker: one push and one pull at most per cooldown. */
    public static void pushItemsTick(Level level, BlockPos pos, BlockState state, HopperBlockEntity hopper) {
        if (--hopper.cooldown > 0) {
            return;
        }
        hopper.cooldown = 0;
        Direction facing = state.getValue(HopperBlock.FACING);
        IItemHandler own = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        boolean pushed = move(own, level.getCapability(Capabilities.ItemHandler.BLOCK, pos.relative(facing), facing.getOpposite()));
        boolean pulled = move(level.getCapability(Capabilities.ItemHandler.BLOCK, pos.above(), Direction.DOWN), own);
        if (pushed || pulled) {
            hopper.cooldown = MOVE_COOLDOWN;
            hopper.setChanged();
        }
    }

    /** Moves one item from the first slot of {@code from} that {@code to} takes one from. */
    private static boolean move(IItemHandler from, IItemHandler to) {
        if (from == null || to == null) {
            return false;
        }
        for (int slot = 0; slot < from.getSlots(); slot++) {
            ItemStack one = from.extractItem(slot, 1, true);
            if (one.isEmpty()) {
                continue;
            }
            for (int target = 0; target < to.getSlots(); target++) {
                if (to.insertItem(target, one, true).isEmpty()) {
                    to.insertItem(target, from.extractItem(slot, 1, false), false);
                    return true;
                }
            }
        }
        return false;
    }
}
