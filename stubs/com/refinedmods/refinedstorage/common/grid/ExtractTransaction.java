// Stand-in for Refined Storage's com.refinedmods.refinedstorage.common.grid.ExtractTransaction (that mod is not available here).
package com.refinedmods.refinedstorage.common.grid;

import com.refinedmods.refinedstorage.common.support.resource.ItemResource;
import net.minecraft.world.entity.player.Player;

/** Extracts items for a crafting grid, committed when closed. */
public interface ExtractTransaction extends AutoCloseable {
    boolean extract(ItemResource resource, Player player);

    @Override
    void close();
}
