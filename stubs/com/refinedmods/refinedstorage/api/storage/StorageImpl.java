// Stand-in for Refined Storage's com.refinedmods.refinedstorage.api.storage.StorageImpl (that mod is not available here).
package com.refinedmods.refinedstorage.api.storage;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** An unlimited storage kept in memory. */
public class StorageImpl implements Storage {
    private final Map<ResourceKey, Long> amounts = new LinkedHashMap<>();

    @Override
    public long insert(ResourceKey resource, long amount, Action action, Actor actor) {
        // Amounts are merged with no check, so zero or negative amounts change the stored total;
        // Refined Storage's StorageImpl rejects an amount below one.
        if (action == Action.EXECUTE) {
            amounts.merge(resource, amount, Long::sum);
        }
        return amount;
    }

    @Override
    public long extract(ResourceKey resource, long amount, Action action, Actor actor) {
        long taken = Math.min(amount, amounts.getOrDefault(resource, 0L));
        if (action == Action.EXECUTE && taken > 0) {
            amounts.merge(resource, -taken, Long::sum);
            amounts.remove(resource, 0L);
        }
        return taken;
    }

    @Override
    public Collection<ResourceAmount> getAll() {
        return amounts.entrySet().stream().map(e -> new ResourceAmount(e.getKey(), e.getValue())).toList();
    }
}
