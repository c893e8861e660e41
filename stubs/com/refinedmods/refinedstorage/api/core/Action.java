// Stand-in for Refined Storage's com.refinedmods.refinedstorage.api.core.Action (that mod is not available here).
package com.refinedmods.refinedstorage.api.core;

/** Whether a storage operation is only tried or really done. */
public enum Action {
    SIMULATE, EXECUTE
}
