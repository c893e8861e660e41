// Stand-in for Refined Storage's com.refinedmods.refinedstorage.common.support.resource.ItemResource (that mod is not available here).
package com.refinedmods.refinedstorage.common.support.resource;

import com.refinedmods.refinedstorage.common.api.support.resource.PlatformResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** An item kind as a network resource. */
public record ItemResource(Item item) implements PlatformResourceKey {
    public static ItemResource ofItemStack(ItemStack stack) {
        return new ItemResource(stack.getItem());
    }

    public ItemStack toItemStack() {
        return new ItemStack(item);
    }

    public ItemStack toItemStack(long amount) {
        return new ItemStack(item, (int) amount);
    }
}
