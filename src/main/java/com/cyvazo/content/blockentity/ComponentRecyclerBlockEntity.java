package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.block.ComponentRecyclerBlock;
import com.cyvazo.content.energy.RecoveryFilterMaterial;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.GearParts;
import com.cyvazo.content.item.TankContents;
import com.cyvazo.content.itemfilter.ItemFilterMatcher;
import com.cyvazo.content.menu.ComponentRecyclerMenu;
import com.cyvazo.content.menu.WorkOrderMenuSupport;
import com.cyvazo.content.recipe.ComponentRecyclingRecipe;
import com.cyvazo.content.recycling.ComponentRecyclerChassis;
import com.cyvazo.content.recycling.DisassemblyHeadMaterial;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModRecipes;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineNameGenerator;
import com.cyvazo.rpg.MachinePartType;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineType;
import com.cyvazo.rpg.ModifierOperation;
import com.cyvazo.rpg.ModifierSlot;
import com.cyvazo.rpg.refinement.RefinementTargets;
import com.cyvazo.rpg.unique.UniqueItems;
import com.cyvazo.rpg.workorder.WorkObjectiveType;
import com.cyvazo.rpg.workorder.WorkOrderConditions;
import com.cyvazo.rpg.workorder.WorkOrderFamilies;
import com.cyvazo.rpg.workorder.WorkReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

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
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Component Recycler: its disassembly head pulls one input at a time apart into the recipe's
 * returns, on FE from its buffer and its battery cell. The first return always lands in a tray;
 * the others are only caught by a recovery filter. Returned gear comes back Unidentified. The
 * Crude chassis has no gear and no power: each turn of the Hand Crank above it turns the runner
 * one step, and a recycle takes as many turns as the chassis says.
 *
 * <p>Process slots: 0 input, 1-3 output trays. Gear slots: 0 battery cell, 1 disassembly head,
 * 2 recovery filter. The Recycler has no mastery family, so it earns no mastery.
 */
public class ComponentRecyclerBlockEntity extends WorkOrderMachineBlockEntity
        implements MenuProvider, MachineInfoProvider {
    public static final int SLOT_INPUT = 0;
    public static final int FIRST_TRAY = 1;
    public static final int PROCESS_SLOT_COUNT = 1 + ComponentRecyclerVisualState.OUTPUTS;

    public static final int SLOT_BATTERY_CELL = 0;
    public static final int SLOT_HEAD = 1;
    public static final int SLOT_FILTER = 2;
    public static final int GEAR_SLOT_COUNT = 3;

    public static final int STATUS_READY = 0;
    public static final int STATUS_MISSING_GEAR = 1;
    public static final int STATUS_NO_INPUT = 2;
    public static final int STATUS_NO_RECIPE = 3;
    public static final int STATUS_LEVEL_TOO_LOW = 4;
    public static final int STATUS_OUTPUT_FULL = 5;
    public static final int STATUS_NO_POWER = 6;

    public static final int DATA_PROGRESS = 0;
    public static final int DATA_PROCESSING_TICKS = 1;
    public static final int DATA_ENERGY = 2;
    public static final int DATA_ENERGY_CAPACITY = 3;
    public static final int DATA_STATUS = 4;
    public static final int DATA_WORK_ORDERS_START = 5;
    public static final int DATA_COUNT = DATA_WORK_ORDERS_START + WorkOrderMenuSupport.FIELD_COUNT;

    /** How long the runner keeps turning after a crank turn, in ticks. */
    private static final int CRANK_HOLD_TICKS = 10;
    private static final double NO_BATTERY_PROCESSING_SPEED = 0.8;

    private final ItemStackHandler processInventory = new ItemStackHandler(PROCESS_SLOT_COUNT) {
        /** Only known inputs go in; the trays are filled by the machine alone. */
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return slot == SLOT_INPUT && isKnownInput(stack);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (!isItemValid(slot, stack)) {
                return stack;
            }
            return super.insertItem(slot, stack, simulate);
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            if (slot == SLOT_INPUT && !ItemStack.isSameItemSameComponents(getStackInSlot(slot), stack)) {
                resetCycle();
            }
            super.setStackInSlot(slot, stack);
        }

        // A swapped input loses the half-done recycle.
        @Override
        protected void onContentsChanged(int slot) {
            if (slot == SLOT_INPUT && inputStack().isEmpty()) {
                resetCycle();
            }
            setChanged();
        }
    };

    private final ItemStackHandler gearInventory = new GearSlotHandler(GEAR_SLOT_COUNT, this::getLevel,
            (slot, stack) -> switch (slot) {
                case SLOT_BATTERY_CELL -> canInstallBatteryCell(stack);
                case SLOT_HEAD -> isDisassemblyHead(stack);
                case SLOT_FILTER -> isRecoveryFilter(stack);
                default -> false;
            },
            // A new head changes the Processing Level and the pace, so the cycle restarts; the
            // buffer is clamped since capacity may have dropped.
            slot -> {
                if (slot == SLOT_HEAD) {
                    resetCycle();
                }
                energy.clamp();
                setChanged();
            });

    private final IItemHandler inputHandler = MachineSlotView.input(processInventory, SLOT_INPUT);
    private final IItemHandler outputHandler = new MachineSlotView(processInventory,
            () -> ComponentRecyclerVisualState.OUTPUTS, index -> FIRST_TRAY + index, false);
    /** A hand-cranked recycler takes no FE. */
    private final IEnergyStorage trackedEnergyStorage =
            energyFlow.track(energy.storage(() -> !chassis().manual(), () -> false, false));
    private final RecipeCache<RecipeHolder<ComponentRecyclingRecipe>> recipes = new RecipeCache<>(1);
    private final ContainerData menuData = new ContainerData() {
        @Override
        public int get(int index) {
            if (index >= DATA_WORK_ORDERS_START && index < DATA_COUNT) {
                return WorkOrderMenuSupport.get(workOrders(), index - DATA_WORK_ORDERS_START, workOrderGameTime());
            }
            MachineStatAccumulator stats = effectiveStats();
            return switch (index) {
                case DATA_PROGRESS -> syncedProgress(DATA_PROGRESS, progress);
                case DATA_PROCESSING_TICKS -> inputStack().isEmpty() ? 0 : processingTicks(stats);
                case DATA_ENERGY -> energy.stored();
                case DATA_ENERGY_CAPACITY -> energy.capacity();
                case DATA_STATUS -> statusCode(stats, recipe());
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
    /** Ticks the hand-cranked runner keeps turning after its last crank turn. */
    private int crankHold;
    /** Crank turns since the machine was loaded; the renderer turns the runner by it. */
    private int cranks;
    private ComponentRecyclerVisualState visualState = ComponentRecyclerVisualState.IDLE;
    private final ComponentRecyclerVisualState.Animation animation = new ComponentRecyclerVisualState.Animation();

    public ComponentRecyclerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.COMPONENT_RECYCLER.get(), pos, state, MachineType.COMPONENT_RECYCLER, 0, 0, 1);
        trackStatSlots(gearInventory);
        showsVisualState(registries -> currentVisualState().save(registries), () -> currentVisualState().key(),
                (tag, registries) -> visualState = ComponentRecyclerVisualState.load(tag, registries));
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ComponentRecyclerBlockEntity recycler) {
        recycler.tickWorkOrders(level);
        if (recycler.chassis().manual()) {
            recycler.tickCrank(level, pos, state);
        } else {
            recycler.tickWork(level, pos, state);
        }
        recycler.syncVisualStateToClients(level);
    }

    /** The chassis; a Recycler block entity on any other block counts as Iron. */
    public ComponentRecyclerChassis chassis() {
        return getBlockState().getBlock() instanceof ComponentRecyclerBlock recycler
                ? recycler.chassis() : ComponentRecyclerChassis.IRON;
    }

    public ItemStackHandler getProcessInventory() {
        return processInventory;
    }

    public ItemStackHandler getGearInventory() {
        return gearInventory;
    }

    public IEnergyStorage getEnergyStorage(Direction side) {
        return trackedEnergyStorage;
    }

    /** A null side is the whole process inventory; the bottom gives the first tray, the other faces take input. */
    @Override
    public IItemHandler getItemHandler(Direction side) {
        return sidedItemHandler(side, outputHandler, inputHandler);
    }

    @Override
    protected ItemStackHandler getMachineInventory() {
        return processInventory;
    }

    // ---- what fits ----

    /**
     * Something a recipe pulls apart. A part still holding fluid is refused until emptied, so no
     * fluid is lost in the claw.
     */
    public boolean isKnownInput(ItemStack stack) {
        if (stack.isEmpty() || holdsFluid(stack) || level == null) {
            return false;
        }
        return level.getRecipeManager()
                .getRecipeFor(ModRecipes.COMPONENT_RECYCLING_TYPE.get(), new SingleRecipeInput(stack), level)
                .isPresent();
    }

    private static boolean holdsFluid(ItemStack stack) {
        TankContents contents = stack.get(ModDataComponents.TANK_CONTENTS.get());
        return contents != null && !contents.isEmpty();
    }

    /** A disassembly head whose stage the chassis can hold; the Crude chassis takes none. */
    public boolean isDisassemblyHead(ItemStack stack) {
        return fitsChassis(stack, MachinePartType.DISASSEMBLY_HEAD);
    }

    /** A recovery filter whose stage the chassis can hold; the Crude chassis takes none. */
    public boolean isRecoveryFilter(ItemStack stack) {
        return fitsChassis(stack, MachinePartType.RECOVERY_FILTER);
    }

    /** A battery cell fits when its stage is no higher than the chassis's; the Crude chassis takes none. */
    public boolean canInstallBatteryCell(ItemStack stack) {
        return !chassis().manual() && stack.getItem() instanceof BatteryCellItem cell
                && cell.material().stage() <= chassis().stage();
    }

    private boolean fitsChassis(ItemStack stack, MachinePartType type) {
        return !chassis().manual() && GearParts.is(stack, type)
                && ItemFilterMatcher.componentStage(stack).orElse(0) <= chassis().stage();
    }

    // ---- work ----

    private void tickWork(Level level, BlockPos pos, BlockState state) {
        MachineStatAccumulator stats = effectiveStats();
        Optional<ComponentRecyclingRecipe> recipe = recipe();
        int status = statusCode(stats, recipe);
        if (status != STATUS_READY) {
            if (status != STATUS_NO_POWER && status != STATUS_OUTPUT_FULL) {
                resetCycle();
            }
            BaseMachineBlock.setActive(level, pos, state, false);
            return;
        }
        ComponentRecyclingRecipe recycle = recipe.get();
        if (progress == 0 && ProcessingChance.rollInstant(level, stats)) {
            long fullCost = energyCost(stats);
            if (energy.consume(fullCost, true) >= fullCost) {
                markInstantProcess();
                energy.consume(fullCost, false);
                recycleOne(recycle);
                BaseMachineBlock.setActive(level, pos, state, true);
                return;
            }
        }
        energy.consume(energyCostPerTick(stats), false);
        progress++;
        if (progress >= processingTicks(stats)) {
            recycleOne(recycle);
        }
        BaseMachineBlock.setActive(level, pos, state, true);
        setChanged();
    }

    /** The hand-cranked runner only turns while cranked; between turns it winds down. */
    private void tickCrank(Level level, BlockPos pos, BlockState state) {
        if (crankHold > 0) {
            crankHold--;
        }
        if (recipe().isEmpty()) {
            resetCycle();
        }
        BaseMachineBlock.setActive(level, pos, state, crankHold > 0 && !inputStack().isEmpty());
    }

    /**
     * One turn of the Hand Crank at {@code crank}: it must be a Hand Crank right on top of a
     * Crude Recycler with something to recycle. Each turn moves the runner a step; the last step
     * of a recycle finishes it. Answers whether the turn did anything.
     */
    public boolean turnManualCrank(BlockPos crank) {
        if (level == null || level.isClientSide() || !chassis().manual() || !crank.equals(worldPosition.above())
                || !level.getBlockState(crank).is(ModBlocks.HAND_CRANK.get())) {
            return false;
        }
        Optional<ComponentRecyclingRecipe> recipe = recipe();
        if (statusCode(effectiveStats(), recipe) != STATUS_READY) {
            return false;
        }
        cranks++;
        crankHold = CRANK_HOLD_TICKS;
        progress++;
        if (progress >= chassis().craftTicks()) {
            recycleOne(recipe.get());
        }
        BaseMachineBlock.setActive(level, worldPosition, getBlockState(), true);
        setChanged();
        return true;
    }

    /** Takes one input, puts its returns in the trays and reports the recycle to the orders. */
    private void recycleOne(ComponentRecyclingRecipe recipe) {
        ItemStack input = inputStack();
        String itemId = BuiltInRegistries.ITEM.getKey(input.getItem()).toString();
        placeReturns(returns(recipe), false);
        input.shrink(1);
        processInventory.setStackInSlot(SLOT_INPUT, input);
        // The Processing Level the recycle needed is what a Stage filter on a recycle job compares.
        workOrderWork(new WorkReport(WorkObjectiveType.RECYCLE, recipe.requiredProcessingLevel(), 0, itemId, 1L)
                .withTicks(chassis().craftTicks()));
        progress = 0;
        setChanged();
    }

    /** The returns this Recycler catches: all of them with a recovery filter, else only the first. */
    private List<ItemStack> returns(ComponentRecyclingRecipe recipe) {
        List<ItemStack> returns = recipe.outputStacks(true);
        return isRecoveryFilter(filterStack()) || returns.isEmpty() ? returns : returns.subList(0, 1);
    }

    /**
     * Puts each return into a tray holding the same item with room, else the first empty tray.
     * Answers whether every return found a place; a simulation changes nothing.
     */
    private boolean placeReturns(List<ItemStack> returns, boolean simulate) {
        ItemStack[] trays = new ItemStack[ComponentRecyclerVisualState.OUTPUTS];
        for (int tray = 0; tray < trays.length; tray++) {
            trays[tray] = processInventory.getStackInSlot(FIRST_TRAY + tray).copy();
        }
        for (ItemStack stack : returns) {
            if (!placeReturn(trays, stack)) {
                return false;
            }
        }
        if (!simulate) {
            for (int tray = 0; tray < trays.length; tray++) {
                processInventory.setStackInSlot(FIRST_TRAY + tray, trays[tray]);
            }
        }
        return true;
    }

    private static boolean placeReturn(ItemStack[] trays, ItemStack stack) {
        for (int tray = 0; tray < trays.length; tray++) {
            if (!trays[tray].isEmpty() && ItemStack.isSameItemSameComponents(trays[tray], stack)
                    && trays[tray].getCount() + stack.getCount() <= trays[tray].getMaxStackSize()) {
                trays[tray].grow(stack.getCount());
                return true;
            }
        }
        for (int tray = 0; tray < trays.length; tray++) {
            if (trays[tray].isEmpty()) {
                trays[tray] = stack.copy();
                return true;
            }
        }
        return false;
    }

    /** The recipe for the input, remembered until the input changes. */
    private Optional<ComponentRecyclingRecipe> recipe() {
        if (level == null || inputStack().isEmpty() || holdsFluid(inputStack())) {
            return Optional.empty();
        }
        RecipeHolder<ComponentRecyclingRecipe> holder = recipes.find(0, level, inputStack(), (lvl, input, unused) ->
                lvl.getRecipeManager().getRecipeFor(ModRecipes.COMPONENT_RECYCLING_TYPE.get(),
                        new SingleRecipeInput(input), lvl));
        return Optional.ofNullable(holder).map(RecipeHolder::value);
    }

    /** Checks in a fixed order; the first unmet one is the status. The Crude chassis needs no head and no power. */
    private int statusCode(MachineStatAccumulator stats, Optional<ComponentRecyclingRecipe> recipe) {
        boolean manual = chassis().manual();
        if (!manual && !isDisassemblyHead(headStack())) {
            return STATUS_MISSING_GEAR;
        }
        if (inputStack().isEmpty()) {
            return STATUS_NO_INPUT;
        }
        if (recipe.isEmpty() || recipe.get().results().isEmpty()) {
            return STATUS_NO_RECIPE;
        }
        if (recipe.get().requiredProcessingLevel() > stats.intValue(MachineStat.PROCESSING_LEVEL)) {
            return STATUS_LEVEL_TOO_LOW;
        }
        if (!placeReturns(returns(recipe.get()), true)) {
            return STATUS_OUTPUT_FULL;
        }
        if (!manual) {
            int perTick = energyCostPerTick(stats);
            if (energy.consume(perTick, true) < perTick) {
                return STATUS_NO_POWER;
            }
        }
        return STATUS_READY;
    }

    private long energyCost(MachineStatAccumulator stats) {
        return stats.adjustedEnergyCost(chassis().energyPerCraft());
    }

    private int processingTicks(MachineStatAccumulator stats) {
        return chassis().manual() ? chassis().craftTicks() : stats.adjustedProcessingTicks(chassis().craftTicks());
    }

    /** The per-recycle cost spread over the recycle, rounded up. */
    private int energyCostPerTick(MachineStatAccumulator stats) {
        return Math.max(1, (int) Math.ceil((double) energyCost(stats) / processingTicks(stats)));
    }

    /**
     * The chassis gives the buffer, the head gives the Processing Level (its stage) and its pace;
     * then traits, the head's and filter's part stats, work-order conditions and the no-battery
     * penalty. A unique head that was never rolled counts its lines at their lowest.
     */
    @Override
    protected MachineStatAccumulator buildStats() {
        ItemStack head = headStack();
        boolean hasHead = isDisassemblyHead(head);
        MachineStatAccumulator stats = new MachineStatAccumulator()
                .base(MachineStat.ENERGY_CAPACITY, 16_000)
                .base(MachineStat.ENERGY_TRANSFER, 1_024)
                .base(MachineStat.PROCESSING_LEVEL, hasHead ? ItemFilterMatcher.componentStage(head).orElse(0) : 0);
        stats.apply(effectiveTraits());
        if (hasHead) {
            DisassemblyHeadMaterial material = headMaterial(head);
            if (material != null && material.speedPercent() > 0) {
                stats.apply(head.getHoverName(), new MachineModifier(ModifierSlot.IMPLICIT,
                        MachineStat.PROCESSING_SPEED, ModifierOperation.INCREASED_PERCENT, material.speedPercent()));
            }
        }
        for (int slot : new int[] {SLOT_HEAD, SLOT_FILTER}) {
            applyGearPartStats(stats, partWithTraits(gearInventory.getStackInSlot(slot)));
        }
        WorkOrderConditions.apply(stats, workOrders().activeOrder());
        if (!chassis().manual() && !BatteryCellItem.isBatteryCell(batteryCellStack())) {
            applyNoBatteryPenalty(stats, NO_BATTERY_PROCESSING_SPEED);
        }
        return stats;
    }

    /** The part as its stats read it: an unrolled unique gets its lowest lines on a copy. */
    private static ItemStack partWithTraits(ItemStack part) {
        if (part.isEmpty() || part.has(ModDataComponents.MACHINE_TRAITS.get()) || !UniqueItems.isUnique(part)) {
            return part;
        }
        ItemStack copy = part.copy();
        RefinementTargets.setTraits(copy, RefinementTargets.storedTraits(part));
        return copy;
    }

    private static DisassemblyHeadMaterial headMaterial(ItemStack head) {
        for (DisassemblyHeadMaterial material : DisassemblyHeadMaterial.values()) {
            if (head.is(ModItems.disassemblyHead(material).get())) {
                return material;
            }
        }
        return null;
    }

    // ---- visual state ----

    public ComponentRecyclerVisualState visualState() {
        return visualState;
    }

    public ComponentRecyclerVisualState.Animation animation() {
        return animation;
    }

    /** What the renderer draws, built from the live machine. */
    public ComponentRecyclerVisualState currentVisualState() {
        ItemStack cell = batteryCellStack();
        float charge = -1.0F;
        String cellName = "";
        if (cell.getItem() instanceof BatteryCellItem cellItem) {
            cellName = cellItem.material().getSerializedName();
            int capacity = batteryCell.capacity();
            charge = capacity <= 0 ? 0.0F : (float) batteryCell.energyStored() / capacity;
        }
        ItemStack input = inputStack();
        List<ItemStack> outputs = new ArrayList<>(ComponentRecyclerVisualState.OUTPUTS);
        for (int tray = 0; tray < ComponentRecyclerVisualState.OUTPUTS; tray++) {
            outputs.add(ComponentRecyclerVisualState.pile(processInventory.getStackInSlot(FIRST_TRAY + tray)));
        }
        boolean running = !input.isEmpty() && (chassis().manual()
                ? crankHold > 0 : getBlockState().getValue(BaseMachineBlock.ACTIVE));
        int craftTicks = processingTicks(effectiveStats());
        float wear = input.isEmpty() ? 0.0F : Math.min(1.0F, (float) progress / craftTicks);
        return new ComponentRecyclerVisualState(partName(headStack(), true), partName(filterStack(), false),
                cellName, charge, input.isEmpty() ? ItemStack.EMPTY : input.copyWithCount(1), List.copyOf(outputs),
                running, running ? craftTicks : 0, cranks, wear);
    }

    /** The claw or filter model of a part: its material, "unique" for a unique part, "" for none. */
    private String partName(ItemStack part, boolean head) {
        if (head ? !isDisassemblyHead(part) : !isRecoveryFilter(part)) {
            return "";
        }
        if (head) {
            DisassemblyHeadMaterial material = headMaterial(part);
            return material == null ? "unique" : material.getSerializedName();
        }
        for (RecoveryFilterMaterial material : RecoveryFilterMaterial.values()) {
            if (part.is(ModItems.recoveryFilter(material).get())) {
                return material.getSerializedName();
            }
        }
        return "unique";
    }

    // ---- info, menu, work orders ----

    @Override
    public MachineInfoSnapshot machineInfo() {
        MachineStatAccumulator stats = effectiveStats();
        int status = statusCode(stats, recipe());
        int demand = !chassis().manual() && (status == STATUS_READY || status == STATUS_NO_POWER)
                ? energyCostPerTick(stats) : 0;
        AdjacentEnergyConnector.Info connector = AdjacentEnergyConnector.forSink(level, worldPosition);
        return jobInfo("component_recycler", status == STATUS_READY, getBlockState().getValue(BaseMachineBlock.ACTIVE),
                        status == STATUS_NO_INPUT, statusKey(status), status == STATUS_OUTPUT_FULL)
                .stage(chassis().stage())
                .progress(progress, inputStack().isEmpty() ? 0 : processingTicks(stats))
                .energy(energy.stored(), energy.capacity(), -demand)
                .energyTelemetry(energyFlow.lastInput(), energyFlow.lastOutput(), connector.transferRate(),
                        AdjacentEnergyConnector.inputBottleneck(connector, demand))
                .build();
    }

    /** Ready and unknown codes give an empty key. */
    public static String statusKey(int status) {
        String name = switch (status) {
            case STATUS_MISSING_GEAR -> "missing_gear";
            case STATUS_NO_INPUT -> "no_input";
            case STATUS_NO_RECIPE -> "no_recipe";
            case STATUS_LEVEL_TOO_LOW -> "level_too_low";
            case STATUS_OUTPUT_FULL -> "output_full";
            case STATUS_NO_POWER -> "no_power";
            default -> "";
        };
        return name.isEmpty() ? "" : "cyvazo.component_recycler.status." + name;
    }

    @Override
    public Component getDisplayName() {
        return MachineNameGenerator.generatedName(machineTraits(),
                Component.translatable("container.cyvazo.component_recycler"));
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new ComponentRecyclerMenu(containerId, playerInventory, this, menuData);
    }

    @Override
    public String workOrderFamily() {
        return WorkOrderFamilies.COMPONENT_RECYCLER;
    }

    @Override
    public int workOrderStage() {
        return chassis().stage();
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
        tag.putInt("Progress", progress);
        tag.putInt("Energy", energy.internalStored());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        processInventory.deserializeNBT(registries, tag.getCompound("ProcessInventory"));
        gearInventory.deserializeNBT(registries, tag.getCompound("GearInventory"));
        progress = Math.max(0, tag.getInt("Progress"));
        energy.setInternal(Math.max(0, tag.getInt("Energy")));
        energy.clamp();
    }

    private void resetCycle() {
        progress = 0;
    }

    private ItemStack inputStack() {
        return processInventory.getStackInSlot(SLOT_INPUT);
    }

    @Override
    protected ItemStack batteryCellStack() {
        return gearInventory.getStackInSlot(SLOT_BATTERY_CELL);
    }

    private ItemStack headStack() {
        return gearInventory.getStackInSlot(SLOT_HEAD);
    }

    private ItemStack filterStack() {
        return gearInventory.getStackInSlot(SLOT_FILTER);
    }
}
