package com.cyvazo.content.purge;

import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * One tank a player may empty from a machine's screen: its index (the id the purge button sends),
 * its label, its role, how to read and drain it, and what the machine does after a purge.
 *
 * @param index     the target's number, unique within its machine
 * @param label     the name the purge button's tooltip shows
 * @param role      what the tank does for the machine
 * @param fluid     the tank's current contents
 * @param drain     drains up to an amount from the tank
 * @param onPurged  runs after fluid was actually removed (an input tank abandons its cycle here)
 * @param setChanged marks the machine for saving after a purge
 * @param capacity  the tank's capacity; 0 when the target did not say
 */
public record FluidPurgeTarget(int index, Component label, FluidPurgeRole role, Supplier<FluidStack> fluid,
                               Drain drain, Runnable onPurged, Runnable setChanged, IntSupplier capacity) {
    /** Drains up to {@code amount} mB; matches {@code FluidTank::drain}. */
    @FunctionalInterface
    public interface Drain {
        FluidStack drain(int amount, IFluidHandler.FluidAction action);
    }

    /** A target whose capacity is not known until {@link #withCapacity} names it. */
    public static FluidPurgeTarget of(int index, Component label, FluidPurgeRole role, Supplier<FluidStack> fluid,
                                      Drain drain, Runnable onPurged, Runnable setChanged) {
        return new FluidPurgeTarget(index, label, role, fluid, drain, onPurged, setChanged, () -> 0);
    }

    public FluidPurgeTarget withCapacity(IntSupplier capacity) {
        return new FluidPurgeTarget(index, label, role, fluid, drain, onPurged, setChanged, capacity);
    }

    /**
     * Drains up to {@code amount} mB and, when anything came out, tells the machine. Returns what
     * was removed, empty when the tank was already empty.
     */
    public FluidStack purge(int amount) {
        FluidStack drained = drain.drain(Math.max(0, amount), IFluidHandler.FluidAction.EXECUTE);
        if (!drained.isEmpty()) {
            onPurged.run();
            setChanged.run();
        }
        return drained;
    }
}
