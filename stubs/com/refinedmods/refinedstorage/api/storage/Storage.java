// Stand-in for Refined Storage's com.refinedmods.refinedstorage.api.storage.Storage (that mod is not available here).
package com.refinedmods.refinedstorage.api.storage;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import java.util.Collection;

/** Holds amounts of resources. */
public interface Storage {
    long insert(ResourceKey resource, long amount, Action action, Actor actor);

    long extract(ResourceKey resource, long amount, Action action, Actor actor);

    Collection<ResourceAmount> getAll();
}
