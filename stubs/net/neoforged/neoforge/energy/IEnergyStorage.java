// Stand-in for NeoForge's net.neoforged.neoforge.energy.IEnergyStorage (the loader is not available here).
package net.neoforged.neoforge.energy;

/** A store of energy (FE) that may take and give it. */
public interface IEnergyStorage {
    int receiveEnergy(int toReceive, boolean simulate);

    int extractEnergy(int toExtract, boolean simulate);

    int getEnergyStored();

    int getMaxEnergyStored();

    boolean canExtract();

    boolean canReceive();
}
