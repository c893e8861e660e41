package com.cyvazo.content.blockentity;

import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.registry.ModDataComponents;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Resolves the cell stats of the stack in each slot, rebuilding them only when something changed.
 *
 * <p>A slot is rebuilt when its stack identity, count, trait component or stripped component
 * differs from the last look, or when the stats cache generation has moved on.
 */
final class InstalledCellStats {
    /**
     * Both refresh overloads share these arrays. Calling one after the other with a different slot
     * count resizes away everything cached.
     */
    private ItemStack[] stacks = new ItemStack[0];
    private int[] counts = new int[0];
    private Object[] traits = new Object[0];
    private Object[] stripped = new Object[0];
    private BatteryCellItem.CellStats[] stats = new BatteryCellItem.CellStats[0];
    private int builtGeneration;
    private long version;
    private int builds;

    /**
     * Refreshes every slot of {@code inventory} and returns a version that advances whenever any
     * slot's stats were rebuilt.
     */
    long refresh(IItemHandler inventory) {
        int slots = inventory.getSlots();
        int generation = MachineStatsCache.generation();
        // The version is bumped here as well, because with zero slots no refreshSlot call would
        // bump it.
        if (stacks.length != slots || builtGeneration != generation) {
            resize(slots);
            builtGeneration = generation;
            version++;
        }
        for (int slot = 0; slot < slots; slot++) {
            refreshSlot(slot, inventory.getStackInSlot(slot));
        }
        return version;
    }

    /** Refreshes a single stack and returns its stats. */
    BatteryCellItem.CellStats refresh(ItemStack stack) {
        int generation = MachineStatsCache.generation();
        if (stacks.length != 1 || builtGeneration != generation) {
            resize(1);
            builtGeneration = generation;
            version++;
        }
        refreshSlot(0, stack);
        return stats[0];
    }

    BatteryCellItem.CellStats get(int slot) {
        // A slot out of range, or one not built yet, reads as NONE.
        return slot >= 0 && slot < stats.length && stats[slot] != null ? stats[slot] : BatteryCellItem.CellStats.NONE;
    }

    /** How many times stats have been built for a battery cell. */
    int builds() {
        return builds;
    }

    private void refreshSlot(int slot, ItemStack stack) {
        var stackTraits = stack.get(ModDataComponents.MACHINE_TRAITS.get());
        var stackStripped = stack.get(ModDataComponents.RECYCLING_STRIPPED.get());
        // All checks are by identity. A component value that is equal but is a different instance
        // still causes a rebuild. The count is compared because a stack object can change in
        // place.
        if (stats[slot] != null
                && stack == stacks[slot]
                && stack.getCount() == counts[slot]
                && stackTraits == traits[slot]
                && stackStripped == stripped[slot]) {
            return;
        }
        stacks[slot] = stack;
        counts[slot] = stack.getCount();
        traits[slot] = stackTraits;
        stripped[slot] = stackStripped;
        stats[slot] = build(stack);
        version++;
    }

    private BatteryCellItem.CellStats build(ItemStack stack) {
        // builds counts only battery cells, not empty or other stacks.
        if (!stack.isEmpty() && stack.getItem() instanceof BatteryCellItem) {
            builds++;
            return BatteryCellItem.stats(stack);
        }
        return BatteryCellItem.CellStats.NONE;
    }

    /**
     * The fresh arrays hold nulls, which forces every slot to rebuild on its next refresh.
     */
    private void resize(int slots) {
        stacks = new ItemStack[slots];
        counts = new int[slots];
        traits = new Object[slots];
        stripped = new Object[slots];
        stats = new BatteryCellItem.CellStats[slots];
    }
}
