package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.calibration.CalibrationState;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.menu.BatteryAssemblerMenu;
import com.cyvazo.content.menu.WorkOrderMenuSupport;
import com.cyvazo.content.recipe.BatteryAssemblyRecipe;
import com.cyvazo.content.recipe.BatteryAssemblyRecipeInput;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModRecipes;
import com.cyvazo.rpg.MachineNameGenerator;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineType;
import com.cyvazo.rpg.workorder.WorkObjectiveType;
import com.cyvazo.rpg.workorder.WorkOrderConditions;
import com.cyvazo.rpg.workorder.WorkOrderFamilies;
import com.cyvazo.rpg.workorder.WorkReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Battery Assembler: it puts one recipe's parts together, in any of its four input slots, with
 * a dose of fluid from its tank where the recipe asks for one, and racks the product. It runs on
 * FE from its buffer and its battery cell, and works {@code component_assembler} job chips.
 *
 * <p>Process slots: 0-3 inputs, 4 the remainder slot (crafting remainders wait there for the face
 * below), 5-8 the output rack. Gear slot 0: battery cell. The Assembler has no mastery family, so
 * it earns no mastery.
 */
public class BatteryAssemblerBlockEntity extends WorkOrderMachineBlockEntity
        implements MenuProvider, MachineInfoProvider {
    public static final int INPUT_SLOTS = BatteryAssemblerVisualState.SLOTS;
    public static final int SLOT_REMAINDER = INPUT_SLOTS;
    public static final int FIRST_OUTPUT = SLOT_REMAINDER + 1;
    public static final int PROCESS_SLOT_COUNT = FIRST_OUTPUT + BatteryAssemblerVisualState.SLOTS;

    public static final int SLOT_BATTERY_CELL = 0;
    public static final int GEAR_SLOT_COUNT = 1;

    public static final int TANK_CAPACITY = 8_000;

    public static final int STATUS_READY = 0;
    public static final int STATUS_NO_INPUT = 1;
    public static final int STATUS_OUTPUT_FULL = 2;
    public static final int STATUS_NO_POWER = 3;

    public static final int DATA_PROGRESS = 0;
    public static final int DATA_PROCESSING_TICKS = 1;
    public static final int DATA_ENERGY = 2;
    public static final int DATA_ENERGY_CAPACITY = 3;
    public static final int DATA_STATUS = 4;
    public static final int DATA_FLUID = 5;
    public static final int DATA_WORK_ORDERS_START = 6;
    public static final int DATA_COUNT = DATA_WORK_ORDERS_START + WorkOrderMenuSupport.FIELD_COUNT;

    private static final double NO_BATTERY_PROCESSING_SPEED = 0.8;

    private final InputSlotPlanner<BatteryAssemblyRecipeInput, BatteryAssemblyRecipe> planner =
            InputSlotPlanner.shapeless(ModRecipes.BATTERY_ASSEMBLY_TYPE, BatteryAssemblyRecipe::ingredients);
    private final RecipeCache<BatteryAssemblyRecipe> recipes = new RecipeCache<>(1);

    /** Inputs take a part only while a recipe it belongs to can still be finished; the rest is the machine's. */
    private final ItemStackHandler processInventory = new ItemStackHandler(PROCESS_SLOT_COUNT) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return slot < INPUT_SLOTS && planner.accepts(level, inputStacks(), slot, stack);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (!isItemValid(slot, stack)) {
                return stack;
            }
            return super.insertItem(slot, stack, simulate);
        }

        // An emptied input slot loses the half-done assembly.
        @Override
        protected void onContentsChanged(int slot) {
            if (slot < INPUT_SLOTS && getStackInSlot(slot).isEmpty()) {
                progress = 0;
            }
            setChanged();
        }
    };

    private final ItemStackHandler gearInventory = new GearSlotHandler(GEAR_SLOT_COUNT, this::getLevel,
            (slot, stack) -> slot == SLOT_BATTERY_CELL && BatteryCellItem.isBatteryCell(stack),
            // The buffer is clamped since the capacity may have dropped.
            slot -> {
                energy.clamp();
                setChanged();
            });

    private final FluidTank inputTank = new FluidTank(TANK_CAPACITY) {
        @Override
        protected void onContentsChanged() {
            setChanged();
        }
    };
    /**
     * The inputs, insert-only. Arriving parts go first to an input already holding the same item
     * with the fewest, so an ingredient listed twice fills its slots evenly.
     */
    private final IItemHandler inputHandler =
            new MachineSlotView(processInventory, () -> INPUT_SLOTS, index -> index, true) {
                @Override
                public ItemStack insertItem(int index, ItemStack stack, boolean simulate) {
                    return processInventory.insertItem(evenTarget(index, stack), stack, simulate);
                }
            };
    /** The remainder and the rack, extract-only. */
    private final IItemHandler outputHandler = new MachineSlotView(processInventory,
            () -> PROCESS_SLOT_COUNT - SLOT_REMAINDER, index -> SLOT_REMAINDER + index, false);
    private final IEnergyStorage trackedEnergyStorage = energyFlow.track(energy.inputStorage(false));
    private final ContainerData menuData = new ContainerData() {
        @Override
        public int get(int index) {
            if (index >= DATA_WORK_ORDERS_START && index < DATA_COUNT) {
                return WorkOrderMenuSupport.get(workOrders(), index - DATA_WORK_ORDERS_START, workOrderGameTime());
            }
            MachineStatAccumulator stats = effectiveStats();
            BatteryAssemblyRecipe recipe = currentRecipe();
            return switch (index) {
                case DATA_PROGRESS -> syncedProgress(DATA_PROGRESS, progress);
                case DATA_PROCESSING_TICKS -> recipe == null ? 0 : processingTicks(stats, recipe);
                case DATA_ENERGY -> energy.stored();
                case DATA_ENERGY_CAPACITY -> energy.capacity();
                case DATA_STATUS -> statusCode(stats, recipe);
                case DATA_FLUID -> inputTank.getFluidAmount();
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
    private BatteryAssemblerVisualState visualState = BatteryAssemblerVisualState.IDLE;
    private final BatteryAssemblerVisualState.Animation animation = new BatteryAssemblerVisualState.Animation();

    public BatteryAssemblerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BATTERY_ASSEMBLER.get(), pos, state, MachineType.BATTERY_ASSEMBLER, 0, 0, 1);
        trackStatSlots(gearInventory);
        showsVisualState(registries -> currentVisualState().save(registries), () -> currentVisualState().key(),
                (tag, registries) -> visualState = BatteryAssemblerVisualState.load(tag, registries));
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, BatteryAssemblerBlockEntity assembler) {
        assembler.tickWorkOrders(level);
        assembler.tickWork(level, pos, state);
        assembler.syncVisualStateToClients(level);
    }

    /**
     * What an assembly of {@code product} reports to work orders: an ASSEMBLE of the product's
     * id and count, whose stage is the battery cell's stage, or 0 for anything that is no cell.
     */
    public static WorkReport assemblyReport(ItemStack product) {
        int stage = product.getItem() instanceof BatteryCellItem cell ? cell.material().stage() : 0;
        return new WorkReport(WorkObjectiveType.ASSEMBLE, stage, 0,
                BuiltInRegistries.ITEM.getKey(product.getItem()).toString(), product.getCount());
    }

    public ItemStackHandler getProcessInventory() {
        return processInventory;
    }

    public ItemStackHandler getGearInventory() {
        return gearInventory;
    }

    public FluidTank getInputTank() {
        return inputTank;
    }

    public IEnergyStorage getEnergyStorage(Direction side) {
        return trackedEnergyStorage;
    }

    /** Every face fills and drains the one tank. */
    public IFluidHandler getFluidHandler(Direction side) {
        return inputTank;
    }

    /** A null side is the whole process inventory; the bottom gives the remainder and the rack, the other faces take parts. */
    @Override
    public IItemHandler getItemHandler(Direction side) {
        return sidedItemHandler(side, outputHandler, inputHandler);
    }

    @Override
    protected ItemStackHandler getMachineInventory() {
        return processInventory;
    }

    // ---- work ----

    /** An assembly pays its FE tick by tick and finishes all at once; a stall keeps its progress. */
    private void tickWork(Level level, BlockPos pos, BlockState state) {
        MachineStatAccumulator stats = effectiveStats();
        BatteryAssemblyRecipe recipe = currentRecipe();
        int status = statusCode(stats, recipe);
        if (status != STATUS_READY) {
            if (status == STATUS_NO_INPUT) {
                progress = 0;
            }
            BaseMachineBlock.setActive(level, pos, state, false);
            return;
        }
        if (progress == 0 && ProcessingChance.rollInstant(level, stats)) {
            long fullCost = stats.adjustedEnergyCost(recipe.energy());
            if (energy.consume(fullCost, true) >= fullCost) {
                markInstantProcess();
                energy.consume(fullCost, false);
                assemble(recipe, stats);
                BaseMachineBlock.setActive(level, pos, state, true);
                return;
            }
        }
        energy.consume(energyCostPerTick(stats, recipe), false);
        progress++;
        if (progress >= processingTicks(stats, recipe)) {
            assemble(recipe, stats);
        }
        BaseMachineBlock.setActive(level, pos, state, true);
        setChanged();
    }

    /** Takes one assembly's parts and dose, racks the product and reports it to the orders. */
    private void assemble(BatteryAssemblyRecipe recipe, MachineStatAccumulator stats) {
        int[] taken = recipe.consumed(input());
        ItemStack product = recipe.assemble(input(), level.registryAccess());
        ItemStack remainder = taken == null ? null : withRemainders(taken);
        for (int slot = 0; taken != null && slot < taken.length; slot++) {
            if (taken[slot] > 0) {
                // The product records the calibration of a calibrated part it was made from.
                CalibrationState calibration = processInventory.getStackInSlot(slot)
                        .get(ModDataComponents.CALIBRATION_STATE.get());
                if (calibration != null) {
                    product.set(ModDataComponents.SOURCE_CALIBRATION.get(), calibration);
                }
            }
        }
        if (remainder == null || !rack(product, true)) {
            return;
        }
        for (int slot = 0; slot < taken.length; slot++) {
            if (taken[slot] > 0) {
                processInventory.extractItem(slot, taken[slot], false);
            }
        }
        processInventory.setStackInSlot(SLOT_REMAINDER, remainder);
        inputTank.drain(recipe.fluidAmount(), IFluidHandler.FluidAction.EXECUTE);
        rack(product, false);
        workOrderWork(assemblyReport(product).withTicks(processingTicks(stats, recipe)));
        progress = 0;
        setChanged();
    }

    /**
     * What the remainder slot holds once the parts {@code taken} leave their crafting remainders
     * there (a Water Bucket its Bucket), or null when they don't fit beside what waits there.
     */
    private ItemStack withRemainders(int[] taken) {
        ItemStack held = processInventory.getStackInSlot(SLOT_REMAINDER);
        for (int slot = 0; slot < taken.length; slot++) {
            ItemStack left = taken[slot] > 0 ? processInventory.getStackInSlot(slot).getCraftingRemainingItem() : ItemStack.EMPTY;
            if (left.isEmpty()) {
                continue;
            }
            if (!held.isEmpty() && !ItemStack.isSameItemSameComponents(held, left)) {
                return null;
            }
            held = (held.isEmpty() ? left : held).copyWithCount(held.getCount() + taken[slot]);
        }
        return held.getCount() <= held.getMaxStackSize() ? held : null;
    }

    /**
     * Puts the product onto a rack slot holding the same item with room, else the first empty one.
     * Answers whether it fits; a simulation changes nothing.
     */
    private boolean rack(ItemStack product, boolean simulate) {
        for (int pass = 0; pass < 2; pass++) {
            for (int slot = FIRST_OUTPUT; slot < PROCESS_SLOT_COUNT; slot++) {
                ItemStack held = processInventory.getStackInSlot(slot);
                boolean fits = pass == 0
                        ? !held.isEmpty() && ItemStack.isSameItemSameComponents(held, product)
                                && held.getCount() + product.getCount() <= held.getMaxStackSize()
                        : held.isEmpty();
                if (fits) {
                    if (!simulate) {
                        processInventory.setStackInSlot(slot, held.isEmpty()
                                ? product.copy() : held.copyWithCount(held.getCount() + product.getCount()));
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /** The recipe the inputs and the tank make now, or null; cached until an input changes. */
    private BatteryAssemblyRecipe currentRecipe() {
        if (level == null) {
            return null;
        }
        ItemStack[] stacks = inputStacks();
        RecipeCache.Lookup<BatteryAssemblyRecipe> lookup = recipes.lookup(0, level);
        for (ItemStack stack : stacks) {
            lookup.item(stack);
        }
        return lookup.fluid(inputTank.getFluid())
                .find(() -> BatteryAssemblyRecipes.find(level, stacks, inputTank.getFluid()));
    }

    private ItemStack[] inputStacks() {
        ItemStack[] stacks = new ItemStack[INPUT_SLOTS];
        for (int slot = 0; slot < INPUT_SLOTS; slot++) {
            stacks[slot] = processInventory.getStackInSlot(slot);
        }
        return stacks;
    }

    private BatteryAssemblyRecipeInput input() {
        return new BatteryAssemblyRecipeInput(Arrays.asList(inputStacks()), inputTank.getFluid());
    }

    /** Checks in a fixed order; the first unmet one is the status. */
    private int statusCode(MachineStatAccumulator stats, BatteryAssemblyRecipe recipe) {
        if (recipe == null) {
            return STATUS_NO_INPUT;
        }
        int[] taken = recipe.consumed(input());
        if (!rack(recipe.result(), true) || taken != null && withRemainders(taken) == null) {
            return STATUS_OUTPUT_FULL;
        }
        int perTick = energyCostPerTick(stats, recipe);
        if (energy.consume(perTick, true) < perTick) {
            return STATUS_NO_POWER;
        }
        return STATUS_READY;
    }

    private static int processingTicks(MachineStatAccumulator stats, BatteryAssemblyRecipe recipe) {
        return Math.max(1, stats.adjustedProcessingTicks(recipe.processingTicks()));
    }

    /** The assembly's cost spread over its ticks, rounded up. */
    private static int energyCostPerTick(MachineStatAccumulator stats, BatteryAssemblyRecipe recipe) {
        return Math.max(1, (int) Math.ceil((double) stats.adjustedEnergyCost(recipe.energy())
                / processingTicks(stats, recipe)));
    }

    /** A plain buffer, then traits, part stats, work-order conditions and the no-battery penalty. */
    @Override
    protected MachineStatAccumulator buildStats() {
        MachineStatAccumulator stats = new MachineStatAccumulator()
                .base(MachineStat.ENERGY_CAPACITY, 16_000)
                .base(MachineStat.ENERGY_TRANSFER, 1_024);
        stats.apply(effectiveTraits());
        applyGearPartStats(stats, gearInventory, SLOT_BATTERY_CELL);
        WorkOrderConditions.apply(stats, workOrders().activeOrder());
        if (!BatteryCellItem.isBatteryCell(batteryCellStack())) {
            applyNoBatteryPenalty(stats, NO_BATTERY_PROCESSING_SPEED);
        }
        return stats;
    }

    // ---- visual state ----

    public BatteryAssemblerVisualState visualState() {
        return visualState;
    }

    public BatteryAssemblerVisualState.Animation animation() {
        return animation;
    }

    /** What the renderer draws, built from the live machine; the product stands on the nest while it works. */
    public BatteryAssemblerVisualState currentVisualState() {
        List<ItemStack> inputs = new ArrayList<>(BatteryAssemblerVisualState.SLOTS);
        List<ItemStack> outputs = new ArrayList<>(BatteryAssemblerVisualState.SLOTS);
        for (int slot = 0; slot < BatteryAssemblerVisualState.SLOTS; slot++) {
            inputs.add(BatteryAssemblerVisualState.pile(processInventory.getStackInSlot(slot)));
            outputs.add(BatteryAssemblerVisualState.pile(processInventory.getStackInSlot(FIRST_OUTPUT + slot)));
        }
        BatteryAssemblyRecipe recipe = currentRecipe();
        boolean working = recipe != null && getBlockState().getValue(BaseMachineBlock.ACTIVE);
        int craftTicks = working ? processingTicks(effectiveStats(), recipe) : 0;
        float done = working ? Math.min(1.0F, (float) progress / craftTicks) : 0.0F;
        ItemStack cell = batteryCellStack();
        String cellName = "";
        float charge = -1.0F;
        if (cell.getItem() instanceof BatteryCellItem cellItem) {
            cellName = cellItem.material().getSerializedName();
            int capacity = batteryCell.capacity();
            charge = capacity <= 0 ? 0.0F : (float) batteryCell.energyStored() / capacity;
        }
        FluidStack fluid = inputTank.getFluid();
        return new BatteryAssemblerVisualState(List.copyOf(inputs), List.copyOf(outputs),
                working ? recipe.result().copyWithCount(1) : ItemStack.EMPTY,
                fluid.isEmpty() ? "" : BuiltInRegistries.FLUID.getKey(fluid.getFluid()).toString(),
                inputTank.getCapacity() <= 0 ? 0.0F : (float) inputTank.getFluidAmount() / inputTank.getCapacity(),
                working && recipe.fluidAmount() > 0, working, done, craftTicks, cellName, charge);
    }

    // ---- info, menu, work orders ----

    @Override
    public MachineInfoSnapshot machineInfo() {
        MachineStatAccumulator stats = effectiveStats();
        BatteryAssemblyRecipe recipe = currentRecipe();
        int status = statusCode(stats, recipe);
        int demand = status == STATUS_READY || status == STATUS_NO_POWER ? energyCostPerTick(stats, recipe) : 0;
        AdjacentEnergyConnector.Info connector = AdjacentEnergyConnector.forSink(level, worldPosition);
        return jobInfo("battery_assembler", status == STATUS_READY, getBlockState().getValue(BaseMachineBlock.ACTIVE),
                        status == STATUS_NO_INPUT, statusKey(status), status == STATUS_OUTPUT_FULL)
                .progress(progress, recipe == null ? 0 : processingTicks(stats, recipe))
                .energy(energy.stored(), energy.capacity(), -demand)
                .energyTelemetry(energyFlow.lastInput(), energyFlow.lastOutput(), connector.transferRate(),
                        AdjacentEnergyConnector.inputBottleneck(connector, demand))
                .build();
    }

    /** Ready and unknown codes give an empty key. */
    public static String statusKey(int status) {
        String name = switch (status) {
            case STATUS_NO_INPUT -> "no_input";
            case STATUS_OUTPUT_FULL -> "output_full";
            case STATUS_NO_POWER -> "no_power";
            default -> "";
        };
        return name.isEmpty() ? "" : "cyvazo.battery_assembler.status." + name;
    }

    @Override
    public Component getDisplayName() {
        return MachineNameGenerator.generatedName(machineTraits(),
                Component.translatable("container.cyvazo.battery_assembler"));
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new BatteryAssemblerMenu(containerId, playerInventory, this, menuData);
    }

    @Override
    public String workOrderFamily() {
        return WorkOrderFamilies.COMPONENT_ASSEMBLER;
    }

    /** The assembler family has no stages. */
    @Override
    public int workOrderStage() {
        return 0;
    }

    /** Drops every slot and the refinement inventory at the machine. */
    @Override
    public void dropInventory(Level level) {
        dropStacks(level, processInventory, gearInventory);
        dropRefinementInventory(level);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("ProcessInventory", processInventory.serializeNBT(registries));
        tag.put("GearInventory", gearInventory.serializeNBT(registries));
        tag.put("Tank", inputTank.writeToNBT(registries, new CompoundTag()));
        tag.putInt("Progress", progress);
        tag.putInt("Energy", energy.internalStored());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        processInventory.deserializeNBT(registries, tag.getCompound("ProcessInventory"));
        gearInventory.deserializeNBT(registries, tag.getCompound("GearInventory"));
        inputTank.readFromNBT(registries, tag.getCompound("Tank"));
        progress = Math.max(0, tag.getInt("Progress"));
        energy.setInternal(Math.max(0, tag.getInt("Energy")));
        energy.clamp();
    }

    @Override
    protected ItemStack batteryCellStack() {
        return gearInventory.getStackInSlot(SLOT_BATTERY_CELL);
    }

    /**
     * The input slot a part offered to {@code slot} goes to: when {@code slot} already holds the
     * same item and the recipe lists that ingredient more than once, the next free or lower slot
     * for it, so repeated positions fill evenly; otherwise {@code slot} itself.
     */
    private int evenTarget(int slot, ItemStack stack) {
        ItemStack held = processInventory.getStackInSlot(slot);
        if (held.isEmpty() || !ItemStack.isSameItemSameComponents(held, stack)) {
            return slot;
        }
        int repeats = repeats(stack);
        if (repeats < 2) {
            return slot;
        }
        int target = slot;
        for (int other = 0; other < INPUT_SLOTS; other++) {
            ItemStack candidate = processInventory.getStackInSlot(other);
            boolean same = ItemStack.isSameItemSameComponents(candidate, stack);
            if (same && candidate.getCount() < processInventory.getStackInSlot(target).getCount()) {
                target = other;
            }
        }
        if (target == slot && positionsHeld(stack) < repeats) {
            for (int other = 0; other < INPUT_SLOTS; other++) {
                if (processInventory.getStackInSlot(other).isEmpty()) {
                    return other;
                }
            }
        }
        return target;
    }

    /** The most positions the part fills in a recipe the held inputs still belong to. */
    private int repeats(ItemStack stack) {
        if (level == null) {
            return 0;
        }
        ItemStack[] held = inputStacks();
        int most = 0;
        for (var holder : level.getRecipeManager().getAllRecipesFor(ModRecipes.BATTERY_ASSEMBLY_TYPE.get())) {
            List<Ingredient> ingredients = holder.value().ingredients();
            boolean belongs = Arrays.stream(held).allMatch(input -> input.isEmpty()
                    || ingredients.stream().anyMatch(ingredient -> ingredient.test(input)));
            if (belongs) {
                most = Math.max(most, (int) ingredients.stream().filter(ingredient -> ingredient.test(stack)).count());
            }
        }
        return most;
    }

    private int positionsHeld(ItemStack stack) {
        int held = 0;
        for (int slot = 0; slot < INPUT_SLOTS; slot++) {
            if (ItemStack.isSameItemSameComponents(processInventory.getStackInSlot(slot), stack)) {
                held++;
            }
        }
        return held;
    }
}
