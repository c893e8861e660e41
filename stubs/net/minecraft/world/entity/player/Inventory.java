// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory (the game is not available here).
package net.minecraft.world.entity.player;

import java.util.Set;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A player's 36 main slots (hotbar first) and the off hand. */
public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    /**
     * The game's player inventory also has four armor slots, 41 in all with the off hand at 40,
     * while this stub has 37, so slot 36 here is the off hand where the game has armor.
     */
    @Override
    public int getContainerSize() {
        return items.size() + offhand.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot < items.size() ? items.get(slot) : offhand.get(slot - items.size());
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < items.size()) {
            items.set(slot, stack);
        } else {
            offhand.set(slot - items.size(), stack);
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = getItem(slot).split(amount);
        if (getItem(slot).isEmpty()) {
            setItem(slot, ItemStack.EMPTY);
        }
        return taken;
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    /** Merges into matching stacks, then empty slots; answers whether anything was taken. */
    public boolean add(ItemStack stack) {
        // Only the 36 main slots are searched here, in index order, while the game first tops up
        // the selected slot and then the off hand before it looks at the rest.
        if (stack.isEmpty()) {
            return false;
        }
        int before = stack.getCount();
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                ItemStack held = items.get(i);
                if (pass == 0 && !held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                    int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                    held.grow(Math.max(0, moved));
                    stack.shrink(Math.max(0, moved));
                } else if (pass == 1 && held.isEmpty()) {
                    int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                    items.set(i, stack.copyWithCount(moved));
                    stack.shrink(moved);
                }
            }
        }
        return stack.getCount() < before;
    }

    /** Adds a stack back; what does not fit is dropped at the player. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    public boolean hasAnyOf(Set<Item> wanted) {
        return items.stream().anyMatch(stack -> !stack.isEmpty() && wanted.contains(stack.getItem()));
    }

    public void clearContent() {
        items.clear();
        offhand.clear();
    }
}
