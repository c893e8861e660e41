package com.cyvazo.content.workorder;

import com.cyvazo.content.registry.ModAttachments;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.workorder.WorkOrderHost;

import java.util.Set;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.item.Item;

/**
 * Server-authoritative discovery state for Work Orders. The {@code found} bit is set once and
 * never cleared. Carrying a Dispatch Terminal or a job chip grants discovery.
 */
public final class WorkOrderDiscovery {
    private WorkOrderDiscovery() {
    }

    public static boolean found(Player player) {
        return player.getData(ModAttachments.WORK_ORDERS_FOUND);
    }

    public static void find(Player player) {
        // Writes only when unset, and nothing here clears the bit.
        if (!found(player)) {
            player.setData(ModAttachments.WORK_ORDERS_FOUND, true);
        }
    }

    /**
     * Menu slot reporting the discovery bit. On the server it also marks the player as having
     * found Work Orders once the host holds any order; client writes are ignored.
     */
    public static DataSlot shownSlot(Player player, WorkOrderHost host) {
        // On the client, menu sync fills this plain slot from the server value.
        if (player.level().isClientSide()) {
            return DataSlot.standalone();
        }
        // The inventory is checked once, when the slot is created.
        if (carriesWorkOrders(player)) {
            find(player);
        }
        return new DataSlot() {
            @Override
            public int get() {
                // Checked on every read, so an order loaded while the menu is open marks
                // discovery.
                if (!host.workOrders().isEmpty()) {
                    find(player);
                }
                return found(player) ? 1 : 0;
            }

            @Override
            public void set(int value) {
            }
        };
    }

    private static boolean carriesWorkOrders(Player player) {
        // The casts give Set.of a single element type.
        return player.getInventory().hasAnyOf(Set.of(
                (Item) ModItems.DISPATCH_TERMINAL.get(),
                (Item) ModItems.JOB_CHIP.get(),
                (Item) ModItems.COMPLETED_JOB_CHIP.get()));
    }
}
