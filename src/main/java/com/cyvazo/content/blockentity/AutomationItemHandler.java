package com.cyvazo.content.blockentity;

import java.util.function.IntPredicate;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * What automation reaches of a machine's inventory: it sees every slot, but inserts only into the
 * slots that take input and extracts only from the slots that give output (fuel in, residue out).
 * What a slot accepts is still the inventory's own rule.
 */
class AutomationItemHandler implements IItemHandler {
    private final IItemHandler inventory;
    private final IntPredicate inputSlots;
    private final IntPredicate outputSlots;

    /**
     * @param inventory   the machine's inventory
     * @param inputSlots  the slots automation may insert into
     * @param outputSlots the slots automation may extract from
     */
    AutomationItemHandler(IItemHandler inventory, IntPredicate inputSlots, IntPredicate outputSlots) {
        this.inventory = inventory;
        this.inputSlots = inputSlots;
        this.outputSlots = outputSlots;
    }

    @Override
    public int getSlots() {
        return inventory.getSlots();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inventory.getStackInSlot(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        return inputSlots.test(slot) ? inventory.insertItem(slot, stack, simulate) : stack;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        return outputSlots.test(slot) ? inventory.extractItem(slot, amount, simulate) : ItemStack.EMPTY;
    }

    @Override
    public int getSlotLimit(int slot) {
        return inventory.getSlotLimit(slot);
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return inputSlots.test(slot) && inventory.isItemValid(slot, stack);
    }
}
