// Stand-in for Minecraft's net.minecraft.world.level.block.ChainBlock (the game is not available here).
package net.minecraft.world.level.block;

/** A chain: it hangs along an axis like a pillar. */
public class ChainBlock extends RotatedPillarBlock {
    public ChainBlock(Properties properties) {
        super(properties);
    }
}
