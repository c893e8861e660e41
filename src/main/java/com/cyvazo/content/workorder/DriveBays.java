/*
 * Presents a machine's loaded work orders as single-item slots so menus and item handlers can move
 * job chips in and out. Each read builds a fresh chip from the host's current orders with chip,
 * and each write turns a chip back into an order with loaded and replaces the host's list through
 * setWorkOrders, so nothing is cached between calls. isItemValid checks expiry and the machine's
 * load rules against the host.
 */
package com.cyvazo.content.workorder;

import com.cyvazo.content.item.CompletedJobChipItem;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.menu.WorkOrderMenuView;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.refinement.RefinementTargets;
import com.cyvazo.rpg.workorder.LoadedWorkOrder;
import com.cyvazo.rpg.workorder.MachineWorkOrders;
import com.cyvazo.rpg.workorder.WorkOrder;
import com.cyvazo.rpg.workorder.WorkOrderHost;
import com.cyvazo.rpg.workorder.WorkOrderProgress;
import com.cyvazo.rpg.workorder.WorkOrderRules;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.util.Unit;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Exposes a machine's {@link WorkOrderHost loaded orders} as three drive-bay slots. Items are
 * rebuilt from the data on every read, and insert/extract/set rewrite the orders, so it is a
 * view over persistent state: anything not valid in the bay is refused.
 */
public final class DriveBays implements IItemHandlerModifiable {
    private final WorkOrderHost host;

    public DriveBays(WorkOrderHost host) {
        this.host = host;
    }

    /** Client-side placeholder that only checks the fitness fields of the menu view. */
    public static ItemStackHandler client(WorkOrderMenuView view) {
        // Unlike the server view, this handler stores real stacks, and its check uses only the
        // menu view's synced family, stage and mastery, not expiry or occupied slots.
        return new ItemStackHandler(MachineWorkOrders.SLOTS) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                WorkOrder order = JobChipItem.isWorkOrder(stack) ? JobChipItem.data(stack) : null;
                return order != null && order.family().equals(view.workOrderFamily())
                        && view.workOrderStage() >= order.minStage()
                        && (order.minMasteryLevel() <= 0
                        || view.workOrderMasteryLevel() >= order.minMasteryLevel());
            }

            @Override
            public int getSlotLimit(int slot) {
                return 1; // mirrors the server-side slot limit
            }
        };
    }

    private ItemStack chip(LoadedWorkOrder loaded) {
        // Fulfilled orders come back as completed chips carrying the host's ascendancy, without
        // the progress or mirrored components set below.
        if (loaded.fulfilled()) {
            return CompletedJobChipItem.of(loaded, host.workOrderAscendancy());
        }
        ItemStack chip = JobChipItem.of(ModItems.JOB_CHIP.get(), loaded.order(), loaded.traits());
        // Saved progress and the mirrored flag travel on the chip as data components.
        WorkOrderProgress progress = WorkOrderProgress.of(loaded);
        // Only non-empty progress is stored; loaded reads a missing component back as NONE, so
        // both cases round-trip alike.
        if (!progress.isNone()) {
            chip.set(ModDataComponents.WORK_ORDER_PROGRESS.get(), progress);
        }
        if (loaded.mirrored()) {
            chip.set(ModDataComponents.MIRRORED.get(), Unit.INSTANCE);
        }
        return chip;
    }

    /**
     * Inverse of chip for unfulfilled orders: null for any stack that is not a work-order chip,
     * otherwise the order with its progress, traits and mirrored flag restored.
     */
    private static LoadedWorkOrder loaded(ItemStack stack) {
        WorkOrder order = JobChipItem.isWorkOrder(stack) ? JobChipItem.data(stack) : null;
        if (order == null) {
            return null;
        }
        return stack.getOrDefault(ModDataComponents.WORK_ORDER_PROGRESS.get(), WorkOrderProgress.NONE)
                .load(order, JobChipItem.traits(stack)).withMirrored(RefinementTargets.isMirrored(stack));
    }

    @Override
    public int getSlots() {
        return MachineWorkOrders.SLOTS;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        MachineWorkOrders orders = host.workOrders();
        return slot >= 0 && slot < orders.orders().size()
                ? chip(orders.orders().get(slot)) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        MachineWorkOrders orders = host.workOrders();
        LoadedWorkOrder incoming = loaded(stack);
        // Only a slot past the last loaded order accepts a chip, and the order goes in through
        // withLoaded rather than at the given index.
        if (slot >= orders.orders().size() && incoming != null && isItemValid(slot, stack)) {
            if (!simulate) {
                host.setWorkOrders(orders.withLoaded(incoming));
            }
            // One chip is consumed, simulated or not, so a stack of 3 leaves 2.
            return stack.copyWithCount(stack.getCount() - 1);
        }
        // Occupied slots and invalid chips return the stack instead of overwriting machine data.
        return stack;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        MachineWorkOrders orders = host.workOrders();
        // Any positive amount yields the whole chip, since each slot holds at most one.
        if (amount <= 0 || slot < 0 || slot >= orders.orders().size()) {
            return ItemStack.EMPTY;
        }
        ItemStack result = chip(orders.orders().get(slot));
        if (!simulate) {
            host.setWorkOrders(orders.without(slot));
        }
        return result;
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        MachineWorkOrders orders = host.workOrders();
        LoadedWorkOrder incoming = loaded(stack);
        // An empty stack clears the slot; a chip on an occupied slot replaces that order without
        // isItemValid, while a chip past the last order must pass it.
        if (stack.isEmpty()) {
            host.setWorkOrders(orders.without(slot));
        } else if (incoming != null && slot < orders.orders().size()) {
            host.setWorkOrders(orders.withReplaced(slot, incoming));
        } else if (incoming != null && isItemValid(slot, stack)) {
            host.setWorkOrders(orders.withLoaded(incoming));
        }
        // Invalid writes are ignored for the same reason as insertItem.
    }

    @Override
    public int getSlotLimit(int slot) {
        return 1;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        WorkOrder order = JobChipItem.isWorkOrder(stack) ? JobChipItem.data(stack) : null;
        LoadedWorkOrder incoming = loaded(stack);
        // Expiry is judged against the host's game time, so a chip valid when taken out can be
        // refused later.
        if (incoming != null && incoming.expired(host.workOrderGameTime())) {
            // Expired orders cannot be loaded.
            return false;
        }
        MachineWorkOrders orders = host.workOrders();
        // For an occupied slot the rules run as if its order were already removed, so a swap is
        // not blocked by the order being replaced.
        MachineWorkOrders room = slot < orders.orders().size() ? orders.without(slot) : orders;
        return WorkOrderRules.loadFailure(room, host.workOrderFamily(), host.workOrderStage(),
                host.workOrderMasteryLevel(), order) == null;
    }
}
