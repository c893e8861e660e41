package com.cyvazo.content.blockentity;

import com.cyvazo.content.energy.BiogasDigestion;
import com.cyvazo.content.item.BiogasMembraneItem;
import com.cyvazo.content.item.GearParts;
import com.cyvazo.content.item.MachinePartItem;
import com.cyvazo.content.menu.BioGeneratorMenu;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.ComponentBaseStatCatalog;
import com.cyvazo.rpg.MachinePartType;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Bio Generator: a digester turns biomass into gas in a holder, and a gas engine burns the
 * gas into FE once the holder reaches its start pressure. A fluid pump on the gas line switches it
 * to take-off: the gas leaves as Methane instead (a membrane ahead of the pump recovers more and
 * captures the carbon as exhaust). Gas is one FE's worth per unit; nothing is ever vented: a full
 * FE buffer or Methane tank holds the gas in the holder, and a full holder holds the feed in the
 * digester.
 *
 * <p>Gear: 0 the bio chamber, 1 reserved, 2 the first gas-line part (pump or membrane), 3 the pump
 * behind a membrane.
 */
public class BioGeneratorBlockEntity extends GeneratorBlockEntity {
    /** FE worth of feed in one Rich Biomass at the rated retention. */
    static final int RICH_BIOMASS_FEED = 3200;
    /** FE worth of feed in one Composted Biomass. */
    static final int COMPOSTED_BIOMASS_FEED = 1600;
    /** Feed digested per tick: fast enough that the holder reaches start pressure in 20 ticks. */
    private static final double FEED_PER_TICK = 20.0D;
    /** The engine's rated FE per tick at the rated retention. */
    private static final double RATED_GENERATION = 8.0D;
    /** The FE buffer: what the engine may make ahead of its consumers. */
    static final int BUFFER = 1600;
    /** Gas below this counts as none, so float sums end at exactly zero. */
    private static final double EMPTY_GAS = 1.0e-6D;

    public static final int DATA_ENERGY = 0;
    public static final int DATA_GAS = 1;
    public static final int DATA_FEED = 2;
    public static final int DATA_RETENTION = 3;
    public static final int DATA_METHANE = 4;
    public static final int DATA_EXHAUST = 5;
    public static final int DATA_GENERATION = 6;
    public static final int DATA_COUNT = 7;

    private final ItemStackHandler fuelInventory;
    private final FluidTank methaneTank = new FluidTank(BiogasDigestion.TAKE_OFF_TANK_CAPACITY,
            stack -> stack.is(ModFluids.METHANE_SOURCE.get()));
    private final FluidTank exhaustTank = new FluidTank(BiogasDigestion.TAKE_OFF_TANK_CAPACITY,
            stack -> stack.is(ModFluids.CARBON_EXHAUST_SOURCE.get()));
    private final IFluidHandler fluidHandler = new TakeOffHandler();
    private final IItemHandler fuelInput;

    private double feed;
    /** The item being digested, for the hopper. */
    private Item feedItem = Items.AIR;
    private double gas;
    private boolean engineRunning;
    private int retentionDays = BiogasDigestion.RATED_RETENTION_DAYS;
    /** Fractions of a mB not yet in the tanks. */
    private double methaneCarry;
    private double exhaustCarry;
    /** What happened last tick, for the visual state. */
    private double lastDigested;
    private double lastBurned;
    private BioGeneratorVisualState visualState = BioGeneratorVisualState.IDLE;
    private final BioGeneratorVisualState.Animation animation = new BioGeneratorVisualState.Animation();

    private final ContainerData menuData = new MenuDataView(DATA_COUNT, index -> switch (index) {
        case DATA_ENERGY -> energy.getEnergyStored();
        case DATA_GAS -> (int) Math.floor(gas);
        case DATA_FEED -> (int) Math.ceil(feed);
        case DATA_RETENTION -> retentionDays;
        case DATA_METHANE -> methaneTank.getFluidAmount();
        case DATA_EXHAUST -> exhaustTank.getFluidAmount();
        case DATA_GENERATION -> com.cyvazo.content.menu.GenerationMenuSupport.packMultiplierData(
                effectiveStats().effectiveEnergyGenerationMultiplier());
        default -> 0;
    });

    public BioGeneratorBlockEntity(BlockPos pos, BlockState state) {
        // Gear slot 0 takes a bio chamber, 2 a pump or membrane, 3 the pump behind it; 1 is reserved.
        super(ModBlockEntities.BIO_GENERATOR.get(), pos, state, MachineType.BIO_GENERATOR, "bio_generator", BUFFER, 4,
                (slot, stack) -> switch (slot) {
                    case 0 -> GearParts.is(stack, MachinePartType.BIO_CHAMBER);
                    case 2 -> isPump(stack) || stack.getItem() instanceof BiogasMembraneItem;
                    case 3 -> isPump(stack);
                    default -> false;
                });
        this.fuelInventory = new ItemStackHandler(1) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return feedValue(stack) > 0;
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
        // Fuel goes in on every face and nothing comes out: the digester keeps what it was fed.
        this.fuelInput = MachineSlotView.of(fuelInventory, slot -> true, slot -> false);
        showsVisualState(registries -> currentVisualState().save(), () -> currentVisualState().key(),
                (tag, registries) -> visualState = BioGeneratorVisualState.load(tag));
    }

    /** FE worth of feed in one item at the rated retention; 0 for anything that is no biomass. */
    static int feedValue(ItemStack stack) {
        if (stack.is(ModItems.RICH_BIOMASS.get())) {
            return RICH_BIOMASS_FEED;
        }
        return stack.is(ModItems.COMPOSTED_BIOMASS.get()) ? COMPOSTED_BIOMASS_FEED : 0;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, BioGeneratorBlockEntity generator) {
        generator.tickWorkOrders(level);
        generator.loadFeed();
        generator.digest();
        if (generator.takeOffMode()) {
            generator.engineRunning = false;
            generator.takeOff();
        } else {
            generator.runEngine();
        }
        generator.energy.export(level, pos, Direction.values());
        com.cyvazo.content.block.BaseMachineBlock.setActive(level, pos, state, generator.lastBurned > 0.0D);
        generator.syncVisualStateToClients(level);
    }

    /** An empty digester takes the next item from the fuel slot. */
    private void loadFeed() {
        ItemStack stack = fuelInventory.getStackInSlot(0);
        if (feed > 0.0D || stack.isEmpty()) {
            return;
        }
        feed = feedValue(stack);
        feedItem = stack.getItem();
        fuelInventory.extractItem(0, 1, false);
    }

    /** Feed becomes gas at the retention's yield, never past the holder's capacity. */
    private void digest() {
        lastDigested = 0.0D;
        if (feed <= 0.0D) {
            return;
        }
        double yield = BiogasDigestion.gasYield(retentionDays);
        double room = BiogasDigestion.HOLDER_CAPACITY - gas;
        double digested = Math.min(feed, Math.min(FEED_PER_TICK, room / yield));
        if (digested <= 0.0D) {
            return;
        }
        feed -= digested;
        if (feed < EMPTY_GAS) {
            feed = 0.0D;
            feedItem = Items.AIR;
        }
        gas = Math.min(BiogasDigestion.HOLDER_CAPACITY, gas + digested * yield);
        lastDigested = digested;
        setChanged();
    }

    /** The engine's FE per tick, from the rolled generation and the retention. */
    private int engineRate() {
        return BiogasDigestion.engineRate(RATED_GENERATION * effectiveStats().effectiveEnergyGenerationMultiplier(),
                retentionDays);
    }

    /** Starts at start pressure, then burns whole FE into the buffer until the holder is empty. */
    private void runEngine() {
        lastBurned = 0.0D;
        if (!engineRunning && gas >= BiogasDigestion.ENGINE_START_GAS) {
            engineRunning = true;
        }
        if (!engineRunning) {
            return;
        }
        int made = Math.min(engineRate(), Math.min(energy.space(), (int) Math.ceil(gas - EMPTY_GAS)));
        if (made <= 0) {
            return;
        }
        double burned = Math.min(gas, made);
        burnGas(burned);
        energy.fill(made);
        lastBurned = burned;
    }

    /** A pump draws the gas off as Methane at the engine's rate; waits while a tank has no room. */
    private void takeOff() {
        lastBurned = 0.0D;
        if (gas <= 0.0D) {
            return;
        }
        double burned = Math.min(gas, engineRate());
        ItemStack first = gearInventory.getStackInSlot(2);
        boolean membrane = first.getItem() instanceof BiogasMembraneItem;
        double recovery = membrane ? BiogasMembraneItem.recovery(first) : BiogasDigestion.PUMP_RECOVERY;
        double methane = methaneCarry + burned * BiogasDigestion.METHANE_PER_FE * recovery;
        double exhaust = exhaustCarry + (membrane ? burned * BiogasDigestion.CARBON_EXHAUST_PER_FE : 0.0D);
        if (methaneTank.getSpace() < Math.floor(methane) || exhaustTank.getSpace() < Math.floor(exhaust)) {
            return;
        }
        int methaneOut = (int) Math.floor(methane);
        int exhaustOut = (int) Math.floor(exhaust);
        if (methaneOut > 0) {
            methaneTank.fill(new FluidStack(ModFluids.METHANE_SOURCE.get(), methaneOut), IFluidHandler.FluidAction.EXECUTE);
        }
        if (exhaustOut > 0) {
            exhaustTank.fill(new FluidStack(ModFluids.CARBON_EXHAUST_SOURCE.get(), exhaustOut),
                    IFluidHandler.FluidAction.EXECUTE);
        }
        methaneCarry = methane - methaneOut;
        exhaustCarry = exhaust - exhaustOut;
        burnGas(burned);
        lastBurned = burned;
    }

    private void burnGas(double burned) {
        gas -= burned;
        if (gas < EMPTY_GAS) {
            gas = 0.0D;
            engineRunning = false;
        }
        setChanged();
    }

    // ---- the tests' and renderer's view ----

    public ItemStackHandler getFuelInventory() {
        return fuelInventory;
    }

    @Override
    protected ItemStackHandler getMachineInventory() {
        return fuelInventory;
    }

    /** Every face takes fuel into slot 0. */
    @Override
    public IItemHandler getItemHandler(Direction side) {
        return fuelInput;
    }

    /** Every face gives Methane (then exhaust) and takes nothing. */
    public IFluidHandler getFluidHandler(Direction side) {
        return fluidHandler;
    }

    public void setRetentionDays(int days) {
        retentionDays = BiogasDigestion.clampRetention(days);
        setChanged();
    }

    public int retentionDays() {
        return retentionDays;
    }

    public double gasStored() {
        return gas;
    }

    public boolean engineRunning() {
        return engineRunning;
    }

    /**
     * Take-off needs a pump on the gas line: in slot 2, or in slot 3 behind a membrane. A membrane
     * with no pump behind it is ignored.
     */
    public boolean takeOffMode() {
        ItemStack first = gearInventory.getStackInSlot(2);
        if (isPump(first)) {
            return true;
        }
        return first.getItem() instanceof BiogasMembraneItem && isPump(gearInventory.getStackInSlot(3));
    }

    private static boolean isPump(ItemStack stack) {
        return stack.getItem() instanceof MachinePartItem part && part.partType() == MachinePartType.FLUID_PUMP;
    }

    public FluidTank methaneTank() {
        return methaneTank;
    }

    public FluidTank exhaustTank() {
        return exhaustTank;
    }

    @Override
    protected MachineStatAccumulator buildStats() {
        MachineStatAccumulator stats = new MachineStatAccumulator()
                .base(MachineStat.ENERGY_GENERATION, 1.0D);
        stats.apply(effectiveTraits());
        // The bio chamber's stats and rolled lines act on the digester and engine.
        ComponentBaseStatCatalog.applyEffectiveContribution(stats, gearInventory.getStackInSlot(0));
        return stats;
    }

    // ---- visual state ----

    /** The state clients were last sent. */
    public BioGeneratorVisualState visualState() {
        return visualState;
    }

    public BioGeneratorVisualState.Animation animation() {
        return animation;
    }

    /** What the machine shows now, built on the server. */
    public BioGeneratorVisualState currentVisualState() {
        float rate = (float) engineRate();
        return new BioGeneratorVisualState(
                (float) (gas / BiogasDigestion.HOLDER_CAPACITY),
                (float) Mth.clamp(feed / RICH_BIOMASS_FEED, 0.0D, 1.0D),
                (float) (lastDigested / FEED_PER_TICK),
                takeOffMode() ? 0.0F : (float) (lastBurned / rate),
                takeOffMode() ? (float) (lastBurned / rate) : 0.0F,
                !gearInventory.getStackInSlot(0).isEmpty(),
                lineKind(gearInventory.getStackInSlot(2)),
                lineKind(gearInventory.getStackInSlot(3)),
                feedItem);
    }

    /** 1 a pump, 2 a membrane, 0 nothing drawn. */
    private static int lineKind(ItemStack stack) {
        if (isPump(stack)) {
            return 1;
        }
        return stack.getItem() instanceof BiogasMembraneItem ? 2 : 0;
    }

    // ---- info, menu, saving ----

    @Override
    public MachineInfoSnapshot machineInfo() {
        boolean running = lastBurned > 0.0D;
        return MachineInfoSnapshot.builder("bio_generator")
                .state(MachineInfoSnapshot.workState(feed > 0.0D || gas > 0.0D, running, !running && feed <= 0.0D),
                        MachineInfoSnapshot.BlockedReason.NONE)
                .energy(energy.getEnergyStored(), BUFFER, takeOffMode() ? 0 : running ? engineRate() : 0)
                .output(energy.outputSummary())
                .refinement(machineTraits())
                .build();
    }

    public ContainerData getMenuData() {
        return menuData;
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new BioGeneratorMenu(containerId, playerInventory, this, menuData);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Fuel", fuelInventory.serializeNBT(registries));
        tag.put("Gear", gearInventory.serializeNBT(registries));
        tag.put("Methane", methaneTank.writeToNBT(registries, new CompoundTag()));
        tag.put("Exhaust", exhaustTank.writeToNBT(registries, new CompoundTag()));
        energy.save(tag);
        tag.putDouble("Feed", feed);
        tag.putString("FeedItem", net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(feedItem).toString());
        tag.putDouble("Gas", gas);
        tag.putBoolean("EngineRunning", engineRunning);
        tag.putInt("RetentionDays", retentionDays);
        tag.putDouble("MethaneCarry", methaneCarry);
        tag.putDouble("ExhaustCarry", exhaustCarry);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        fuelInventory.deserializeNBT(registries, tag.getCompound("Fuel"));
        gearInventory.deserializeNBT(registries, tag.getCompound("Gear"));
        methaneTank.readFromNBT(registries, tag.getCompound("Methane"));
        exhaustTank.readFromNBT(registries, tag.getCompound("Exhaust"));
        energy.load(tag);
        feed = Math.max(0.0D, tag.getDouble("Feed"));
        net.minecraft.resources.ResourceLocation item =
                net.minecraft.resources.ResourceLocation.tryParse(tag.getString("FeedItem"));
        feedItem = item == null ? Items.AIR : net.minecraft.core.registries.BuiltInRegistries.ITEM.get(item);
        gas = Mth.clamp(tag.getDouble("Gas"), 0.0D, BiogasDigestion.HOLDER_CAPACITY);
        engineRunning = tag.getBoolean("EngineRunning");
        retentionDays = tag.contains("RetentionDays")
                ? BiogasDigestion.clampRetention(tag.getInt("RetentionDays")) : BiogasDigestion.RATED_RETENTION_DAYS;
        methaneCarry = tag.getDouble("MethaneCarry");
        exhaustCarry = tag.getDouble("ExhaustCarry");
    }

    /** The take-off tanks as one drain-only handler: Methane first, then exhaust. */
    private final class TakeOffHandler implements IFluidHandler {
        private FluidTank tank(int index) {
            return index == 0 ? methaneTank : exhaustTank;
        }

        @Override
        public int getTanks() {
            return 2;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            return tank(tank).getFluid();
        }

        @Override
        public int getTankCapacity(int tank) {
            return tank(tank).getCapacity();
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            return false;
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            return 0;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            FluidStack drained = methaneTank.drain(resource, action);
            return drained.isEmpty() ? exhaustTank.drain(resource, action) : drained;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return methaneTank.isEmpty() ? exhaustTank.drain(maxDrain, action) : methaneTank.drain(maxDrain, action);
        }
    }
}
