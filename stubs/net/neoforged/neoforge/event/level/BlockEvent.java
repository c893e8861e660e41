// Stand-in for NeoForge's net.neoforged.neoforge.event.level.BlockEvent (the loader is not available here).
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** An event about a block. */
public abstract class BlockEvent extends Event {
    private final BlockPos pos;
    private final BlockState state;

    protected BlockEvent(BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    /** A tool is about to change a block (stripping, pathing, tilling); cancelling stops it. */
    public static class BlockToolModificationEvent extends BlockEvent implements ICancellableEvent {
        private final ItemStack heldItemStack;

        public BlockToolModificationEvent(BlockPos pos, BlockState state, ItemStack heldItemStack) {
            super(pos, state);
            this.heldItemStack = heldItemStack;
        }

        public ItemStack getHeldItemStack() {
            return heldItemStack;
        }
    }
}
