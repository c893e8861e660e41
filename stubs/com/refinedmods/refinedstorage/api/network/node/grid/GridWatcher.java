// Stand-in for Refined Storage's com.refinedmods.refinedstorage.api.network.node.grid.GridWatcher (that mod is not available here).
package com.refinedmods.refinedstorage.api.network.node.grid;

/** Is told when a grid's contents change. */
public interface GridWatcher {
}
