/*
 * Runs the generator's server tick in this order: work orders, rotor physics, FE export to all six
 * faces, the active flag, then the client visual sync. tickRotor resizes the tanks from stats,
 * steps the rotor speed toward the throttle's target, and updates heat strain. Only while water
 * flows and the rotor cavitates does it pay a cycle's water, add FE scaled by generation, stats
 * and heat penalty, and wear the rotor when a cycle completes. The tanks, FluidPorts and the menu
 * data view all read the same fields. FluidPorts resizes the tanks before every access, so pipes
 * see current capacities. Saving and loading round-trip every tick field, clamping the ones with
 * fixed ranges.
 */
package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.energy.CavitationHeat;
import com.cyvazo.content.energy.CavitationRotorDynamics;
import com.cyvazo.content.energy.CavitationRotorMaterial;
import com.cyvazo.content.energy.CollapseNozzleMaterial;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.item.CavitationPartItem;
import com.cyvazo.content.menu.CavitationGeneratorMenu;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.ComponentBaseStatCatalog;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Cavitation Generator: water driven through a rotor spools it toward the throttle's speed;
 * once the rotor cavitates it makes FE along {@link CavitationRotorDynamics#generation}, runs its
 * cycles and wears the rotor, and above rated speed it heats faster than its casing and Heat Core
 * shed. A rotor tuned to its running speed (its resonance band on that speed) wears less for the
 * same FE. A redstone signal shuts the inlet, and the rotor coasts down.
 *
 * <p>Gear: 0 cavitation rotor, 1 collapse nozzle, 2 heat core. Tanks: 0 water in, 1 spent water
 * out, always twice the input.
 */
public class CavitationGeneratorBlockEntity extends GeneratorBlockEntity {
    /** FE per tick at rated speed. */
    static final int RATED_FE_PER_TICK = 60;
    /** The FE buffer. */
    static final int BUFFER = 50_000;
    /** Base input tank size; the output tank is always twice it. */
    static final int BASE_TANK = 4_000;
    /** Cavitating ticks one cycle takes. */
    static final int CYCLE_TICKS = 240;
    /** Water one cycle takes at rated flow. */
    static final int WATER_PER_CYCLE = 250;
    /** Rated-speed wear of one cycle, in wear points: three cycles make ten. */
    static final double CYCLE_WEAR = CavitationRotorDynamics.WEAR_SCALE * 20.0D;
    /** Heat, in rated-speed units, that one point of cooling sheds each tick. */
    static final double HEAT_SHED_PER_COOLING = 3.0D;

    /**
     * Indexes into menuData; DATA_COUNT is its size.
     */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_THROTTLE = 1;
    public static final int DATA_RPM = 2;
    public static final int DATA_STRAIN = 3;
    public static final int DATA_PROGRESS = 4;
    public static final int DATA_COUNT = 5;

    /**
     * A zero-slot handler: the generator has no process inventory, and getMachineInventory returns
     * this.
     */
    private final ItemStackHandler noItems = new ItemStackHandler(0);
    /**
     * Accepts only water; every change marks the entity dirty.
     */
    private final FluidTank inputTank = new FluidTank(BASE_TANK, stack -> stack.getFluid().isSame(Fluids.WATER)) {
        @Override
        protected void onContentsChanged() {
            setChanged();
        }
    };
    /**
     * Accepts any fluid, but only feedCycle fills it, with water; resizeTanks keeps it at twice
     * the input tank.
     */
    private final FluidTank outputTank = new FluidTank(BASE_TANK * 2) {
        @Override
        protected void onContentsChanged() {
            setChanged();
        }
    };
    /**
     * One handler shared by every face.
     */
    private final IFluidHandler fluidHandler = new FluidPorts();

    /**
     * setThrottle and loading both pass the value through clampThrottle.
     */
    private int throttle = CavitationRotorDynamics.RATED_THROTTLE;
    /**
     * Loading clamps it to 0..1.
     */
    private double speed;
    private double strain;
    /**
     * Cavitating ticks into the current cycle, from 0 up to CYCLE_TICKS.
     */
    private int progress;
    /** Whether the running cycle's water is already paid. */
    private boolean cycleFed;
    /** Wear not yet a whole point on the rotor. */
    private double wearCarry;
    private CavitationVisualState visualState = CavitationVisualState.IDLE;
    private final CavitationVisualState.Animation animation = new CavitationVisualState.Animation();

    /**
     * Strain is truncated to an int for the menu, and RPM is derived from speed on each read.
     */
    private final ContainerData menuData = new MenuDataView(DATA_COUNT, index -> switch (index) {
        case DATA_ENERGY -> energy.getEnergyStored();
        case DATA_THROTTLE -> throttle;
        case DATA_RPM -> CavitationRotorDynamics.rpm(speed);
        case DATA_STRAIN -> (int) strain;
        case DATA_PROGRESS -> progress;
        default -> 0;
    });

    public CavitationGeneratorBlockEntity(BlockPos pos, BlockState state) {
        // Three gear slots, checked by index: 0 takes a rotor, 1 a nozzle, and any other index a
        // heat core.
        super(ModBlockEntities.CAVITATION_GENERATOR.get(), pos, state, MachineType.CAVITATION_GENERATOR,
                "cavitation_generator", BUFFER, 3,
                (slot, stack) -> switch (slot) {
                    case 0 -> rotorOf(stack) != null;
                    case 1 -> nozzleOf(stack) != null;
                    default -> heatCoreOf(stack) != null;
                });
        // The server saves and keys the state from currentVisualState; the client's load replaces
        // visualState.
        showsVisualState(registries -> currentVisualState().save(), () -> currentVisualState().key(),
                (tag, registries) -> visualState = CavitationVisualState.load(tag));
    }

    private static CavitationRotorMaterial rotorOf(ItemStack stack) {
        // Any CavitationPartItem counts as a rotor through its material; other items give null.
        return stack.getItem() instanceof CavitationPartItem rotor ? rotor.material() : null;
    }

    private static CollapseNozzleMaterial nozzleOf(ItemStack stack) {
        return GearMaterials.of(stack, CollapseNozzleMaterial.values(), ModItems::collapseNozzle);
    }

    private static HeatCoreMaterial heatCoreOf(ItemStack stack) {
        return GearMaterials.of(stack, HeatCoreMaterial.values(), ModItems::heatCore);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, CavitationGeneratorBlockEntity generator) {
        // Work orders tick first, and the rotor fills energy before export, so FE made this tick
        // can leave this tick.
        generator.tickWorkOrders(level);
        generator.tickRotor(level, pos);
        generator.energy.export(level, pos, Direction.values());
        // Follows cavitation alone, so a coasting rotor above the threshold still shows as active.
        BaseMachineBlock.setActive(level, pos, state, CavitationRotorDynamics.cavitating(generator.speed));
        generator.syncVisualStateToClients(level);
    }

    private void tickRotor(Level level, BlockPos pos) {
        MachineStatAccumulator stats = effectiveStats();
        // Resized first so that feedCycle's room checks use this tick's capacities.
        resizeTanks(stats);
        ItemStack rotor = gearInventory.getStackInSlot(0);
        // Water drives the rotor only through a rotor and a nozzle, with the inlet open.
        boolean flowing = rotorOf(rotor) != null && nozzleOf(gearInventory.getStackInSlot(1)) != null
                && !level.hasNeighborSignal(pos) && (cycleFed || inputTank.getFluidAmount() > 0);
        // Speed still steps when flowing is false, which lets the rotor coast down; the step is
        // one tick long.
        speed = CavitationRotorDynamics.step(speed, CavitationRotorDynamics.targetSpeed(throttle), flowing, 1.0D);
        // Heat is updated before FE so the penalty below uses this tick's strain.
        tickHeat(stats);
        // Progress and cycleFed are left alone, so an interrupted cycle resumes later without
        // paying its water twice.
        if (!flowing || !CavitationRotorDynamics.cavitating(speed)) {
            setChanged();
            return;
        }
        // A cycle that can't be paid makes no FE and no progress this tick.
        if (!cycleFed && !feedCycle()) {
            return;
        }
        double penalty = CavitationHeat.penalty(strain, CavitationHeat.strainCap(stats.value(MachineStat.OVERHEAT_TOLERANCE)),
                CavitationHeat.maxPenalty(stats.value(MachineStat.MAX_TEMPERATURE)));
        // Example: generation 1, multiplier 1, penalty 0.25 gives round(60 × 0.75) = 45 FE; a
        // negative result is floored at 0 below.
        int made = (int) Math.round(RATED_FE_PER_TICK * CavitationRotorDynamics.generation(speed)
                * stats.effectiveEnergyGenerationMultiplier() * (1.0D - penalty));
        energy.fill(Math.max(0, made));
        progress++;
        // After 240 cavitating ticks, progress resets, the next cycle has to pay its water again,
        // and the rotor in slot 0 takes wear.
        if (progress >= CYCLE_TICKS) {
            progress = 0;
            cycleFed = false;
            wearRotor(rotor);
        }
        setChanged();
    }

    /** Pays the next cycle's water, passing it to the output tank; false while it can't. */
    private boolean feedCycle() {
        // The amount scales with the inverse of flow; flow is floored at 1e-6, so zero flow gives
        // a very large factor rather than a division by zero.
        int water = CavitationHeat.waterPerCycle(WATER_PER_CYCLE, 1.0D / Math.max(1.0e-6, CavitationRotorDynamics.flow(speed)));
        // All or nothing: the input must hold the whole amount and the output must have room for
        // all of it, so a cycle is never part paid.
        if (inputTank.getFluidAmount() < water || outputTank.getSpace() < water) {
            return false;
        }
        inputTank.drain(water, IFluidHandler.FluidAction.EXECUTE);
        // The output gains exactly what the input lost, as water.
        outputTank.fill(new FluidStack(Fluids.WATER, water), IFluidHandler.FluidAction.EXECUTE);
        cycleFed = true;
        return true;
    }

    /** A finished cycle wears the rotor; a rotor run on its resonance band wears a third as fast. */
    private void wearRotor(ItemStack rotor) {
        // A rotor without the resonance component counts as resonance 0.
        Integer resonance = rotor.get(ModDataComponents.CAVITATION_ROTOR_RESONANCE.get());
        wearCarry += CYCLE_WEAR * CavitationRotorDynamics.wear(speed)
                * CavitationRotorDynamics.resonance(speed, resonance == null ? 0 : resonance);
        // Only whole points reach the rotor. For example, a carry of 0.4 plus 3.3 makes 3.7, so 3
        // points are applied and 0.7 carries over.
        int whole = (int) Math.floor(wearCarry);
        wearCarry -= whole;
        int wear = CavitationPartItem.rotorWear(rotor) + whole;
        CavitationRotorMaterial material = rotorOf(rotor);
        // Once wear reaches the material's maximum, the rotor is removed and the carry resets, so
        // its fraction doesn't pass to the next rotor.
        if (material != null && wear >= material.maxWear()) {
            gearInventory.setStackInSlot(0, ItemStack.EMPTY);
            wearCarry = 0.0D;
        } else {
            CavitationPartItem.setRotorWear(rotor, wear);
        }
    }

    /** Heat above what the casing and Heat Core shed builds strain; spare cooling takes it back. */
    private void tickHeat(MachineStatAccumulator stats) {
        HeatCoreMaterial core = heatCoreOf(gearInventory.getStackInSlot(2));
        // Without a core the cooling stage is 0, so the shed comes from HEAT_TRANSFER alone.
        double shed = HEAT_SHED_PER_COOLING * CavitationHeat.cooling(core == null ? 0 : core.stage(),
                stats.value(MachineStat.HEAT_TRANSFER), 0.0D);
        double cap = CavitationHeat.strainCap(stats.value(MachineStat.OVERHEAT_TOLERANCE));
        // Kept between 0 and the cap. For example, strain 5 plus heat 2 minus shed 3 gives 4.
        strain = Math.clamp(strain + CavitationRotorDynamics.heat(speed) - shed, 0.0D, cap);
    }

    /** The output tank stays twice the input, however FLUID_CAPACITY changes. */
    private void resizeTanks(MachineStatAccumulator stats) {
        // FLUID_CAPACITY is rounded and kept at least 1; both tanks change together, and only when
        // the input's size differs.
        int capacity = Math.max(1, (int) Math.round(stats.value(MachineStat.FLUID_CAPACITY)));
        if (inputTank.getCapacity() != capacity) {
            inputTank.setCapacity(capacity);
            outputTank.setCapacity(capacity * 2);
        }
    }

    // ---- the tests' and renderer's view ----

    public double rotorSpeed() {
        return speed;
    }

    public double heatStrain() {
        return strain;
    }

    public int throttle() {
        return throttle;
    }

    public void setThrottle(int percent) {
        throttle = CavitationRotorDynamics.clampThrottle(percent);
        setChanged();
    }

    public FluidTank getInputTank() {
        return inputTank;
    }

    @Override
    protected ItemStackHandler getMachineInventory() {
        return noItems;
    }

    /** Every face: water in, spent water out. */
    public IFluidHandler getFluidHandler(Direction side) {
        // The side is ignored; every face gets the same handler.
        return fluidHandler;
    }

    @Override
    protected MachineStatAccumulator buildStats() {
        // FLUID_CAPACITY starts at BASE_TANK; traits apply first, then each gear slot's
        // contribution in slot order.
        MachineStatAccumulator stats = new MachineStatAccumulator()
                .base(MachineStat.ENERGY_GENERATION, 1.0D)
                .base(MachineStat.FLUID_CAPACITY, BASE_TANK);
        stats.apply(effectiveTraits());
        for (int slot = 0; slot < gearInventory.getSlots(); slot++) {
            ComponentBaseStatCatalog.applyEffectiveContribution(stats, gearInventory.getStackInSlot(slot));
        }
        return stats;
    }

    // ---- visual state ----

    public CavitationVisualState visualState() {
        return visualState;
    }

    public CavitationVisualState.Animation animation() {
        return animation;
    }

    /** What the generator shows now, built on the server. */
    public CavitationVisualState currentVisualState() {
        ItemStack rotor = gearInventory.getStackInSlot(0);
        CavitationRotorMaterial material = rotorOf(rotor);
        MachineStatAccumulator stats = effectiveStats();
        // The same cap tickHeat clamps strain to, so the strain fraction below stays between 0 and
        // 1.
        double cap = CavitationHeat.strainCap(stats.value(MachineStat.OVERHEAT_TOLERANCE));
        return new CavitationVisualState((float) speed,
                material == null ? "" : material.getSerializedName(),
                material == null ? 0.0F : CavitationPartItem.rotorWear(rotor) / (float) material.maxWear(),
                (float) (strain / cap),
                inputTank.getFluidAmount() / (float) inputTank.getCapacity(), inputTank.getFluid().getFluid(),
                outputTank.getFluidAmount() / (float) outputTank.getCapacity(), outputTank.getFluid().getFluid(),
                CavitationRotorDynamics.cavitating(speed),
                (float) (1.0D - strain / cap));
    }

    // ---- info, saving ----

    @Override
    public MachineInfoSnapshot machineInfo() {
        boolean cavitating = CavitationRotorDynamics.cavitating(speed);
        // Shows the rated output times generation only, without the stat multiplier or heat
        // penalty that tickRotor applies.
        long rate = cavitating ? Math.round(RATED_FE_PER_TICK * CavitationRotorDynamics.generation(speed)) : 0L;
        return MachineInfoSnapshot.builder("cavitation_generator")
                .state(MachineInfoSnapshot.workState(rotorOf(gearInventory.getStackInSlot(0)) != null, cavitating, !cavitating),
                        MachineInfoSnapshot.BlockedReason.NONE)
                .progress(progress, CYCLE_TICKS)
                .energy(energy.getEnergyStored(), BUFFER, rate)
                .output(energy.outputSummary())
                .refinement(machineTraits())
                .build();
    }

    public ContainerData getMenuData() {
        return menuData;
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new CavitationGeneratorMenu(containerId, playerInventory, this, menuData);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The energy buffer writes its own keys into the same tag.
        tag.put("GearInventory", gearInventory.serializeNBT(registries));
        tag.put("Tank", inputTank.writeToNBT(registries, new CompoundTag()));
        tag.put("OutputTank", outputTank.writeToNBT(registries, new CompoundTag()));
        energy.save(tag);
        tag.putInt("Throttle", throttle);
        tag.putDouble("Speed", speed);
        tag.putDouble("Strain", strain);
        tag.putInt("Progress", progress);
        tag.putBoolean("CycleFed", cycleFed);
        tag.putDouble("WearCarry", wearCarry);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        gearInventory.deserializeNBT(registries, tag.getCompound("GearInventory"));
        inputTank.readFromNBT(registries, tag.getCompound("Tank"));
        outputTank.readFromNBT(registries, tag.getCompound("OutputTank"));
        energy.load(tag);
        // A missing Throttle falls back to the rated value; other missing keys read as 0 or false.
        throttle = tag.contains("Throttle") ? CavitationRotorDynamics.clampThrottle(tag.getInt("Throttle"))
                : CavitationRotorDynamics.RATED_THROTTLE;
        speed = Math.clamp(tag.getDouble("Speed"), 0.0D, 1.0D);
        strain = Math.max(0.0D, tag.getDouble("Strain"));
        progress = Math.clamp(tag.getInt("Progress"), 0, CYCLE_TICKS);
        cycleFed = tag.getBoolean("CycleFed");
        wearCarry = Math.clamp(tag.getDouble("WearCarry"), 0.0D, 1.0D);
    }

    /** Tank 0 takes water, tank 1 gives spent water; capacities follow the stats at once. */
    private final class FluidPorts implements IFluidHandler {
        private FluidTank tank(int index) {
            // Resizing on every access means a pipe sees capacities that match the current stats,
            // even between ticks.
            resizeTanks(effectiveStats());
            return index == 0 ? inputTank : outputTank;
        }

        @Override
        public int getTanks() {
            return 2;
        }

        @Override
        public FluidStack getFluidInTank(int index) {
            return tank(index).getFluid();
        }

        @Override
        public int getTankCapacity(int index) {
            return tank(index).getCapacity();
        }

        @Override
        public boolean isFluidValid(int index, FluidStack stack) {
            // Only tank 0 accepts fluid, and only water.
            return index == 0 && tank(0).isFluidValid(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // Fills always go to the input and drains always come from the output, so pipes can't
            // pull unused water back out.
            return tank(0).fill(resource, action);
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            return tank(1).drain(resource, action);
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return tank(1).drain(maxDrain, action);
        }
    }
}
