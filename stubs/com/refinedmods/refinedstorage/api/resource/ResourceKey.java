// Stand-in for Refined Storage's com.refinedmods.refinedstorage.api.resource.ResourceKey (that mod is not available here).
package com.refinedmods.refinedstorage.api.resource;

/** Something a storage network holds an amount of. */
public interface ResourceKey {
}
