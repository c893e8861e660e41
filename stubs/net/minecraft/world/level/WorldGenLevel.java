// Stand-in for Minecraft's net.minecraft.world.level.WorldGenLevel (the game is not available here).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The level a structure piece builds into; a server level is one. */
public interface WorldGenLevel {
    ServerLevel getLevel();

    BlockState getBlockState(BlockPos pos);

    boolean setBlock(BlockPos pos, BlockState state, int flags);

    BlockEntity getBlockEntity(BlockPos pos);

    boolean addFreshEntity(Entity entity);

    boolean isOutsideBuildHeight(BlockPos pos);
}
