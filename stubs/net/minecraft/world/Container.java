// Stand-in for Minecraft's net.minecraft.world.Container (the game is not available here).
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** A fixed set of item slots. */
public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int amount);

    void setItem(int slot, ItemStack stack);

    default int getMaxStackSize() {
        return 99;
    }

    default void setChanged() {
    }
}
