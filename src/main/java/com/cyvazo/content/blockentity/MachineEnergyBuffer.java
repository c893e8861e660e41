package com.cyvazo.content.blockentity;

import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * A machine's energy: an internal buffer sized by its ENERGY_CAPACITY stat, then the battery cell
 * in its gear. FE coming in fills the buffer first and overflows into the cell; FE going out or
 * into work is drawn from the buffer first, then from the cell.
 *
 * <p>The raw buffer may exceed a capacity that has since dropped, so every read clamps; a machine
 * calls {@link #clamp} where its capacity may have fallen (a gear change, a mastery change, a load).
 */
public final class MachineEnergyBuffer {
    private final InstalledBatteryCell batteryCell;
    private final Supplier<MachineStatAccumulator> stats;
    /** The machine's setChanged: outside FE that reaches the buffer, or leaves it, marks the machine dirty. */
    private final Runnable changed;
    private int internalEnergy;

    /**
     * @param batteryCell the cell in the machine's gear
     * @param stats       the machine's effective stats, read for ENERGY_CAPACITY
     * @param changed     the machine's setChanged
     */
    public MachineEnergyBuffer(InstalledBatteryCell batteryCell, Supplier<MachineStatAccumulator> stats,
            Runnable changed) {
        this.batteryCell = batteryCell;
        this.stats = stats;
        this.changed = changed;
    }

    /** The buffer and the cell together. */
    public int stored() {
        return internalStored() + batteryCell.energyStored();
    }

    /** The buffer's and the cell's capacities together. */
    public int capacity() {
        return internalCapacity() + batteryCell.capacity();
    }

    public int internalCapacity() {
        return Math.max(1, (int) Math.round(stats.get().value(MachineStat.ENERGY_CAPACITY)));
    }

    public int internalStored() {
        return Math.max(0, Math.min(internalEnergy, internalCapacity()));
    }

    /** Sets the raw buffer, as a load or a machine's own export does; reads still clamp it. */
    public void setInternal(int energy) {
        internalEnergy = energy;
    }

    public void clamp() {
        internalEnergy = internalStored();
    }

    /**
     * Draws what there is, up to the amount: buffer first, then the cell. Answers what was (or,
     * simulated, would be) drawn. Heat bought with FE uses this, since it is bought in part when
     * energy runs short.
     */
    public int draw(int amount, boolean simulate) {
        int internal = Math.min(Math.max(0, amount), internalStored());
        if (!simulate) {
            internalEnergy = internalStored() - internal;
        }
        int drawn = internal;
        IEnergyStorage cell = batteryCell.storage();
        if (drawn < amount && cell != null && cell.canExtract()) {
            drawn += cell.extractEnergy(amount - drawn, simulate);
        }
        return drawn;
    }

    /**
     * All or nothing: the buffer first, the cell for the rest; nothing is taken unless all of it
     * can be. Answers what could be taken, which is less than asked only when nothing was.
     */
    public long consume(long toConsume, boolean simulate) {
        if (toConsume <= 0L) {
            return 0L;
        }
        int request = (int) Math.min(Integer.MAX_VALUE, toConsume);
        int internal = Math.min(request, internalStored());
        IEnergyStorage cell = batteryCell.storage();
        int fromCell = request > internal && cell != null && cell.canExtract()
                ? cell.extractEnergy(request - internal, true) : 0;
        int consumed = internal + fromCell;
        if (simulate || consumed < request) {
            return consumed;
        }
        internalEnergy = internalStored() - internal;
        if (fromCell > 0) {
            cell.extractEnergy(fromCell, false);
        }
        changed.run();
        return consumed;
    }

    /**
     * The machine's energy capability. While it takes FE in, outside FE fills the buffer first and
     * overflows into the cell; while it gives FE out, it is drawn buffer first, then cell.
     *
     * @param takesIn        whether FE may come in now
     * @param givesOut       whether FE may go out now
     * @param offersWhenFull whether it still says it can receive with no room left, or only while
     *                       the buffer or the cell has room
     */
    public IEnergyStorage storage(BooleanSupplier takesIn, BooleanSupplier givesOut, boolean offersWhenFull) {
        return new Storage(takesIn, givesOut, offersWhenFull);
    }

    /** Receive-only: outside FE fills the buffer first and overflows into the cell; nothing is extracted. */
    public IEnergyStorage inputStorage(boolean offersWhenFull) {
        return storage(() -> true, () -> false, offersWhenFull);
    }

    private boolean hasRoom() {
        if (internalStored() < internalCapacity()) {
            return true;
        }
        IEnergyStorage cell = batteryCell.storage();
        return cell != null && cell.canReceive() && cell.getEnergyStored() < cell.getMaxEnergyStored();
    }

    /** The capability {@link #storage} builds. */
    private final class Storage implements IEnergyStorage {
        private final BooleanSupplier takesIn;
        private final BooleanSupplier givesOut;
        private final boolean offersWhenFull;

        Storage(BooleanSupplier takesIn, BooleanSupplier givesOut, boolean offersWhenFull) {
            this.takesIn = takesIn;
            this.givesOut = givesOut;
            this.offersWhenFull = offersWhenFull;
        }

        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            if (toReceive <= 0 || !takesIn.getAsBoolean()) {
                return 0;
            }
            int received = Math.min(toReceive, internalCapacity() - internalStored());
            if (!simulate && received > 0) {
                internalEnergy = internalStored() + received;
                changed.run();
            }
            IEnergyStorage cell = batteryCell.storage();
            if (cell != null && cell.canReceive() && received < toReceive) {
                received += cell.receiveEnergy(toReceive - received, simulate);
            }
            return received;
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            if (toExtract <= 0 || !givesOut.getAsBoolean()) {
                return 0;
            }
            int taken = draw(toExtract, simulate);
            if (!simulate && taken > 0) {
                changed.run();
            }
            return taken;
        }

        @Override
        public int getEnergyStored() {
            return stored();
        }

        @Override
        public int getMaxEnergyStored() {
            return capacity();
        }

        @Override
        public boolean canExtract() {
            return givesOut.getAsBoolean();
        }

        @Override
        public boolean canReceive() {
            return takesIn.getAsBoolean() && (offersWhenFull || hasRoom());
        }
    }
}
