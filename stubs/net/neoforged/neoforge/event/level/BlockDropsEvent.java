// Stand-in for NeoForge's net.neoforged.neoforge.event.level.BlockDropsEvent (the loader is not available here).
package net.neoforged.neoforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * A broken block's drops, as item entities about to enter the level; listeners may change the
 * list, and cancelling drops nothing.
 */
public class BlockDropsEvent extends BlockEvent implements ICancellableEvent {
    private final ServerLevel level;
    private final List<ItemEntity> drops;
    private final Entity breaker;

    public BlockDropsEvent(ServerLevel level, BlockPos pos, BlockState state, BlockEntity blockEntity,
            List<ItemEntity> drops, Entity breaker, ItemStack tool) {
        super(pos, state);
        this.level = level;
        this.drops = drops;
        this.breaker = breaker;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public List<ItemEntity> getDrops() {
        return drops;
    }

    /** Who broke the block, or null. */
    public Entity getBreaker() {
        return breaker;
    }
}
