package com.cyvazo.content.blockentity;

import java.util.function.Supplier;

import net.minecraft.world.level.Level;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * Counts the FE a machine took in and gave out, per game tick, for its info readout. The
 * totals of the tick before the current one are what it reports, since the current tick is
 * still running.
 */
public final class EnergyTelemetry {
    private final Supplier<Level> level;
    private long tick = Long.MIN_VALUE;
    private int currentInput;
    private int currentOutput;
    private int lastInput;
    private int lastOutput;

    public EnergyTelemetry(Supplier<Level> level) {
        this.level = level;
    }

    /** Wraps a storage so that what it really receives and gives up is counted. */
    public IEnergyStorage track(IEnergyStorage storage) {
        return new IEnergyStorage() {
            @Override
            public int receiveEnergy(int toReceive, boolean simulate) {
                int received = storage.receiveEnergy(toReceive, simulate);
                if (!simulate) {
                    recordInput(received);
                }
                return received;
            }

            @Override
            public int extractEnergy(int toExtract, boolean simulate) {
                int extracted = storage.extractEnergy(toExtract, simulate);
                if (!simulate) {
                    roll();
                    currentOutput += extracted;
                }
                return extracted;
            }

            @Override
            public int getEnergyStored() {
                return storage.getEnergyStored();
            }

            @Override
            public int getMaxEnergyStored() {
                return storage.getMaxEnergyStored();
            }

            @Override
            public boolean canExtract() {
                return storage.canExtract();
            }

            @Override
            public boolean canReceive() {
                return storage.canReceive();
            }
        };
    }

    /** Counts FE that arrived some other way, such as drained straight from a cell. */
    public void recordInput(int amount) {
        roll();
        currentInput += Math.max(0, amount);
    }

    public int lastInput() {
        roll();
        return lastInput;
    }

    public int lastOutput() {
        roll();
        return lastOutput;
    }

    /**
     * Moves to the current game tick. The running totals become the last tick's only when exactly
     * one tick passed; after a longer gap the last tick saw no flow at all.
     */
    private void roll() {
        Level current = level.get();
        long now = current == null ? 0L : current.getGameTime();
        if (now == tick) {
            return;
        }
        boolean consecutive = tick != Long.MIN_VALUE && now == tick + 1;
        lastInput = consecutive ? currentInput : 0;
        lastOutput = consecutive ? currentOutput : 0;
        currentInput = 0;
        currentOutput = 0;
        tick = now;
    }
}
