// Stand-in for NeoForge's net.neoforged.neoforge.items.IItemHandlerModifiable (the loader is not available here).
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

/** An item handler whose slots may be set directly. */
public interface IItemHandlerModifiable extends IItemHandler {
    void setStackInSlot(int slot, ItemStack stack);
}
