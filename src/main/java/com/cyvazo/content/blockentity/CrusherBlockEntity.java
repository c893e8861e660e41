/*
 * Runs a grinding machine that turns one input item at a time into its recipe's result, paid for
 * with FE from its buffer. Each server tick, tickWork asks statusCode for the first blocking
 * condition. A jam holds everything for JAM_TICKS. Other stops either reset or keep progress. A
 * ready state either finishes at once on a lucky roll or spends one tick's energy and counts up to
 * the processing ticks. crushOne moves the item, pays out extra Output Amount, grants mastery XP
 * and reports to work orders. buildStats, drawing on the head, mastery sources and battery cell,
 * sets pace, cost and Processing Level, and the same status and stats feed the menu data, the info
 * snapshot and the visual state.
 */
package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.block.CrusherBlock;
import com.cyvazo.content.gear.IdentifyingItemHandler;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.GearParts;
import com.cyvazo.content.itemfilter.ItemFilterMatcher;
import com.cyvazo.content.machine.CrusherChassisMaterial;
import com.cyvazo.content.menu.CrusherMenu;
import com.cyvazo.content.menu.MasteryMenuSupport;
import com.cyvazo.content.recipe.CrusherRecipe;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModRecipes;
import com.cyvazo.rpg.MachineNameGenerator;
import com.cyvazo.rpg.MachinePartType;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineType;
import com.cyvazo.rpg.OutputAmountTracker;
import com.cyvazo.rpg.progression.MachineMasteryFamily;
import com.cyvazo.rpg.progression.MachineProgressionState;
import com.cyvazo.rpg.workorder.WorkObjectiveType;
import com.cyvazo.rpg.workorder.WorkOrderConditions;
import com.cyvazo.rpg.workorder.WorkReport;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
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
 * The Crusher: its crush head's rolls grind one input at a time into the recipe's result, on FE
 * from its buffer and its battery cell. A feed that needs a higher Processing Level than the
 * machine has jams the rolls for a while. The chassis sets the stage and the base pace.
 *
 * <p>One combined inventory: 0 input, 1 battery cell, 2 crush head, 3 output. Only the cell and
 * head slots identify what is set into them.
 */
public class CrusherBlockEntity extends MasteryMachineBlockEntity
        implements MenuProvider, MachineInfoProvider {
    /**
     * Slot indices of the single combined inventory, used by the menu, the automation views and
     * every helper below.
     */
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_BATTERY_CELL = 1;
    public static final int SLOT_CRUSH_HEAD = 2;
    public static final int SLOT_OUTPUT = 3;
    public static final int SLOT_COUNT = 4;

    /**
     * Status codes sent through DATA_STATUS; statusKey turns them into translation keys.
     */
    public static final int STATUS_READY = 0;
    public static final int STATUS_MISSING_GEAR = 1;
    public static final int STATUS_NO_INPUT = 2;
    public static final int STATUS_NO_RECIPE = 3;
    public static final int STATUS_JAMMED = 4;
    public static final int STATUS_OUTPUT_FULL = 5;
    public static final int STATUS_NO_POWER = 6;

    /**
     * Menu data: progress (-1 flags an instant finish), the cycle's ticks, energy, energy per tick,
     * status, Processing Level and stage; the mastery block read by MasteryMenuSupport starts at 15.
     */
    public static final int DATA_PROGRESS = 0;
    public static final int DATA_PROCESSING_TICKS = 1;
    public static final int DATA_ENERGY = 2;
    public static final int DATA_ENERGY_CAPACITY = 3;
    public static final int DATA_ENERGY_PER_TICK = 4;
    public static final int DATA_STATUS = 5;
    public static final int DATA_PROCESSING_LEVEL = 6;
    public static final int DATA_STAGE = 7;
    /**
     * Indices 8 to 14 are unused and read as 0; the mastery fields follow from 15, so DATA_COUNT
     * is 15 plus MasteryMenuSupport.FIELD_COUNT.
     */
    public static final int DATA_MACHINE_PROGRESSION_START = 15;
    public static final int DATA_COUNT = DATA_MACHINE_PROGRESSION_START + MasteryMenuSupport.FIELD_COUNT;

    /** How long a jam holds the rolls before the feed is tried again. */
    public static final int JAM_TICKS = 100;
    /**
     * Speed factor buildStats applies when no battery cell is installed.
     */
    private static final double NO_BATTERY_PROCESSING_SPEED = 0.8;
    /**
     * Base XP for each crushed item; crushOne adds the recipe's Processing Level to it.
     */
    private static final int XP_PER_ITEM = 1;

    private final ItemStackHandler inventory = new IdentifyingItemHandler(SLOT_COUNT, this::getLevel) {
        @Override
        protected boolean identifiesSlot(int slot) {
            return slot == SLOT_BATTERY_CELL || slot == SLOT_CRUSH_HEAD;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return switch (slot) {
                // The input slot takes anything that is neither a crush head nor a battery cell,
                // so gear cannot be fed to the rolls.
                case SLOT_INPUT -> !isCrushHead(stack) && !BatteryCellItem.isBatteryCell(stack);
                // A cell must also pass the chassis stage check.
                case SLOT_BATTERY_CELL -> canInstallBatteryCell(stack);
                case SLOT_CRUSH_HEAD -> isCrushHead(stack);
                default -> false;
            };
        }

        @Override
        public int getSlotLimit(int slot) {
            // The cell and head slots hold a single item each.
            return slot == SLOT_BATTERY_CELL || slot == SLOT_CRUSH_HEAD ? 1 : super.getSlotLimit(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Validity is checked before delegating, so an invalid stack comes back whole, such as
            // a cell staged above the chassis.
            if (!isItemValid(slot, stack)) {
                return stack;
            }
            return super.insertItem(slot, stack, simulate);
        }

        // A new head changes the Processing Level and the pace, so the cycle restarts; the
        // buffer is clamped since capacity may have dropped.
        @Override
        protected void onContentsChanged(int slot) {
            if (slot == SLOT_CRUSH_HEAD) {
                resetCycle();
            }
            // clamp runs on every slot change, not only the head's.
            energy.clamp();
            setChanged();
        }
    };
    private final IItemHandler inputHandler = MachineSlotView.input(inventory, SLOT_INPUT);
    private final IItemHandler outputHandler = MachineSlotView.output(inventory, SLOT_OUTPUT);
    /**
     * Wrapped by energyFlow so received FE is recorded for the input figure machineInfo reports.
     */
    private final IEnergyStorage trackedEnergyStorage = energyFlow.track(energy.inputStorage(false));
    /**
     * A single cache entry, used as entry 0 for the input slot.
     */
    private final RecipeCache<RecipeHolder<CrusherRecipe>> recipes = new RecipeCache<>(1);
    /** Read live by an open menu every tick: the stats and cell reads all go through caches. */
    private final ContainerData menuData = new ContainerData() {
        @Override
        public int get(int index) {
            // Mastery indices are forwarded with the offset removed, so MasteryMenuSupport sees
            // them from 0.
            if (index >= DATA_MACHINE_PROGRESSION_START && index < DATA_COUNT) {
                return MasteryMenuSupport.get(CrusherBlockEntity.this, index - DATA_MACHINE_PROGRESSION_START,
                        CrusherBlockEntity.this::effectiveStats);
            }
            // Processing ticks and energy per tick read 0 while the input slot is empty.
            MachineStatAccumulator stats = effectiveStats();
            return switch (index) {
                case DATA_PROGRESS -> syncedProgress(DATA_PROGRESS, progress);
                case DATA_PROCESSING_TICKS -> inputStack().isEmpty() ? 0 : processingTicks(stats);
                case DATA_ENERGY -> energy.stored();
                case DATA_ENERGY_CAPACITY -> energy.capacity();
                case DATA_ENERGY_PER_TICK -> inputStack().isEmpty() ? 0 : energyCostPerTick(stats);
                case DATA_STATUS -> statusCode(stats, recipe());
                case DATA_PROCESSING_LEVEL -> stats.intValue(MachineStat.PROCESSING_LEVEL);
                case DATA_STAGE -> chassis().stage();
                default -> 0;
            };
        }

        // Read-only: writes from the menu change nothing.
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    /**
     * Ticks into the current crush; cleared by resetCycle, by a jam and after every crush.
     */
    private int progress;
    /**
     * Ticks left in a jam; while above 0, tickWork does nothing else.
     */
    private int jamTicks;
    /** What Output Amount has earned beyond each crush's result and not paid out yet. */
    private List<OutputAmountTracker.SavedBank> outputBanks = List.of();
    private CrusherVisualState visualState = CrusherVisualState.IDLE;
    private final CrusherVisualState.Animation animation = new CrusherVisualState.Animation();

    public CrusherBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CRUSHER.get(), pos, state, MachineType.CRUSHER, 0, 0, 1);
        trackStatSlots(inventory);
        showsVisualState(registries -> currentVisualState().save(registries), () -> currentVisualState().key(),
                (tag, registries) -> visualState = CrusherVisualState.load(tag, registries));
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, CrusherBlockEntity crusher) {
        crusher.tickWorkOrders(level);
        crusher.tickWork(level, pos, state);
        crusher.syncVisualStateToClients(level);
    }

    /** The chassis; a Crusher block entity on any other block counts as Iron. */
    public CrusherChassisMaterial chassis() {
        return getBlockState().getBlock() instanceof CrusherBlock crusher ? crusher.material() : CrusherChassisMaterial.IRON;
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    public IEnergyStorage getEnergyStorage(Direction side) {
        return trackedEnergyStorage;
    }

    public ContainerData getMenuData() {
        return menuData;
    }

    /** A null side is the whole inventory; the bottom gives the output, the other faces take input. */
    @Override
    public IItemHandler getItemHandler(Direction side) {
        return sidedItemHandler(side, outputHandler, inputHandler);
    }

    @Override
    protected ItemStackHandler getMachineInventory() {
        return inventory;
    }

    /** How many times the installed cell's stats were built: only a changed cell rebuilds them. */
    public int cellStatsBuilds() {
        return batteryCell.builds();
    }

    /** A battery cell fits when its stage is no higher than the chassis's. */
    public boolean canInstallBatteryCell(ItemStack stack) {
        // So a stage 3 cell does not fit a stage 2 chassis.
        return stack.getItem() instanceof BatteryCellItem cell && cell.material().stage() <= chassis().stage();
    }

    public static boolean isCrushHead(ItemStack stack) {
        return GearParts.is(stack, MachinePartType.CRUSH_HEAD);
    }

    private void tickWork(Level level, BlockPos pos, BlockState state) {
        if (jamTicks > 0) {
            // The rolls stay still until the jam clears; the feed and progress wait.
            jamTicks--;
            BaseMachineBlock.setActive(level, pos, state, false);
            setChanged();
            return;
        }
        MachineStatAccumulator stats = effectiveStats();
        Optional<CrusherRecipe> recipe = recipe();
        int status = statusCode(stats, recipe);
        // jamTicks is 0 here, so JAMMED can only mean the feed needs a higher Processing Level
        // than the stats give.
        if (status == STATUS_JAMMED) {
            // A feed too hard for the head jams the jaws; the half-done crush is lost.
            jamTicks = JAM_TICKS;
            progress = 0;
            // Reports the jam to the work orders as a jammed-line setback.
            workOrderSetback(WorkOrderConditions.JAMMED_LINE);
            BaseMachineBlock.setActive(level, pos, state, false);
            setChanged();
            return;
        }
        if (status != STATUS_READY) {
            // No power and a full output only pause, keeping progress; a missing head, missing
            // input or missing recipe drops the progress made.
            if (status != STATUS_NO_POWER && status != STATUS_OUTPUT_FULL) {
                resetCycle();
            }
            BaseMachineBlock.setActive(level, pos, state, false);
            return;
        }
        CrusherRecipe crush = recipe.get();
        // Only at the start of a crush, and only if the buffer holds the whole craft's cost; the
        // simulated check means a roll without enough FE spends nothing and falls through to
        // normal ticking.
        if (progress == 0 && ProcessingChance.rollInstant(level, stats)) {
            long fullCost = energyCost(stats);
            if (energy.consume(fullCost, true) >= fullCost) {
                markInstantProcess();
                energy.consume(fullCost, false);
                crushOne(crush);
                BaseMachineBlock.setActive(level, pos, state, true);
                return;
            }
        }
        // statusCode already confirmed this tick's cost is available, so it is consumed without
        // simulating.
        int perTick = energyCostPerTick(stats);
        energy.consume(perTick, false);
        progress++;
        // The crush completes on the tick progress reaches the processing ticks, such as the 120th
        // tick of a 120-tick cycle.
        if (progress >= processingTicks(stats)) {
            crushOne(crush);
        }
        BaseMachineBlock.setActive(level, pos, state, true);
        setChanged();
    }

    /** Moves one input into the output, grants mastery XP and reports the work to the orders. */
    private void crushOne(CrusherRecipe recipe) {
        ItemStack input = inputStack();
        String itemId = BuiltInRegistries.ITEM.getKey(input.getItem()).toString();
        ItemStack result = recipe.result().copy();
        // The input shrinks in place and is written back so the handler registers the change.
        input.shrink(1);
        inventory.setStackInSlot(SLOT_INPUT, input);
        ItemStack output = inventory.getStackInSlot(SLOT_OUTPUT);
        // canOutput already confirmed the result fits, so growing the existing stack stays within
        // its limit.
        if (output.isEmpty()) {
            inventory.setStackInSlot(SLOT_OUTPUT, result);
        } else {
            output.grow(result.getCount());
            inventory.setStackInSlot(SLOT_OUTPUT, output);
        }
        // Output Amount earnings build up across crushes in outputBanks; pay returns the new
        // output stack and the banks left after paying out.
        outputBanks = OutputAmountTracker.earn(outputBanks, result, effectiveStats().value(MachineStat.OUTPUT_AMOUNT));
        OutputAmountTracker.Payout payout = OutputAmountTracker.pay(outputBanks, inventory.getStackInSlot(SLOT_OUTPUT));
        inventory.setStackInSlot(SLOT_OUTPUT, payout.output());
        outputBanks = payout.banks();
        // A level 2 recipe uses band progressionBand(7) and workXp(3, band), with quarters from
        // the machine's level against that band.
        int level = recipe.requiredProcessingLevel();
        int band = MachineProgressionState.progressionBand(1 + level * 3);
        int quarters = MachineProgressionState.xpQuarters(machineProgression().level(), band);
        grantMasteryXp(MachineProgressionState.workXp(XP_PER_ITEM + level, band), quarters);
        // The recipe's Processing Level is what a Stage filter on a crush job compares. A crush
        // is an Iron chassis's craft of work, so a faster chassis works orders faster.
        workOrderWork(new WorkReport(WorkObjectiveType.CRUSH, level, 0, itemId, 1L)
                .withTicks(CrusherChassisMaterial.IRON.craftTicks()));
        // Clearing progress here ends the cycle for both the instant and the ticked paths.
        progress = 0;
        setChanged();
    }

    /** The recipe for the input, remembered until the input changes. */
    private Optional<CrusherRecipe> recipe() {
        if (level == null || inputStack().isEmpty()) {
            return Optional.empty();
        }
        // The lookup wraps the input as a single-item recipe input for the level's recipe manager.
        RecipeHolder<CrusherRecipe> holder = recipes.find(0, level, inputStack(), (lvl, input, unused) ->
                lvl.getRecipeManager().getRecipeFor(ModRecipes.CRUSHER_TYPE.get(), new SingleRecipeInput(input), lvl));
        // No matching recipe gives an empty Optional.
        return Optional.ofNullable(holder).map(RecipeHolder::value);
    }

    /** Checks in a fixed order; the first unmet one is the status. */
    private int statusCode(MachineStatAccumulator stats, Optional<CrusherRecipe> recipe) {
        // A running jam outranks every other status, so the menu shows jammed for the whole
        // JAM_TICKS.
        if (jamTicks > 0) {
            return STATUS_JAMMED;
        }
        if (!isCrushHead(headStack())) {
            return STATUS_MISSING_GEAR;
        }
        if (inputStack().isEmpty()) {
            return STATUS_NO_INPUT;
        }
        // A recipe with an empty result counts as no recipe.
        if (recipe.isEmpty() || recipe.get().result().isEmpty()) {
            return STATUS_NO_RECIPE;
        }
        // A recipe needing level 3 under a head giving level 2 reports jammed, which tickWork
        // turns into a new jam.
        if (recipe.get().requiredProcessingLevel() > stats.intValue(MachineStat.PROCESSING_LEVEL)) {
            return STATUS_JAMMED;
        }
        if (!canOutput(recipe.get().result())) {
            return STATUS_OUTPUT_FULL;
        }
        int perTick = energyCostPerTick(stats);
        // Simulated, so asking for the status never spends energy.
        if (energy.consume(perTick, true) < perTick) {
            return STATUS_NO_POWER;
        }
        return STATUS_READY;
    }

    private boolean canOutput(ItemStack result) {
        ItemStack output = inventory.getStackInSlot(SLOT_OUTPUT);
        // Fits when empty, or when the item and components match and there is room: 60 plus a
        // result of 8 exceeds a 64 limit.
        return output.isEmpty() || (ItemStack.isSameItemSameComponents(output, result)
                && output.getCount() + result.getCount() <= output.getMaxStackSize());
    }

    /**
     * The chassis's per-craft cost and craft ticks are the bases the stats adjust.
     */
    private long energyCost(MachineStatAccumulator stats) {
        return stats.adjustedEnergyCost(chassis().energyPerCraft());
    }

    private int processingTicks(MachineStatAccumulator stats) {
        return stats.adjustedProcessingTicks(chassis().craftTicks());
    }

    /** The per-craft cost spread over the craft, rounded up. */
    private int energyCostPerTick(MachineStatAccumulator stats) {
        // 2000 FE over 150 ticks is 13.33, rounded up to 14, so the ticked path pays 2100 against
        // the instant path's 2000; never below 1.
        return Math.max(1, (int) Math.ceil((double) energyCost(stats) / processingTicks(stats)));
    }

    /**
     * The chassis gives the buffer, the head gives the Processing Level (its stage); then traits,
     * passives, jewels, the head's part stats, work-order conditions and the no-battery penalty.
     */
    @Override
    protected MachineStatAccumulator buildStats() {
        ItemStack head = headStack();
        // Processing Level is the head's component stage, or 0 without a head or a stage.
        MachineStatAccumulator stats = new MachineStatAccumulator()
                .base(MachineStat.ENERGY_CAPACITY, 16_000)
                .base(MachineStat.ENERGY_TRANSFER, 1_024)
                .base(MachineStat.PROCESSING_LEVEL, isCrushHead(head) ? ItemFilterMatcher.componentStage(head).orElse(0) : 0);
        applyMasterySources(stats, inventory, SLOT_CRUSH_HEAD);
        if (!BatteryCellItem.isBatteryCell(batteryCellStack())) {
            applyNoBatteryPenalty(stats, NO_BATTERY_PROCESSING_SPEED);
        }
        return stats;
    }

    // ---- visual state ----

    public CrusherVisualState visualState() {
        return visualState;
    }

    public CrusherVisualState.Animation animation() {
        return animation;
    }

    /** What the renderer draws, built from the live machine. */
    public CrusherVisualState currentVisualState() {
        ItemStack cell = batteryCellStack();
        // Charge stays -1 without a battery cell, which keeps it apart from an empty cell at 0.
        float charge = -1.0F;
        String cellName = "";
        if (cell.getItem() instanceof BatteryCellItem cellItem) {
            cellName = cellItem.material().getSerializedName();
            int capacity = batteryCell.capacity();
            // A cell reporting no capacity reads as 0 instead of dividing by zero.
            charge = capacity <= 0 ? 0.0F : (float) batteryCell.energyStored() / capacity;
        }
        ItemStack input = inputStack();
        ItemStack output = inventory.getStackInSlot(SLOT_OUTPUT);
        // Running follows the ACTIVE state tickWork sets and is false during a jam; the cycle
        // length is sent only while running.
        boolean running = jamTicks == 0 && getBlockState().getValue(BaseMachineBlock.ACTIVE);
        return new CrusherVisualState(headName(headStack()), cellName, charge,
                input.isEmpty() ? ItemStack.EMPTY : input.copyWithCount(1), CrusherVisualState.pile(input),
                output.isEmpty() ? ItemStack.EMPTY : output.copyWithCount(1), CrusherVisualState.pile(output),
                running, jamTicks > 0, running ? processingTicks(effectiveStats()) : 0);
    }

    /** The roll model of a head: its material, "unique" for a unique head, "" for none. */
    private static String headName(ItemStack head) {
        return isCrushHead(head) ? PartModelNames.of(head, PartModelNames.CRUSH_HEAD) : "";
    }

    // ---- info, mastery, work orders ----

    @Override
    public MachineInfoSnapshot machineInfo() {
        MachineStatAccumulator stats = effectiveStats();
        int status = statusCode(stats, recipe());
        // Demand shows only when a crush is ready or waiting on power, and is passed as a negative
        // rate.
        int demand = status == STATUS_READY || status == STATUS_NO_POWER ? energyCostPerTick(stats) : 0;
        // The neighbouring connector's info supplies the transfer rate and the bottleneck figure
        // shown beside the demand.
        AdjacentEnergyConnector.Info connector = AdjacentEnergyConnector.forSink(level, worldPosition);
        return jobInfo("crusher", status == STATUS_READY, getBlockState().getValue(BaseMachineBlock.ACTIVE),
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
            case STATUS_JAMMED -> "jammed";
            case STATUS_OUTPUT_FULL -> "output_full";
            case STATUS_NO_POWER -> "no_power";
            default -> "";
        };
        // STATUS_JAMMED gives cyvazo.crusher.status.jammed.
        return name.isEmpty() ? "" : "cyvazo.crusher.status." + name;
    }

    @Override
    public Component getDisplayName() {
        // The translated container name passes through the name generator together with the
        // machine's traits.
        return MachineNameGenerator.generatedName(machineTraits(), Component.translatable("container.cyvazo.crusher"));
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new CrusherMenu(containerId, playerInventory, this, menuData);
    }

    @Override
    public MachineMasteryFamily masteryFamily() {
        return MachineMasteryFamily.CRUSHER;
    }

    @Override
    public void masteryChanged() {
        // A mastery change can alter pace and capacity, so the cycle restarts and the buffer is
        // clamped.
        resetCycle();
        energy.clamp();
        setChanged();
    }

    @Override
    public int ascendancyEntryStage() {
        // Both stage hooks follow the chassis, not the head.
        return chassis().stage();
    }

    @Override
    public int workOrderStage() {
        return chassis().stage();
    }

    /** Drops every slot and the refinement inventory at the machine. */
    @Override
    public void dropInventory(Level level) {
        dropStacks(level, inventory);
        dropRefinementInventory(level);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Inventory", inventory.serializeNBT(registries));
        tag.putInt("Progress", progress);
        // Written and read under the same JawJamTicks key, so a jam survives a reload.
        tag.putInt("JawJamTicks", jamTicks);
        // Banks are encoded with registry context; if encoding fails the tag is left out, and
        // loading then starts with no banks.
        OutputAmountTracker.SavedBank.LIST_CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), outputBanks)
                .result().ifPresent(encoded -> tag.put("OutputBanks", encoded));
        // The buffer is saved as its internal count.
        tag.putInt("Energy", energy.internalStored());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
        // Negative values from a damaged tag are raised to 0.
        progress = Math.max(0, tag.getInt("Progress"));
        jamTicks = Math.max(0, tag.getInt("JawJamTicks"));
        outputBanks = tag.contains("OutputBanks") ? OutputAmountTracker.SavedBank.LIST_CODEC
                .parse(registries.createSerializationContext(NbtOps.INSTANCE), tag.get("OutputBanks"))
                .result().orElse(List.of()) : List.of();
        // Energy is restored first, then clamped to the capacity the current stats allow.
        energy.setInternal(Math.max(0, tag.getInt("Energy")));
        energy.clamp();
    }

    private void resetCycle() {
        // Only progress is cleared; the jam counter and output banks stay as they are.
        progress = 0;
    }

    private ItemStack inputStack() {
        return inventory.getStackInSlot(SLOT_INPUT);
    }

    @Override
    protected ItemStack batteryCellStack() {
        return inventory.getStackInSlot(SLOT_BATTERY_CELL);
    }

    private ItemStack headStack() {
        return inventory.getStackInSlot(SLOT_CRUSH_HEAD);
    }
}
