package com.cyvazo.content.blockentity;

import com.cyvazo.content.item.BatteryCellItem;

import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * The battery cell held by a machine slot, seen as an energy storage.
 *
 * <p>The energy lives on the stack itself; this class only reads and writes it through
 * {@link BatteryCellItem}, with the cell's stats resolved by {@link InstalledCellStats}.
 */
public final class InstalledBatteryCell {
    /**
     * A private one-slot cache. refresh(ItemStack) resizes it to a single entry.
     */
    private final InstalledCellStats cells = new InstalledCellStats();
    private final Supplier<ItemStack> slot;
    private final IEnergyStorage storage = new CellStorage();

    public InstalledBatteryCell(Supplier<ItemStack> slot) {
        this.slot = slot;
    }

    /**
     * Every call re-reads the slot. Stats are rebuilt only when the stack or its tracked
     * components changed.
     */
    public BatteryCellItem.CellStats stats() {
        return cells.refresh(slot.get());
    }

    public int capacity() {
        return stats().capacity();
    }

    public int energyStored() {
        // The slot is read once, so the energy and the capacity come from the same stack.
        var stack = slot.get();
        return BatteryCellItem.energyStored(stack, cells.refresh(stack).capacity());
    }

    /** {@code null} while the slot holds no battery cell. */
    public IEnergyStorage storage() {
        // NONE comes back for an empty slot and for any item that is not a battery cell.
        return stats() == BatteryCellItem.CellStats.NONE ? null : storage;
    }

    /** How many times the cell's stats have been built so far. */
    public int builds() {
        return cells.builds();
    }

    /**
     * Each operation re-reads the slot, so a swapped cell takes effect on the next call.
     */
    private final class CellStorage implements IEnergyStorage {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            var stack = slot.get();
            return BatteryCellItem.receiveEnergy(stack, cells.refresh(stack), toReceive, simulate);
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            var stack = slot.get();
            return BatteryCellItem.extractEnergy(stack, cells.refresh(stack), toExtract, simulate);
        }

        @Override
        public int getEnergyStored() {
            return energyStored();
        }

        @Override
        public int getMaxEnergyStored() {
            return capacity();
        }

        @Override
        public boolean canExtract() {
            return stats().maxOutput() > 0;
        }

        @Override
        public boolean canReceive() {
            return stats().maxInput() > 0;
        }
    }
}
