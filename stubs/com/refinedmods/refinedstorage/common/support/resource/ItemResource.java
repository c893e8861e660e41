// Stand-in for Refined Storage's com.refinedmods.refinedstorage.common.support.resource.ItemResource (that mod is not available here).
package com.refinedmods.refinedstorage.common.support.resource;

import com.refinedmods.refinedstorage.common.api.support.resource.PlatformResourceKey;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** An item kind with its components as a network resource; stacks that differ in a component are different resources. */
public record ItemResource(Item item, DataComponentMap components) implements PlatformResourceKey {
    public static ItemResource ofItemStack(ItemStack stack) {
        return new ItemResource(stack.getItem(), stack.getComponents());
    }

    public ItemStack toItemStack() {
        return toItemStack(1);
    }

    public ItemStack toItemStack(long amount) {
        ItemStack stack = new ItemStack(item, (int) amount);
        stack.applyComponents(components);
        return stack;
    }
}
