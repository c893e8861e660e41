package com.cyvazo.content.blockentity;

import java.util.function.IntPredicate;
import java.util.function.IntSupplier;
import java.util.function.IntUnaryOperator;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Some slots of a machine's inventory as automation on one face sees them: it inserts only into
 * the inventory slots that take input and extracts only from those that give output (insert-only
 * inputs, extract-only outputs, or both ways). Each slot of the view stands for a slot of the
 * inventory, and the view may grow or shrink with the machine (open hoppers, lanes); the
 * inventory's own rules decide what an input slot takes.
 */
public class MachineSlotView implements IItemHandler {
    private final IItemHandler inventory;
    private final IntSupplier slots;
    private final IntUnaryOperator slotOf;
    private final IntPredicate inputSlots;
    private final IntPredicate outputSlots;

    /**
     * @param inventory   the machine inventory behind the view
     * @param slots       how many slots the view has now
     * @param slotOf      the inventory slot behind a slot of the view
     * @param inputSlots  the inventory slots automation may insert into
     * @param outputSlots the inventory slots automation may extract from
     */
    public MachineSlotView(IItemHandler inventory, IntSupplier slots, IntUnaryOperator slotOf,
            IntPredicate inputSlots, IntPredicate outputSlots) {
        this.inventory = inventory;
        this.slots = slots;
        this.slotOf = slotOf;
        this.inputSlots = inputSlots;
        this.outputSlots = outputSlots;
    }

    /**
     * @param inventory the machine inventory behind the view
     * @param slots     how many slots the view has now
     * @param slotOf    the inventory slot behind a slot of the view
     * @param insert    insert-only if true, extract-only if false
     */
    public MachineSlotView(IItemHandler inventory, IntSupplier slots, IntUnaryOperator slotOf, boolean insert) {
        this(inventory, slots, slotOf, slot -> insert, slot -> !insert);
    }

    /** The whole inventory, each slot as itself, taking input and giving output only where the slots allow. */
    public static MachineSlotView of(IItemHandler inventory, IntPredicate inputSlots, IntPredicate outputSlots) {
        return new MachineSlotView(inventory, inventory::getSlots, index -> index, inputSlots, outputSlots);
    }

    /** One inventory slot, insert-only. */
    public static MachineSlotView input(IItemHandler inventory, int slot) {
        return new MachineSlotView(inventory, () -> 1, index -> slot, true);
    }

    /** One inventory slot, extract-only. */
    public static MachineSlotView output(IItemHandler inventory, int slot) {
        return new MachineSlotView(inventory, () -> 1, index -> slot, false);
    }

    private int slotOf(int index) {
        return slotOf.applyAsInt(index);
    }

    @Override
    public int getSlots() {
        return slots.getAsInt();
    }

    @Override
    public ItemStack getStackInSlot(int index) {
        return inventory.getStackInSlot(slotOf(index));
    }

    @Override
    public ItemStack insertItem(int index, ItemStack stack, boolean simulate) {
        int slot = slotOf(index);
        return inputSlots.test(slot) ? inventory.insertItem(slot, stack, simulate) : stack;
    }

    @Override
    public ItemStack extractItem(int index, int amount, boolean simulate) {
        int slot = slotOf(index);
        return outputSlots.test(slot) ? inventory.extractItem(slot, amount, simulate) : ItemStack.EMPTY;
    }

    @Override
    public int getSlotLimit(int index) {
        return inventory.getSlotLimit(slotOf(index));
    }

    @Override
    public boolean isItemValid(int index, ItemStack stack) {
        int slot = slotOf(index);
        return inputSlots.test(slot) && inventory.isItemValid(slot, stack);
    }
}
