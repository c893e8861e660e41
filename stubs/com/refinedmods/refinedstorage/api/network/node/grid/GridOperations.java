// Stand-in for Refined Storage's com.refinedmods.refinedstorage.api.network.node.grid.GridOperations (that mod is not available here).
package com.refinedmods.refinedstorage.api.network.node.grid;

/** What a player may do through a grid. */
public interface GridOperations {
}
