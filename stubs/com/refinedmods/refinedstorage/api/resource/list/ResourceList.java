// Stand-in for Refined Storage's com.refinedmods.refinedstorage.api.resource.list.ResourceList (that mod is not available here).
package com.refinedmods.refinedstorage.api.resource.list;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import java.util.Collection;

/** The resources a network lists. */
public interface ResourceList {
    Collection<ResourceKey> getAll();
}
