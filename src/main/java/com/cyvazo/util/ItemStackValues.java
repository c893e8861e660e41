package com.cyvazo.util;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Value equality for item stacks, which ItemStack itself lacks: two stacks match when item, count
 * and components agree, and lists match stack by stack in order. Hashes agree with matches.
 */
public final class ItemStackValues {
    private ItemStackValues() {
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return ItemStack.matches(a, b);
    }

    public static int hash(ItemStack stack) {
        return stack.isEmpty() ? 0 : 31 * ItemStack.hashItemAndComponents(stack) + stack.getCount();
    }

    public static boolean matches(List<ItemStack> a, List<ItemStack> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!matches(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

    public static int hash(List<ItemStack> stacks) {
        int hash = 1;
        for (ItemStack stack : stacks) {
            hash = 31 * hash + hash(stack);
        }
        return hash;
    }
}
