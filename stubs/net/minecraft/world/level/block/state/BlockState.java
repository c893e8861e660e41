// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState (the game is not available here).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

/** A block in one of its states. */
public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block.properties.isAir();
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
