// Stand-in for Minecraft's net.minecraft.world.level.block.BaseRailBlock (the game is not available here).
package net.minecraft.world.level.block;

/** Any rail a cart can stand on. */
public abstract class BaseRailBlock extends Block {
    protected BaseRailBlock(Properties properties) {
        super(properties);
    }
}
