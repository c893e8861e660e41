// Stand-in for NeoForge's net.neoforged.neoforge.capabilities.Capabilities (the loader is not available here).
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.energy.IEnergyStorage;

/** The capabilities NeoForge defines. */
public final class Capabilities {
    private Capabilities() {
    }

    /** Energy (FE). */
    public static final class EnergyStorage {
        public static final BlockCapability<IEnergyStorage, Direction> BLOCK =
                BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("neoforge", "energy"), IEnergyStorage.class);

        private EnergyStorage() {
        }
    }
}
