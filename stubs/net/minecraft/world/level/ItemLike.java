// Stand-in for Minecraft's net.minecraft.world.level.ItemLike (the game is not available here).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item: an item, or a block through its block item. */
public interface ItemLike {
    Item asItem();
}
