package com.cyvazo.content.menu;

import com.cyvazo.content.blockentity.BaseMachineBlockEntity;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.item.RefinementConsumableItem;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.refinement.RefinementAction;
import com.cyvazo.rpg.refinement.RefinementEngine;
import com.cyvazo.rpg.refinement.RefinementResult;
import com.cyvazo.rpg.refinement.RefinementSelection;
import com.cyvazo.rpg.refinement.RefinementTargets;
import com.cyvazo.rpg.workorder.WorkOrder;
import com.cyvazo.rpg.workorder.WorkOrderConditions;

import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Refinement tab of machine menus and the refinement step of stations that refine a held
 * item. A consumable's {@link RefinementAction} is applied through {@link RefinementEngine}; the
 * consumable is spent only when it took effect.
 */
public final class RefinementMenuSupport {
    private static final int TARGET = 0;
    private static final int CONSUMABLE = 1;

    private RefinementMenuSupport() {
    }

    /** Shows the machine as its own item carrying its traits, in a one-slot display. */
    public static void setMachineDisplay(ItemStackHandler display, Block block, MachineTraits traits) {
        display.setStackInSlot(0, machineStack(block, traits));
    }

    /** The tab's consumable slot: it takes only items that carry a refinement. */
    public static Slot consumableSlot(ItemStackHandler refinementInventory, int slot, int x, int y,
                                      BooleanSupplier active) {
        return new MachineSlot(refinementInventory, slot, x, y, active).accepting(RefinementMenuSupport::isConsumable);
    }

    /** The tab's read-only picture of the machine. */
    public static Slot targetDisplaySlot(ItemStackHandler display, int x, int y, BooleanSupplier active) {
        return new MachineSlot(display, 0, x, y, active).locked();
    }

    /** The traits a display stack carries; EMPTY for an empty display. */
    public static MachineTraits displayTraits(ItemStack stack) {
        return stack.isEmpty() ? MachineTraits.EMPTY : RefinementTargets.storedTraits(stack);
    }

    /** A consumable that does something to a target (a focus without an operation is not one). */
    public static boolean isConsumable(ItemStack stack) {
        return operation(stack) != null;
    }

    /**
     * Applies the consumable in slot 0 of the machine's refinement inventory to the machine. A
     * Mirrored machine takes nothing, and the Mirror Catalyst copies stacks, never a placed
     * machine. On success the machine's traits change, one consumable is spent and the display
     * shows the new traits.
     */
    public static boolean applyToMachine(Player player, BaseMachineBlockEntity machine, ItemStackHandler display,
                                         Block block) {
        ItemStackHandler inventory = machine.getRefinementInventory();
        RefinementAction action = operation(inventory.getStackInSlot(0));
        if (action == null || action == RefinementAction.MIRROR || machine.isMirrored()) {
            return false;
        }
        ItemStack asItem = machineStack(block, machine.machineTraits());
        RefinementResult result = RefinementEngine.refine(action, RefinementTargets.eligibilityProfile(asItem),
                machine.machineTraits(), RefinementTargets.modifierRollComponentStage(asItem),
                RefinementSelection.none(), player.getRandom());
        if (!result.success()) {
            return false;
        }
        machine.setMachineTraits(result.traits());
        spendOne(inventory, 0);
        setMachineDisplay(display, block, result.traits());
        return true;
    }

    /**
     * Applies the consumable in slot 1 to the target in slot 0 (slot 2, a station's focus, is the
     * station's own business). The Mirror Catalyst gives the player a Mirrored copy and leaves the
     * target alone; a job chip takes the chip currencies, which rewrite its order and conditions;
     * any other target has its traits refined. With {@code simulate} nothing changes and the
     * answer says whether it would work.
     */
    public static boolean applyToTargetStack(Player player, ItemStackHandler inventory, RefinementSelection selection,
                                             boolean simulate) {
        return applyToTargetStack(player, inventory, operation(inventory.getStackInSlot(CONSUMABLE)), selection,
                simulate);
    }

    /**
     * As {@link #applyToTargetStack(Player, ItemStackHandler, RefinementSelection, boolean)}, with
     * the action a station's focus steered the consumable in slot 1 to; that consumable is still
     * the one spent.
     */
    public static boolean applyToTargetStack(Player player, ItemStackHandler inventory,
                                             @Nullable RefinementAction action, RefinementSelection selection,
                                             boolean simulate) {
        ItemStack target = inventory.getStackInSlot(TARGET);
        if (target.isEmpty() || action == null) {
            return false;
        }
        if (action == RefinementAction.MIRROR) {
            ItemStack copy = RefinementEngine.mirror(target);
            if (copy.isEmpty()) {
                return false;
            }
            if (!simulate) {
                spendOne(inventory, CONSUMABLE);
                player.getInventory().placeItemBackInInventory(copy);
            }
            return true;
        }
        ItemStack refined = target.copy();
        boolean applied = refined.has(ModDataComponents.WORK_ORDER.get())
                ? refineChip(refined, action, player)
                : RefinementEngine.applyToStack(refined, action, selection, player.getRandom());
        if (!applied) {
            return false;
        }
        if (!simulate) {
            inventory.setStackInSlot(TARGET, refined);
            spendOne(inventory, CONSUMABLE);
        }
        return true;
    }

    /**
     * A chip currency on a job chip: the order and conditions are rewritten together, so the
     * Bounty follows the new conditions and JobChipItem.setJob rescales the chip's listed rewards.
     */
    private static boolean refineChip(ItemStack chip, RefinementAction action, Player player) {
        boolean allowed = action == RefinementAction.CORRUPT ? RefinementTargets.canCorrupt(chip)
                : RefinementTargets.canRefine(chip);
        WorkOrder order = chip.get(ModDataComponents.WORK_ORDER.get());
        if (!allowed || order == null) {
            return false;
        }
        WorkOrderConditions.Rolled rolled = RefinementEngine.refineChip(action, order,
                RefinementTargets.storedTraits(chip), player.getRandom());
        if (rolled == null) {
            return false;
        }
        JobChipItem.setJob(chip, rolled.order(), rolled.traits());
        return true;
    }

    /** What the consumable does to a target; null for an upgrade, or for anything that is no consumable. */
    @Nullable
    public static RefinementAction operation(ItemStack stack) {
        return stack.getItem() instanceof RefinementConsumableItem consumable ? consumable.operation() : null;
    }

    private static ItemStack machineStack(Block block, MachineTraits traits) {
        ItemStack stack = new ItemStack(block);
        RefinementTargets.setTraits(stack, traits);
        return stack;
    }

    /** Spent through a replaced stack, so the inventory hears of the change. */
    private static void spendOne(ItemStackHandler inventory, int slot) {
        ItemStack left = inventory.getStackInSlot(slot).copy();
        left.shrink(1);
        inventory.setStackInSlot(slot, left);
    }
}
