// Stand-in for NeoForge's net.neoforged.neoforge.items.ItemHandlerHelper (the loader is not available here).
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

/** Item-handler helpers. */
public final class ItemHandlerHelper {
    private ItemHandlerHelper() {
    }

    /** Inserts into each slot in turn and answers what is left. */
    public static ItemStack insertItem(IItemHandler handler, ItemStack stack, boolean simulate) {
        if (handler == null || stack.isEmpty()) {
            return stack;
        }
        for (int slot = 0; slot < handler.getSlots() && !stack.isEmpty(); slot++) {
            stack = handler.insertItem(slot, stack, simulate);
        }
        return stack;
    }
}
