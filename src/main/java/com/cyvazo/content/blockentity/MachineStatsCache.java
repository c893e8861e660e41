package com.cyvazo.content.blockentity;

import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.rpg.MachineStatAccumulator;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * One machine's finished stats, rebuilt only when something they are made of changed: the key
 * the machine asks with (its bulk-speed count), the stacks in the slots it tracks, an explicit
 * invalidation (traits, mastery, jewels, orders), or the global generation.
 *
 * <p>The generation is shared by every cache and moves when the configs load, so stats built
 * under old settings are dropped everywhere at once.
 */
public final class MachineStatsCache {
    private static int generation;

    private final Supplier<MachineStatAccumulator> builder;
    private final List<ItemStackHandler> tracked = new ArrayList<>();
    /** Per tracked slot: the stack object, its count and its traits component, as last built. */
    private final List<Object> snapshot = new ArrayList<>();
    private MachineStatAccumulator stats;
    private long key;
    private int builtGeneration;

    public MachineStatsCache(Supplier<MachineStatAccumulator> builder) {
        this.builder = builder;
    }

    /** The current generation; it moves whenever every cache must rebuild. */
    public static int generation() {
        return generation;
    }

    /** Drops every machine's cached stats, as a config load may change what they are built from. */
    public static void invalidateAll() {
        generation++;
    }

    /** Rebuilds whenever a stack in this handler changes. */
    public void track(ItemStackHandler handler) {
        tracked.add(handler);
        stats = null;
    }

    public void invalidate() {
        stats = null;
    }

    public MachineStatAccumulator get(long requestedKey) {
        List<Object> current = snapshot();
        if (stats == null || requestedKey != key || builtGeneration != generation || !current.equals(snapshot)) {
            // The snapshot is taken before building, so a build that changes a slot rebuilds next time.
            snapshot.clear();
            snapshot.addAll(current);
            key = requestedKey;
            builtGeneration = generation;
            stats = builder.get();
        }
        return stats;
    }

    /** The key of the stats built last. */
    public long lastKey() {
        return key;
    }

    /**
     * Stacks are compared by identity, since a handler swaps the object on every change; the
     * count and traits are compared too because a stack can change in place.
     */
    private List<Object> snapshot() {
        List<Object> values = new ArrayList<>();
        for (ItemStackHandler handler : tracked) {
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                ItemStack stack = handler.getStackInSlot(slot);
                values.add(new Identity(stack));
                values.add(stack.getCount());
                values.add(new Identity(stack.get(ModDataComponents.MACHINE_TRAITS.get())));
            }
        }
        return values;
    }

    /** Wraps a value so that equality is identity. */
    private record Identity(Object value) {
        @Override
        public boolean equals(Object other) {
            return other instanceof Identity identity && identity.value == value;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(value);
        }
    }
}
