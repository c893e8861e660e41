/*
 * Resolves the energy storage on each neighbouring face of a block entity, queried from the
 * neighbour's side facing back. On a server level it keeps one BlockCapabilityCache per direction
 * and rebuilds it when the level or owner position changes; on other levels it looks the
 * capability up on every call.
 */
package com.cyvazo.content.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * Per-side energy capability caches for a block entity's neighbours; off the
 * server it looks the capability up directly.
 */
final class EnergyExportTargets {
    private static final Direction[] SIDES = Direction.values();

    private final BlockEntity owner;
    private final BlockCapabilityCache<IEnergyStorage, Direction>[] caches = new BlockCapabilityCache[SIDES.length];
    /**
     * Counts cache creations plus invalidation callbacks from the caches.
     */
    private int lookups;

    EnergyExportTargets(BlockEntity owner) {
        this.owner = owner;
    }

    IEnergyStorage get(Level level, BlockPos pos, Direction side) {
        if (!(level instanceof ServerLevel server)) {
            return level.getCapability(Capabilities.EnergyStorage.BLOCK, pos.relative(side), side.getOpposite());
        }
        BlockCapabilityCache<IEnergyStorage, Direction> cache = caches[side.ordinal()];
        // A cache is rebuilt if missing, made for another level, or aimed at a block other than
        // pos shifted by side: pos (0,64,0) with UP must target (0,65,0).
        if (cache == null || cache.level() != server || !isNeighbour(cache.pos(), pos, side)) {
            cache = BlockCapabilityCache.create(Capabilities.EnergyStorage.BLOCK, server, pos.relative(side),
                    side.getOpposite(), () -> !owner.isRemoved(), () -> lookups++);
            caches[side.ordinal()] = cache;
            lookups++;
        }
        return cache.getCapability();
    }

    private static boolean isNeighbour(BlockPos target, BlockPos pos, Direction side) {
        return target.getX() == pos.getX() + side.getStepX()
                && target.getY() == pos.getY() + side.getStepY()
                && target.getZ() == pos.getZ() + side.getStepZ();
    }

    int lookups() {
        return lookups;
    }
}
