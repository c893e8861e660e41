package com.cyvazo.content.blockentity;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Balanced multi-lane insertion against the target's live occupancy and limits:
 * each unit goes to the lane with the least total, so identical lanes stay
 * within one unit and any lane that fills is skipped for the rest. Never
 * over-inserts: per-lane room is read from the handler's current contents.
 */
final class EvenLaneFeed {
    private EvenLaneFeed() {
    }

    /** Commits when {@code simulate} is false; always returns what was left over. */
    static ItemStack insert(IItemHandler handler,
            int firstSlot, int laneCount, ItemStack stack, boolean simulate) {
        // With no lanes nothing fits, and the whole stack comes back.
        int[] totals = new int[laneCount];
        int[] capacity = new int[laneCount];
        for (int lane = 0; lane < laneCount; lane++) {
            ItemStack inside = handler.getStackInSlot(firstSlot + lane);
            totals[lane] = inside.getCount();
            // A lane holding a different item gets no room. Otherwise room is min(slot limit, max
            // stack size) minus the count, floored at 0.
            if (inside.isEmpty() || ItemStack.isSameItemSameComponents(inside, stack)) {
                capacity[lane] = Math.max(0, Math.min(handler.getSlotLimit(firstSlot + lane), stack.getMaxStackSize())
                        - inside.getCount());
            }
        }

        int[] granted = new int[laneCount];
        int remaining;
        for (remaining = stack.getCount(); remaining > 0; remaining--) {
            int best = -1;
            for (int lane = 0; lane < laneCount; lane++) {
                // Strict < keeps the lowest lane on ties. Example: totals 5 and 3 with 4 items go
                // to lanes 1, 1, 0, 1, ending 6 and 6.
                if (granted[lane] < capacity[lane] && (best < 0 || totals[lane] + granted[lane] < totals[best] + granted[best])) {
                    best = lane;
                }
            }
            // Every lane is full, so the rest is left over.
            if (best < 0) {
                break;
            }
            granted[best]++;
        }

        if (!simulate) {
            for (int lane = 0; lane < laneCount; lane++) {
                if (granted[lane] > 0) {
                    // A slot may still refuse part of its share, so the leftover from insertItem
                    // is added back to what is returned.
                    remaining += handler.insertItem(firstSlot + lane, stack.copyWithCount(granted[lane]), false).getCount();
                }
            }
        }
        // When nothing fits, the same instance comes back. Otherwise a copy holds the leftover
        // count.
        return remaining == stack.getCount() ? stack : stack.copyWithCount(remaining);
    }
}
