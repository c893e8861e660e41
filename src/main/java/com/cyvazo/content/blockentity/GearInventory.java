package com.cyvazo.content.blockentity;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * A machine's gear slots: each holds one part, of the kind its slot's rule allows, and any change
 * marks the machine changed.
 */
final class GearInventory extends ItemStackHandler {
    /** Which parts a gear slot takes. */
    @FunctionalInterface
    interface SlotRule {
        boolean allows(int slot, ItemStack stack);
    }

    private final Runnable changed;
    private final SlotRule rule;

    /**
     * @param changed marks the machine changed
     * @param rule    which parts each slot takes
     */
    GearInventory(int slots, Runnable changed, SlotRule rule) {
        super(slots);
        this.changed = changed;
        this.rule = rule;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return rule.allows(slot, stack);
    }

    @Override
    public int getSlotLimit(int slot) {
        return 1;
    }

    @Override
    protected void onContentsChanged(int slot) {
        changed.run();
    }
}
