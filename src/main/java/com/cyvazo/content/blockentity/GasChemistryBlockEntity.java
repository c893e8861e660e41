package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.block.GasChemistryBlock;
import com.cyvazo.content.chemistry.GasChemistryMachine;
import com.cyvazo.content.energy.CombustionMixture;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.GearParts;
import com.cyvazo.content.machine.ServoMaterial;
import com.cyvazo.content.menu.GasChemistryMenu;
import com.cyvazo.content.recipe.CoalGasificationRecipe;
import com.cyvazo.content.recipe.GasCombustionRecipe;
import com.cyvazo.content.recipe.GasReformingRecipe;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModRecipes;
import com.cyvazo.rpg.MachineNameGenerator;
import com.cyvazo.rpg.MachinePartType;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The gas-chemistry machines, one block entity for three blocks; the block decides which
 * {@link GasChemistryMachine} it runs.
 * <ul>
 * <li>Coal Gasifier: Coal Dust from its hopper and water make Syngas, job by job, on FE.</li>
 * <li>Steam Methane Reformer: a feed gas and water over the catalyst bed make Hydrogen and a
 * second gas (Methane gives Carbon Monoxide, Carbon Monoxide gives Carbon Exhaust).</li>
 * <li>Syngas Combustor: burns its fuel evenly through a reference cycle into FE and Carbon Exhaust;
 * the mixture (70-140%) trades fuel and exhaust for power, tick by tick.</li>
 * </ul>
 *
 * <p>Gear: 0 heat core, 1 battery cell, 2 servo, 3 catalyst bed (reformer). Process slot 0 is the
 * gasifier's hopper. Tanks: 0 water, 1 feed gas, 2 product, 3 second product.
 */
public class GasChemistryBlockEntity extends BaseMachineBlockEntity implements MenuProvider, MachineInfoProvider {
    public static final int SLOT_HEAT_CORE = 0;
    public static final int SLOT_BATTERY_CELL = 1;
    public static final int SLOT_SERVO = 2;
    public static final int SLOT_CATALYST = 3;
    public static final int GEAR_SLOT_COUNT = 4;

    public static final int TANK_CAPACITY = 8_000;

    public static final int STATUS_READY = 0;
    public static final int STATUS_MISSING_GEAR = 1;
    public static final int STATUS_NO_INPUT = 2;
    public static final int STATUS_OUTPUT_FULL = 3;
    public static final int STATUS_NO_POWER = 4;

    public static final int DATA_PROGRESS = 0;
    public static final int DATA_PROCESSING_TICKS = 1;
    public static final int DATA_ENERGY = 2;
    public static final int DATA_ENERGY_CAPACITY = 3;
    public static final int DATA_STATUS = 4;
    public static final int DATA_WATER = 5;
    public static final int DATA_INPUT = 6;
    public static final int DATA_OUTPUT = 7;
    public static final int DATA_SECONDARY = 8;
    public static final int DATA_MIXTURE = 9;
    public static final int DATA_COUNT = 10;

    private static final double NO_BATTERY_PROCESSING_SPEED = 0.8;
    /** The combustor's own buffer is small, so what it makes soon spills into a fitted cell. */
    private static final int COMBUSTOR_BUFFER = 8_000;
    private static final int PROCESSOR_BUFFER = 32_000;
    /** Keeps float sums of burned fuel from stopping a hair short of a whole mB. */
    private static final double EPSILON = 1.0e-9;

    private final GasChemistryMachine machine;
    private final BulkSpeedState bulkSpeed = new BulkSpeedState();
    private final InstalledBatteryCell batteryCell = new InstalledBatteryCell(this::batteryCellStack);
    private final MachineEnergyBuffer energy = new MachineEnergyBuffer(batteryCell, this::effectiveStats, this::setChanged);
    private final EnergyExportTargets targets = new EnergyExportTargets(this);

    /** The gasifier's carbon hopper; the other machines take no items. */
    private final ItemStackHandler processInventory = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return machine == GasChemistryMachine.COAL_GASIFIER && level != null
                    && level.getRecipeManager().getAllRecipesFor(ModRecipes.COAL_GASIFICATION_TYPE.get()).stream()
                            .anyMatch(holder -> holder.value().carbon().test(stack));
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return isItemValid(slot, stack) ? super.insertItem(slot, stack, simulate) : stack;
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    private final ItemStackHandler gearInventory = new GearSlotHandler(GEAR_SLOT_COUNT, this::getLevel,
            (slot, stack) -> switch (slot) {
                case SLOT_HEAT_CORE -> GearParts.is(stack, MachinePartType.HEAT_CORE);
                case SLOT_BATTERY_CELL -> BatteryCellItem.isBatteryCell(stack);
                case SLOT_SERVO -> GearParts.is(stack, MachinePartType.SERVO);
                case SLOT_CATALYST -> machine() == GasChemistryMachine.STEAM_METHANE_REFORMER
                        && GearParts.is(stack, MachinePartType.REFORMING_CATALYST_BED);
                default -> false;
            },
            // A changed part may lower the buffer and ends the Bulk Speed streak.
            slot -> {
                energy.clamp();
                bulkSpeed.reset();
                setChanged();
            });

    private final FluidTank waterTank = tank();
    private final FluidTank inputTank = tank();
    private final FluidTank outputTank = tank();
    private final FluidTank secondaryTank = tank();
    private final IFluidHandler fluidHandler = new ChemistryFluidHandler();
    private final EnergyTelemetry energyFlow = new EnergyTelemetry(this::getLevel);
    /**
     * The processors take FE in (buffer, then cell) and give none; the combustor gives its FE out
     * (buffer, then cell) and takes none.
     */
    private final IEnergyStorage trackedEnergyStorage =
            energyFlow.track(energy.storage(() -> !generator(), this::generator, true));
    private final IItemHandler hopperInput = new MachineSlotView(processInventory, () -> 1, index -> index, true);

    private final ContainerData menuData = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case DATA_PROGRESS -> syncedProgress(DATA_PROGRESS, progress);
                case DATA_PROCESSING_TICKS -> cycleTicks();
                case DATA_ENERGY -> energy.stored();
                case DATA_ENERGY_CAPACITY -> energy.capacity();
                case DATA_STATUS -> status;
                case DATA_WATER -> waterTank.getFluidAmount();
                case DATA_INPUT -> inputTank.getFluidAmount();
                case DATA_OUTPUT -> outputTank.getFluidAmount();
                case DATA_SECONDARY -> secondaryTank.getFluidAmount();
                case DATA_MIXTURE -> mixture;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    private int progress;
    private int status = STATUS_NO_INPUT;
    private boolean working;
    /** The combustor's mixture, in percent of rated. */
    private int mixture = CombustionMixture.RATED_MIXTURE;
    /** The combustor's fractions of a mB of fuel, of an FE and of a mB of exhaust, carried to the next tick. */
    private double fuelCarry;
    private double energyCarry;
    private double exhaustCarry;
    private GasProcessorVisualState processorVisualState = GasProcessorVisualState.IDLE;
    private CombustorVisualState visualState = CombustorVisualState.IDLE;
    private final GasProcessorVisualState.Animation processorAnimation = new GasProcessorVisualState.Animation();
    private final CombustorVisualState.Animation animation = new CombustorVisualState.Animation();

    public GasChemistryBlockEntity(BlockPos pos, BlockState state) {
        this(pos, state, machineOf(state));
    }

    private GasChemistryBlockEntity(BlockPos pos, BlockState state, GasChemistryMachine machine) {
        super(ModBlockEntities.GAS_CHEMISTRY.get(), pos, state, machine.machineType(), 0, 0, 1);
        this.machine = machine;
        trackStatSlots(gearInventory);
        // The combustor shows its flame state, every other gas machine its processor state.
        if (machine == GasChemistryMachine.SYNGAS_COMBUSTOR) {
            showsVisualState(registries -> currentVisualState().save(), () -> currentVisualState().key(),
                    (tag, registries) -> visualState = CombustorVisualState.load(tag));
        } else {
            showsVisualState(registries -> currentProcessorVisualState().save(),
                    () -> currentProcessorVisualState().key(),
                    (tag, registries) -> processorVisualState = GasProcessorVisualState.load(tag));
        }
    }

    private static GasChemistryMachine machineOf(BlockState state) {
        return state.getBlock() instanceof GasChemistryBlock block ? block.machine() : GasChemistryMachine.COAL_GASIFIER;
    }

    private FluidTank tank() {
        return new FluidTank(TANK_CAPACITY) {
            @Override
            protected void onContentsChanged() {
                setChanged();
            }
        };
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, GasChemistryBlockEntity chemistry) {
        chemistry.tickWorkOrders(level);
        if (chemistry.machine == GasChemistryMachine.SYNGAS_COMBUSTOR) {
            chemistry.burn();
            chemistry.export(level, pos);
        } else {
            chemistry.process(level);
        }
        BaseMachineBlock.setActive(level, pos, state, chemistry.working);
        chemistry.syncVisualStateToClients(level);
    }

    public GasChemistryMachine machine() {
        return machine;
    }

    // ---- gasifier and reformer ----

    /** A job of the gasifier or the reformer: the Identifier's cycle, with an instant roll at its start. */
    private void process(Level level) {
        MachineStatAccumulator stats = effectiveStats();
        Job job = currentJob();
        status = statusCode(job);
        working = false;
        if (status != STATUS_READY) {
            if (status == STATUS_NO_INPUT || status == STATUS_MISSING_GEAR) {
                progress = 0;
            }
            return;
        }
        if (progress == 0) {
            bulkSpeed.startRecipe(job.streakItem());
            if (ProcessingChance.rollInstant(level, stats)) {
                int fullCost = job.energy() * stats.adjustedProcessingTicks(job.ticks());
                if (energy.draw(fullCost, true) >= fullCost) {
                    markInstantProcess();
                    energy.draw(fullCost, false);
                    finish(job);
                    working = true;
                    return;
                }
            }
        }
        // A tick that cannot pay its whole share makes no progress and spends nothing.
        if (energy.draw(job.energy(), true) < job.energy()) {
            return;
        }
        energy.draw(job.energy(), false);
        progress++;
        working = true;
        if (progress >= stats.adjustedProcessingTicks(job.ticks())) {
            finish(job);
        }
        setChanged();
    }

    /** Takes one job's inputs and fills its products; the catalyst is never used up. */
    private void finish(Job job) {
        if (machine == GasChemistryMachine.COAL_GASIFIER) {
            processInventory.extractItem(0, 1, false);
        } else {
            inputTank.drain(job.gas(), IFluidHandler.FluidAction.EXECUTE);
        }
        waterTank.drain(job.water(), IFluidHandler.FluidAction.EXECUTE);
        outputTank.fill(job.output().copy(), IFluidHandler.FluidAction.EXECUTE);
        if (!job.secondary().isEmpty()) {
            secondaryTank.fill(job.secondary().copy(), IFluidHandler.FluidAction.EXECUTE);
        }
        bulkSpeed.recordProcess(effectiveTraits());
        progress = 0;
        setChanged();
    }

    /** The gasifier's or the reformer's recipe for what it holds now, as one shape; null if none. */
    private Job currentJob() {
        if (machine == GasChemistryMachine.COAL_GASIFIER) {
            ItemStack carbon = processInventory.getStackInSlot(0);
            CoalGasificationRecipe recipe =
                    GasChemistryRecipes.gasification(level, carbon, waterTank.getFluid()).orElse(null);
            return recipe == null ? null : new Job(carbon.getItem(), 0, recipe.water().amount(), recipe.output(),
                    FluidStack.EMPTY, recipe.processingTime(), recipe.energy());
        }
        ItemStack catalyst = gearInventory.getStackInSlot(SLOT_CATALYST);
        GasReformingRecipe recipe = GasChemistryRecipes.reforming(level, catalyst, inputTank.getFluid(),
                waterTank.getFluid()).orElse(null);
        // The streak keys on the catalyst: the reformer has no item input of its own.
        return recipe == null ? null : new Job(catalyst.getItem(), recipe.gas().amount(), recipe.water().amount(),
                recipe.output(), recipe.secondary(), recipe.processingTime(), recipe.energy());
    }

    /** Fixed order, first failure wins. */
    private int statusCode(Job job) {
        if (!GearParts.is(gearInventory.getStackInSlot(SLOT_HEAT_CORE), MachinePartType.HEAT_CORE)) {
            return STATUS_MISSING_GEAR;
        }
        if (job == null) {
            return STATUS_NO_INPUT;
        }
        if (outputTank.fill(job.output().copy(), IFluidHandler.FluidAction.SIMULATE) < job.output().getAmount()
                || !job.secondary().isEmpty() && secondaryTank.fill(job.secondary().copy(),
                        IFluidHandler.FluidAction.SIMULATE) < job.secondary().getAmount()) {
            return STATUS_OUTPUT_FULL;
        }
        if (energy.stored() < job.energy()) {
            return STATUS_NO_POWER;
        }
        return STATUS_READY;
    }

    /** The base ticks of the job under way, for the menu and the progress gauge. */
    private int cycleTicks() {
        if (machine == GasChemistryMachine.SYNGAS_COMBUSTOR) {
            GasCombustionRecipe recipe = combustionRecipe();
            return recipe == null ? 0 : recipe.cycleTicks();
        }
        Job job = currentJob();
        return job == null ? 0 : effectiveStats().adjustedProcessingTicks(job.ticks());
    }

    // ---- combustor ----

    private GasCombustionRecipe combustionRecipe() {
        return GasChemistryRecipes.combustion(level, inputTank.getFluid()).orElse(null);
    }

    /**
     * One tick of the burn: the mixture's share of the reference cycle's fuel, FE and exhaust.
     * Fractions carry to the next tick, so a cycle's totals match the recipe at any mixture, and a
     * mixture changed mid-cycle charges each tick at the rate it burned at. A full buffer and cell
     * or a full exhaust tank hold the fuel.
     */
    private void burn() {
        working = false;
        GasCombustionRecipe recipe = combustionRecipe();
        if (recipe == null) {
            status = STATUS_NO_INPUT;
            return;
        }
        double fuelRate = CombustionMixture.fuelRate(mixture);
        double fuel = recipe.fuel().amount() * fuelRate / recipe.cycleTicks();
        double energy = generation(recipe);
        double exhaust = fuel * recipe.exhaust().getAmount() / recipe.fuel().amount()
                * CombustionMixture.exhaustPerFuel(mixture);
        int energyOut = (int) Math.floor(energyCarry + energy + EPSILON);
        int exhaustOut = (int) Math.floor(exhaustCarry + exhaust + EPSILON);
        // The last few mB burn as they are rather than waiting for a whole tick's worth.
        int fuelOut = Math.min(inputTank.getFluidAmount(), (int) Math.floor(fuelCarry + fuel + EPSILON));
        if (storeGenerated(energyOut, true) < energyOut
                || exhaustOut > 0 && outputTank.fill(recipe.exhaust().copyWithAmount(exhaustOut),
                        IFluidHandler.FluidAction.SIMULATE) < exhaustOut) {
            status = STATUS_OUTPUT_FULL;
            return;
        }
        storeGenerated(energyOut, false);
        if (exhaustOut > 0) {
            outputTank.fill(recipe.exhaust().copyWithAmount(exhaustOut), IFluidHandler.FluidAction.EXECUTE);
        }
        if (fuelOut > 0) {
            inputTank.drain(fuelOut, IFluidHandler.FluidAction.EXECUTE);
        }
        energyCarry += energy - energyOut;
        exhaustCarry += exhaust - exhaustOut;
        // Capped, so fuel that was short at the end of a tank is not owed by the next fill.
        fuelCarry = Math.min(1.0, fuelCarry + fuel - fuelOut);
        status = STATUS_READY;
        working = true;
        setChanged();
    }

    /** Generated FE fills the buffer first and spills into the cell. */
    private int storeGenerated(int amount, boolean simulate) {
        int stored = Math.min(amount, energy.internalCapacity() - energy.internalStored());
        if (!simulate) {
            energy.setInternal(energy.internalStored() + stored);
        }
        IEnergyStorage cell = batteryCell.storage();
        if (stored < amount && cell != null && cell.canReceive()) {
            stored += cell.receiveEnergy(amount - stored, simulate);
        }
        return stored;
    }

    /** The buffer goes to every neighbour that takes FE. */
    private void export(Level level, BlockPos pos) {
        for (Direction side : Direction.values()) {
            if (energy.internalStored() <= 0) {
                return;
            }
            IEnergyStorage target = targets.get(level, pos, side);
            if (target != null && target.canReceive()) {
                energy.setInternal(energy.internalStored() - target.receiveEnergy(energy.internalStored(), false));
            }
        }
    }

    /** The combustor's mixture, clamped to 70-140%; other machines ignore it. */
    public void setMixture(int percent) {
        mixture = CombustionMixture.clamp(percent);
        setChanged();
    }

    public int mixture() {
        return mixture;
    }

    // ---- the tests', menu's and renderer's view ----

    public ItemStackHandler getProcessInventory() {
        return processInventory;
    }

    public ItemStackHandler getGearInventory() {
        return gearInventory;
    }

    /** The feed gas: the reformer's Methane or Carbon Monoxide, the combustor's fuel. */
    public FluidStack getInputFluid() {
        return inputTank.getFluid();
    }

    /** The main product: Syngas, Hydrogen, or the combustor's Carbon Exhaust. */
    public FluidStack getOutputFluid() {
        return outputTank.getFluid();
    }

    public FluidStack getWaterFluid() {
        return waterTank.getFluid();
    }

    public FluidStack getSecondaryFluid() {
        return secondaryTank.getFluid();
    }

    public ContainerData getMenuData() {
        return menuData;
    }

    public IEnergyStorage getEnergyStorage(Direction side) {
        return trackedEnergyStorage;
    }

    /** Every face takes water and feed gas and gives the products. */
    public IFluidHandler getFluidHandler(Direction side) {
        return fluidHandler;
    }

    /** Every face feeds the gasifier's hopper; nothing comes out. */
    @Override
    public IItemHandler getItemHandler(Direction side) {
        return side == null ? processInventory : hopperInput;
    }

    @Override
    protected ItemStackHandler getMachineInventory() {
        return processInventory;
    }

    /** Drops the items, gear and refinement slots; the tanks' gases are lost. */
    @Override
    public void dropInventory(Level level) {
        dropStacks(level, processInventory, gearInventory);
        dropRefinementInventory(level);
    }

    /** The cache keys on the Bulk Speed streak, so each job of a streak sees its own speed. */
    public MachineStatAccumulator effectiveStats() {
        return cachedStats(bulkSpeed.count());
    }

    /**
     * Traits, then the parts, then the no-battery penalty (processors only: the combustor makes its
     * own power) and Bulk Speed last.
     */
    @Override
    protected MachineStatAccumulator buildStats() {
        MachineStatAccumulator stats = new MachineStatAccumulator()
                .base(MachineStat.ENERGY_CAPACITY, machine == GasChemistryMachine.SYNGAS_COMBUSTOR
                        ? COMBUSTOR_BUFFER : PROCESSOR_BUFFER)
                .base(MachineStat.ENERGY_TRANSFER, 1_024)
                .base(MachineStat.FLUID_CAPACITY, TANK_CAPACITY);
        stats.apply(effectiveTraits());
        applyGearPartStats(stats, gearInventory, SLOT_HEAT_CORE, SLOT_BATTERY_CELL, SLOT_SERVO, SLOT_CATALYST);
        if (machine != GasChemistryMachine.SYNGAS_COMBUSTOR && !BatteryCellItem.isBatteryCell(batteryCellStack())) {
            applyNoBatteryPenalty(stats, NO_BATTERY_PROCESSING_SPEED);
        }
        bulkSpeed.apply(stats, effectiveTraits());
        return stats;
    }

    // ---- visual state ----

    /** The processor state clients were last sent (gasifier and reformer). */
    public GasProcessorVisualState processorVisualState() {
        return processorVisualState;
    }

    public GasProcessorVisualState.Animation processorAnimation() {
        return processorAnimation;
    }

    /** The combustor state clients were last sent. */
    public CombustorVisualState visualState() {
        return visualState;
    }

    public CombustorVisualState.Animation animation() {
        return animation;
    }

    /** What the gasifier or reformer shows now, built on the server. */
    public GasProcessorVisualState currentProcessorVisualState() {
        int ticks = cycleTicks();
        ItemStack carbon = processInventory.getStackInSlot(0);
        return new GasProcessorVisualState(working, shaftSpeed(effectiveStats().value(MachineStat.PROCESSING_SPEED)),
                ticks <= 0 ? 0.0F : Math.min(1.0F, (float) progress / ticks),
                fill(waterTank), fill(inputTank), fluidOf(inputTank), fill(outputTank), fill(secondaryTank),
                carbon.isEmpty() ? 0.0F : (float) carbon.getCount() / carbon.getMaxStackSize(), 0.0F,
                partName(gearInventory.getStackInSlot(SLOT_HEAT_CORE)),
                partName(gearInventory.getStackInSlot(SLOT_SERVO)),
                cellName(), charge(), !gearInventory.getStackInSlot(SLOT_CATALYST).isEmpty());
    }

    /** What the combustor shows now, built on the server. */
    public CombustorVisualState currentVisualState() {
        return new CombustorVisualState(working,
                working ? shaftSpeed(CombustionMixture.fuelRate(mixture)) : 0.0F, mixture,
                fill(inputTank), fluidOf(inputTank), fill(outputTank), fluidOf(outputTank),
                partName(gearInventory.getStackInSlot(SLOT_SERVO)), cellName(), charge());
    }

    /** A servo spins the shaft faster: 10% a material step, Steel first; a unique servo counts as Steel. */
    private float shaftSpeed(double base) {
        ItemStack servo = gearInventory.getStackInSlot(SLOT_SERVO);
        if (servo.isEmpty()) {
            return (float) base;
        }
        int step = 1;
        for (ServoMaterial material : ServoMaterial.values()) {
            if (servo.is(ModItems.servo(material).get())) {
                step = material.ordinal() + 1;
            }
        }
        return (float) (base * (1.0 + 0.1 * step));
    }

    private static float fill(FluidTank tank) {
        return tank.getCapacity() <= 0 ? 0.0F : (float) tank.getFluidAmount() / tank.getCapacity();
    }

    private static Fluid fluidOf(FluidTank tank) {
        return tank.isEmpty() ? Fluids.EMPTY : tank.getFluid().getFluid();
    }

    private String cellName() {
        ItemStack cell = batteryCellStack();
        return BatteryCellItem.isBatteryCell(cell) ? ((BatteryCellItem) cell.getItem()).material().getSerializedName() : "";
    }

    private float charge() {
        return batteryCell.storage() == null || batteryCell.capacity() <= 0 ? 0.0F
                : (float) batteryCell.energyStored() / batteryCell.capacity();
    }

    /** FE a combustion tick makes: the recipe's rate, scaled by the mixture and the generation stats. */
    private double generation(GasCombustionRecipe recipe) {
        return recipe.energy() * CombustionMixture.power(mixture) * effectiveStats().effectiveEnergyGenerationMultiplier();
    }

    /** The model name of a part; the families are the parts this machine's slots take. */
    private static String partName(ItemStack stack) {
        return PartModelNames.of(stack, PartModelNames.HEAT_CORE, PartModelNames.SERVO);
    }

    // ---- info, menu, saving ----

    @Override
    public MachineInfoSnapshot machineInfo() {
        boolean combustor = machine == GasChemistryMachine.SYNGAS_COMBUSTOR;
        GasCombustionRecipe recipe = combustor ? combustionRecipe() : null;
        int generation = recipe != null && working ? (int) Math.round(generation(recipe)) : 0;
        return MachineInfoSnapshot.builder(machine.id())
                .state(MachineInfoSnapshot.workState(status == STATUS_READY, working, status == STATUS_NO_INPUT),
                        MachineInfoSnapshot.BlockedReason.NONE)
                .status(statusKey(status))
                .progress(progress, cycleTicks())
                .energy(energy.stored(), energy.capacity(), generation)
                .output(status == STATUS_OUTPUT_FULL
                        ? combustor ? MachineInfoSnapshot.OutputSummary.ENERGY_FULL
                                : MachineInfoSnapshot.OutputSummary.OUTPUT_FULL
                        : MachineInfoSnapshot.OutputSummary.NONE)
                .refinement(machineTraits())
                .build();
    }

    /** Ready and any unknown code map to an empty key. */
    public String statusKey(int code) {
        String name = switch (code) {
            case STATUS_MISSING_GEAR -> "missing_gear";
            case STATUS_NO_INPUT -> "no_input";
            case STATUS_OUTPUT_FULL -> "output_full";
            case STATUS_NO_POWER -> "no_power";
            default -> "";
        };
        return name.isEmpty() ? "" : "cyvazo." + machine.id() + ".status." + name;
    }

    @Override
    public Component getDisplayName() {
        return MachineNameGenerator.generatedName(machineTraits(),
                Component.translatable("container.cyvazo." + machine.id()));
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new GasChemistryMenu(containerId, playerInventory, this, menuData);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("ProcessInventory", processInventory.serializeNBT(registries));
        tag.put("GearInventory", gearInventory.serializeNBT(registries));
        tag.put("WaterTank", waterTank.writeToNBT(registries, new CompoundTag()));
        tag.put("InputTank", inputTank.writeToNBT(registries, new CompoundTag()));
        tag.put("OutputTank", outputTank.writeToNBT(registries, new CompoundTag()));
        tag.put("SecondaryTank", secondaryTank.writeToNBT(registries, new CompoundTag()));
        tag.putInt("Progress", progress);
        tag.putInt("Energy", energy.internalStored());
        tag.putInt("Mixture", mixture);
        tag.putDouble("FuelCarry", fuelCarry);
        tag.putDouble("EnergyCarry", energyCarry);
        tag.putDouble("ExhaustCarry", exhaustCarry);
        bulkSpeed.save(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        processInventory.deserializeNBT(registries, tag.getCompound("ProcessInventory"));
        gearInventory.deserializeNBT(registries, tag.getCompound("GearInventory"));
        waterTank.readFromNBT(registries, tag.getCompound("WaterTank"));
        inputTank.readFromNBT(registries, tag.getCompound("InputTank"));
        outputTank.readFromNBT(registries, tag.getCompound("OutputTank"));
        secondaryTank.readFromNBT(registries, tag.getCompound("SecondaryTank"));
        progress = Math.max(0, tag.getInt("Progress"));
        energy.setInternal(Math.max(0, tag.getInt("Energy")));
        mixture = tag.contains("Mixture") ? CombustionMixture.clamp(tag.getInt("Mixture"))
                : CombustionMixture.RATED_MIXTURE;
        fuelCarry = Math.clamp(tag.getDouble("FuelCarry"), 0.0, 1.0);
        energyCarry = Math.max(0.0, tag.getDouble("EnergyCarry"));
        exhaustCarry = Math.max(0.0, tag.getDouble("ExhaustCarry"));
        bulkSpeed.load(tag);
        energy.clamp();
    }

    // ---- energy ----

    /** The combustor makes FE; every other gas machine spends it. */
    private boolean generator() {
        return machine == GasChemistryMachine.SYNGAS_COMBUSTOR;
    }

    private ItemStack batteryCellStack() {
        return gearInventory.getStackInSlot(SLOT_BATTERY_CELL);
    }

    /** One job's shape, whichever recipe it came from. */
    private record Job(Item streakItem, int gas, int water, FluidStack output,
            FluidStack secondary, int ticks, int energy) {
    }

    /** Water into the drum, the machine's feed gas into the feed tank; the products drain out. */
    private final class ChemistryFluidHandler implements IFluidHandler {
        private FluidTank tank(int index) {
            return switch (index) {
                case 0 -> waterTank;
                case 1 -> inputTank;
                case 2 -> outputTank;
                default -> secondaryTank;
            };
        }

        @Override
        public int getTanks() {
            return 4;
        }

        @Override
        public FluidStack getFluidInTank(int index) {
            return index >= 0 && index < 4 ? tank(index).getFluid() : FluidStack.EMPTY;
        }

        @Override
        public int getTankCapacity(int index) {
            return index >= 0 && index < 4 ? tank(index).getCapacity() : 0;
        }

        @Override
        public boolean isFluidValid(int index, FluidStack stack) {
            return index >= 0 && index < 2 && target(stack) == tank(index);
        }

        /** Where a fill goes, or null when this machine takes no such fluid. */
        private FluidTank target(FluidStack stack) {
            if (stack.isEmpty()) {
                return null;
            }
            Fluid fluid = stack.getFluid();
            return switch (machine) {
                case COAL_GASIFIER -> fluid.isSame(Fluids.WATER) ? waterTank : null;
                case STEAM_METHANE_REFORMER -> fluid.isSame(Fluids.WATER) ? waterTank
                        : fluid.isSame(ModFluids.METHANE_SOURCE.get())
                                || fluid.isSame(ModFluids.CARBON_MONOXIDE_SOURCE.get()) ? inputTank : null;
                case SYNGAS_COMBUSTOR -> fluid.isSame(ModFluids.SYNGAS_SOURCE.get())
                        || fluid.isSame(ModFluids.CARBON_MONOXIDE_SOURCE.get()) ? inputTank : null;
            };
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            FluidTank target = target(resource);
            return target == null ? 0 : target.fill(resource, action);
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            if (resource.isEmpty()) {
                return FluidStack.EMPTY;
            }
            FluidStack drained = outputTank.drain(resource, action);
            return drained.isEmpty() ? secondaryTank.drain(resource, action) : drained;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return outputTank.isEmpty() ? secondaryTank.drain(maxDrain, action) : outputTank.drain(maxDrain, action);
        }
    }
}
