package com.cyvazo.content.gear;

import com.cyvazo.content.item.CraftedTraitOutputs;

import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * An {@link ItemStackHandler} that identifies its occupants: a single
 * unidentified stack set into a slot is rolled on the server.
 */
public class IdentifyingItemHandler extends ItemStackHandler {

    private final Supplier<Level> level;

    public IdentifyingItemHandler(int slots, Supplier<Level> level) {
        super(slots);
        this.level = level;
    }

    /** Which slots identify on insert. Default: every slot. */
    protected boolean identifiesSlot(int slot) {
        return true;
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        // Identify runs after the store, so it sees the new contents of the slot.
        super.setStackInSlot(slot, stack);
        identify(slot);
    }

    private void identify(int slot) {
        Level currentLevel = this.level.get();
        // With no level yet, on the client, or in an excluded slot, the stack stays unrolled.
        if (currentLevel == null || currentLevel.isClientSide() || !identifiesSlot(slot)) {
            return;
        }
        ItemStack stored = getStackInSlot(slot);
        // Only single stacks roll, so one rolled result is never copied across a whole stack.
        if (stored.getCount() != 1 || !CraftedTraitOutputs.isUnidentified(stored)) {
            return;
        }
        // Roll a copy and write it back.
        ItemStack rolled = CraftedTraitOutputs.rollIfMissing(stored.copy(), currentLevel.random);
        // If the roll leaves the stack unidentified, the slot keeps it. super skips a second
        // identify pass.
        if (!CraftedTraitOutputs.isUnidentified(rolled)) {
            // Only write back once the stack is identified.
            super.setStackInSlot(slot, rolled);
        }
    }
}
