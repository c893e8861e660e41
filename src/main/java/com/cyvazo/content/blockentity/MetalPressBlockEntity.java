package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.block.MetalPressBlock;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.GearParts;
import com.cyvazo.content.menu.MasteryMenuSupport;
import com.cyvazo.content.menu.MetalPressMenu;
import com.cyvazo.content.recipe.MetalPressRecipe;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModRecipes;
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

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Unit;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Metal Press: presses one metal item at a time under the Mold selected on its bed (gear slot
 * 2) into plates, gears or circuits. Heat is bought with FE through {@link HeatEngine}; a press
 * waits until the metal nears the recipe's temperature, and a press still hotter than the recipe's
 * overheat line only cools, so leftover heat never ruins a pressing. The Steel press shows a strain
 * meter; with the Hydrogen Quench ascendancy it takes Hydrogen into its cylinder and spends
 * {@link InertAtmosphere#HYDROGEN_PER_ANNEAL} mB on every item it presses, which comes out annealed.
 */
public class MetalPressBlockEntity extends MasteryMachineBlockEntity
        implements MenuProvider, MachineInfoProvider {
    public static final int CRUDE_STAGE = 3;
    public static final int STEEL_STAGE = 4;

    public static final int SLOT_INPUT = 0;
    public static final int SLOT_OUTPUT = 1;
    public static final int PROCESS_SLOT_COUNT = 2;

    public static final int SLOT_HEAT_CORE = 0;
    public static final int SLOT_SERVO = 1;
    /** The selected Mold, on the bed; slots 3-6 store more Molds on the rack. */
    public static final int SLOT_MOLD = 2;
    public static final int SLOT_BATTERY_CELL = 7;
    public static final int GEAR_SLOT_COUNT = 8;

    public static final int STATUS_READY = 0;
    public static final int STATUS_MISSING_GEAR = 1;
    public static final int STATUS_NO_INPUT = 2;
    public static final int STATUS_CORE_TOO_COLD = 3;
    public static final int STATUS_OUTPUT_FULL = 4;
    public static final int STATUS_NO_POWER = 5;

    public static final int DATA_PROGRESS = 0;
    public static final int DATA_PROCESSING_TICKS = 1;
    public static final int DATA_ENERGY = 2;
    public static final int DATA_ENERGY_CAPACITY = 3;
    public static final int DATA_STATUS = 4;
    public static final int DATA_HEAT = 5;
    public static final int DATA_TARGET = 6;
    public static final int DATA_MAX_HEAT = 7;
    public static final int DATA_GAS = 8;
    public static final int DATA_SLIDER = 9;
    public static final int DATA_MACHINE_PROGRESSION_START = 15;
    public static final int DATA_COUNT = 360;

    private static final double NO_BATTERY_PROCESSING_SPEED = 0.8;
    private static final int XP_PER_ITEM = 1;

    private final RecipeCache<MetalPressRecipe> recipes = new RecipeCache<>(1);

    /** Slot 0 takes metal some press recipe accepts; slot 1 is the tray, filled only by pressing. */
    private final ItemStackHandler processInventory = new ItemStackHandler(PROCESS_SLOT_COUNT) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return slot == SLOT_INPUT && pressable(stack);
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

    private final ItemStackHandler gearInventory = new GearSlotHandler(GEAR_SLOT_COUNT, this::getLevel,
            (slot, stack) -> switch (slot) {
                case SLOT_HEAT_CORE -> GearParts.is(stack, MachinePartType.HEAT_CORE);
                case SLOT_SERVO -> GearParts.is(stack, MachinePartType.SERVO);
                case SLOT_BATTERY_CELL -> BatteryCellItem.isBatteryCell(stack);
                default -> slot > SLOT_SERVO && slot < SLOT_BATTERY_CELL && !MetalPressRecipe.moldName(stack).isEmpty();
            },
            slot -> {
                energy.clamp();
                setChanged();
            });

    /** Only a Steel press with the Hydrogen Quench takes gas: Hydrogen, for annealing. */
    private final InertAtmosphere atmosphere = new InertAtmosphere(this::setChanged, this::hydrogenQuench,
            this::hydrogenQuench);
    private final IItemHandler inputHandler = MachineSlotView.input(processInventory, SLOT_INPUT);
    private final IItemHandler outputHandler = MachineSlotView.output(processInventory, SLOT_OUTPUT);
    private final IEnergyStorage trackedEnergyStorage = energyFlow.track(energy.inputStorage(true));
    private final HeatLane lane = new HeatLane();
    private final ContainerData menuData = new ContainerData() {
        @Override
        public int get(int index) {
            if (index >= DATA_MACHINE_PROGRESSION_START && index < DATA_COUNT) {
                return MasteryMenuSupport.get(MetalPressBlockEntity.this, index - DATA_MACHINE_PROGRESSION_START,
                        MetalPressBlockEntity.this::effectiveStats);
            }
            MetalPressRecipe recipe = currentRecipe();
            return switch (index) {
                case DATA_PROGRESS -> syncedProgress(DATA_PROGRESS, (int) lane.work());
                case DATA_PROCESSING_TICKS -> recipe == null ? 0 : recipe.processingTicks();
                case DATA_ENERGY -> energy.stored();
                case DATA_ENERGY_CAPACITY -> energy.capacity();
                case DATA_STATUS -> statusCode(effectiveStats(), recipe);
                case DATA_HEAT -> lane.temperature();
                case DATA_TARGET -> recipe == null ? 0 : recipe.temperature();
                case DATA_MAX_HEAT -> maxHeat();
                case DATA_GAS -> atmosphere.amount();
                case DATA_SLIDER -> heatSlider;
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

    /** The heat slider, in percent of the way from the recipe's temperature to the reach. */
    private int heatSlider;
    /** Pressings made so far; the renderer strikes the ram when it moves. */
    private int presses;
    private int batch = 1;
    private boolean working;
    private MetalPressVisualState visualState = MetalPressVisualState.IDLE;
    private final MetalPressVisualState.Animation animation = new MetalPressVisualState.Animation();

    public MetalPressBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.METAL_PRESS.get(), pos, blockState, MachineType.METAL_PRESS, 0, 0, 1);
        trackStatSlots(gearInventory);
        showsVisualState(registries -> currentVisualState().save(), () -> currentVisualState().key(),
                (tag, registries) -> visualState = MetalPressVisualState.load(tag));
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, MetalPressBlockEntity press) {
        press.tickWorkOrders(level);
        press.tickWork(level, pos, state);
        press.syncVisualStateToClients(level);
    }

    /** Whether this is the Crude press. */
    public boolean isCrude() {
        return getBlockState().getBlock() instanceof MetalPressBlock block && block.isCrude();
    }

    private int stage() {
        return isCrude() ? CRUDE_STAGE : STEEL_STAGE;
    }

    /** The Hydrogen Quench ascendancy node opens the Steel press's cylinder to Hydrogen. */
    private boolean hydrogenQuench() {
        return !isCrude() && MegaPassiveTree.has(machineProgression(), MegaPassiveTree.HYDROGEN_QUENCH);
    }

    /**
     * A pressing climbs toward its temperature and works from three quarters of the way there.
     * Stalls keep the cycle's work; losing the recipe or the gear abandons it.
     */
    private void tickWork(Level level, BlockPos pos, BlockState state) {
        atmosphere.beginTick();
        MachineStatAccumulator stats = effectiveStats();
        MetalPressRecipe recipe = currentRecipe();
        int status = statusCode(stats, recipe);
        working = false;
        if (status == STATUS_OUTPUT_FULL) {
            // A full tray keeps the press hot and its metal untouched.
            HeatEngine.hold(lane, envelope(recipe, stats), stats, HeatEngine.electric(lane, stats, amount -> energy.draw(amount, false)));
        } else if (status != STATUS_READY) {
            if (status != STATUS_NO_POWER) {
                lane.resetCycle();
            }
            HeatEngine.idle(lane, stats, false);
        } else {
            batch = batchFor(stats);
            HeatEngine.Envelope envelope = envelope(recipe, stats);
            HeatEngine.Tick tick = HeatEngine.work(lane, envelope, stats, load(recipe, stats),
                    HeatEngine.electric(lane, stats, amount -> energy.draw(amount, false)), level.getGameTime(), 0);
            working = tick.working();
            if (HeatEngine.finished(lane, recipe.processingTicks())) {
                press(recipe, envelope);
                lane.resetCycle();
            }
        }
        BaseMachineBlock.setActive(level, pos, state, working);
        setChanged();
    }

    /** Items pressed together: up to the Batch Size, never more than the die holds. */
    private int batchFor(MachineStatAccumulator stats) {
        return Math.max(1, Math.min(Math.max(1, stats.intValue(MachineStat.BATCH_SIZE)), inputStack().getCount()));
    }

    /**
     * Ends a cycle: the batch comes out as pressings, annealed when Hydrogen pays for all of them, or
     * as Malformed Ingots when the press sits above the overheat line, which breaks press streaks.
     */
    private void press(MetalPressRecipe recipe, HeatEngine.Envelope envelope) {
        boolean failed = envelope.failsAt(lane);
        ItemStack made = pressing(recipe, envelope, batch);
        boolean anneal = made.has(ModDataComponents.ANNEALED.get());
        ItemStack tray = outputStack();
        if (!tray.isEmpty() && !ItemStack.isSameItemSameComponents(tray, made)) {
            // The tray holds another kind: wait until it is taken.
            return;
        }
        if (anneal) {
            atmosphere.anneal(batch);
        }
        processInventory.extractItem(SLOT_INPUT, batch, false);
        processInventory.setStackInSlot(SLOT_OUTPUT, tray.isEmpty() ? made : tray.copyWithCount(tray.getCount() + made.getCount()));
        presses++;
        int band = MachineProgressionState.progressionBand(1 + stage() * 3);
        int quarters = MachineProgressionState.xpQuarters(machineProgression().level(), band);
        grantMasteryXp(MachineProgressionState.workXp((XP_PER_ITEM + stage()) * batch, band), quarters);
        if (failed) {
            workOrderStreakBroken();
            workOrderSetback(WorkOrderConditions.BRITTLE_LINING);
        } else {
            workOrderWork(new WorkReport(WorkObjectiveType.PRESS, stage(), 0,
                    BuiltInRegistries.ITEM.getKey(made.getItem()).toString(), made.getCount(), recipe.mold())
                    .withTicks(recipe.processingTicks()));
        }
    }

    /**
     * What a batch of {@code items} comes out as now: pressings, annealed when Hydrogen pays for all
     * of them, or Malformed Ingots when the press sits above the overheat line.
     */
    private ItemStack pressing(MetalPressRecipe recipe, HeatEngine.Envelope envelope, int items) {
        if (envelope.failsAt(lane)) {
            return new ItemStack(ModItems.MALFORMED_INGOT.get(), items);
        }
        ItemStack made = recipe.result().copyWithCount(recipe.result().getCount() * items);
        if (hydrogenQuench() && atmosphere.canAnneal(items)) {
            made.set(ModDataComponents.ANNEALED.get(), Unit.INSTANCE);
        }
        return made;
    }

    /** The recipe for the metal on the die under the selected Mold, or null; cached until either changes. */
    private MetalPressRecipe currentRecipe() {
        if (level == null) {
            return null;
        }
        ItemStack mold = gearInventory.getStackInSlot(SLOT_MOLD);
        return recipes.find(0, level, inputStack(), mold, MetalPressRecipes::find);
    }

    /** Whether any press recipe takes this metal, under whichever Mold. */
    private boolean pressable(ItemStack stack) {
        return level != null && !stack.isEmpty() && level.getRecipeManager()
                .getAllRecipesFor(ModRecipes.METAL_PRESS_TYPE.get()).stream()
                .anyMatch(holder -> holder.value().ingredient().test(stack));
    }

    /** The pressing's heat band: work starts three quarters of the way up to its temperature. */
    private HeatEngine.Envelope envelope(MetalPressRecipe recipe, MachineStatAccumulator stats) {
        int target = recipe.temperature();
        int minimum = HeatEngine.AMBIENT + (target - HeatEngine.AMBIENT) * 3 / 4;
        return HeatEngine.envelope(minimum, target, recipe.safeMaximum(), 0.0, recipe.canFail(), false, stats,
                heatSlider / 100.0, maxHeat());
    }

    private HeatEngine.Load load(MetalPressRecipe recipe, MachineStatAccumulator stats) {
        return new HeatEngine.Load(recipe.heat(), HeatEngine.speed(stats), batch);
    }

    /** The hottest the fitted Heat Core lets the press run; 0 without one. */
    public int maxHeat() {
        ItemStack core = gearInventory.getStackInSlot(SLOT_HEAT_CORE);
        if (!GearParts.is(core, MachinePartType.HEAT_CORE)) {
            return 0;
        }
        // Unique cores count as Titanium.
        HeatCoreMaterial material = HeatCoreMaterial.TITANIUM;
        for (HeatCoreMaterial candidate : HeatCoreMaterial.values()) {
            if (core.is(ModItems.heatCore(candidate).get())) {
                material = candidate;
            }
        }
        return switch (material) {
            case COPPER -> 400;
            case IRON -> 600;
            case BRONZE -> 900;
            case STEEL, ALUMINUM -> 1_100;
            case TITANIUM -> 1_500;
        };
    }

    /**
     * Fixed order, first failure wins. Power is only missing when nothing at all is stored, since
     * heat is bought in whatever amounts the buffer gives.
     */
    public int statusCode(MachineStatAccumulator stats, MetalPressRecipe recipe) {
        if (!GearParts.is(gearInventory.getStackInSlot(SLOT_HEAT_CORE), MachinePartType.HEAT_CORE)
                || MetalPressRecipe.moldName(gearInventory.getStackInSlot(SLOT_MOLD)).isEmpty()) {
            return STATUS_MISSING_GEAR;
        }
        if (recipe == null) {
            return STATUS_NO_INPUT;
        }
        if (recipe.temperature() > maxHeat()) {
            return STATUS_CORE_TOO_COLD;
        }
        if (!canOutput(pressing(recipe, envelope(recipe, stats), batchFor(stats)))) {
            return STATUS_OUTPUT_FULL;
        }
        if (energy.stored() <= 0) {
            return STATUS_NO_POWER;
        }
        return STATUS_READY;
    }

    /** The tray takes the whole batch, only onto the same item with the same components. */
    private boolean canOutput(ItemStack made) {
        ItemStack tray = outputStack();
        if (tray.isEmpty()) {
            return made.getCount() <= made.getMaxStackSize();
        }
        boolean same = ItemStack.isSameItemSameComponents(tray, made);
        return same && tray.getCount() + made.getCount() <= tray.getMaxStackSize();
    }

    public MetalPressVisualState visualState() {
        return visualState;
    }

    public MetalPressVisualState.Animation animation() {
        return animation;
    }

    /** Built from the live press; the heat band shows only while the die and Mold make a recipe. */
    public MetalPressVisualState currentVisualState() {
        MachineStatAccumulator stats = effectiveStats();
        MetalPressRecipe recipe = currentRecipe();
        int heat = lane.temperature();
        int target = 0;
        int setpoint = 0;
        int overheat = 0;
        int wobble = 0;
        float progress = 0.0F;
        int maxHeat = maxHeat();
        if (recipe != null && maxHeat > 0) {
            HeatEngine.Envelope envelope = envelope(recipe, stats);
            target = recipe.temperature();
            setpoint = envelope.setpoint();
            overheat = envelope.ungated() ? 0 : envelope.overheat();
            wobble = (int) Math.round(HeatEngine.wobbleAmplitude(envelope, stats));
            progress = (float) Math.min(1.0, lane.work() / recipe.processingTicks());
        }
        String[] rack = MetalPressVisualState.emptyRack();
        // Rack entry i shows gear slot i + 2; the selected Mold sits on the bed, so entry 0 stays empty.
        for (int index = 1; index < MetalPressVisualState.RACK_SLOTS; index++) {
            rack[index] = MetalPressRecipe.moldName(gearInventory.getStackInSlot(SLOT_MOLD + index));
        }
        ItemStack cell = batteryCellStack();
        boolean hasCell = BatteryCellItem.isBatteryCell(cell);
        float charge = hasCell ? (batteryCell.capacity() > 0 ? (float) batteryCell.energyStored() / batteryCell.capacity() : 0F)
                : -1F;
        ItemStack tray = outputStack();
        return new MetalPressVisualState(heat, target, setpoint, overheat, maxHeat, wobble, working, progress,
                presses, batch, itemOf(inputStack()), itemOf(tray),
                tray.isEmpty() ? 0F : (float) tray.getCount() / tray.getMaxStackSize(),
                MetalPressRecipe.moldName(gearInventory.getStackInSlot(SLOT_MOLD)), rack,
                partName(gearInventory.getStackInSlot(SLOT_HEAT_CORE)),
                partName(gearInventory.getStackInSlot(SLOT_SERVO)),
                hasCell ? ((BatteryCellItem) cell.getItem()).material().getSerializedName() : "",
                charge, (float) atmosphere.amount() / InertAtmosphere.CAPACITY, atmosphere.holdsHydrogen(),
                atmosphere.lastUse() > 0, isCrude() ? -1F : strain(recipe, heat));
    }

    /** Metal pressed colder than its temperature strains the ram: 0 at temperature, 1 at ambient. */
    private static float strain(MetalPressRecipe recipe, int heat) {
        if (recipe == null) {
            return 0F;
        }
        float span = Math.max(1, recipe.temperature() - HeatEngine.AMBIENT);
        return Math.max(0F, Math.min(1F, (recipe.temperature() - heat) / span));
    }

    private static Item itemOf(ItemStack stack) {
        return stack.isEmpty() ? Items.AIR : stack.getItem();
    }

    /** The model name of a part; the families are the parts this machine's slots take. */
    private static String partName(ItemStack stack) {
        return PartModelNames.of(stack, PartModelNames.HEAT_CORE, PartModelNames.SERVO);
    }

    /** Sets the heat slider, in percent; the menu's heat slider buttons call this. */
    public void setHeatSlider(int percent) {
        heatSlider = Math.max(0, Math.min(100, percent));
        setChanged();
    }

    public ItemStackHandler getProcessInventory() {
        return processInventory;
    }

    public ItemStackHandler getGearInventory() {
        return gearInventory;
    }

    public ContainerData getMenuData() {
        return menuData;
    }

    public IEnergyStorage getEnergyStorage(Direction side) {
        return trackedEnergyStorage;
    }

    /** The gas cylinder; it fills only while the press may take Hydrogen. */
    public IFluidHandler getFluidHandler(Direction side) {
        return atmosphere.inlet();
    }

    /** A null side is the whole inventory; the bottom gives pressings, every other face takes metal. */
    @Override
    public IItemHandler getItemHandler(Direction side) {
        return sidedItemHandler(side, outputHandler, inputHandler);
    }

    @Override
    protected ItemStackHandler getMachineInventory() {
        return processInventory;
    }

    /** Drops the items, gear and refinement slots; the gas is lost. */
    @Override
    public void dropInventory(Level level) {
        dropStacks(level, processInventory, gearInventory);
        dropRefinementInventory(level);
    }

    @Override
    public MachineMasteryFamily masteryFamily() {
        return MachineMasteryFamily.METAL_PRESS;
    }

    @Override
    public int ascendancyEntryStage() {
        return stage();
    }

    @Override
    public void masteryChanged() {
        lane.resetCycle();
        energy.clamp();
        setChanged();
    }

    @Override
    public int workOrderStage() {
        return stage();
    }

    /**
     * Traits, passive nodes, jewel lines, the parts' stats, passive attributes, jewel thresholds and
     * work-order conditions, then the no-battery penalty.
     */
    @Override
    protected MachineStatAccumulator buildStats() {
        MachineStatAccumulator stats = new MachineStatAccumulator()
                .base(MachineStat.ENERGY_CAPACITY, 32_000)
                .base(MachineStat.ENERGY_TRANSFER, 4_096)
                .base(MachineStat.FLUID_CAPACITY, InertAtmosphere.CAPACITY)
                .base(MachineStat.MAX_TEMPERATURE, maxHeat());
        applyMasterySources(stats, gearInventory, SLOT_HEAT_CORE, SLOT_SERVO, SLOT_BATTERY_CELL);
        if (!BatteryCellItem.isBatteryCell(batteryCellStack())) {
            applyNoBatteryPenalty(stats, NO_BATTERY_PROCESSING_SPEED);
        }
        return stats;
    }

    @Override
    public MachineInfoSnapshot machineInfo() {
        MachineStatAccumulator stats = effectiveStats();
        MetalPressRecipe recipe = currentRecipe();
        int status = statusCode(stats, recipe);
        return jobInfo(isCrude() ? "crude_metal_press" : "metal_press", status == STATUS_READY, working,
                        status == STATUS_NO_INPUT, statusKey(status), status == STATUS_OUTPUT_FULL)
                .stage(stage())
                .progress((int) Math.ceil(lane.work()), recipe == null ? 0 : recipe.processingTicks())
                .energy(energy.stored(), energy.capacity(), 0)
                .energyTelemetry(energyFlow.lastInput(), energyFlow.lastOutput(), 0, false)
                .heat(lane.temperature())
                .build();
    }

    /** Ready and any unknown code map to an empty key. */
    public static String statusKey(int status) {
        String name = switch (status) {
            case STATUS_MISSING_GEAR -> "missing_gear";
            case STATUS_NO_INPUT -> "no_input";
            case STATUS_CORE_TOO_COLD -> "core_too_cold";
            case STATUS_OUTPUT_FULL -> "output_full";
            case STATUS_NO_POWER -> "no_power";
            default -> "";
        };
        return name.isEmpty() ? "" : "cyvazo.metal_press.status." + name;
    }

    @Override
    public Component getDisplayName() {
        return MachineNameGenerator.generatedName(machineTraits(), Component.translatable(
                isCrude() ? "container.cyvazo.crude_metal_press" : "container.cyvazo.metal_press"));
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new MetalPressMenu(containerId, playerInventory, this, menuData);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("ProcessInventory", processInventory.serializeNBT(registries));
        tag.put("GearInventory", gearInventory.serializeNBT(registries));
        CompoundTag heat = new CompoundTag();
        lane.save(heat);
        tag.put("Heat", heat);
        tag.putInt("HeatSlider", heatSlider);
        tag.putInt("Presses", presses);
        tag.putInt("Energy", energy.internalStored());
        atmosphere.save(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        processInventory.deserializeNBT(registries, tag.getCompound("ProcessInventory"));
        gearInventory.deserializeNBT(registries, tag.getCompound("GearInventory"));
        lane.load(tag.getCompound("Heat"));
        heatSlider = Math.max(0, Math.min(100, tag.getInt("HeatSlider")));
        presses = Math.max(0, tag.getInt("Presses"));
        energy.setInternal(Math.max(0, tag.getInt("Energy")));
        atmosphere.load(tag, registries);
        energy.clamp();
    }

    private ItemStack inputStack() {
        return processInventory.getStackInSlot(SLOT_INPUT);
    }

    private ItemStack outputStack() {
        return processInventory.getStackInSlot(SLOT_OUTPUT);
    }

    @Override
    protected ItemStack batteryCellStack() {
        return gearInventory.getStackInSlot(SLOT_BATTERY_CELL);
    }
}
