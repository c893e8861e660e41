// Stand-in for NeoForge's net.neoforged.neoforge.capabilities.Capabilities (the loader is not available here).
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

/** The capabilities NeoForge defines. */
public final class Capabilities {
    private Capabilities() {
    }

    private static ResourceLocation name(String path) {
        return ResourceLocation.fromNamespaceAndPath("neoforge", path);
    }

    /** Energy (FE). */
    public static final class EnergyStorage {
        public static final BlockCapability<IEnergyStorage, Direction> BLOCK = BlockCapability.createSided(name("energy"), IEnergyStorage.class);
        public static final ItemCapability<IEnergyStorage, Void> ITEM = ItemCapability.createVoid(name("energy"), IEnergyStorage.class);

        private EnergyStorage() {
        }
    }

    /** Item slots. */
    public static final class ItemHandler {
        public static final BlockCapability<IItemHandler, Direction> BLOCK = BlockCapability.createSided(name("item_handler"), IItemHandler.class);

        // NeoForge itself gives vanilla containers their item handler, on every side.
        static {
            // Only chests and hoppers get a handler here, each wrapping its own inventory the same
            // on every side; NeoForge also serves other vanilla containers and gives a double
            // chest its combined inventory.
            BLOCK.addProvider((level, pos, state, entity, side) ->
                    entity instanceof net.minecraft.world.level.block.entity.ChestBlockEntity chest
                            ? new net.neoforged.neoforge.items.wrapper.InvWrapper(chest) : null);
            BLOCK.addProvider((level, pos, state, entity, side) ->
                    entity instanceof net.minecraft.world.level.block.entity.HopperBlockEntity hopper
                            ? new net.neoforged.neoforge.items.wrapper.InvWrapper(hopper) : null);
        }

        private ItemHandler() {
        }
    }

    /** Fluid tanks. */
    public static final class FluidHandler {
        public static final BlockCapability<IFluidHandler, Direction> BLOCK = BlockCapability.createSided(name("fluid_handler"), IFluidHandler.class);

        private FluidHandler() {
        }
    }
}
