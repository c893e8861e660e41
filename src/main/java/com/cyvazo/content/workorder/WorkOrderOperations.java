/*
 * Applies a player's request to activate, deactivate, abandon or rush one of a host's work orders,
 * and reports the outcome as an action-bar message. perform validates the caller and slot, routes
 * the action to change or rush, and turns the returned error key, or the action name on success,
 * into a cyvazo.work_order.message translation key. Results are stored only through
 * host.setWorkOrders, which no failing path calls, so a failed action leaves the host untouched.
 */
package com.cyvazo.content.workorder;

import com.cyvazo.rpg.workorder.LoadedWorkOrder;
import com.cyvazo.rpg.workorder.MachineWorkOrders;
import com.cyvazo.rpg.workorder.WorkOrder;
import com.cyvazo.rpg.workorder.WorkOrderHost;
import com.cyvazo.rpg.workorder.WorkOrderRules;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/** Player actions on a host's work orders. */
public final class WorkOrderOperations {
    private WorkOrderOperations() {}

    /** True when the requested action succeeded. */
    public static boolean perform(Player player, WorkOrderHost host, String action, String raw) {
        // Requests are handled on the server only. Spectators and a null host are refused without
        // any message.
        if (host == null || player.isSpectator() || player.level().isClientSide) return false;
        MachineWorkOrders orders = host.workOrders();
        int slot = parse(raw);
        // A fulfilled order rejects every action, abandon included, before the switch runs.
        if (slot >= 0 && slot < orders.orders().size() && orders.orders().get(slot).fulfilled()) {
            player.displayClientMessage(Component.translatable("cyvazo.work_order.message.done"), true);
            return false;
        }
        String error = switch (action) {
            // change treats a result identical to the old list as no change. That is accepted when
            // re-activating the active slot or deactivating with none active (-1), while for
            // abandon it always reports a bad slot.
            case "activate" -> slot < 0 ? "slot" : change(host, orders, orders.withActive(slot), slot == orders.active());
            case "deactivate" -> change(host, orders, orders.withActive(-1), orders.active() == -1);
            case "abandon" -> change(host, orders, orders.without(slot), false);
            case "rush" -> rush(host, orders, slot);
            default -> "unknown";
        };
        if (error != null) {
            // For example, the error "rushed" shows cyvazo.work_order.message.rushed, while a
            // successful rush shows cyvazo.work_order.message.rush.
            player.displayClientMessage(Component.translatable("cyvazo.work_order.message." + error), true);
            return false;
        }
        player.displayClientMessage(Component.translatable("cyvazo.work_order.message." + action), true);
        return true;
    }

    private static String rush(WorkOrderHost host, MachineWorkOrders orders, int slot) {
        if (slot < 0 || slot >= orders.orders().size()) return "slot";
        LoadedWorkOrder loaded = orders.orders().get(slot);
        // An order can be rushed only once, and only before it has any progress.
        if (loaded.rushed()) return "rushed";
        if (started(loaded)) return "started";
        WorkOrder order = loaded.order();
        int bonus = WorkOrderRules.rushBonus(loaded.traits());
        // Listed rewards are boosted per stack; without any, the bounty is boosted instead.
        List<ItemStack> rewards = WorkOrderRewards.items(order.rewards());
        WorkOrder paid = rewards.isEmpty()
                ? order.withBounty(WorkOrder.rushAmount(order.bounty(), bonus))
                : order.withRewards(ItemContainerContents.fromItems(rewards.stream()
                .map(reward -> WorkOrderRewards.fixedAmount(reward) ? reward
                        : reward.copyWithCount(WorkOrder.rushAmount(reward.getCount(), bonus)))
                .toList()));
        // The rush deadline is absolute: the host's current game time plus rushTicks. The rushed
        // slot is also made the active one.
        LoadedWorkOrder rushed = loaded.withOrder(paid)
                .withRush(host.workOrderGameTime() + WorkOrderRules.rushTicks(order, loaded.traits()));
        host.setWorkOrders(orders.withReplaced(slot, rushed).withActive(slot));
        return null;
    }

    /** An order counts as started once it has any progress or streak. */
    public static boolean started(LoadedWorkOrder loaded) {
        return loaded.totalProgress() > 0 || loaded.bestStreak() > 0;
    }

    private static String change(WorkOrderHost host, MachineWorkOrders before, MachineWorkOrders after, boolean acceptable) {
        // Compares instances, not contents. Only a returned object identical to before counts as
        // unchanged.
        if (after == before) return acceptable ? null : "slot";
        host.setWorkOrders(after);
        return null;
    }

    private static int parse(String raw) {
        // Non-numeric text becomes -1, and so does null, since parseInt(null) also throws
        // NumberFormatException. Activate and rush reject -1 as a bad slot.
        try { return Integer.parseInt(raw); } catch (NumberFormatException ignored) { return -1; }
    }
}
