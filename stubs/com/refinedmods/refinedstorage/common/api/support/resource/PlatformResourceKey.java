// Stand-in for Refined Storage's com.refinedmods.refinedstorage.common.api.support.resource.PlatformResourceKey (that mod is not available here).
package com.refinedmods.refinedstorage.common.api.support.resource;

/** A resource of the game: items, fluids. */
public interface PlatformResourceKey extends com.refinedmods.refinedstorage.api.resource.ResourceKey {
}
