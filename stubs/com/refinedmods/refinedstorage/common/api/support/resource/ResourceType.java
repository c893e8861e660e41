// Stand-in for Refined Storage's com.refinedmods.refinedstorage.common.api.support.resource.ResourceType (that mod is not available here).
package com.refinedmods.refinedstorage.common.api.support.resource;

/** A kind of resource. */
public interface ResourceType {
}
