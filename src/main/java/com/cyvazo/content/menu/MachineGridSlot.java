/*
 * A SlotItemHandler at a fixed position that adds no behaviour of its own.
 */
package com.cyvazo.content.menu;

import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public final class MachineGridSlot extends SlotItemHandler {
    public MachineGridSlot(IItemHandler itemHandler, int slot, int x, int y) {
        super(itemHandler, slot, x, y);
    }
}
