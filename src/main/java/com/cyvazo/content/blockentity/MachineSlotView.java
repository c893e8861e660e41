package com.cyvazo.content.blockentity;

import java.util.function.IntSupplier;
import java.util.function.IntUnaryOperator;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Some slots of a machine's inventory as automation on one face sees them: insert-only for the
 * inputs, or extract-only for the outputs. Each slot of the view stands for a slot of the
 * inventory, and the view may grow or shrink with the machine (open hoppers, lanes); the
 * inventory's own rules decide what an input slot takes.
 */
public class MachineSlotView implements IItemHandler {
    private final IItemHandler inventory;
    private final IntSupplier slots;
    private final IntUnaryOperator slotOf;
    private final boolean insert;

    /**
     * @param inventory the machine inventory behind the view
     * @param slots     how many slots the view has now
     * @param slotOf    the inventory slot behind a slot of the view
     * @param insert    insert-only if true, extract-only if false
     */
    public MachineSlotView(IItemHandler inventory, IntSupplier slots, IntUnaryOperator slotOf, boolean insert) {
        this.inventory = inventory;
        this.slots = slots;
        this.slotOf = slotOf;
        this.insert = insert;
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
        return insert ? inventory.insertItem(slotOf(index), stack, simulate) : stack;
    }

    @Override
    public ItemStack extractItem(int index, int amount, boolean simulate) {
        return insert ? ItemStack.EMPTY : inventory.extractItem(slotOf(index), amount, simulate);
    }

    @Override
    public int getSlotLimit(int index) {
        return inventory.getSlotLimit(slotOf(index));
    }

    @Override
    public boolean isItemValid(int index, ItemStack stack) {
        return insert && inventory.isItemValid(slotOf(index), stack);
    }
}
