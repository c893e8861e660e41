package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.recipe.AmmoniaPowerCycleRecipe;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.MachineType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Ammonia Fuel Cell: a power-cycle recipe burns ammonia (or hydrogen) through the membrane in
 * gear slot 0, making FE every tick of the cycle; the cycle's fuel is spent and its residue lands
 * in the trap when the cycle ends. FE leaves through the rear port face (opposite the facing).
 * A cell whose buffer is full keeps running, so its lamp stays lit; the FE that finds no room is
 * lost.
 */
public class AmmoniaFuelCellBlockEntity extends GeneratorBlockEntity {
    /** Menu data indices; the trap residue in thousandths. */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_PROGRESS = 1;
    public static final int DATA_FUEL = 2;
    public static final int DATA_RESIDUE = 3;
    public static final int DATA_GENERATION = 4;
    public static final int DATA_COUNT = 5;
    /** The fuel tank, in mB. */
    static final int TANK_CAPACITY = 8000;
    /** The FE buffer: what the cell may make ahead of its consumers. */
    static final int BUFFER = 20_000;

    private final FluidTank tank = new FluidTank(TANK_CAPACITY,
            stack -> stack.is(ModFluids.AMMONIA_SOURCE.get()) || stack.is(ModFluids.HYDROGEN_SOURCE.get())) {
        @Override
        protected void onContentsChanged() {
            setChanged();
        }
    };

    /** Ticks into the current cycle. */
    private int progress;
    /** How full the trap is, 0..1. */
    private float residue;
    /** The FE made last tick, for the readout. */
    private int lastGenerated;
    private AmmoniaFuelCellVisualState visualState = AmmoniaFuelCellVisualState.IDLE;

    private final ContainerData menuData = new MenuDataView(DATA_COUNT, index -> switch (index) {
        case DATA_ENERGY -> energy.getEnergyStored();
        case DATA_PROGRESS -> progress;
        case DATA_FUEL -> tank.getFluidAmount();
        case DATA_RESIDUE -> Math.round(residue * 1000.0F);
        case DATA_GENERATION -> lastGenerated;
        default -> 0;
    });

    public AmmoniaFuelCellBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.AMMONIA_FUEL_CELL.get(), pos, state, MachineType.AMMONIA_FUEL_CELL, "ammonia_fuel_cell",
                BUFFER, 1, (slot, stack) -> stack.is(ModItems.FUEL_CELL_MEMBRANE.get()));
        showsVisualState(registries -> currentVisualState().save(), () -> currentVisualState().key(),
                (tag, registries) -> visualState = AmmoniaFuelCellVisualState.load(tag));
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AmmoniaFuelCellBlockEntity cell) {
        cell.tickWorkOrders(level);
        boolean running = cell.runCycle(level);
        // The buffer goes out through the rear port face only.
        if (cell.energy.export(level, pos, state.getValue(BaseMachineBlock.FACING).getOpposite()) > 0) {
            cell.setChanged();
        }
        BaseMachineBlock.setActive(level, pos, state, running);
        cell.syncVisualStateToClients(level);
    }

    /** One tick of the current cycle; answers whether the cell ran. */
    private boolean runCycle(Level level) {
        lastGenerated = 0;
        AmmoniaPowerCycleRecipe recipe = currentRecipe(level);
        if (recipe == null) {
            // Without fuel or membrane the cycle is abandoned; its fuel was never spent.
            progress = 0;
            return false;
        }
        int made = generation(recipe);
        lastGenerated = made;
        energy.fill(made);
        if (++progress >= recipe.processingTicks()) {
            tank.drain(recipe.fuel().amount(), IFluidHandler.FluidAction.EXECUTE);
            residue = Math.min(1.0F, residue + recipe.residue());
            progress = 0;
        }
        setChanged();
        return true;
    }

    private AmmoniaPowerCycleRecipe currentRecipe(Level level) {
        return AmmoniaRecipes.powerCycle(level, gearInventory.getStackInSlot(0), tank.getFluid()).orElse(null);
    }

    /** The recipe's FE per tick, scaled by the rolled generation. */
    private int generation(AmmoniaPowerCycleRecipe recipe) {
        return (int) Math.round(recipe.energyPerTick() * effectiveStats().effectiveEnergyGenerationMultiplier());
    }

    // ---- the tests' and renderer's view ----

    @Override
    protected ItemStackHandler getMachineInventory() {
        return gearInventory;
    }

    /** Every face takes ammonia or hydrogen; nothing is drained back out. */
    public IFluidHandler getFluidHandler(Direction side) {
        return new IFluidHandler() {
            @Override
            public int getTanks() {
                return 1;
            }

            @Override
            public FluidStack getFluidInTank(int index) {
                return tank.getFluid();
            }

            @Override
            public int getTankCapacity(int index) {
                return tank.getCapacity();
            }

            @Override
            public boolean isFluidValid(int index, FluidStack stack) {
                return tank.isFluidValid(stack);
            }

            @Override
            public int fill(FluidStack resource, FluidAction action) {
                return tank.fill(resource, action);
            }

            @Override
            public FluidStack drain(FluidStack resource, FluidAction action) {
                return FluidStack.EMPTY;
            }

            @Override
            public FluidStack drain(int maxDrain, FluidAction action) {
                return FluidStack.EMPTY;
            }
        };
    }

    /** Full once the buffer cannot take another tick of the current cycle. */
    private boolean full() {
        AmmoniaPowerCycleRecipe recipe = level == null ? null : currentRecipe(level);
        int rate = recipe == null ? 1 : Math.max(1, generation(recipe));
        return energy.space() < rate;
    }

    // ---- visual state ----

    public AmmoniaFuelCellVisualState visualState() {
        return visualState;
    }

    public AmmoniaFuelCellVisualState currentVisualState() {
        return new AmmoniaFuelCellVisualState(
                !gearInventory.getStackInSlot(0).isEmpty(),
                tank.getFluidAmount() / (float) tank.getCapacity(),
                residue,
                tank.getFluid().is(ModFluids.HYDROGEN_SOURCE.get()));
    }

    // ---- info, saving ----

    @Override
    public MachineInfoSnapshot machineInfo() {
        boolean running = getBlockState().getValue(BaseMachineBlock.ACTIVE);
        return MachineInfoSnapshot.builder("ammonia_fuel_cell")
                .state(MachineInfoSnapshot.workState(!tank.isEmpty(), running, tank.isEmpty()),
                        MachineInfoSnapshot.BlockedReason.NONE)
                .progress(progress, 0)
                .energy(energy.getEnergyStored(), BUFFER, lastGenerated)
                .output(full() ? MachineInfoSnapshot.OutputSummary.ENERGY_FULL : MachineInfoSnapshot.OutputSummary.NONE)
                .refinement(machineTraits())
                .build();
    }

    public ContainerData getMenuData() {
        return menuData;
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new com.cyvazo.content.menu.AmmoniaFuelCellMenu(containerId, playerInventory, this, menuData);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("GearInventory", gearInventory.serializeNBT(registries));
        tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
        energy.save(tag);
        tag.putInt("Progress", progress);
        tag.putFloat("Residue", residue);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        gearInventory.deserializeNBT(registries, tag.getCompound("GearInventory"));
        tank.readFromNBT(registries, tag.getCompound("Tank"));
        energy.load(tag);
        progress = Math.max(0, tag.getInt("Progress"));
        residue = Mth.clamp(tag.getFloat("Residue"), 0.0F, 1.0F);
    }
}
