package com.cyvazo.content.menu;

import java.util.List;

import net.minecraft.world.inventory.Slot;

/**
 * Menu slot types that inventory sorting leaves untouched: machine slots, drive bays, jewel
 * sockets and ghost filter slots.
 */
public final class SortExemptSlots {
    /**
     * Inventory sorting skips slots of these classes, so their contents stay where they are.
     */
    public static final List<Class<? extends Slot>> TYPES = List.of(
        MachineSlot.class,
        DriveBaySlot.class,
        JewelSocketSlot.class,
        AdvancedItemFilterMenu.GhostSampleSlot.class,
        MinersCompanionMenu.GhostFilterSlot.class,
        UniversalConnectorMenu.GhostFilterSlot.class);

    private SortExemptSlots() {}
}
