package com.cyvazo.content.item;

import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

/** The position a block placement would fill, and the state it would hold. */
public record PlacementPreview(BlockPos pos, BlockState state) {
    /** Computed through the item's own placement context. */
    static @Nullable PlacementPreview placed(BlockItem item,
                                             BlockPlaceContext context,
                                             Function<BlockPlaceContext,
                                                     BlockState> placementState) {
        // Blocks disabled by the level's feature flags give no preview.
        if (!item.getBlock().isEnabled(context.getLevel().enabledFeatures())) return null;
        if (!context.canPlace()) return null;
        // Placement may move to another position; null means the block cannot be placed anywhere.
        var placed = item.updatePlacementContext(context);
        // A position outside build height gives no preview.
        if (placed == null || placed.getLevel().isOutsideBuildHeight(placed.getClickedPos())) return null;
        // A null placement state also yields no preview, so a preview always holds a real state.
        var state = placementState.apply(placed);
        return state == null ? null : new PlacementPreview(placed.getClickedPos(), state);
    }

    /** An item that can preview its placement. */
    public interface Source {
        @Nullable PlacementPreview placementPreview(UseOnContext context);
    }
}
