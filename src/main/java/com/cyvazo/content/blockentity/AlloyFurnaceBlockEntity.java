package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.AlloyFurnaceBlock;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.GearParts;
import com.cyvazo.content.itemfilter.ItemFilterMatcher;
import com.cyvazo.content.machine.AlloyCrucibleMaterial;
import com.cyvazo.content.machine.AlloyFurnaceChassisMaterial;
import com.cyvazo.content.menu.AlloyFurnaceMenu;
import com.cyvazo.content.menu.MasteryMenuSupport;
import com.cyvazo.content.recipe.AlloyFurnaceRecipe;
import com.cyvazo.content.recipe.AlloyFurnaceRecipeInput;
import com.cyvazo.content.recipe.RecipeHeat;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModRecipes;
import com.cyvazo.rpg.MachineNameGenerator;
import com.cyvazo.rpg.MachinePartType;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineType;
import com.cyvazo.rpg.progression.MachineMasteryFamily;
import com.cyvazo.rpg.progression.MachineProgressionState;
import com.cyvazo.rpg.workorder.WorkObjectiveType;
import com.cyvazo.rpg.workorder.WorkReport;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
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
 * The Alloy Furnace: up to four hoppers feed a heated crucible that melts whole recipe sets into an
 * alloy. The crucible decides how many hoppers are open, the heat core how hot the crucible runs;
 * both must be fitted. Heat is bought with FE through {@link HeatEngine}; a batch is a number of
 * whole crafts, all finished at once. Nitrogen in the atmosphere tank raises the overheat line.
 */
public class AlloyFurnaceBlockEntity extends MasteryMachineBlockEntity
        implements MenuProvider, MachineInfoProvider {
    public static final int HOPPERS = AlloyFurnaceVisualState.HOPPERS;
    /** Slots 0-3 are the hoppers, slot 4 the alloy. */
    public static final int SLOT_OUTPUT = HOPPERS;
    public static final int PROCESS_SLOT_COUNT = HOPPERS + 1;

    public static final int SLOT_HEAT_CORE = 0;
    public static final int SLOT_CRUCIBLE = 1;
    public static final int SLOT_BATTERY_CELL = 2;
    public static final int SLOT_SERVO = 3;
    public static final int GEAR_SLOT_COUNT = 4;

    public static final int STATUS_READY = 0;
    public static final int STATUS_MISSING_GEAR = 1;
    public static final int STATUS_NO_INPUT = 2;
    public static final int STATUS_TOO_COLD = 3;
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
    public static final int DATA_NITROGEN = 8;
    public static final int DATA_SLIDER = 9;
    public static final int DATA_MACHINE_PROGRESSION_START = 15;
    public static final int DATA_COUNT = 360;

    private static final double NO_BATTERY_PROCESSING_SPEED = 0.8;
    /** Mastery XP one craft earns before the stage band. */
    private static final int XP_PER_CRAFT = 4;

    private final InputSlotPlanner<AlloyFurnaceRecipeInput, AlloyFurnaceRecipe> planner =
            InputSlotPlanner.shapeless(ModRecipes.ALLOY_FURNACE_TYPE, AlloyFurnaceRecipe::ingredientList);
    private final RecipeCache<AlloyFurnaceRecipe> recipes = new RecipeCache<>(1);

    /** Open hoppers take an ingredient only while a recipe it belongs to can still be finished. */
    private final ItemStackHandler processInventory = new ItemStackHandler(PROCESS_SLOT_COUNT) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return slot < hoppers() && planner.accepts(level, hopperStacks(), slot, stack);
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
                case SLOT_CRUCIBLE -> GearParts.is(stack, MachinePartType.ALLOY_CRUCIBLE);
                case SLOT_BATTERY_CELL -> BatteryCellItem.isBatteryCell(stack);
                case SLOT_SERVO -> GearParts.is(stack, MachinePartType.SERVO);
                default -> false;
            },
            // The crucible changes how many hoppers the faces show; any part may lower the capacity.
            slot -> {
                if (slot == SLOT_CRUCIBLE && level != null) {
                    level.invalidateCapabilities(worldPosition);
                }
                energy.clamp();
                setChanged();
            });

    private final HeatLane lane = new HeatLane();
    private final InertAtmosphere atmosphere = new InertAtmosphere(this::setChanged, () -> true);
    /** Insert-only over the open hoppers; the planner decides what each hopper may take. */
    private final IItemHandler topHandler = new MachineSlotView(processInventory, this::hoppers, index -> index, true);
    private final IItemHandler outputHandler = MachineSlotView.output(processInventory, SLOT_OUTPUT);
    private final IEnergyStorage trackedEnergyStorage = energyFlow.track(energy.inputStorage(false));
    private final ContainerData menuData = new ContainerData() {
        @Override
        public int get(int index) {
            if (index >= DATA_MACHINE_PROGRESSION_START && index < DATA_COUNT) {
                return MasteryMenuSupport.get(AlloyFurnaceBlockEntity.this, index - DATA_MACHINE_PROGRESSION_START,
                        AlloyFurnaceBlockEntity.this::effectiveStats);
            }
            AlloyFurnaceRecipe recipe = currentRecipe();
            return switch (index) {
                case DATA_PROGRESS -> syncedProgress(DATA_PROGRESS, (int) lane.work());
                case DATA_PROCESSING_TICKS -> recipe == null ? 0 : recipe.processingTicks();
                case DATA_ENERGY -> energy.stored();
                case DATA_ENERGY_CAPACITY -> energy.capacity();
                case DATA_STATUS -> statusCode(effectiveStats(), recipe);
                case DATA_HEAT -> lane.temperature();
                case DATA_TARGET -> recipe == null ? 0 : target(recipe);
                case DATA_MAX_HEAT -> maxHeat();
                case DATA_NITROGEN -> atmosphere.amount();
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

    /** Whether this cycle already rolled for an instant craft; one roll per cycle. */
    private boolean instantRolled;
    /** The heat slider, in percent of the way from the recipe's heat to the reach. */
    private int heatSlider;
    private AlloyFurnaceVisualState visualState = AlloyFurnaceVisualState.IDLE;
    private final AlloyFurnaceVisualState.Animation animation = new AlloyFurnaceVisualState.Animation();

    public AlloyFurnaceBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.ALLOY_FURNACE.get(), pos, blockState, MachineType.ALLOY_FURNACE, 0, 0, 1);
        trackStatSlots(gearInventory);
        showsVisualState(registries -> currentVisualState().save(), () -> currentVisualState().key(),
                (tag, registries) -> visualState = AlloyFurnaceVisualState.load(tag));
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AlloyFurnaceBlockEntity furnace) {
        furnace.tickWorkOrders(level);
        furnace.tickWork(level, pos, state);
        furnace.syncVisualStateToClients(level);
    }

    /** The chassis of the block this furnace sits in; Bronze if the block is not an Alloy Furnace. */
    public AlloyFurnaceChassisMaterial chassis() {
        return getBlockState().getBlock() instanceof AlloyFurnaceBlock furnace ? furnace.material()
                : AlloyFurnaceChassisMaterial.BRONZE;
    }

    /** Hoppers the fitted crucible opens: its material's count, four for a unique one, none without. */
    public int hoppers() {
        ItemStack crucible = gearInventory.getStackInSlot(SLOT_CRUCIBLE);
        for (AlloyCrucibleMaterial material : AlloyCrucibleMaterial.values()) {
            if (crucible.is(ModItems.alloyCrucible(material).get())) {
                return material.hoppers();
            }
        }
        return GearParts.is(crucible, MachinePartType.ALLOY_CRUCIBLE) ? HOPPERS : 0;
    }

    /**
     * A craft heats toward the recipe's temperature and works from three quarters of the way up.
     * Stalls keep the cycle's work; losing the recipe or the gear abandons it.
     */
    private void tickWork(Level level, BlockPos pos, BlockState state) {
        atmosphere.beginTick();
        MachineStatAccumulator stats = effectiveStats();
        AlloyFurnaceRecipe recipe = currentRecipe();
        int status = statusCode(stats, recipe);
        if (status != STATUS_READY) {
            if (status == STATUS_NO_INPUT || status == STATUS_MISSING_GEAR) {
                lane.resetCycle();
                instantRolled = false;
            }
            HeatEngine.idle(lane, stats, false);
            BaseMachineBlock.setActive(level, pos, state, false);
            return;
        }
        int crafts = crafts(stats, recipe);
        if (!instantRolled) {
            instantRolled = true;
            if (ProcessingChance.rollInstant(level, stats)) {
                markInstantProcess();
                alloy(recipe, crafts, stats);
                instantRolled = false;
                BaseMachineBlock.setActive(level, pos, state, true);
                setChanged();
                return;
            }
        }
        HeatEngine.Envelope envelope = envelope(recipe, stats);
        HeatEngine.Load load = new HeatEngine.Load(heat(recipe), HeatEngine.speed(stats), crafts);
        HeatEngine.Tick tick = HeatEngine.work(lane, envelope, stats, load,
                HeatEngine.electric(lane, stats, amount -> energy.draw(amount, false)), level.getGameTime(), 0);
        if (tick.working()) {
            atmosphere.use(tick.workTemperature(), HeatEngine.overheatTemperature(target(recipe), stats),
                    atmosphere.overheatBonus(true));
        }
        if (HeatEngine.finished(lane, recipe.processingTicks())) {
            alloy(recipe, crafts, stats);
            lane.resetCycle();
            instantRolled = false;
        }
        BaseMachineBlock.setActive(level, pos, state, tick.working());
        setChanged();
    }

    /**
     * Whole crafts in this batch: up to the Batch Size, as many as the hoppers cover and the output
     * slot has room for; at least 1 once the status is ready.
     */
    private int crafts(MachineStatAccumulator stats, AlloyFurnaceRecipe recipe) {
        int size = Math.max(1, stats.intValue(MachineStat.BATCH_SIZE));
        AlloyFurnaceRecipeInput input = input();
        int crafts = 1;
        while (crafts < size && recipe.consumed(input, crafts + 1) != null && canOutput(recipe, crafts + 1, stats)) {
            crafts++;
        }
        return crafts;
    }

    /**
     * The alloy a batch makes: the result per craft, scaled by the Output Amount multiplier where
     * the recipe allows it (never below the plain result).
     */
    private ItemStack made(AlloyFurnaceRecipe recipe, int crafts, MachineStatAccumulator stats) {
        int perCraft = recipe.result().getCount();
        if (recipe.bonusOutput()) {
            perCraft = Math.max(perCraft, (int) Math.floor(perCraft * stats.value(MachineStat.OUTPUT_AMOUNT) + 1.0e-9));
        }
        return recipe.result().copyWithCount(perCraft * crafts);
    }

    private boolean canOutput(AlloyFurnaceRecipe recipe, int crafts, MachineStatAccumulator stats) {
        ItemStack made = made(recipe, crafts, stats);
        ItemStack output = processInventory.getStackInSlot(SLOT_OUTPUT);
        if (output.isEmpty()) {
            return made.getCount() <= made.getMaxStackSize();
        }
        return ItemStack.isSameItemSameComponents(output, made)
                && output.getCount() + made.getCount() <= output.getMaxStackSize();
    }

    /** Draws the batch's ingredients, fills the output, and credits XP and work orders. */
    private void alloy(AlloyFurnaceRecipe recipe, int crafts, MachineStatAccumulator stats) {
        int[] taken = recipe.consumed(input(), crafts);
        if (taken == null || !canOutput(recipe, crafts, stats)) {
            return;
        }
        consumeInputs(processInventory, taken);
        ItemStack made = made(recipe, crafts, stats);
        ItemStack output = processInventory.getStackInSlot(SLOT_OUTPUT);
        processInventory.setStackInSlot(SLOT_OUTPUT,
                output.isEmpty() ? made : output.copyWithCount(output.getCount() + made.getCount()));
        int stage = chassis().stage();
        int band = MachineProgressionState.progressionBand(1 + stage * 3);
        int quarters = MachineProgressionState.xpQuarters(machineProgression().level(), band);
        grantMasteryXp(MachineProgressionState.workXp(XP_PER_CRAFT * crafts, band), quarters);
        workOrderWork(new WorkReport(WorkObjectiveType.ALLOY, stage, 0,
                BuiltInRegistries.ITEM.getKey(made.getItem()).toString(), made.getCount())
                .withTicks(recipe.processingTicks()));
    }

    /** The recipe the open hoppers make now, or null; cached until a hopper changes. */
    private AlloyFurnaceRecipe currentRecipe() {
        if (level == null) {
            return null;
        }
        ItemStack[] stacks = hopperStacks();
        RecipeCache.Lookup<AlloyFurnaceRecipe> lookup = recipes.lookup(0, level);
        for (int slot = 0; slot < HOPPERS; slot++) {
            lookup.item(slot < stacks.length ? stacks[slot] : ItemStack.EMPTY);
        }
        return lookup.find(() -> AlloyFurnaceRecipes.find(level, stacks));
    }

    /** The open hoppers' stacks, in hopper order. */
    private ItemStack[] hopperStacks() {
        ItemStack[] stacks = new ItemStack[hoppers()];
        for (int slot = 0; slot < stacks.length; slot++) {
            stacks[slot] = processInventory.getStackInSlot(slot);
        }
        return stacks;
    }

    private AlloyFurnaceRecipeInput input() {
        return new AlloyFurnaceRecipeInput(hopperStacks());
    }

    /** The heat a recipe melts at; a recipe naming none melts cold. */
    private static int target(AlloyFurnaceRecipe recipe) {
        return Math.max(HeatEngine.AMBIENT, recipe.minimumTemperature());
    }

    /** Heat a craft absorbs per tick at full rate: the recipe's FE spread over its ticks. */
    private static double heat(AlloyFurnaceRecipe recipe) {
        return Math.max(1.0, RecipeHeat.fromLegacyEnergy(recipe.energy(), 1.0) / (double) recipe.processingTicks());
    }

    /** The crucible's band: works from three quarters of the way up; an alloy never burns. */
    private HeatEngine.Envelope envelope(AlloyFurnaceRecipe recipe, MachineStatAccumulator stats) {
        int target = target(recipe);
        int minimum = HeatEngine.AMBIENT + (target - HeatEngine.AMBIENT) * 3 / 4;
        return HeatEngine.envelope(minimum, target, target, 0.0, false, false, stats, heatSlider / 100.0,
                Math.max(target, maxHeat()), atmosphere.overheatBonus(true));
    }

    /** The heat the fitted core reaches, by its stage; 0 without one. */
    public int maxHeat() {
        ItemStack core = gearInventory.getStackInSlot(SLOT_HEAT_CORE);
        if (!GearParts.is(core, MachinePartType.HEAT_CORE)) {
            return 0;
        }
        int stage = ItemFilterMatcher.componentStage(core).orElse(1);
        return stage >= 5 ? 1_800 : stage == 4 ? 1_300 : stage >= 2 ? 1_000 : 900;
    }

    /**
     * Fixed order, first failure wins. Power is only missing when nothing at all is stored, since
     * heat is bought in whatever amounts the buffer gives.
     */
    public int statusCode(MachineStatAccumulator stats, AlloyFurnaceRecipe recipe) {
        if (!GearParts.is(gearInventory.getStackInSlot(SLOT_HEAT_CORE), MachinePartType.HEAT_CORE)
                || hoppers() == 0) {
            return STATUS_MISSING_GEAR;
        }
        if (recipe == null) {
            return STATUS_NO_INPUT;
        }
        if (target(recipe) > maxHeat()) {
            return STATUS_TOO_COLD;
        }
        if (!canOutput(recipe, 1, stats)) {
            return STATUS_OUTPUT_FULL;
        }
        if (energy.stored() <= 0) {
            return STATUS_NO_POWER;
        }
        return STATUS_READY;
    }

    /** Ready and any unknown code map to an empty key. */
    public static String statusKey(int status) {
        String name = switch (status) {
            case STATUS_MISSING_GEAR -> "missing_gear";
            case STATUS_NO_INPUT -> "no_input";
            case STATUS_TOO_COLD -> "too_cold";
            case STATUS_OUTPUT_FULL -> "output_full";
            case STATUS_NO_POWER -> "no_power";
            default -> "";
        };
        return name.isEmpty() ? "" : "cyvazo.alloy_furnace.status." + name;
    }

    public AlloyFurnaceVisualState visualState() {
        return visualState;
    }

    public AlloyFurnaceVisualState.Animation animation() {
        return animation;
    }

    /** Built from the live machine; the heat band shows only while a recipe can run. */
    public AlloyFurnaceVisualState currentVisualState() {
        MachineStatAccumulator stats = effectiveStats();
        AlloyFurnaceRecipe recipe = currentRecipe();
        int maxHeat = maxHeat();
        int target = 0;
        int setpoint = 0;
        int overheat = 0;
        int wobble = 0;
        float melt = 0.0F;
        if (recipe != null && maxHeat > 0) {
            HeatEngine.Envelope envelope = envelope(recipe, stats);
            target = envelope.target();
            setpoint = envelope.setpoint();
            overheat = envelope.ungated() ? 0 : envelope.overheat();
            wobble = (int) Math.round(HeatEngine.wobbleAmplitude(envelope, stats));
            melt = (float) Math.min(1.0, lane.work() / recipe.processingTicks());
        }
        Item[] inputs = FurnaceVisualState.emptyInputs();
        for (int slot = 0; slot < HOPPERS; slot++) {
            ItemStack stack = processInventory.getStackInSlot(slot);
            inputs[slot] = stack.isEmpty() ? Items.AIR : stack.getItem();
        }
        ItemStack cell = batteryCellStack();
        boolean hasCell = BatteryCellItem.isBatteryCell(cell);
        float charge = hasCell && batteryCell.capacity() > 0
                ? (float) batteryCell.energyStored() / batteryCell.capacity() : hasCell ? 0.0F : -1.0F;
        boolean working = getBlockState().getValue(BaseMachineBlock.ACTIVE);
        return new AlloyFurnaceVisualState(lane.temperature(), target, setpoint, overheat, maxHeat, wobble, working,
                Math.max(1, Math.min(HOPPERS, hoppers())), inputs, melt,
                partName(gearInventory.getStackInSlot(SLOT_HEAT_CORE)),
                partName(gearInventory.getStackInSlot(SLOT_CRUCIBLE)),
                partName(gearInventory.getStackInSlot(SLOT_SERVO)),
                cell.getItem() instanceof BatteryCellItem item ? item.material().name().toLowerCase(Locale.ROOT) : "",
                charge, (float) atmosphere.amount() / InertAtmosphere.CAPACITY, atmosphere.lastUse() > 0);
    }

    /** The model name of a part; the families are the parts this machine's slots take. */
    private static String partName(ItemStack stack) {
        return PartModelNames.of(stack, PartModelNames.HEAT_CORE, PartModelNames.ALLOY_CRUCIBLE, PartModelNames.SERVO);
    }

    /** Sets the heat slider, in percent; the menu's heat slider buttons call this. */
    public void setHeatSlider(int percent) {
        heatSlider = Math.max(0, Math.min(100, percent));
        setChanged();
    }

    /** Hoppers 0-3, then the alloy in slot 4. */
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

    /** The Nitrogen tank's inlet. */
    public IFluidHandler getFluidHandler(Direction side) {
        return atmosphere.inlet();
    }

    /** A null side is the whole inventory; the bottom gives the alloy, every other face feeds the open hoppers. */
    @Override
    public IItemHandler getItemHandler(Direction side) {
        return sidedItemHandler(side, outputHandler, topHandler);
    }

    @Override
    protected ItemStackHandler getMachineInventory() {
        return processInventory;
    }

    /** Drops the items, gear and refinement slots; the Nitrogen is lost. */
    @Override
    public void dropInventory(Level level) {
        dropStacks(level, processInventory, gearInventory);
        dropRefinementInventory(level);
    }

    @Override
    public MachineMasteryFamily masteryFamily() {
        return MachineMasteryFamily.ALLOY_FURNACE;
    }

    @Override
    public int ascendancyEntryStage() {
        return chassis().stage();
    }

    @Override
    public void masteryChanged() {
        energy.clamp();
        setChanged();
    }

    @Override
    public int workOrderStage() {
        return chassis().stage();
    }

    /** The Melter's order of sources, then the no-battery penalty. */
    @Override
    protected MachineStatAccumulator buildStats() {
        MachineStatAccumulator stats = new MachineStatAccumulator()
                .base(MachineStat.ENERGY_CAPACITY, 32_000)
                .base(MachineStat.ENERGY_TRANSFER, 4_096)
                .base(MachineStat.FLUID_CAPACITY, InertAtmosphere.CAPACITY)
                .base(MachineStat.MAX_TEMPERATURE, maxHeat());
        applyMasterySources(stats, gearInventory, SLOT_HEAT_CORE, SLOT_CRUCIBLE, SLOT_BATTERY_CELL, SLOT_SERVO);
        if (!BatteryCellItem.isBatteryCell(batteryCellStack())) {
            applyNoBatteryPenalty(stats, NO_BATTERY_PROCESSING_SPEED);
        }
        return stats;
    }

    @Override
    public MachineInfoSnapshot machineInfo() {
        MachineStatAccumulator stats = effectiveStats();
        AlloyFurnaceRecipe recipe = currentRecipe();
        int status = statusCode(stats, recipe);
        return jobInfo("alloy_furnace", status == STATUS_READY, getBlockState().getValue(BaseMachineBlock.ACTIVE),
                        status == STATUS_NO_INPUT, statusKey(status), status == STATUS_OUTPUT_FULL)
                .stage(chassis().stage())
                .progress((int) lane.work(), recipe == null ? 0 : recipe.processingTicks())
                .energy(energy.stored(), energy.capacity(), 0)
                .build();
    }

    @Override
    public Component getDisplayName() {
        return MachineNameGenerator.generatedName(machineTraits(),
                Component.translatable("container.cyvazo.alloy_furnace"));
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new AlloyFurnaceMenu(containerId, playerInventory, this, menuData);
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
        energy.setInternal(Math.max(0, tag.getInt("Energy")));
        atmosphere.load(tag, registries);
        energy.clamp();
    }

    @Override
    protected ItemStack batteryCellStack() {
        return gearInventory.getStackInSlot(SLOT_BATTERY_CELL);
    }
}
