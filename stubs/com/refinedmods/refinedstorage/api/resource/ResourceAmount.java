// Stand-in for Refined Storage's com.refinedmods.refinedstorage.api.resource.ResourceAmount (that mod is not available here).
package com.refinedmods.refinedstorage.api.resource;

/** An amount of a resource. */
public record ResourceAmount(ResourceKey resource, long amount) {
}
