package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.block.FurnaceBlock;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.GearParts;
import com.cyvazo.content.itemfilter.ItemFilterMatcher;
import com.cyvazo.content.machine.FurnaceChassisMaterial;
import com.cyvazo.content.menu.FurnaceMenu;
import com.cyvazo.content.menu.MasteryMenuSupport;
import com.cyvazo.content.recipe.FurnaceRecipe;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModRecipes;
import com.cyvazo.content.workorder.WorkOrderEligibility;
import com.cyvazo.rpg.MachineNameGenerator;
import com.cyvazo.rpg.MachinePartType;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineType;
import com.cyvazo.rpg.progression.MachineMasteryFamily;
import com.cyvazo.rpg.progression.MachineProgressionState;
import com.cyvazo.rpg.progression.MegaPassiveTree;
import com.cyvazo.rpg.workorder.WorkObjectiveType;
import com.cyvazo.rpg.workorder.WorkOrderConditions;
import com.cyvazo.rpg.workorder.WorkReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Furnace: smelts in lanes, each lane a {@link HeatLane} driven by {@link HeatEngine}. The Stage 0
 * furnace burns fuel from slot 4 (or runs on FE with a Kiln Core); electric chassis run every lane on
 * the Heat Core in their single Gear slot and take a battery cell in slot 4. The heat slider raises
 * the setpoint up to the recipe's safe maximum, or past it with Blast Draft, where a lane above the
 * overheat line burns its smelt into Malformed Ingots; Nitrogen raises that line while it lasts.
 */
public class FurnaceBlockEntity extends MasteryMachineBlockEntity
        implements MenuProvider, MachineInfoProvider {
    public static final int LANES = FurnaceVisualState.LANES;
    /** Slots 0-3 are the lane inputs, slot 4 the cell or fuel, slots 5-8 the lane outputs. */
    public static final int SLOT_CELL_OR_FUEL = 4;
    public static final int FIRST_OUTPUT = 5;
    public static final int SLOT_COUNT = 9;
    public static final int SLOT_HEAT_CORE = 0;

    /**
     * Menu data: the furthest lane's work, energy, the hottest lane, the source's reach, the heat
     * slider, Nitrogen, the fire, lanes and stage; the mastery block read by MasteryMenuSupport
     * starts at 15.
     */
    public static final int DATA_PROGRESS = 0;
    public static final int DATA_ENERGY = 1;
    public static final int DATA_ENERGY_CAPACITY = 2;
    public static final int DATA_HEAT = 3;
    public static final int DATA_MAX_HEAT = 4;
    public static final int DATA_SLIDER = 5;
    public static final int DATA_NITROGEN = 6;
    public static final int DATA_BURN_TIME = 7;
    public static final int DATA_BURN_DURATION = 8;
    public static final int DATA_LANES = 9;
    public static final int DATA_STAGE = 10;
    public static final int DATA_MACHINE_PROGRESSION_START = 15;
    public static final int DATA_COUNT = DATA_MACHINE_PROGRESSION_START + MasteryMenuSupport.FIELD_COUNT;

    /** Highest heat a coal fire reaches without a core. */
    public static final int FUEL_MAX_HEAT = 900;
    /** The Kiln Core holds the Stage 0 furnace at this heat. */
    public static final int KILN_MAX_HEAT = 1000;
    /** Burn ticks one coal or charcoal gives. */
    private static final int COAL_BURN_TICKS = 1600;
    private static final double NO_BATTERY_PROCESSING_SPEED = 0.8;
    private static final int XP_PER_ITEM = 1;

    private final ItemStackHandler inventory = new ItemStackHandler(SLOT_COUNT) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            if (slot < LANES) {
                return slot < lanes() && recipeFor(stack).isPresent();
            }
            if (slot == SLOT_CELL_OR_FUEL) {
                // An electric chassis holds a cell; the Stage 0 furnace burns fuel unless a Kiln Core
                // makes it run on FE.
                return chassis().electric() ? BatteryCellItem.isBatteryCell(stack)
                        : !runsOnEnergy() && burnTicks(stack) > 0;
            }
            return false;
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (!isItemValid(slot, stack)) {
                return stack;
            }
            return super.insertItem(slot, stack, simulate);
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    private final ItemStackHandler gearInventory = new GearSlotHandler(1, this::getLevel,
            (slot, stack) -> chassis().electric() ? GearParts.is(stack, MachinePartType.HEAT_CORE)
                    : stack.is(ModItems.KILN_CORE.get()),
            slot -> {
                energy.clamp();
                setChanged();
            });

    private final HeatLane[] lanes = new HeatLane[LANES];
    private final InertAtmosphere atmosphere = new InertAtmosphere(this::setChanged, () -> chassis().electric());
    private final IItemHandler topHandler = new TopItemHandler();
    private final IItemHandler outputHandler =
            new MachineSlotView(inventory, this::lanes, index -> FIRST_OUTPUT + index, false);
    private final IEnergyStorage trackedEnergyStorage = energyFlow.track(energy.inputStorage(true));
    /** Heat Cores from a legacy multi-slot Gear save, waiting to be moved out. */
    private final List<ItemStack> displacedGear = new ArrayList<>();
    private final ContainerData menuData = new ContainerData() {
        @Override
        public int get(int index) {
            if (index >= DATA_MACHINE_PROGRESSION_START && index < DATA_COUNT) {
                return MasteryMenuSupport.get(FurnaceBlockEntity.this, index - DATA_MACHINE_PROGRESSION_START,
                        FurnaceBlockEntity.this::effectiveStats);
            }
            return switch (index) {
                case DATA_PROGRESS -> furthestWork();
                case DATA_ENERGY -> energy.stored();
                case DATA_ENERGY_CAPACITY -> energy.capacity();
                case DATA_HEAT -> hottestLane();
                case DATA_MAX_HEAT -> maxHeat();
                case DATA_SLIDER -> heatSlider;
                case DATA_NITROGEN -> atmosphere.amount();
                case DATA_BURN_TIME -> burnTime;
                case DATA_BURN_DURATION -> burnDuration;
                case DATA_LANES -> lanes();
                case DATA_STAGE -> chassis().stage();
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

    private int heatSlider;
    private int burnTime;
    private int burnDuration;
    private boolean working;
    private FurnaceVisualState visualState = FurnaceVisualState.IDLE;
    private final FurnaceVisualState.Animation animation = new FurnaceVisualState.Animation();

    public FurnaceBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.FURNACE.get(), pos, blockState, MachineType.FURNACE, 0, 0, 1);
        for (int lane = 0; lane < LANES; lane++) {
            lanes[lane] = new HeatLane();
        }
        trackStatSlots(gearInventory);
        showsVisualState(registries -> currentVisualState().save(), () -> currentVisualState().key(),
                (tag, registries) -> visualState = FurnaceVisualState.load(tag));
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, FurnaceBlockEntity furnace) {
        furnace.tickWorkOrders(level);
        furnace.moveDisplacedGear(level);
        furnace.tickLanes(level, pos, state);
        furnace.syncVisualStateToClients(level);
    }

    /** The chassis of the block this furnace sits in; PRIMITIVE for the Stage 0 furnace. */
    public FurnaceChassisMaterial chassis() {
        return getBlockState().getBlock() instanceof FurnaceBlock furnace ? furnace.material()
                : FurnaceChassisMaterial.PRIMITIVE;
    }

    /** The lanes this chassis smelts in. */
    public int activeProcessingSlots() {
        return chassis().processingSlots();
    }

    private int lanes() {
        return activeProcessingSlots();
    }

    /** Electric chassis always run on FE; the Stage 0 furnace does once a Kiln Core is fitted. */
    public boolean runsOnEnergy() {
        return chassis().electric() || gearInventory.getStackInSlot(SLOT_HEAT_CORE).is(ModItems.KILN_CORE.get());
    }

    /** Slider position 0..100: 0 holds the recipe's target, 100 the highest reachable setpoint. */
    public void setHeatSlider(int percent) {
        heatSlider = Math.max(0, Math.min(100, percent));
        setChanged();
    }

    public int heatSlider() {
        return heatSlider;
    }

    /**
     * The heat the furnace's source reaches: the Heat Core by its stage, the Kiln Core, or the coal
     * fire of the Stage 0 furnace; 0 for an electric chassis without a core.
     */
    public int maxHeat() {
        ItemStack core = gearInventory.getStackInSlot(SLOT_HEAT_CORE);
        if (core.is(ModItems.KILN_CORE.get())) {
            return KILN_MAX_HEAT;
        }
        if (!chassis().electric()) {
            return FUEL_MAX_HEAT;
        }
        if (!GearParts.is(core, MachinePartType.HEAT_CORE)) {
            return 0;
        }
        return coreMaxHeat(ItemFilterMatcher.componentStage(core).orElse(1));
    }

    /** Higher-stage cores reach hotter: stage 1 900, 2-3 1000, 4 1300, 5 and up 1800. */
    private static int coreMaxHeat(int stage) {
        return stage >= 5 ? 1_800 : stage == 4 ? 1_300 : stage >= 2 ? 1_000 : 900;
    }

    private void tickLanes(Level level, BlockPos pos, BlockState state) {
        atmosphere.beginTick();
        MachineStatAccumulator stats = effectiveStats();
        int maxHeat = maxHeat();
        boolean anyWorking = false;
        for (int index = 0; index < LANES; index++) {
            HeatLane lane = lanes[index];
            Optional<FurnaceRecipe> recipe = index < lanes() ? recipeFor(inventory.getStackInSlot(index)) : Optional.empty();
            // A lane without a smeltable input, or whose recipe is hotter than the source reaches,
            // cools down and forgets its cycle.
            if (recipe.isEmpty() || recipe.get().temperature() > maxHeat) {
                HeatEngine.idle(lane, stats, false);
                lane.resetCycle();
                continue;
            }
            FurnaceRecipe smelt = recipe.get();
            int batch = batchFor(stats, inventory.getStackInSlot(index).getCount());
            HeatEngine.Envelope envelope = envelope(smelt, stats, maxHeat);
            HeatEngine.HeatSupply supply = supply(lane, stats);
            if (batch <= 0) {
                // Dense Batching waits for a full lot: the lane holds its heat but does no work.
                HeatEngine.hold(lane, envelope, stats, supply);
                continue;
            }
            if (!canOutput(index, envelope.failsAt(lane) ? new ItemStack(ModItems.MALFORMED_INGOT.get()) : smelt.result(), batch)) {
                // A blocked output keeps the lane hot and its input untouched.
                HeatEngine.hold(lane, envelope, stats, supply);
                continue;
            }
            HeatEngine.Load load = new HeatEngine.Load(smelt.heat(), HeatEngine.speed(stats), batch);
            HeatEngine.Tick tick = HeatEngine.work(lane, envelope, stats, load, supply, level.getGameTime(), index);
            if (tick.working()) {
                anyWorking = true;
                atmosphere.use(tick.workTemperature(), HeatEngine.overheatTemperature(smelt.safeMaximum(), stats),
                        atmosphereBonus(stats));
            }
            if (HeatEngine.finished(lane, smelt.processingTicks())) {
                finishSmelt(index, smelt, batch, envelope);
            }
        }
        working = anyWorking;
        BaseMachineBlock.setActive(level, pos, state, anyWorking);
        setChanged();
    }

    /**
     * Items smelted together this cycle: up to the Batch Size; 0 while Dense Batching waits for a
     * full lot.
     */
    private int batchFor(MachineStatAccumulator stats, int available) {
        int size = Math.max(1, stats.intValue(MachineStat.BATCH_SIZE));
        if (MegaPassiveTree.has(machineProgression(), MegaPassiveTree.DENSE_BATCHING) && available < size) {
            return 0;
        }
        return Math.min(size, available);
    }

    private boolean blastDraft() {
        return MegaPassiveTree.has(machineProgression(), MegaPassiveTree.BLAST_DRAFT);
    }

    private double atmosphereBonus(MachineStatAccumulator stats) {
        return atmosphere.overheatBonus(blastDraft());
    }

    /** The lane's thermal band for a recipe; work starts three quarters of the way up to its target. */
    private HeatEngine.Envelope envelope(FurnaceRecipe smelt, MachineStatAccumulator stats, int maxHeat) {
        int target = smelt.temperature();
        int minimum = HeatEngine.AMBIENT + (target - HeatEngine.AMBIENT) * 3 / 4;
        return HeatEngine.envelope(minimum, target, smelt.safeMaximum(), 0.0, smelt.canFail(), blastDraft(), stats,
                heatSlider / 100.0, maxHeat, atmosphereBonus(stats));
    }

    /** FE buys the heat when the furnace runs on energy; otherwise the fire burns fuel. */
    private HeatEngine.HeatSupply supply(HeatLane lane, MachineStatAccumulator stats) {
        return runsOnEnergy() ? HeatEngine.electric(lane, stats, amount -> energy.draw(amount, false)) : HeatEngine.fuel(lane, this::burnFuel);
    }

    /**
     * Burns up to {@code ticks} burn ticks, lighting a new fuel item from slot 4 whenever the fire
     * runs out; returns how many burned.
     */
    private int burnFuel(int ticks) {
        int burned = 0;
        while (burned < ticks) {
            if (burnTime <= 0) {
                ItemStack fuel = inventory.getStackInSlot(SLOT_CELL_OR_FUEL);
                int fuelTicks = burnTicks(fuel);
                if (fuelTicks <= 0) {
                    break;
                }
                fuel.shrink(1);
                inventory.setStackInSlot(SLOT_CELL_OR_FUEL, fuel);
                burnTime = fuelTicks;
                burnDuration = fuelTicks;
            }
            int take = Math.min(ticks - burned, burnTime);
            burnTime -= take;
            burned += take;
        }
        return burned;
    }

    private static int burnTicks(ItemStack stack) {
        return stack.is(Items.COAL) || stack.is(Items.CHARCOAL) ? COAL_BURN_TICKS : 0;
    }

    /** The lane's output slot takes the whole batch, only onto the same item with the same components. */
    private boolean canOutput(int lane, ItemStack result, int batch) {
        ItemStack output = inventory.getStackInSlot(FIRST_OUTPUT + lane);
        int count = result.getCount() * batch;
        if (output.isEmpty()) {
            return count <= result.getMaxStackSize();
        }
        boolean same = ItemStack.isSameItemSameComponents(output, result);
        return same && output.getCount() + count <= output.getMaxStackSize();
    }

    /**
     * Ends a lane's cycle: the batch comes out as results, or as Malformed Ingots when the lane sits
     * above the overheat line, and the inputs are used up.
     */
    private void finishSmelt(int index, FurnaceRecipe smelt, int batch, HeatEngine.Envelope envelope) {
        HeatLane lane = lanes[index];
        boolean burnt = envelope.failsAt(lane);
        ItemStack made = burnt ? new ItemStack(ModItems.MALFORMED_INGOT.get(), batch)
                : smelt.result().copyWithCount(smelt.result().getCount() * batch);
        ItemStack output = inventory.getStackInSlot(FIRST_OUTPUT + index);
        if (!output.isEmpty() && !ItemStack.isSameItemSameComponents(output, made)) {
            // The output holds the other kind (good ingots or malformed ones): wait until it is taken.
            return;
        }
        ItemStack input = inventory.getStackInSlot(index);
        String itemId = BuiltInRegistries.ITEM.getKey(input.getItem()).toString();
        input.shrink(batch);
        inventory.setStackInSlot(index, input);
        inventory.setStackInSlot(FIRST_OUTPUT + index, output.isEmpty() ? made : output.copyWithCount(output.getCount() + made.getCount()));
        lane.resetCycle();
        int stage = WorkOrderEligibility.smeltStage(smelt);
        int band = MachineProgressionState.progressionBand(1 + stage * 3);
        int quarters = MachineProgressionState.xpQuarters(machineProgression().level(), band);
        grantMasteryXp(MachineProgressionState.workXp((XP_PER_ITEM + stage) * batch, band), quarters);
        if (!burnt) {
            workOrderWork(new WorkReport(WorkObjectiveType.SMELT, stage, 0, itemId, batch)
                    .withTicks(smelt.processingTicks()));
        } else {
            // A burnt smelt is the lining's failure: a brittle-lining job loses its progress.
            workOrderSetback(WorkOrderConditions.BRITTLE_LINING);
        }
    }

    /** The furnace recipe for an item, if any. */
    private Optional<FurnaceRecipe> recipeFor(ItemStack stack) {
        if (stack.isEmpty() || level == null) {
            return Optional.empty();
        }
        return level.getRecipeManager()
                .getRecipeFor(ModRecipes.FURNACE_TYPE.get(), new SingleRecipeInput(stack), level)
                .map(holder -> holder.value());
    }

    /**
     * Pushes Heat Cores a legacy save held in extra Gear slots into a neighbouring inventory, and
     * drops what no neighbour takes.
     */
    private void moveDisplacedGear(Level level) {
        if (displacedGear.isEmpty()) {
            return;
        }
        for (int i = 0; i < displacedGear.size(); i++) {
            ItemStack stack = displacedGear.get(i);
            for (Direction side : Direction.values()) {
                if (stack.isEmpty()) {
                    break;
                }
                IItemHandler target = level.getCapability(Capabilities.ItemHandler.BLOCK,
                        worldPosition.relative(side), side.getOpposite());
                if (target != null) {
                    stack = ItemHandlerHelper.insertItem(target, stack, false);
                }
            }
            if (!stack.isEmpty()) {
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack);
            }
        }
        displacedGear.clear();
        setChanged();
    }

    public FurnaceVisualState visualState() {
        return visualState;
    }

    public FurnaceVisualState.Animation animation() {
        return animation;
    }

    /** The render-only state, built from the live lanes, parts, cell and tank. */
    public FurnaceVisualState currentVisualState() {
        MachineStatAccumulator stats = effectiveStats();
        int maxHeat = maxHeat();
        int[] heat = new int[LANES];
        int[] target = new int[LANES];
        int[] setpoint = new int[LANES];
        int[] overheat = new int[LANES];
        Item[] inputs = FurnaceVisualState.emptyInputs();
        int wobble = 0;
        for (int index = 0; index < LANES; index++) {
            heat[index] = lanes[index].temperature();
            if (index >= lanes()) {
                continue;
            }
            ItemStack input = inventory.getStackInSlot(index);
            inputs[index] = input.isEmpty() ? Items.AIR : input.getItem();
            Optional<FurnaceRecipe> recipe = recipeFor(input);
            if (recipe.isPresent() && maxHeat > 0) {
                HeatEngine.Envelope envelope = envelope(recipe.get(), stats, maxHeat);
                target[index] = envelope.target();
                setpoint[index] = envelope.setpoint();
                overheat[index] = envelope.ungated() ? 0 : envelope.overheat();
                wobble = Math.max(wobble, (int) Math.round(HeatEngine.wobbleAmplitude(envelope, stats)));
            }
        }
        boolean electric = chassis().electric();
        ItemStack cell = electric ? batteryCellStack() : ItemStack.EMPTY;
        boolean hasCell = BatteryCellItem.isBatteryCell(cell);
        float charge = hasCell && batteryCell.capacity() > 0
                ? (float) batteryCell.energyStored() / batteryCell.capacity() : hasCell ? 0F : -1F;
        float burn = !runsOnEnergy() && burnDuration > 0 ? (float) burnTime / burnDuration : 0F;
        float nitrogen = electric ? (float) atmosphere.amount() / InertAtmosphere.CAPACITY : -1F;
        return new FurnaceVisualState(lanes(), heat, target, setpoint, overheat, inputs, maxHeat, wobble, working,
                burn, heatCoreName(), hasCell ? cellName(cell) : "", charge, nitrogen, atmosphere.lastUse() > 0);
    }

    /** The core's model key: its material, {@code kiln_core}, {@code unique}, or empty. */
    private String heatCoreName() {
        ItemStack core = gearInventory.getStackInSlot(SLOT_HEAT_CORE);
        if (core.is(ModItems.KILN_CORE.get())) {
            return FurnaceVisualState.KILN_CORE;
        }
        for (HeatCoreMaterial material : HeatCoreMaterial.values()) {
            if (core.is(ModItems.heatCore(material).get())) {
                return material.getSerializedName();
            }
        }
        return GearParts.is(core, MachinePartType.HEAT_CORE) ? "unique" : "";
    }

    private static String cellName(ItemStack cell) {
        return cell.getItem() instanceof BatteryCellItem item ? item.material().name().toLowerCase(Locale.ROOT) : "";
    }

    /** Lane inputs, cell or fuel, and lane outputs, in slot order. */
    public ItemStackHandler getInventory() {
        return inventory;
    }

    public ItemStackHandler getGearInventory() {
        return gearInventory;
    }

    public IEnergyStorage getEnergyStorage(Direction side) {
        return trackedEnergyStorage;
    }

    public ContainerData getMenuData() {
        return menuData;
    }

    /** The Nitrogen tank; the Stage 0 furnace has none. */
    public IFluidHandler getFluidHandler(Direction side) {
        return chassis().electric() ? atmosphere.inlet() : null;
    }

    /**
     * A null side is the whole inventory; the bottom gives outputs, every other face feeds the lanes
     * (and the fire of a fuel-burning furnace).
     */
    @Override
    public IItemHandler getItemHandler(Direction side) {
        return sidedItemHandler(side, outputHandler, topHandler);
    }

    @Override
    protected ItemStackHandler getMachineInventory() {
        return inventory;
    }

    /** Drops the items, gear and refinement slots; the Nitrogen is lost. */
    @Override
    public void dropInventory(Level level) {
        dropStacks(level, inventory, gearInventory);
        dropRefinementInventory(level);
    }

    /**
     * Traits, passive nodes, jewel lines, the core's part stats, passive attributes, jewel
     * thresholds and work-order conditions, then the no-battery penalty of an electric chassis.
     */
    @Override
    protected MachineStatAccumulator buildStats() {
        MachineStatAccumulator stats = new MachineStatAccumulator()
                .base(MachineStat.ENERGY_CAPACITY, 32_000)
                .base(MachineStat.ENERGY_TRANSFER, 4_096)
                .base(MachineStat.FLUID_CAPACITY, InertAtmosphere.CAPACITY)
                .base(MachineStat.MAX_TEMPERATURE, maxHeat());
        applyMasterySources(stats, gearInventory, SLOT_HEAT_CORE);
        if (chassis().electric() && !BatteryCellItem.isBatteryCell(batteryCellStack())) {
            applyNoBatteryPenalty(stats, NO_BATTERY_PROCESSING_SPEED);
        }
        return stats;
    }

    /** The hottest of the chassis's lanes. */
    private int hottestLane() {
        int hottest = 0;
        for (int index = 0; index < lanes(); index++) {
            hottest = Math.max(hottest, lanes[index].temperature());
        }
        return hottest;
    }

    /** The work done by the furthest lane, rounded up. */
    private int furthestWork() {
        int progress = 0;
        for (int index = 0; index < lanes(); index++) {
            progress = Math.max(progress, (int) Math.ceil(lanes[index].work()));
        }
        return progress;
    }

    @Override
    public MachineInfoSnapshot machineInfo() {
        int hottest = hottestLane();
        int progress = furthestWork();
        return MachineInfoSnapshot.builder("furnace")
                .stage(chassis().stage())
                .state(MachineInfoSnapshot.workState(working, working, !working), MachineInfoSnapshot.BlockedReason.NONE)
                .progress(progress, 0)
                .energy(energy.stored(), energy.capacity(), 0)
                .energyTelemetry(energyFlow.lastInput(), energyFlow.lastOutput(), 0, false)
                .refinement(machineTraits())
                .heat(hottest)
                .fuel(burnTime, burnDuration)
                .build();
    }

    @Override
    public Component getDisplayName() {
        return MachineNameGenerator.generatedName(machineTraits(), Component.translatable("container.cyvazo.furnace"));
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new FurnaceMenu(containerId, playerInventory, this, menuData);
    }

    @Override
    public MachineMasteryFamily masteryFamily() {
        return MachineMasteryFamily.FURNACE;
    }

    @Override
    public int ascendancyEntryStage() {
        return chassis().stage();
    }

    /** Mastery changes alter stats and behaviours, so the lanes restart their cycles. */
    @Override
    public void masteryChanged() {
        for (HeatLane lane : lanes) {
            lane.resetCycle();
        }
        energy.clamp();
        setChanged();
    }

    @Override
    public int workOrderStage() {
        return chassis().stage();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Inventory", inventory.serializeNBT(registries));
        if (displacedGear.isEmpty()) {
            tag.put("GearInventory", gearInventory.serializeNBT(registries));
        } else {
            // Heat Cores not yet moved out are kept in the extra slots of the legacy layout.
            ItemStackHandler legacyGear = new ItemStackHandler(1 + displacedGear.size());
            legacyGear.setStackInSlot(SLOT_HEAT_CORE, gearInventory.getStackInSlot(SLOT_HEAT_CORE));
            for (int i = 0; i < displacedGear.size(); i++) {
                legacyGear.setStackInSlot(1 + i, displacedGear.get(i));
            }
            tag.put("GearInventory", legacyGear.serializeNBT(registries));
        }
        ListTag heatLanes = new ListTag();
        for (HeatLane lane : lanes) {
            CompoundTag laneTag = new CompoundTag();
            lane.save(laneTag);
            heatLanes.add(laneTag);
        }
        tag.put("HeatLanes", heatLanes);
        tag.putInt("Energy", energy.internalStored());
        tag.putInt("HeatSlider", heatSlider);
        tag.putInt("BurnTime", burnTime);
        tag.putInt("BurnDuration", burnDuration);
        atmosphere.save(tag, registries);
    }

    /**
     * A legacy save with more than one Gear slot keeps its first part; the others wait to be moved
     * out into a neighbouring inventory on the next tick.
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
        if (inventory.getSlots() != SLOT_COUNT) {
            List<ItemStack> saved = new ArrayList<>();
            for (int slot = 0; slot < inventory.getSlots(); slot++) {
                saved.add(inventory.getStackInSlot(slot));
            }
            inventory.setSize(SLOT_COUNT);
            for (int slot = 0; slot < Math.min(SLOT_COUNT, saved.size()); slot++) {
                inventory.setStackInSlot(slot, saved.get(slot));
            }
        }
        gearInventory.deserializeNBT(registries, tag.getCompound("GearInventory"));
        if (gearInventory.getSlots() != 1) {
            List<ItemStack> saved = new ArrayList<>();
            for (int slot = 0; slot < gearInventory.getSlots(); slot++) {
                saved.add(gearInventory.getStackInSlot(slot));
            }
            gearInventory.setSize(1);
            if (!saved.isEmpty()) {
                gearInventory.setStackInSlot(SLOT_HEAT_CORE, saved.getFirst());
            }
            saved.stream().skip(1).filter(stack -> !stack.isEmpty()).forEach(displacedGear::add);
        }
        ListTag heatLanes = tag.getList("HeatLanes", Tag.TAG_COMPOUND);
        for (int index = 0; index < LANES; index++) {
            lanes[index].load(index < heatLanes.size() ? heatLanes.getCompound(index) : new CompoundTag());
        }
        energy.setInternal(Math.max(0, tag.getInt("Energy")));
        heatSlider = Math.max(0, Math.min(100, tag.getInt("HeatSlider")));
        burnTime = Math.max(0, tag.getInt("BurnTime"));
        burnDuration = Math.max(0, tag.getInt("BurnDuration"));
        atmosphere.load(tag, registries);
        energy.clamp();
    }

    @Override
    protected ItemStack batteryCellStack() {
        return chassis().electric() ? inventory.getStackInSlot(SLOT_CELL_OR_FUEL) : ItemStack.EMPTY;
    }

    /** Feeds the lanes: Even Feed spreads each stack over them, otherwise the slot given is filled. */
    private final class TopItemHandler implements IItemHandler {
        /** A fuel-burning furnace also takes its fuel here, in the slot after the lanes. */
        @Override
        public int getSlots() {
            return chassis().electric() ? lanes() : lanes() + 1;
        }

        /** The slot of the inventory behind a slot of this handler. */
        private int slot(int slot) {
            return slot < lanes() ? slot : SLOT_CELL_OR_FUEL;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return inventory.getStackInSlot(slot(slot));
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (stack.isEmpty() || !isItemValid(slot, stack)) {
                return stack;
            }
            if (slot >= lanes()) {
                return inventory.insertItem(SLOT_CELL_OR_FUEL, stack, simulate);
            }
            if (MegaPassiveTree.has(machineProgression(), MegaPassiveTree.EVEN_FEED)) {
                return EvenLaneFeed.insert(inventory, 0, lanes(), stack, simulate);
            }
            return inventory.insertItem(slot, stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return inventory.getSlotLimit(slot(slot));
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return slot < getSlots() && inventory.isItemValid(slot(slot), stack);
        }
    }
}
