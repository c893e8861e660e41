// Stand-in for NeoForge's net.neoforged.neoforge.items.IItemHandler (the loader is not available here).
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

/** Slots of items that can be inserted into and extracted from. */
public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** Inserts what fits and answers the rest. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, ItemStack stack);
}
