// Stand-in for Minecraft's net.minecraft.world.level.block.PoweredBlock (the game is not available here).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A block that always gives full redstone power to every side, as the block of redstone does. */
public class PoweredBlock extends Block {
    public PoweredBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected int getSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        return 15;
    }
}
