package com.cyvazo.content.blockentity;

import com.cyvazo.content.gear.IdentifyingItemHandler;

import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A machine's gear slots: each holds a single part, and a slot takes only what its
 * {@code isItemValid} allows, which each machine gives along with what a change sets off.
 * Unidentified parts are identified as they go in.
 */
public abstract class GearSlotHandler extends IdentifyingItemHandler {
    protected GearSlotHandler(int slots, Supplier<Level> level) {
        super(slots, level);
    }

    @Override
    public int getSlotLimit(int slot) {
        return 1;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        return isItemValid(slot, stack) ? super.insertItem(slot, stack, simulate) : stack;
    }
}
