// Stand-in for Minecraft's net.minecraft.world.item.BlockItem (the game is not available here).
package net.minecraft.world.item;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

/** An item that places a block. */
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

    /** Lets a subclass move or refuse a placement; null refuses. */
    public BlockPlaceContext updatePlacementContext(BlockPlaceContext context) {
        return context;
    }
}
