// Stand-in for Refined Storage's com.refinedmods.refinedstorage.common.support.RecipeMatrixContainer (that mod is not available here).
package com.refinedmods.refinedstorage.common.support;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;

/** A crafting grid's matrix of slots; tells a listener when it changes. */
public class RecipeMatrixContainer implements Container {
    private final Runnable listener;
    private final int width;
    private final int height;
    private final NonNullList<ItemStack> items;

    public RecipeMatrixContainer(Runnable listener, int width, int height) {
        this.listener = listener;
        this.width = width;
        this.height = height;
        this.items = NonNullList.withSize(width * height, ItemStack.EMPTY);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public List<ItemStack> getItems() {
        return items;
    }

    public CraftingInput asCraftInput() {
        return CraftingInput.of(width, height, items);
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // The listener runs even when the slot was empty and nothing was taken; Minecraft's
        // TransientCraftingContainer signals a change only when something was removed.
        ItemStack taken = items.get(slot).split(amount);
        setChanged();
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    @Override
    public void setChanged() {
        listener.run();
    }
}
