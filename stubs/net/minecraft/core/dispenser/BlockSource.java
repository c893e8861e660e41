// Stand-in for Minecraft's net.minecraft.core.dispenser.BlockSource (the game is not available here).
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The dispenser that is dispensing: where it is and its state. */
public record BlockSource(ServerLevel level, BlockPos pos, BlockState state, BlockEntity blockEntity) {
}
