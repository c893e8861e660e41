package com.cyvazo.content.blockentity;

import com.cyvazo.content.gear.IdentifyingItemHandler;

import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A machine's gear slots: each holds a single part, of the kind its slot's rule allows, and a
 * change to a slot sets off what the machine gives. Unidentified parts are identified as they go
 * in, unless the handler was made without the machine's level.
 */
public final class GearSlotHandler extends IdentifyingItemHandler {
    /** Which parts a gear slot takes. */
    @FunctionalInterface
    public interface SlotRule {
        boolean allows(int slot, ItemStack stack);
    }

    private final SlotRule rule;
    private final IntConsumer changed;

    /**
     * @param level   the machine's level, which identifies parts as they go in
     * @param rule    which parts each slot takes
     * @param changed what a change to a slot sets off
     */
    public GearSlotHandler(int slots, Supplier<Level> level, SlotRule rule, IntConsumer changed) {
        super(slots, level);
        this.rule = rule;
        this.changed = changed;
    }

    /** Gear slots that keep parts as they come: with no level, nothing is identified. */
    public GearSlotHandler(int slots, SlotRule rule, IntConsumer changed) {
        this(slots, () -> null, rule, changed);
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
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        return isItemValid(slot, stack) ? super.insertItem(slot, stack, simulate) : stack;
    }

    @Override
    protected void onContentsChanged(int slot) {
        changed.accept(slot);
    }
}
