package com.cyvazo.content.blockentity;

import com.cyvazo.CyvaZoConfig;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.block.SolidFuelBurnerBlock;
import com.cyvazo.content.energy.FluidFuelForm;
import com.cyvazo.content.energy.FuelBoxMaterial;
import com.cyvazo.content.energy.FuelTankMaterial;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.energy.SolidFuelBurnerChassis;
import com.cyvazo.content.energy.SolidFuelBurnerStoke;
import com.cyvazo.content.gear.IdentifyingItemHandler;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.FuelTankContents;
import com.cyvazo.content.menu.GenerationMenuSupport;
import com.cyvazo.content.menu.SolidFuelBurnerMenu;
import com.cyvazo.content.purge.FluidPurgeRole;
import com.cyvazo.content.purge.FluidPurgeTarget;
import com.cyvazo.content.purge.PurgeableFluidStorage;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.MachineNameGenerator;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineType;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Solid Fuel Burner: its Heat Core burns one fuel item (or one 100 mB lot from a Fuel Tank)
 * at a time into its battery cell, and the cell feeds the neighbours. Without a cell nothing
 * burns; with a full cell the fire banks and keeps what is left of its fuel.
 *
 * <p>Gear: 0 Heat Core, 1 battery cell, 2 Fuel Box or Fuel Tank. A box shows its fuel bins; a tank
 * replaces them with one container slot for fuel buckets and keeps its fluid on the tank item.
 * The stoke trades rate for fuel economy ({@link SolidFuelBurnerStoke}); Quick Feed (a Copper
 * chassis or a Copper Fuel Box) eases the fire as the cell fills.
 */
public class SolidFuelBurnerBlockEntity extends BaseMachineBlockEntity
        implements MenuProvider, MachineInfoProvider, PurgeableFluidStorage {
    public static final int SLOT_HEAT_CORE = 0;
    public static final int SLOT_BATTERY_CELL = 1;
    public static final int SLOT_FUEL_PART = 2;
    public static final int GEAR_SLOTS = 3;
    /** The most bins any Fuel Box has. */
    public static final int MAX_BINS = 2;
    /** One lot drawn from a Fuel Tank, in mB. */
    public static final int FLUID_LOT = 100;
    /** FE per vanilla burn tick of a solid fuel: Coal (1,600 burn ticks) holds 64,000 FE. */
    private static final int FE_PER_BURN_TICK = 40;
    /** The rate that draws as a full fire (rate 1.0) in the world view. */
    private static final float FULL_FIRE_RATE = 256.0F;

    /** Menu data: stokes, rated FE/t, packed generation multiplier, FE/t, fuel ticks, cell charge. */
    public static final int DATA_STOKE = 0;
    public static final int DATA_RUNNING_STOKE = 1;
    public static final int DATA_RATED_GENERATION = 2;
    public static final int DATA_GENERATION_MULTIPLIER = 3;
    public static final int DATA_ENERGY_RATE = 4;
    public static final int DATA_FUEL = 5;
    public static final int DATA_FUEL_MAX = 6;
    public static final int DATA_ENERGY = 7;
    public static final int DATA_ENERGY_CAPACITY = 8;
    public static final int DATA_COUNT = 9;

    private final ItemStackHandler gearInventory = new IdentifyingItemHandler(GEAR_SLOTS, this::getLevel) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return switch (slot) {
                case SLOT_HEAT_CORE -> heatCore(stack) != null;
                case SLOT_BATTERY_CELL -> BatteryCellItem.isBatteryCell(stack);
                case SLOT_FUEL_PART -> fuelBox(stack) != null
                        || fuelTank(stack) != null && chassis().takesFuelTank();
                default -> false;
            };
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return isItemValid(slot, stack) ? super.insertItem(slot, stack, simulate) : stack;
        }

        @Override
        protected void onContentsChanged(int slot) {
            if (slot == SLOT_FUEL_PART) {
                fuelPartChanged();
            }
            setChanged();
        }
    };
    /** The Fuel Box's bins; only as many as the box has are used. */
    private final ItemStackHandler fuelInventory = new ItemStackHandler(MAX_BINS) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return slot < bins() && itemEnergy(stack) > 0;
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
    /** A Fuel Tank's bucket slot: a fuel bucket waits here until the tank has room for it. */
    private final ItemStackHandler fluidContainerInventory = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return acceptsBucket(stack);
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return isItemValid(slot, stack) ? super.insertItem(slot, stack, simulate) : stack;
        }

        /** A bucket that may still drain stays; an empty one or one the core cannot burn comes out. */
        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return acceptsBucket(getStackInSlot(slot)) ? ItemStack.EMPTY : super.extractItem(slot, amount, simulate);
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };
    private final IFluidHandler fuelTankHandler = new FuelTankHandler();
    private final IEnergyStorage energyStorage = new BurnerEnergyStorage();
    private final EnergyTelemetry energyFlow = new EnergyTelemetry(this::getLevel);
    private final IEnergyStorage trackedEnergyStorage = energyFlow.track(energyStorage);
    private final InstalledBatteryCell batteryCell =
            new InstalledBatteryCell(() -> gearInventory.getStackInSlot(SLOT_BATTERY_CELL));
    private final EnergyExportTargets exportTargets = new EnergyExportTargets(this);

    /** The stoke the player set, 25 to 100. */
    private int stoke = SolidFuelBurnerStoke.RATED_STOKE;
    /** The stoke the fire burns at now: the set stoke, eased by Quick Feed. */
    private int runningStoke = SolidFuelBurnerStoke.RATED_STOKE;
    /** FE left in the burning item or lot, and what it held when lit (both re-rated with the stoke). */
    private double lotEnergy;
    private double lotMax;
    /** The rated FE/t (generation multiplier included) when the lot was lit. */
    private int lotRated;
    /** The stoke the lot's worth is rated at. */
    private int lotStoke = SolidFuelBurnerStoke.RATED_STOKE;
    /** Whether the last tick made FE. */
    private boolean burning;
    private SolidFuelBurnerVisualState visualState = SolidFuelBurnerVisualState.IDLE;
    private final SolidFuelBurnerVisualState.Animation animation = new SolidFuelBurnerVisualState.Animation();
    private final ContainerData menuData = new MenuDataView(DATA_COUNT, index -> switch (index) {
        case DATA_STOKE -> stoke;
        case DATA_RUNNING_STOKE -> runningStoke;
        case DATA_RATED_GENERATION -> ratedGeneration();
        case DATA_GENERATION_MULTIPLIER -> GenerationMenuSupport.packMultiplierData(coreStage());
        case DATA_ENERGY_RATE -> energyRate();
        case DATA_FUEL -> fuelTicks(lotEnergy);
        case DATA_FUEL_MAX -> fuelTicks(lotMax);
        case DATA_ENERGY -> batteryCell.energyStored();
        case DATA_ENERGY_CAPACITY -> batteryCell.capacity();
        default -> 0;
    });

    public SolidFuelBurnerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SOLID_FUEL_BURNER.get(), pos, state, MachineType.SOLID_FUEL_BURNER, 0, 0, 1);
        showsVisualState(registries -> currentVisualState().save(), () -> currentVisualState().key(),
                (tag, registries) -> visualState = SolidFuelBurnerVisualState.load(tag));
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SolidFuelBurnerBlockEntity burner) {
        burner.drainContainer();
        burner.followDemand();
        burner.burn();
        burner.exportEnergy(level, pos);
        BaseMachineBlock.setActive(level, pos, level.getBlockState(pos), burner.burning);
        burner.syncVisualStateToClients(level);
    }

    /** The chassis; a burner block entity on any other block counts as Crude. */
    public SolidFuelBurnerChassis chassis() {
        return getBlockState().getBlock() instanceof SolidFuelBurnerBlock block ? block.chassis() : SolidFuelBurnerChassis.CRUDE;
    }

    public ItemStackHandler getGearInventory() {
        return gearInventory;
    }

    public ItemStackHandler getFuelInventory() {
        return fuelInventory;
    }

    public ItemStackHandler getFluidContainerInventory() {
        return fluidContainerInventory;
    }

    public ContainerData getMenuData() {
        return menuData;
    }

    public IEnergyStorage getEnergyStorage(Direction side) {
        return trackedEnergyStorage;
    }

    /** The fuel bins with a Fuel Box, the bucket slot with a Fuel Tank. */
    @Override
    public IItemHandler getItemHandler(Direction side) {
        return installedTank() != null ? fluidContainerInventory : fuelInventory;
    }

    /** Fill-only with a Fuel Tank; a Fuel Box has no fluid face (null). */
    public IFluidHandler getFluidHandler(Direction side) {
        return installedTank() != null ? fuelTankHandler : null;
    }

    @Override
    protected ItemStackHandler getMachineInventory() {
        return fuelInventory;
    }

    /** How many times the installed cell's stats were built: only a changed cell rebuilds them. */
    public int cellStatsBuilds() {
        return batteryCell.builds();
    }

    /** What the installed fuel part takes: solid fuel into a box, a fuel bucket into a tank. */
    public boolean isAcceptedFuel(ItemStack stack) {
        if (installedTank() != null) {
            return acceptsBucket(stack);
        }
        return installedBox() != null && itemEnergy(stack) > 0;
    }

    public int stoke() {
        return stoke;
    }

    /** Sets the gauge (clamped to 25..100) and applies it to the fire at once. */
    public void setStoke(int value) {
        stoke = SolidFuelBurnerStoke.clamp(value);
        followDemand();
        setChanged();
    }

    public int runningStoke() {
        return runningStoke;
    }

    /**
     * Sets the running stoke from the gauge and, with Quick Feed, the cell's fill. A burning lot
     * keeps its burned share; only what is left is re-rated.
     */
    public void followDemand() {
        int target = stoke;
        if (hasQuickFeed() && batteryCell.storage() != null) {
            int capacity = batteryCell.capacity();
            double fill = capacity <= 0 ? 0.0 : (double) batteryCell.energyStored() / capacity;
            target = SolidFuelBurnerStoke.quickFeed(stoke, fill);
        }
        if (target != runningStoke) {
            runningStoke = target;
            rerateLot();
            setChanged();
        }
    }

    /** The rated FE/t of the Heat Core at full stoke, with the global and stage multipliers. */
    public int ratedGeneration() {
        HeatCoreMaterial core = installedCore();
        if (core == null) {
            return 0;
        }
        return (int) Math.round(coreGeneration(core) * CyvaZoConfig.packGenerationMultiplier(core.stage()));
    }

    // ---- burning ----

    /** Empties a waiting fuel bucket into the tank once it has room for all of it. */
    private void drainContainer() {
        ItemStack bucket = fluidContainerInventory.getStackInSlot(0);
        FluidStack fluid = bucketFluid(bucket);
        if (fluid.isEmpty() || !acceptsBucket(bucket)) {
            return;
        }
        if (fuelTankHandler.fill(fluid, IFluidHandler.FluidAction.SIMULATE) == fluid.getAmount()) {
            fuelTankHandler.fill(fluid, IFluidHandler.FluidAction.EXECUTE);
            fluidContainerInventory.setStackInSlot(0, new ItemStack(Items.BUCKET));
        }
    }

    /** Lights the next lot when the cell has room, then puts this tick's FE into the cell. */
    private void burn() {
        IEnergyStorage cell = batteryCell.storage();
        boolean wasBurning = burning;
        burning = false;
        if (cell == null || cell.receiveEnergy(1, true) <= 0) {
            if (wasBurning) {
                setChanged();
            }
            return;
        }
        if (lotEnergy <= 0.0 && !lightNext()) {
            return;
        }
        int offer = (int) Math.min(energyRate(), Math.ceil(lotEnergy - 1.0E-9));
        int produced = cell.receiveEnergy(offer, false);
        lotEnergy -= produced;
        if (lotEnergy < 1.0E-6) {
            lotEnergy = 0.0;
        }
        burning = produced > 0;
        setChanged();
    }

    /** Takes one fuel item from the first bin that has one, or one lot from the tank. */
    private boolean lightNext() {
        HeatCoreMaterial core = installedCore();
        if (core == null) {
            return false;
        }
        double energy = 0.0;
        if (installedTank() != null) {
            FluidStack lot = drainTank(FLUID_LOT, IFluidHandler.FluidAction.EXECUTE);
            FluidFuel fuel = FluidFuel.of(lot);
            energy = fuel == null ? 0.0 : (double) lot.getAmount() * fuel.energyPerMb();
        } else if (installedBox() != null) {
            for (int bin = 0; bin < bins() && energy <= 0.0; bin++) {
                ItemStack stack = fuelInventory.getStackInSlot(bin);
                int worth = itemEnergy(stack);
                if (worth > 0) {
                    ItemStack rest = stack.copy();
                    rest.shrink(1);
                    fuelInventory.setStackInSlot(bin, rest);
                    energy = worth;
                }
            }
        }
        if (energy <= 0.0) {
            return false;
        }
        // The multiplier scales the lot's worth with its rate, so it burns just as long.
        lotRated = ratedGeneration();
        lotStoke = runningStoke;
        lotMax = energy * lotRated / coreGeneration(core) * SolidFuelBurnerStoke.fuelEconomy(lotStoke);
        lotEnergy = lotMax;
        return true;
    }

    /** What is left of the lot is worth more (or less) at the new stoke's economy. */
    private void rerateLot() {
        if (lotEnergy > 0.0 && lotStoke != runningStoke) {
            double factor = SolidFuelBurnerStoke.fuelEconomy(runningStoke) / SolidFuelBurnerStoke.fuelEconomy(lotStoke);
            lotEnergy *= factor;
            lotMax *= factor;
        }
        lotStoke = runningStoke;
    }

    /** FE/t of the burning lot at the running stoke; 0 with nothing lit. */
    private int energyRate() {
        return lotEnergy > 0.0 ? SolidFuelBurnerStoke.generation(lotRated, runningStoke) : 0;
    }

    /** Ticks the given FE lasts at the current rate. */
    private int fuelTicks(double energy) {
        int rate = energyRate();
        return rate <= 0 || energy <= 0.0 ? 0 : (int) Math.ceil(energy / rate - 1.0E-9);
    }

    /** The cell feeds every neighbour that takes FE, up to what the cell gives out per tick. */
    private void exportEnergy(Level level, BlockPos pos) {
        IEnergyStorage cell = batteryCell.storage();
        if (cell == null || !cell.canExtract()) {
            return;
        }
        for (Direction side : Direction.values()) {
            IEnergyStorage target = exportTargets.get(level, pos, side);
            if (target == null || !target.canReceive()) {
                continue;
            }
            int offer = cell.extractEnergy(Integer.MAX_VALUE, true);
            int accepted = offer <= 0 ? 0 : target.receiveEnergy(offer, true);
            if (accepted > 0) {
                target.receiveEnergy(trackedEnergyStorage.extractEnergy(accepted, false), false);
            }
        }
    }

    private boolean hasQuickFeed() {
        FuelBoxMaterial box = installedBox();
        return chassis().quickFeed() || box != null && box.quickFeed();
    }

    // ---- fuel parts ----

    private HeatCoreMaterial installedCore() {
        return heatCore(gearInventory.getStackInSlot(SLOT_HEAT_CORE));
    }

    private FuelBoxMaterial installedBox() {
        return fuelBox(gearInventory.getStackInSlot(SLOT_FUEL_PART));
    }

    private FuelTankMaterial installedTank() {
        return fuelTank(gearInventory.getStackInSlot(SLOT_FUEL_PART));
    }

    private int bins() {
        FuelBoxMaterial box = installedBox();
        return box == null ? 0 : box.bins();
    }

    private int coreStage() {
        HeatCoreMaterial core = installedCore();
        return core == null ? 0 : core.stage();
    }

    private static HeatCoreMaterial heatCore(ItemStack stack) {
        return GearMaterials.of(stack, HeatCoreMaterial.values(), ModItems::heatCore);
    }

    private static FuelBoxMaterial fuelBox(ItemStack stack) {
        return GearMaterials.of(stack, FuelBoxMaterial.values(), ModItems::fuelBox);
    }

    private static FuelTankMaterial fuelTank(ItemStack stack) {
        return GearMaterials.of(stack, FuelTankMaterial.values(), ModItems::fuelTank);
    }

    /** Rated FE/t of a core at full stoke; the Bronze core burns 64 FE/t. */
    private static int coreGeneration(HeatCoreMaterial core) {
        return switch (core) {
            case COPPER -> 16;
            case IRON -> 20;
            case BRONZE -> 64;
            case STEEL, ALUMINUM -> 128;
            case TITANIUM -> 256;
        };
    }

    /** The highest fluid-fuel tier a core burns: its stage, at least 1. */
    private static int coreTier(HeatCoreMaterial core) {
        return Math.max(1, core.stage());
    }

    /**
     * FE a solid fuel item holds: its furnace burn time as the game gives it. A fuel bucket is no
     * solid fuel: it goes into a Fuel Tank, so it is 0 here like anything that does not burn.
     */
    private static int itemEnergy(ItemStack stack) {
        return bucketFluid(stack).isEmpty() ? Math.max(0, stack.getBurnTime(null)) * FE_PER_BURN_TICK : 0;
    }

    /** A bucket's fluid, empty for anything else (an empty bucket included). */
    private static FluidStack bucketFluid(ItemStack stack) {
        if (stack.is(Items.LAVA_BUCKET)) {
            return new FluidStack(Fluids.LAVA, 1_000);
        }
        if (stack.is(Items.WATER_BUCKET)) {
            return new FluidStack(Fluids.WATER, 1_000);
        }
        return FluidStack.EMPTY;
    }

    /** A bucket the installed tank could drain: a fuel of its form that the Heat Core can burn. */
    private boolean acceptsBucket(ItemStack stack) {
        FluidStack fluid = bucketFluid(stack);
        return !fluid.isEmpty() && takesFluid(fluid);
    }

    /** A fluid the installed tank takes: a fuel of the tank's form, within the core's tier. */
    private boolean takesFluid(FluidStack fluid) {
        FuelTankMaterial tank = installedTank();
        HeatCoreMaterial core = installedCore();
        FluidFuel fuel = FluidFuel.of(fluid);
        return tank != null && core != null && fuel != null && fuel.form() == tank.form() && fuel.tier() <= coreTier(core);
    }

    private FluidStack tankFluid() {
        return installedTank() == null ? FluidStack.EMPTY
                : FuelTankContents.fluid(gearInventory.getStackInSlot(SLOT_FUEL_PART));
    }

    /** Draws from the installed tank; the fluid lives on the tank item. */
    private FluidStack drainTank(int amount, IFluidHandler.FluidAction action) {
        FluidStack held = tankFluid();
        int drained = Math.min(Math.max(0, amount), held.getAmount());
        if (drained <= 0) {
            return FluidStack.EMPTY;
        }
        if (action.execute()) {
            FuelTankContents.set(gearInventory.getStackInSlot(SLOT_FUEL_PART), held.copyWithAmount(held.getAmount() - drained));
            setChanged();
        }
        return held.copyWithAmount(drained);
    }

    /**
     * A swapped fuel part hands back what only the old part could hold: the bins' fuel when a box
     * leaves (or shrinks), the waiting bucket when a tank leaves.
     */
    private void fuelPartChanged() {
        FuelBoxMaterial box = installedBox();
        FuelTankMaterial tank = installedTank();
        if (level != null && !level.isClientSide()) {
            for (int bin = box == null ? 0 : box.bins(); bin < MAX_BINS; bin++) {
                dropSlot(level, fuelInventory, bin);
            }
            if (tank == null) {
                dropSlot(level, fluidContainerInventory, 0);
            }
        }
    }

    private void dropSlot(Level level, ItemStackHandler handler, int slot) {
        ItemStack stack = handler.getStackInSlot(slot);
        if (!stack.isEmpty()) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack.copy());
            handler.setStackInSlot(slot, ItemStack.EMPTY);
        }
    }

    /** Drops every slot and the refinement inventory at the burner. */
    @Override
    public void dropInventory(Level level) {
        for (int slot = 0; slot < MAX_BINS; slot++) {
            dropSlot(level, fuelInventory, slot);
        }
        dropSlot(level, fluidContainerInventory, 0);
        for (int slot = 0; slot < GEAR_SLOTS; slot++) {
            dropSlot(level, gearInventory, slot);
        }
        dropRefinementInventory(level);
    }

    @Override
    public List<FluidPurgeTarget> fluidPurgeTargets() {
        FuelTankMaterial tank = installedTank();
        if (tank == null) {
            return List.of();
        }
        return List.of(FluidPurgeTarget.of(0, Component.translatable("cyvazo.solid_fuel_burner.fuel_tank"),
                FluidPurgeRole.INPUT, this::tankFluid, this::drainTank, () -> { }, this::setChanged)
                .withCapacity(tank::capacity));
    }

    @Override
    protected MachineStatAccumulator buildStats() {
        MachineStatAccumulator stats = new MachineStatAccumulator();
        stats.apply(effectiveTraits());
        return stats;
    }

    // ---- visual state ----

    public SolidFuelBurnerVisualState visualState() {
        return visualState;
    }

    public SolidFuelBurnerVisualState.Animation animation() {
        return animation;
    }

    /** What the renderer draws, built from the live burner. */
    public SolidFuelBurnerVisualState currentVisualState() {
        HeatCoreMaterial core = installedCore();
        FuelBoxMaterial box = installedBox();
        FuelTankMaterial tank = installedTank();
        int bins = bins();
        ItemStack bin0 = bins > 0 ? fuelInventory.getStackInSlot(0) : ItemStack.EMPTY;
        ItemStack bin1 = bins > 1 ? fuelInventory.getStackInSlot(1) : ItemStack.EMPTY;
        float charge = -1.0F;
        if (batteryCell.storage() != null) {
            int capacity = batteryCell.capacity();
            charge = capacity <= 0 ? 0.0F : (float) batteryCell.energyStored() / capacity;
        }
        FluidStack fluid = tankFluid();
        float tankFill = tank == null ? 0.0F : (float) fluid.getAmount() / (float) tank.capacity();
        String tankFluid = fluid.isEmpty() ? "" : BuiltInRegistries.FLUID.getKey(fluid.getFluid()).toString();
        float burn = lotMax > 0.0 ? (float) (lotEnergy / lotMax) : 0.0F;
        float rate = burning ? energyRate() / FULL_FIRE_RATE : 0.0F;
        return new SolidFuelBurnerVisualState(burning, burn, rate, core == null ? "" : core.getSerializedName(),
                box == null ? "" : box.getSerializedName(), bins, bin0.getCount() / 64.0F, bin1.getCount() / 64.0F,
                fuelTint(bin0), fuelTint(bin1), charge, runningStoke, tank == null ? "" : tank.getSerializedName(),
                tankFill, tankFluid);
    }

    /** A block's fuel shows its map colour; coal is near black; other fuel a wood brown. */
    private static int fuelTint(ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }
        if (stack.getItem() instanceof BlockItem block) {
            return block.getBlock().defaultMapColor().col;
        }
        return stack.is(Items.COAL) || stack.is(Items.CHARCOAL) ? 0x2B2B2B : 0x7A5C3A;
    }

    // ---- info and menu ----

    @Override
    public MachineInfoSnapshot machineInfo() {
        boolean hasFuel = lotEnergy > 0.0 || (installedTank() != null ? !tankFluid().isEmpty()
                : fuelInventory.getStackInSlot(0).getCount() + fuelInventory.getStackInSlot(1).getCount() > 0);
        boolean ready = installedCore() != null && batteryCell.storage() != null;
        return MachineInfoSnapshot.builder("solid_fuel_burner")
                .stage(chassis().stage())
                .state(MachineInfoSnapshot.workState(ready && hasFuel, burning && hasFuel, !hasFuel),
                        MachineInfoSnapshot.BlockedReason.NONE)
                .energy(batteryCell.energyStored(), batteryCell.capacity(), energyRate())
                .energyTelemetry(energyFlow.lastInput(), energyFlow.lastOutput(), 0, false)
                .fuel(fuelTicks(lotEnergy), fuelTicks(lotMax))
                .refinement(machineTraits())
                .build();
    }

    @Override
    public Component getDisplayName() {
        return MachineNameGenerator.generatedName(machineTraits(),
                Component.translatable("container.cyvazo.solid_fuel_burner"));
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new SolidFuelBurnerMenu(containerId, playerInventory, this, menuData);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("GearInventory", gearInventory.serializeNBT(registries));
        tag.put("FuelInventory", fuelInventory.serializeNBT(registries));
        tag.put("ContainerInventory", fluidContainerInventory.serializeNBT(registries));
        tag.putInt("Stoke", stoke);
        tag.putInt("RunningStoke", runningStoke);
        tag.putDouble("LotEnergy", lotEnergy);
        tag.putDouble("LotMax", lotMax);
        tag.putInt("LotRated", lotRated);
        tag.putInt("LotStoke", lotStoke);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        gearInventory.deserializeNBT(registries, tag.getCompound("GearInventory"));
        fuelInventory.deserializeNBT(registries, tag.getCompound("FuelInventory"));
        fluidContainerInventory.deserializeNBT(registries, tag.getCompound("ContainerInventory"));
        stoke = tag.contains("Stoke") ? SolidFuelBurnerStoke.clamp(tag.getInt("Stoke")) : SolidFuelBurnerStoke.RATED_STOKE;
        runningStoke = tag.contains("RunningStoke") ? SolidFuelBurnerStoke.clamp(tag.getInt("RunningStoke")) : stoke;
        lotEnergy = Math.max(0.0, tag.getDouble("LotEnergy"));
        lotMax = Math.max(lotEnergy, tag.getDouble("LotMax"));
        lotRated = Math.max(0, tag.getInt("LotRated"));
        lotStoke = tag.contains("LotStoke") ? SolidFuelBurnerStoke.clamp(tag.getInt("LotStoke")) : runningStoke;
    }

    /** Fluid fuels: tier, form and FE per mB. Lava is a Tier 3 liquid at 100 FE per mB. */
    private record FluidFuel(int tier, FluidFuelForm form, int energyPerMb) {
        static FluidFuel of(FluidStack stack) {
            if (stack.isEmpty()) {
                return null;
            }
            Fluid fluid = stack.getFluid();
            if (fluid == Fluids.LAVA) {
                return new FluidFuel(3, FluidFuelForm.LIQUID, 100);
            }
            if (fluid == ModFluids.METHANE_SOURCE.get()) {
                return new FluidFuel(2, FluidFuelForm.GAS, 60);
            }
            return null;
        }
    }

    /** Pipes fill a Fuel Tank with its own kind of fuel; nothing drains it. */
    private final class FuelTankHandler implements IFluidHandler {
        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            return tankFluid();
        }

        @Override
        public int getTankCapacity(int tank) {
            FuelTankMaterial material = installedTank();
            return material == null ? 0 : material.capacity();
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            return takesFluid(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            if (resource.isEmpty() || !takesFluid(resource)) {
                return 0;
            }
            FluidStack held = tankFluid();
            if (!held.isEmpty() && !FluidStack.isSameFluidSameComponents(held, resource)) {
                return 0;
            }
            int filled = Math.min(resource.getAmount(), getTankCapacity(0) - held.getAmount());
            if (filled > 0 && action.execute()) {
                FuelTankContents.set(gearInventory.getStackInSlot(SLOT_FUEL_PART),
                        resource.copyWithAmount(held.getAmount() + filled));
                setChanged();
            }
            return Math.max(0, filled);
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            return FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return FluidStack.EMPTY;
        }
    }

    /** Cables draw the cell's FE; nothing is put in from outside. */
    private final class BurnerEnergyStorage implements IEnergyStorage {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            return 0;
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            IEnergyStorage cell = batteryCell.storage();
            return cell == null ? 0 : cell.extractEnergy(toExtract, simulate);
        }

        @Override
        public int getEnergyStored() {
            return batteryCell.energyStored();
        }

        @Override
        public int getMaxEnergyStored() {
            return batteryCell.capacity();
        }

        @Override
        public boolean canExtract() {
            IEnergyStorage cell = batteryCell.storage();
            return cell != null && cell.canExtract();
        }

        @Override
        public boolean canReceive() {
            return false;
        }
    }
}
