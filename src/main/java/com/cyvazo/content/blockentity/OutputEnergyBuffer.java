package com.cyvazo.content.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * A generator's FE buffer. The generator fills it with what it makes; from outside it only gives,
 * both to whoever draws on it as the generator's energy capability and to the neighbours the
 * generator pushes it to. It saves under "Energy".
 */
final class OutputEnergyBuffer implements IEnergyStorage {
    private final BlockEntity owner;
    private final int capacity;
    private final EnergyExportTargets targets;
    private int energy;

    OutputEnergyBuffer(BlockEntity owner, int capacity) {
        this.owner = owner;
        this.capacity = capacity;
        this.targets = new EnergyExportTargets(owner);
    }

    /** Adds FE the generator made; what finds no room is lost. */
    void fill(int amount) {
        energy = Math.min(capacity, energy + amount);
    }

    /** The FE the buffer still has room for. */
    int space() {
        return capacity - energy;
    }

    boolean isFull() {
        return energy >= capacity;
    }

    /** As the info readout shows it: a full buffer holds back the generator's output. */
    MachineInfoSnapshot.OutputSummary outputSummary() {
        return isFull() ? MachineInfoSnapshot.OutputSummary.ENERGY_FULL : MachineInfoSnapshot.OutputSummary.NONE;
    }

    /**
     * Pushes the buffer to the neighbour on each given side that takes FE, in order, until it is
     * empty; answers the FE given. It leaves marking the owner changed to the caller.
     */
    int export(Level level, BlockPos pos, Direction... sides) {
        int given = 0;
        for (Direction side : sides) {
            if (energy <= 0) {
                break;
            }
            IEnergyStorage target = targets.get(level, pos, side);
            if (target != null && target.canReceive()) {
                int received = target.receiveEnergy(energy, false);
                energy -= received;
                given += received;
            }
        }
        return given;
    }

    void save(CompoundTag tag) {
        tag.putInt("Energy", energy);
    }

    void load(CompoundTag tag) {
        energy = Math.clamp(tag.getInt("Energy"), 0, capacity);
    }

    @Override
    public int receiveEnergy(int toReceive, boolean simulate) {
        return 0;
    }

    @Override
    public int extractEnergy(int toExtract, boolean simulate) {
        int taken = Math.min(energy, Math.max(0, toExtract));
        if (!simulate && taken > 0) {
            energy -= taken;
            owner.setChanged();
        }
        return taken;
    }

    @Override
    public int getEnergyStored() {
        return energy;
    }

    @Override
    public int getMaxEnergyStored() {
        return capacity;
    }

    @Override
    public boolean canExtract() {
        return true;
    }

    @Override
    public boolean canReceive() {
        return false;
    }
}
