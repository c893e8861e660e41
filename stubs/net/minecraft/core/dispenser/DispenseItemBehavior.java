// Stand-in for Minecraft's net.minecraft.core.dispenser.DispenseItemBehavior (the game is not available here).
package net.minecraft.core.dispenser;

import net.minecraft.world.item.ItemStack;

/** What a dispenser does with one kind of item; answers what stays in the slot. */
@FunctionalInterface
public interface DispenseItemBehavior {
    ItemStack dispense(BlockSource source, ItemStack stack);
}
