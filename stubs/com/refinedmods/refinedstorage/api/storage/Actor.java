// Stand-in for Refined Storage's com.refinedmods.refinedstorage.api.storage.Actor (that mod is not available here).
package com.refinedmods.refinedstorage.api.storage;

/** Who inserts or extracts. */
public interface Actor {
}
