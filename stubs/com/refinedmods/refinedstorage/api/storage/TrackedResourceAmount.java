// Stand-in for Refined Storage's com.refinedmods.refinedstorage.api.storage.TrackedResourceAmount (that mod is not available here).
package com.refinedmods.refinedstorage.api.storage;

/** A resource amount with who changed it last. */
public record TrackedResourceAmount(com.refinedmods.refinedstorage.api.resource.ResourceAmount resourceAmount) {
}
