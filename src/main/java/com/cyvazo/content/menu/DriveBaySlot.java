/*
 * Lays the drive bay slots out in one column, with bay n at y = 21 + 26n (bay 2 at 73), each
 * holding a single item. The supplier is queried on every isActive call, so bays can be shown or
 * hidden without rebuilding slots.
 */
package com.cyvazo.content.menu;

import java.util.function.BooleanSupplier;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/** A single-item bay slot whose visibility follows the given supplier. */
public final class DriveBaySlot extends SlotItemHandler {
    public static final int X = 9;
    public static final int Y = 21;
    public static final int STEP = 26;

    private final BooleanSupplier active;

    public DriveBaySlot(IItemHandler bays, int bay, BooleanSupplier active) {
        super(bays, bay, X, Y + bay * STEP);
        this.active = active;
    }

    @Override
    public boolean isActive() {
        return active.getAsBoolean();
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        return 1;
    }
}
