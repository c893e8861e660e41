/*
 * During inter-mod enqueue, sends the name of each slot class in SortExemptSlots to the
 * inventorysorter mod under its slot blacklist method, and does nothing when that mod is not
 * loaded.
 */
package com.cyvazo.compat.inventorysorter;

import com.cyvazo.content.menu.SortExemptSlots;

import net.minecraft.world.inventory.Slot;
import net.neoforged.fml.InterModComms;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.InterModEnqueueEvent;

/** Asks Inventory Sorter to skip the slot types listed in SortExemptSlots. */
public final class InventorySorterCompat {
    public static void enqueue(InterModEnqueueEvent event) {
        if (!ModList.get().isLoaded(MOD_ID)) {
            return;
        }
        for (Class<? extends Slot> type : SortExemptSlots.TYPES) {
            // Each class goes in its own message carrying Class.getName(), and each lambda
            // captures that iteration's type.
            InterModComms.sendTo(MOD_ID, SLOT_BLACKLIST, () -> type.getName());
        }
    }

    private static final String MOD_ID = "inventorysorter";
    private static final String SLOT_BLACKLIST = "slotblacklist";

    private InventorySorterCompat() {
    }
}
