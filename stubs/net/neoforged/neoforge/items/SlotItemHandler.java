// Stand-in for NeoForge's net.neoforged.neoforge.items.SlotItemHandler (the loader is not available here).
package net.neoforged.neoforge.items;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** A menu slot over one slot of an item handler. */
public class SlotItemHandler extends Slot {
    private static final Container EMPTY = new Container() {
        @Override
        public int getContainerSize() {
            return 0;
        }

        @Override
        public ItemStack getItem(int slot) {
            return ItemStack.EMPTY;
        }

        @Override
        public ItemStack removeItem(int slot, int amount) {
            return ItemStack.EMPTY;
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
        }
    };
    private final IItemHandler itemHandler;

    public SlotItemHandler(IItemHandler itemHandler, int index, int x, int y) {
        super(EMPTY, index, x, y);
        this.itemHandler = itemHandler;
    }

    public int getSlotIndex() {
        return getContainerSlot();
    }

    public IItemHandler getItemHandler() {
        return itemHandler;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return !stack.isEmpty() && itemHandler.isItemValid(getContainerSlot(), stack);
    }

    @Override
    public ItemStack getItem() {
        return itemHandler.getStackInSlot(getContainerSlot());
    }

    @Override
    public void set(ItemStack stack) {
        ((IItemHandlerModifiable) itemHandler).setStackInSlot(getContainerSlot(), stack);
        setChanged();
    }

    @Override
    public int getMaxStackSize() {
        return itemHandler.getSlotLimit(getContainerSlot());
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        // NeoForge first empties a modifiable handler's slot, simulates, then restores it. This
        // stub never does, so a slot holding a different item gives only its current count instead
        // of the full stack size.
        ItemStack full = stack.copyWithCount(stack.getMaxStackSize());
        ItemStack left = itemHandler.insertItem(getContainerSlot(), full, true);
        return full.getCount() - left.getCount() + getItem().getCount();
    }

    @Override
    public boolean mayPickup(Player player) {
        return !itemHandler.extractItem(getContainerSlot(), 1, true).isEmpty();
    }

    @Override
    public ItemStack remove(int amount) {
        return itemHandler.extractItem(getContainerSlot(), amount, false);
    }
}
