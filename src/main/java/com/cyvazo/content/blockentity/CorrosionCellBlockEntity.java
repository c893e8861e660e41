/*
 * Runs a generator that dissolves one plate per cycle and turns that dissolving into stored FE on
 * each server tick. serverTick reads the redstone pause and, when not paused, lets startCycle move
 * a plate from slot 0 into the bath. That costs one electrolyte item or SOLUTION_PER_PLATE mB from
 * the reservoir. dissolve then advances progress and fills the buffer, and energy is exported to
 * every side. The load setting feeds every rate through CorrosionCellLoad, and the same bath,
 * progress and load fields drive the menu data, the info snapshot and the visual state. Bath,
 * progress, load and leftover fractional FE are saved alongside the inventories, reservoir and
 * buffer.
 */
package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.energy.CorrosionCellLoad;
import com.cyvazo.content.item.MachinePartItem;
import com.cyvazo.content.menu.CorrosionCellMenu;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.MachinePartType;
import com.cyvazo.rpg.MachineType;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Corrosion Cell: a metal plate dissolves in an electrolyte bath and the current it drives
 * is FE. The load setting trades FE per tick for FE per plate ({@link CorrosionCellLoad}); a
 * redstone signal pauses it and the plate waits in the bath. Each plate spends one Electrolyte,
 * or {@value #SOLUTION_PER_PLATE} mB of Electrolyte Solution, and leaves Metal Sludge.
 *
 * <p>Process: 0 plate, 1 electrolyte, 2 sludge. Gear: 0 cathode, 1 fluid pump (which opens the
 * bath's reservoir to pipes).
 */
public class CorrosionCellBlockEntity extends GeneratorBlockEntity {
    /** Rated ticks and FE per tick of each plate at full load. */
    private record Plate(int ratedTicks, int ratedFePerTick) {
    }

    /**
     * Plates are matched by the path of their item id only, so the namespace plays no part; an
     * unlisted item is not a plate and slot 0 refuses it.
     */
    private static final Map<String, Plate> PLATES = Map.of(
            "iron_plate", new Plate(150, 40),
            "copper_plate", new Plate(120, 30),
            "steel_plate", new Plate(200, 50),
            "aluminum_plate", new Plate(160, 45));
    /**
     * Solution spent per plate when slot 1 holds no electrolyte item; a full 4000 mB reservoir
     * covers 16 plates.
     */
    static final int SOLUTION_PER_PLATE = 250;
    static final int RESERVOIR_CAPACITY = 4000;
    static final int BUFFER = 8000;

    /**
     * Indices into menuData; DATA_COUNT stays one past the highest index so every field is synced.
     */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_LOAD = 1;
    public static final int DATA_PROGRESS = 2;
    public static final int DATA_PROGRESS_MAX = 3;
    public static final int DATA_RATE = 4;
    public static final int DATA_RESERVOIR = 5;
    public static final int DATA_COUNT = 6;

    private final ItemStackHandler processInventory;
    /**
     * Accepts only the electrolyte solution source fluid; every fill or drain marks the block
     * entity dirty so the reservoir gets saved.
     */
    private final FluidTank reservoir = new FluidTank(RESERVOIR_CAPACITY,
            stack -> stack.is(ModFluids.ELECTROLYTE_SOLUTION_SOURCE.get())) {
        @Override
        protected void onContentsChanged() {
            setChanged();
        }
    };
    private final IItemHandler automation;

    /**
     * Percent load; setLoad and loadAdditional both pass it through CorrosionCellLoad.snap.
     */
    private int load = CorrosionCellLoad.RATED_LOAD;
    /** The plate in the bath, empty between cycles. */
    private ItemStack bath = ItemStack.EMPTY;
    /** Rated ticks dissolved of the plate in the bath. */
    private double progress;
    /** FE made but not yet whole. */
    private double feCarry;
    /**
     * Refreshed from the redstone signal every server tick; a paused cell neither starts nor
     * dissolves plates but still exports FE.
     */
    private boolean paused;
    /**
     * Filled by the reader handed to showsVisualState; the server builds its own state through
     * currentVisualState instead.
     */
    private CorrosionVisualState visualState = CorrosionVisualState.IDLE;
    private final CorrosionVisualState.Animation animation = new CorrosionVisualState.Animation();

    /**
     * Computed on every read, so the menu sees live values; progress is in rated ticks, so it is
     * divided by the load's current and floored to line up with the ticks progressMax reports.
     */
    private final ContainerData menuData = new MenuDataView(DATA_COUNT, index -> {
        Plate plate = plate(bath);
        return switch (index) {
            case DATA_ENERGY -> energy.getEnergyStored();
            case DATA_LOAD -> load;
            case DATA_PROGRESS -> plate == null ? 0
                    : (int) Math.floor(progress / CorrosionCellLoad.current(load));
            case DATA_PROGRESS_MAX -> progressMax();
            // The FE-per-tick rate is truncated to a whole number for syncing.
            case DATA_RATE -> (int) energyRate();
            case DATA_RESERVOIR -> reservoir.getFluidAmount();
            default -> 0;
        };
    });

    public CorrosionCellBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CORROSION_CELL.get(), pos, state, MachineType.CORROSION_CELL, "corrosion_cell", BUFFER,
                2, (slot, stack) -> true);
        // Slot 0 takes only listed plates and slot 1 only electrolyte; slot 2 refuses all inserts,
        // so sludge appears there only through setStackInSlot in dissolve.
        this.processInventory = new ItemStackHandler(3) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return switch (slot) {
                    case 0 -> plate(stack) != null;
                    case 1 -> isElectrolyte(stack);
                    default -> false;
                };
            }

            @Override
            protected void onContentsChanged(int slot) {
                setChanged();
            }
        };
        // Automation gets the first predicate's slots 0 and 1 and the second predicate's slot 2 of
        // the same process inventory.
        this.automation = MachineSlotView.of(processInventory, slot -> slot < 2, slot -> slot == 2);
        // Gives the base class a writer, a key and a reader for the visual state; the reader
        // stores what arrives into visualState.
        showsVisualState(registries -> currentVisualState().save(), () -> currentVisualState().key(),
                (tag, registries) -> visualState = CorrosionVisualState.load(tag));
    }

    @Override
    protected void gearChanged(int slot) {
        super.gearChanged(slot);
        // The pump opens or closes the reservoir to pipes.
        if (level != null && !level.isClientSide()) {
            level.invalidateCapabilities(worldPosition);
        }
    }

    private static Plate plate(ItemStack stack) {
        // Returns null for an empty stack or an item whose path is not listed.
        return stack.isEmpty() ? null : PLATES.get(BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath());
    }

    private static boolean isElectrolyte(ItemStack stack) {
        return stack.is(ModItems.materialItem("electrolyte").get());
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, CorrosionCellBlockEntity cell) {
        cell.tickWorkOrders(level);
        cell.paused = level.hasNeighborSignal(pos);
        if (!cell.paused) {
            // startCycle runs before dissolve, so a plate taken this tick already dissolves in the
            // same tick.
            cell.startCycle();
            cell.dissolve();
        }
        // Export runs even while paused, so a paused cell keeps draining its buffer to neighbours.
        cell.energy.export(level, pos, Direction.values());
        // The block shows active only with a plate in the bath and no redstone signal.
        BaseMachineBlock.setActive(level, pos, state, !cell.paused && !cell.bath.isEmpty());
        cell.syncVisualStateToClients(level);
    }

    /** An empty bath takes the next plate once electrolyte and room for its sludge are there. */
    private void startCycle() {
        if (!bath.isEmpty()) {
            return;
        }
        ItemStack plate = processInventory.getStackInSlot(0);
        ItemStack sludge = processInventory.getStackInSlot(2);
        // No cycle starts while the sludge slot is at its stack limit, since the finished plate
        // must add one sludge.
        if (plate(plate) == null || sludge.getCount() >= sludge.getMaxStackSize()) {
            return;
        }
        // An electrolyte item is spent in preference to reservoir solution; with neither, nothing
        // is taken and the plate stays in slot 0.
        if (isElectrolyte(processInventory.getStackInSlot(1))) {
            processInventory.extractItem(1, 1, false);
        } else if (reservoir.getFluidAmount() >= SOLUTION_PER_PLATE) {
            reservoir.drain(SOLUTION_PER_PLATE, IFluidHandler.FluidAction.EXECUTE);
        } else {
            return;
        }
        // Only after the electrolyte is paid does one plate leave slot 0, and progress starts
        // again from zero.
        bath = processInventory.extractItem(0, 1, false);
        progress = 0.0D;
        setChanged();
    }

    private static ItemStack sludge() {
        return new ItemStack(ModItems.materialItem("metal_sludge").get());
    }

    /** The plate dissolves at the load's current; a full buffer holds it until FE is taken. */
    private void dissolve() {
        Plate plate = plate(bath);
        if (plate == null) {
            return;
        }
        // CorrosionCellLoad decides this tick's advance, in rated ticks, from the progress so far,
        // the plate's rated ticks and the load.
        double dissolved = CorrosionCellLoad.dissolve(progress, plate.ratedTicks(), load);
        // The advance times the rated FE per tick times the load's FE-per-fuel factor, plus the
        // earlier fraction: a carry of 0.4 plus a new 39.9 gives 40.3, so 40 is stored and 0.3
        // carries on.
        double fe = feCarry + dissolved * plate.ratedFePerTick() * CorrosionCellLoad.fePerFuel(load);
        int whole = (int) Math.floor(fe);
        // If the whole FE does not fit, nothing changes this tick: progress, carry and plate all
        // wait until enough FE leaves the buffer.
        if (whole > energy.space()) {
            return;
        }
        energy.fill(whole);
        feCarry = fe - whole;
        progress += dissolved;
        // On finishing, the bath empties and one sludge is added; startCycle checked at the start
        // of the cycle that slot 2 had room.
        if (CorrosionCellLoad.finished(progress, plate.ratedTicks())) {
            bath = ItemStack.EMPTY;
            progress = 0.0D;
            // The sludge slot takes nothing from outside, so the cell sets it rather than inserting.
            ItemStack sludge = processInventory.getStackInSlot(2);
            processInventory.setStackInSlot(2, sludge.isEmpty() ? sludge() : sludge.copyWithCount(sludge.getCount() + 1));
        }
        setChanged();
    }

    /** Ticks a cycle of the plate in the bath (or waiting) takes at this load. */
    private int progressMax() {
        // With an empty bath the plate waiting in slot 0 is used, so the menu can preview a cycle
        // before it starts.
        Plate plate = plate(bath.isEmpty() ? processInventory.getStackInSlot(0) : bath);
        return plate == null ? 0 : CorrosionCellLoad.displayTicks(plate.ratedTicks(), load);
    }

    /** FE per tick of the plate in the bath (or waiting) at this load. */
    private double energyRate() {
        Plate plate = plate(bath.isEmpty() ? processInventory.getStackInSlot(0) : bath);
        // Uses the load's per-tick factor, not the per-fuel factor that dissolve applies.
        return plate == null ? 0.0D : plate.ratedFePerTick() * CorrosionCellLoad.fePerTick(load);
    }

    // ---- the tests' and renderer's view ----

    /** Sets the load, snapped to the slider's 5% steps within 40..100. */
    public void setLoad(int percent) {
        // The new load applies from the next dissolve call, and progress already made is kept.
        load = CorrosionCellLoad.snap(percent);
        setChanged();
    }

    public int load() {
        return load;
    }

    public ItemStackHandler getProcessInventory() {
        return processInventory;
    }

    @Override
    protected ItemStackHandler getMachineInventory() {
        return processInventory;
    }

    /** Every face: plates and electrolyte in, sludge out. */
    @Override
    public IItemHandler getItemHandler(Direction side) {
        return automation;
    }

    /** Every face fills the reservoir, but only through a fitted pump. */
    public IFluidHandler getFluidHandler(Direction side) {
        // Returning null exposes no fluid handler on that side, so pipes cannot reach the
        // reservoir without the pump.
        ItemStack pump = gearInventory.getStackInSlot(1);
        return pump.getItem() instanceof MachinePartItem part && part.partType() == MachinePartType.FLUID_PUMP
                ? reservoir : null;
    }

    public FluidTank reservoir() {
        return reservoir;
    }

    // ---- visual state ----

    public CorrosionVisualState visualState() {
        return visualState;
    }

    public CorrosionVisualState.Animation animation() {
        return animation;
    }

    /** What the cell shows now, built on the server. */
    public CorrosionVisualState currentVisualState() {
        Plate plate = plate(bath);
        // fuel is the bath plate's full item id, and left is the fraction still undissolved: an
        // iron plate of 150 rated ticks at progress 75 gives 0.5.
        String fuel = plate == null ? "" : BuiltInRegistries.ITEM.getKey(bath.getItem()).toString();
        float left = plate == null ? 0.0F : (float) (1.0D - progress / plate.ratedTicks());
        // A paused bath reports zero current even with a plate in it.
        float current = plate == null || paused ? 0.0F : (float) CorrosionCellLoad.current(load);
        ItemStack sludge = processInventory.getStackInSlot(2);
        // The bath counts as filled while a plate is in it or the reservoir holds fluid; the fill
        // fraction of 1000 mB out of 4000 is 0.25, and sludge is the slot's count over its stack
        // limit.
        return new CorrosionVisualState(fuel, left, current, cathode(),
                plate != null || !reservoir.isEmpty(),
                reservoir.getFluidAmount() / (float) RESERVOIR_CAPACITY,
                reservoir.isEmpty() ? Fluids.EMPTY : reservoir.getFluid().getFluid(),
                sludge.getCount() / (float) sludge.getMaxStackSize());
    }

    /** The cathode's metal: its item id without the {@code _cathode} suffix, or empty. */
    private String cathode() {
        ItemStack stack = gearInventory.getStackInSlot(0);
        if (stack.isEmpty()) {
            return "";
        }
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        // For example copper_cathode gives copper; a path without the suffix is returned whole.
        return path.endsWith("_cathode") ? path.substring(0, path.length() - "_cathode".length()) : path;
    }

    // ---- info, menu, saving ----

    @Override
    public MachineInfoSnapshot machineInfo() {
        // Running needs no redstone pause and a plate in the bath; a plate waiting in slot 0 still
        // counts as having work.
        boolean running = !paused && !bath.isEmpty();
        int max = progressMax();
        // Converts rated-tick progress the same way as the menu's DATA_PROGRESS.
        int done = bath.isEmpty() ? 0 : (int) Math.floor(progress / CorrosionCellLoad.current(load));
        return MachineInfoSnapshot.builder("corrosion_cell")
                .state(MachineInfoSnapshot.workState(plate(processInventory.getStackInSlot(0)) != null || running,
                        running, bath.isEmpty()), MachineInfoSnapshot.BlockedReason.NONE)
                .progress(done, max)
                .energy(energy.getEnergyStored(), BUFFER, (long) energyRate())
                .output(energy.outputSummary())
                .refinement(machineTraits())
                .build();
    }

    public ContainerData getMenuData() {
        return menuData;
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new CorrosionCellMenu(containerId, playerInventory, this, menuData);
    }

    /** Drops the process slots, the gear, the plate in the bath and the refinement inventory. */
    @Override
    public void dropInventory(Level level) {
        // Each stack is dropped as a copy and its slot then emptied, so nothing can drop twice.
        for (ItemStackHandler handler : new ItemStackHandler[] {processInventory, gearInventory}) {
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                drop(level, handler.getStackInSlot(slot));
                handler.setStackInSlot(slot, ItemStack.EMPTY);
            }
        }
        // The bath plate sits outside both handlers and is dropped on its own.
        drop(level, bath);
        bath = ItemStack.EMPTY;
        dropRefinementInventory(level);
    }

    private void drop(Level level, ItemStack stack) {
        if (!stack.isEmpty()) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack.copy());
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The bath is stored only as its item id, since it holds a single plate.
        tag.put("Process", processInventory.serializeNBT(registries));
        tag.put("Gear", gearInventory.serializeNBT(registries));
        tag.put("Reservoir", reservoir.writeToNBT(registries, new CompoundTag()));
        energy.save(tag);
        tag.putInt("Load", load);
        if (!bath.isEmpty()) {
            tag.putString("Bath", BuiltInRegistries.ITEM.getKey(bath.getItem()).toString());
        }
        tag.putDouble("Progress", progress);
        // Saving the fractional FE keeps a reload from losing part of a unit.
        tag.putDouble("FeCarry", feCarry);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        processInventory.deserializeNBT(registries, tag.getCompound("Process"));
        gearInventory.deserializeNBT(registries, tag.getCompound("Gear"));
        reservoir.readFromNBT(registries, tag.getCompound("Reservoir"));
        energy.load(tag);
        // Saved loads are snapped back onto the slider's steps; a missing key falls back to the
        // rated load.
        load = tag.contains("Load") ? CorrosionCellLoad.snap(tag.getInt("Load")) : CorrosionCellLoad.RATED_LOAD;
        ResourceLocation plate = ResourceLocation.tryParse(tag.getString("Bath"));
        // The bath is rebuilt as one item of the saved id; a missing or unparsable id leaves it
        // empty.
        bath = plate == null || tag.getString("Bath").isEmpty() ? ItemStack.EMPTY
                : new ItemStack(BuiltInRegistries.ITEM.get(plate));
        progress = tag.getDouble("Progress");
        feCarry = tag.getDouble("FeCarry");
    }
}
