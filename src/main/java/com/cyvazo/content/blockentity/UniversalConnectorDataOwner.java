/*
 * Contract for a holder of universal connector data: it gives the level, the position and which
 * sides have a connector, and it takes state-change, cache-clear and dirty-marking calls.
 */
package com.cyvazo.content.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public interface UniversalConnectorDataOwner {
    Level getLevel();

    BlockPos getBlockPos();

    boolean hasUniversalConnector(Direction side);

    void universalConnectorStateChanged();

    void clearConnectorNetworkCache();

    void setChanged();
}
