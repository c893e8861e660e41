// Stand-in for NeoForge's net.neoforged.neoforge.items.wrapper.InvWrapper (the loader is not available here).
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/** The item-handler view NeoForge gives a vanilla container: slot for slot, capped by both stack limits. */
public class InvWrapper implements IItemHandler {
    private final Container container;

    public InvWrapper(Container container) {
        this.container = container;
    }

    @Override
    public int getSlots() {
        return container.getContainerSize();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return container.getItem(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack held = container.getItem(slot);
        if (!held.isEmpty() && !ItemStack.isSameItemSameComponents(held, stack)) {
            return stack;
        }
        int limit = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
        int moved = Math.min(stack.getCount(), limit - held.getCount());
        if (moved <= 0) {
            return stack;
        }
        if (!simulate) {
            // This stub never calls the container's setChanged after an insert or extract, unlike
            // NeoForge's InvWrapper.
            container.setItem(slot, stack.copyWithCount(held.getCount() + moved));
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack held = container.getItem(slot);
        int taken = Math.min(amount, held.getCount());
        if (taken <= 0) {
            return ItemStack.EMPTY;
        }
        return simulate ? held.copyWithCount(taken) : container.removeItem(slot, taken);
    }

    @Override
    public int getSlotLimit(int slot) {
        return container.getMaxStackSize();
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        // Always true here; NeoForge's InvWrapper asks the container's canPlaceItem instead.
        return true;
    }
}
