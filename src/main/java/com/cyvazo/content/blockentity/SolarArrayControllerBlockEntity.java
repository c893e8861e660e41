/*
 * Stores FE in two tiers, an int buffer of its own capped at BUFFER plus the installed battery
 * cell, and ControllerStorage fills and drains the own buffer before the cell. Each server tick
 * first runs the work orders, then export offers everything the combined storage can give to each
 * face's receiver in Direction order and removes what each one took. The total removed becomes
 * exported, which sets the block's active state and feeds machineInfo. Only the gear inventory and
 * the own buffer are saved; exported is recomputed every tick.
 */
package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.menu.SolarArrayControllerMenu;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.rpg.MachineNameGenerator;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Solar Array Controller: it gathers what the panels around it hand over into its own buffer,
 * banks the overflow in its battery cell, and exports from both to every neighbour that takes FE.
 * Its capacity is its own buffer plus the installed cell's.
 *
 * <p>Gear: 0 battery cell.
 */
public class SolarArrayControllerBlockEntity extends BaseMachineBlockEntity implements MenuProvider, MachineInfoProvider {
    /** The controller's own buffer, apart from the cell. */
    static final int BUFFER = 40_000;

    /**
     * Indices into menuData; DATA_COUNT sizes the view and any other index reads 0.
     */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_CAPACITY = 1;
    public static final int DATA_CELL_ENERGY = 2;
    public static final int DATA_CELL_CAPACITY = 3;
    public static final int DATA_COUNT = 4;

    private final ItemStackHandler gearInventory =
            new GearSlotHandler(1, (slot, stack) -> BatteryCellItem.isBatteryCell(stack), slot -> setChanged());
    /**
     * The cell is read from gear slot 0 through a supplier, so a swapped or removed cell is seen
     * on its next use.
     */
    private final InstalledBatteryCell batteryCell = new InstalledBatteryCell(() -> gearInventory.getStackInSlot(0));
    /**
     * A zero-slot handler: the controller has no machine inventory of its own.
     */
    private final ItemStackHandler noItems = new ItemStackHandler(0);
    private final EnergyExportTargets targets = new EnergyExportTargets(this);
    private final IEnergyStorage energyStorage = new ControllerStorage();
    /**
     * The own buffer's FE, kept between 0 and BUFFER by ControllerStorage and by loading.
     */
    private int energy;
    /**
     * FE removed by the last tick's export.
     */
    private int exported;

    /**
     * DATA_ENERGY and DATA_CAPACITY include the cell, while the two cell entries show the cell
     * alone.
     */
    private final ContainerData menuData = new MenuDataView(DATA_COUNT, index -> switch (index) {
        case DATA_ENERGY -> energyStorage.getEnergyStored();
        case DATA_CAPACITY -> energyStorage.getMaxEnergyStored();
        case DATA_CELL_ENERGY -> batteryCell.energyStored();
        case DATA_CELL_CAPACITY -> batteryCell.capacity();
        default -> 0;
    });

    public SolarArrayControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SOLAR_ARRAY_CONTROLLER.get(), pos, state, MachineType.SOLAR_ARRAY_CONTROLLER, 0, 0, 1);
        trackStatSlots(gearInventory);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SolarArrayControllerBlockEntity controller) {
        controller.tickWorkOrders(level);
        // exported is assigned fresh each tick, so a tick with no takers sets it to 0 and the
        // block goes inactive.
        controller.exported = controller.export(level, pos);
        BaseMachineBlock.setActive(level, pos, state, controller.exported > 0);
    }

    /** Offers everything held, own buffer first, to each neighbour that takes FE. */
    private int export(Level level, BlockPos pos) {
        int total = 0;
        // Example: 40,000 FE in the own buffer and 10,000 in the cell, with the first receiving
        // face taking 30,000. That face is offered 50,000, all 30,000 come from the own buffer,
        // and the next face is offered the remaining 20,000.
        for (Direction side : Direction.values()) {
            IEnergyStorage target = targets.get(level, pos, side);
            if (target == null || !target.canReceive()) {
                continue;
            }
            // A simulated extract of the maximum gives all that could go out now; at 0 no later
            // face can get anything, so the loop stops.
            int offered = energyStorage.extractEnergy(Integer.MAX_VALUE, true);
            if (offered <= 0) {
                break;
            }
            // The target receives first, then the same amount is removed from storage; total
            // counts what was actually removed.
            int taken = target.receiveEnergy(offered, false);
            total += energyStorage.extractEnergy(taken, false);
        }
        return total;
    }

    public ItemStackHandler getGearInventory() {
        return gearInventory;
    }

    /** Every face: panels feed in, machines draw out. */
    public IEnergyStorage getEnergyStorage(Direction side) {
        return energyStorage;
    }

    public ContainerData getMenuData() {
        return menuData;
    }

    /** How many times the installed cell's stats were built: only a changed cell rebuilds them. */
    public int cellStatsBuilds() {
        return batteryCell.builds();
    }

    @Override
    protected ItemStackHandler getMachineInventory() {
        return noItems;
    }

    /** Every face reaches the cell slot, so automation can install or swap the cell. */
    @Override
    public IItemHandler getItemHandler(Direction side) {
        return gearInventory;
    }

    @Override
    protected MachineStatAccumulator buildStats() {
        MachineStatAccumulator stats = new MachineStatAccumulator();
        // Stats come only from the effective traits, with no base stat set.
        stats.apply(effectiveTraits());
        return stats;
    }

    @Override
    public MachineInfoSnapshot machineInfo() {
        // Ready only with a cell storage present; the work state is idle whenever the last tick
        // exported nothing.
        boolean ready = batteryCell.storage() != null;
        return MachineInfoSnapshot.builder("solar_array_controller")
                .state(MachineInfoSnapshot.workState(ready, exported > 0, exported <= 0),
                        MachineInfoSnapshot.BlockedReason.NONE)
                .energy(energyStorage.getEnergyStored(), energyStorage.getMaxEnergyStored(), exported)
                .refinement(machineTraits())
                .build();
    }

    @Override
    public Component getDisplayName() {
        return MachineNameGenerator.generatedName(machineTraits(),
                Component.translatable("container.cyvazo.solar_array_controller"));
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new SolarArrayControllerMenu(containerId, playerInventory, this, menuData);
    }

    @Override
    public void writeClientSideData(AbstractContainerMenu menu, RegistryFriendlyByteBuf buffer) {
        // Only the controller's position is written for the client menu.
        buffer.writeBlockPos(worldPosition);
    }

    /** Drops the cell (with its charge) and the refinement inventory; the own buffer is lost. */
    @Override
    public void dropInventory(Level level) {
        dropStacks(level, gearInventory);
        dropRefinementInventory(level);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("GearInventory", gearInventory.serializeNBT(registries));
        // exported is not saved; it is rebuilt on the first tick after loading.
        tag.putInt("Energy", energy);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        gearInventory.deserializeNBT(registries, tag.getCompound("GearInventory"));
        // Out-of-range saved values are clamped, so a stored 50,000 loads as 40,000 and a negative
        // value as 0.
        energy = Math.clamp(tag.getInt("Energy"), 0, BUFFER);
    }

    /** The own buffer fills first and drains first; the cell takes the overflow and the rest. */
    private final class ControllerStorage implements IEnergyStorage {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            // Example: energy 39,000 and toReceive 5,000 give own = min(1,000, 5,000) = 1,000, and
            // the cell is offered the other 4,000. The own share is computed the same way when
            // simulating, so only the cell's answer can make a simulated receive differ from a
            // real one.
            int own = Math.min(BUFFER - energy, Math.max(0, toReceive));
            if (!simulate && own > 0) {
                energy += own;
                setChanged();
            }
            IEnergyStorage cell = batteryCell.storage();
            return own + (cell == null ? 0 : cell.receiveEnergy(toReceive - own, simulate));
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            // Example: energy 500 and toExtract 2,000 give own = 500, and the cell is asked for
            // the remaining 1,500.
            int own = Math.min(energy, Math.max(0, toExtract));
            if (!simulate && own > 0) {
                energy -= own;
                setChanged();
            }
            IEnergyStorage cell = batteryCell.storage();
            return own + (cell == null ? 0 : cell.extractEnergy(toExtract - own, simulate));
        }

        @Override
        public int getEnergyStored() {
            return energy + batteryCell.energyStored();
        }

        @Override
        public int getMaxEnergyStored() {
            return BUFFER + batteryCell.capacity();
        }

        @Override
        public boolean canExtract() {
            // True even without a cell, since the own buffer alone can give FE.
            return true;
        }

        @Override
        public boolean canReceive() {
            // True even without a cell, since the own buffer alone can take FE.
            return true;
        }
    }
}
