package com.cyvazo.content.menu;

import java.util.function.BooleanSupplier;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * One jewel socket: single item, active only while its supplier says so. The
 * first nine indices form the tree row on top, the rest the body row below.
 */
public final class JewelSocketSlot extends SlotItemHandler {
    public static final int X = 38;
    public static final int STEP = 18;
    public static final int TREE_Y = 32;
    public static final int BODY_Y = 68;
    private final BooleanSupplier active;

    public JewelSocketSlot(IItemHandler sockets, int index, BooleanSupplier active) {
        // The body row restarts at column 0. Socket 9 sits at x 38 and socket 12 at x 92, while
        // tree socket 8 sits at x 182.
        super(sockets, index, X + column(index) * STEP, index < 9 ? TREE_Y : BODY_Y);
        this.active = active;
    }

    private static int column(int index) {
        return index < 9 ? index : index - 9;
    }

    /** True for the tree row (top); false for the body row. */
    public static boolean isTreeSlot(int index) {
        return index < 9;
    }

    @Override
    public boolean isActive() {
        return active.getAsBoolean();
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        // One jewel per socket, whatever the item's own stack limit.
        return 1;
    }
}
