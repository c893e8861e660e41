package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.block.ResonanceCalibratorBlock;
import com.cyvazo.content.calibration.CalibrationFamily;
import com.cyvazo.content.calibration.CalibrationGearMaterial;
import com.cyvazo.content.calibration.CalibrationState;
import com.cyvazo.content.calibration.CalibrationStreak;
import com.cyvazo.content.calibration.ResonanceCalibratorChassis;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.GearParts;
import com.cyvazo.content.menu.MasteryMenuSupport;
import com.cyvazo.content.menu.ResonanceCalibratorMenu;
import com.cyvazo.content.recipe.CalibrationRecipe;
import com.cyvazo.content.recipe.CalibrationRecipeInput;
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
import com.cyvazo.rpg.workorder.WorkReport;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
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
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Resonance Calibrator: tunes input items against the pattern fitted in its gear (which sets
 * the {@link CalibrationFamily}) with one catalyst each, and rolls the stability the made
 * components carry as a {@link CalibrationState}. The resonance coil lifts the floor of the roll,
 * the control board narrows it, a stabilizer matrix and a stabilizer item lift it further, and a
 * Harmonist builds a streak of good rolls that lifts it more. The chassis sets the stage, pace and
 * lanes: one cycle calibrates as many items as lanes are filled.
 *
 * <p>Process slots: 0 input, 1 spare (takes nothing), 2 catalyst, 3 stabilizer, 4 output. The top
 * face and the sides show slots 0, 2 and 3, each taking only what some recipe of the fitted
 * pattern takes there; the bottom gives the output.
 */
public class ResonanceCalibratorBlockEntity extends MasteryMachineBlockEntity
        implements MenuProvider, MachineInfoProvider {
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_CATALYST = 2;
    public static final int SLOT_STABILIZER = 3;
    public static final int SLOT_OUTPUT = 4;
    public static final int PROCESS_SLOT_COUNT = 5;

    public static final int SLOT_BATTERY_CELL = 0;
    public static final int SLOT_COIL = 1;
    public static final int SLOT_BOARD = 2;
    public static final int SLOT_MATRIX = 3;
    public static final int SLOT_PATTERN = 4;
    public static final int GEAR_SLOT_COUNT = 5;

    public static final int STATUS_READY = 0;
    public static final int STATUS_MISSING_GEAR = 1;
    public static final int STATUS_NO_PATTERN = 2;
    public static final int STATUS_NO_INPUT = 3;
    public static final int STATUS_STAGE_TOO_LOW = 4;
    public static final int STATUS_OUTPUT_FULL = 5;
    public static final int STATUS_NO_POWER = 6;

    public static final int DATA_PROGRESS = 0;
    public static final int DATA_PROCESSING_TICKS = 1;
    public static final int DATA_ENERGY = 2;
    public static final int DATA_ENERGY_CAPACITY = 3;
    public static final int DATA_STATUS = 4;
    public static final int DATA_STABILITY_MIN = 5;
    public static final int DATA_STABILITY_MAX = 6;
    public static final int DATA_LAST_STABILITY = 7;
    public static final int DATA_MACHINE_PROGRESSION_START = 15;
    public static final int DATA_COUNT = DATA_MACHINE_PROGRESSION_START + MasteryMenuSupport.FIELD_COUNT;

    /** The top-face slots, in the order the automation planner sees them after the pattern. */
    private static final int[] TOP_SLOTS = {SLOT_INPUT, SLOT_CATALYST, SLOT_STABILIZER};
    private static final double NO_BATTERY_PROCESSING_SPEED = 0.8;
    private static final int XP_PER_ITEM = 2;
    /** The Harmonist's streak ceiling; each step of the streak lifts the floor by one point. */
    private static final int HARMONIST_STREAK_CAP = 10;
    /** Floor points a stabilizer item adds to its cycle's roll. */
    private static final int STABILIZER_BONUS = 10;
    /** Grade a unique part counts as. */
    private static final int UNIQUE_GRADE = 4;

    /** Judges the top-face slots by position against pattern, input, catalyst and stabilizer. */
    private static final InputSlotPlanner<CalibrationRecipeInput, CalibrationRecipe> PLANNER =
            InputSlotPlanner.positional(ModRecipes.CALIBRATION_TYPE::get, CalibrationRecipe::slotIngredients);

    private final RecipeCache<CalibrationRecipe> recipes = new RecipeCache<>(1);

    private final ItemStackHandler processInventory = new ItemStackHandler(PROCESS_SLOT_COUNT) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return accepts(slot, stack);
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
            if (slot == SLOT_INPUT && inputStack().isEmpty()) {
                progress = 0;
            }
            setChanged();
        }
    };

    private final ItemStackHandler gearInventory = new GearSlotHandler(GEAR_SLOT_COUNT, this::getLevel,
            (slot, stack) -> switch (slot) {
                case SLOT_BATTERY_CELL -> BatteryCellItem.isBatteryCell(stack);
                case SLOT_COIL -> GearParts.is(stack, MachinePartType.RESONANCE_COIL);
                case SLOT_BOARD -> GearParts.is(stack, MachinePartType.CONTROL_BOARD);
                case SLOT_MATRIX -> GearParts.is(stack, MachinePartType.STABILIZER_MATRIX);
                case SLOT_PATTERN -> CalibrationRecipe.patternFamily(stack) != null;
                default -> false;
            },
            // A new pattern changes the recipe, so the cycle restarts; the buffer is clamped since
            // capacity may have dropped.
            slot -> {
                if (slot == SLOT_PATTERN) {
                    progress = 0;
                }
                energy.clamp();
                setChanged();
            });

    /** The input, catalyst and stabilizer slots as three insert-only slots. */
    private final IItemHandler inputHandler =
            new MachineSlotView(processInventory, () -> TOP_SLOTS.length, index -> TOP_SLOTS[index], true);
    private final IItemHandler outputHandler = MachineSlotView.output(processInventory, SLOT_OUTPUT);
    private final IEnergyStorage trackedEnergyStorage = energyFlow.track(energy.inputStorage(true));
    private final ContainerData menuData = new ContainerData() {
        @Override
        public int get(int index) {
            if (index >= DATA_MACHINE_PROGRESSION_START && index < DATA_COUNT) {
                return MasteryMenuSupport.get(ResonanceCalibratorBlockEntity.this,
                        index - DATA_MACHINE_PROGRESSION_START, ResonanceCalibratorBlockEntity.this::effectiveStats);
            }
            MachineStatAccumulator stats = effectiveStats();
            CalibrationRecipe recipe = currentRecipe();
            int[] range = stabilityRange(stats);
            return switch (index) {
                case DATA_PROGRESS -> syncedProgress(DATA_PROGRESS, progress);
                case DATA_PROCESSING_TICKS -> recipe == null ? 0 : processingTicks(stats);
                case DATA_ENERGY -> energy.stored();
                case DATA_ENERGY_CAPACITY -> energy.capacity();
                case DATA_STATUS -> statusCode(stats, recipe);
                case DATA_STABILITY_MIN -> range[0];
                case DATA_STABILITY_MAX -> range[1];
                case DATA_LAST_STABILITY -> lastStability;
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
    private boolean working;
    /** The last roll, or -1 before the first. */
    private int lastStability = -1;
    /** Finished cycles; the renderer flashes when it moves. */
    private int completions;
    private CalibrationStreak streak = CalibrationStreak.NONE;
    private ResonanceCalibratorVisualState visualState = ResonanceCalibratorVisualState.IDLE;
    private final ResonanceCalibratorVisualState.Animation animation = new ResonanceCalibratorVisualState.Animation();

    public ResonanceCalibratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RESONANCE_CALIBRATOR.get(), pos, state, MachineType.RESONANCE_CALIBRATOR, 0, 0, 1);
        trackStatSlots(gearInventory);
        showsVisualState(registries -> currentVisualState().save(), () -> currentVisualState().key(),
                (tag, registries) -> visualState = ResonanceCalibratorVisualState.load(tag));
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ResonanceCalibratorBlockEntity calibrator) {
        calibrator.tickWorkOrders(level);
        calibrator.tickWork(level, pos, state);
        calibrator.syncVisualStateToClients(level);
    }

    /** The chassis; a Calibrator block entity on any other block counts as Iron. */
    public ResonanceCalibratorChassis chassis() {
        return getBlockState().getBlock() instanceof ResonanceCalibratorBlock block
                ? block.chassis() : ResonanceCalibratorChassis.IRON;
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

    /** A null side is the whole process inventory; the bottom gives the output, the other faces take inputs. */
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
     * Input, catalyst and stabilizer slots take what a recipe of the fitted pattern takes in that
     * position, alongside what they already hold; the spare and output slots take nothing.
     */
    private boolean accepts(int slot, ItemStack stack) {
        int position = switch (slot) {
            case SLOT_INPUT -> 1;
            case SLOT_CATALYST -> 2;
            case SLOT_STABILIZER -> 3;
            default -> -1;
        };
        if (position < 0 || level == null) {
            return false;
        }
        ItemStack[] slots = {gearInventory.getStackInSlot(SLOT_PATTERN), inputStack(),
                processInventory.getStackInSlot(SLOT_CATALYST), processInventory.getStackInSlot(SLOT_STABILIZER)};
        // Without a pattern no recipe is known to fit, so nothing is taken.
        return !slots[0].isEmpty() && PLANNER.accepts(level, slots, position, stack);
    }

    // ---- work ----

    private void tickWork(Level level, BlockPos pos, BlockState state) {
        MachineStatAccumulator stats = effectiveStats();
        CalibrationRecipe recipe = currentRecipe();
        int status = statusCode(stats, recipe);
        working = false;
        if (status != STATUS_READY) {
            if (status != STATUS_NO_POWER && status != STATUS_OUTPUT_FULL) {
                progress = 0;
            }
            BaseMachineBlock.setActive(level, pos, state, false);
            return;
        }
        working = true;
        if (progress == 0 && ProcessingChance.rollInstant(level, stats)) {
            long fullCost = energyCost(stats);
            if (energy.consume(fullCost, true) >= fullCost) {
                markInstantProcess();
                energy.consume(fullCost, false);
                calibrate(level, recipe, stats);
                BaseMachineBlock.setActive(level, pos, state, true);
                return;
            }
        }
        energy.consume(energyCostPerTick(stats), false);
        progress++;
        if (progress >= processingTicks(stats)) {
            calibrate(level, recipe, stats);
        }
        BaseMachineBlock.setActive(level, pos, state, true);
        setChanged();
    }

    /**
     * Ends a cycle: one roll in the stability range for the whole batch, which spends one input,
     * one catalyst and (when held) one stabilizer per item. A roll in the lower half of the range
     * breaks a Harmonist's streak and the work-order streaks.
     */
    private void calibrate(Level level, CalibrationRecipe recipe, MachineStatAccumulator stats) {
        int batch = batch();
        boolean stabilized = !processInventory.getStackInSlot(SLOT_STABILIZER).isEmpty();
        int[] range = stabilityRange(stats);
        int stability = range[0] + level.getRandom().nextInt(range[1] - range[0] + 1);
        boolean good = stability * 2 >= range[0] + range[1];
        ItemStack made = recipe.result().stack().copy();
        made.setCount(made.getCount() * batch);
        String family = recipe.family().getSerializedName();
        if (harmonist()) {
            streak = streak.next(family, made, good, HARMONIST_STREAK_CAP);
        }
        made.set(ModDataComponents.CALIBRATION_STATE.get(),
                new CalibrationState(recipe.family(), chassis().stage(), stability, harmonist() ? streak.length() : 0));
        processInventory.extractItem(SLOT_INPUT, batch, false);
        processInventory.extractItem(SLOT_CATALYST, batch, false);
        if (stabilized) {
            processInventory.extractItem(SLOT_STABILIZER, batch, false);
        }
        ItemStack tray = outputStack();
        processInventory.setStackInSlot(SLOT_OUTPUT,
                tray.isEmpty() ? made : tray.copyWithCount(tray.getCount() + made.getCount()));
        lastStability = stability;
        completions++;
        progress = 0;
        int band = MachineProgressionState.progressionBand(1 + chassis().stage() * 3);
        int quarters = MachineProgressionState.xpQuarters(machineProgression().level(), band);
        grantMasteryXp(MachineProgressionState.workXp((XP_PER_ITEM + chassis().stage()) * batch, band), quarters);
        if (!good) {
            workOrderStreakBroken();
        }
        // The stability is the report's setting, which Fine Tolerance jobs compare; the family is
        // its group. A cycle's work is an Iron chassis's cycle shared by the batch, so a faster
        // chassis works orders faster while more lanes only make more items.
        workOrderWork(new WorkReport(WorkObjectiveType.CALIBRATE, recipe.minimumStage(), stability,
                BuiltInRegistries.ITEM.getKey(made.getItem()).toString(), made.getCount(), family)
                .withTicks(ResonanceCalibratorChassis.IRON.cycleTicks() / made.getCount()));
        setChanged();
    }

    /** Items calibrated together: one per filled lane, never more than the catalysts on hand. */
    private int batch() {
        int stabilizers = processInventory.getStackInSlot(SLOT_STABILIZER).getCount();
        int batch = Math.min(lanes(), processInventory.getStackInSlot(SLOT_CATALYST).getCount());
        return Math.max(1, stabilizers > 0 ? Math.min(batch, stabilizers) : batch);
    }

    /** Filled lanes: one input item per pin, up to the chassis's lanes. */
    private int lanes() {
        return Math.min(chassis().lanes(), inputStack().getCount());
    }

    /** The recipe for the held items under the fitted pattern, or null; cached until any of them changes. */
    private CalibrationRecipe currentRecipe() {
        if (level == null) {
            return null;
        }
        ItemStack input = inputStack();
        ItemStack pattern = gearInventory.getStackInSlot(SLOT_PATTERN);
        ItemStack catalyst = processInventory.getStackInSlot(SLOT_CATALYST);
        ItemStack stabilizer = processInventory.getStackInSlot(SLOT_STABILIZER);
        Level current = level;
        return recipes.lookup(0, current).item(input).item(pattern).item(catalyst).item(stabilizer)
                .find(() -> CalibrationRecipes.find(current, input, pattern, catalyst, stabilizer));
    }

    /**
     * The stability range {min, max} of the next roll, 0..100. The coil sets the floor, the board
     * the spread; the matrix, a held stabilizer and the Harmonist's streak lift the floor; the
     * Stability stat scales both ends. Without coil and board it is {0, 0}.
     */
    private int[] stabilityRange(MachineStatAccumulator stats) {
        int coil = grade(gearInventory.getStackInSlot(SLOT_COIL), MachinePartType.RESONANCE_COIL);
        int board = grade(gearInventory.getStackInSlot(SLOT_BOARD), MachinePartType.CONTROL_BOARD);
        if (coil == 0 || board == 0) {
            return new int[] {0, 0};
        }
        int floor = 20 + 10 * coil + 4 * grade(gearInventory.getStackInSlot(SLOT_MATRIX), MachinePartType.STABILIZER_MATRIX)
                + (processInventory.getStackInSlot(SLOT_STABILIZER).isEmpty() ? 0 : STABILIZER_BONUS)
                + (harmonist() ? streak.length() : 0);
        int spread = Math.max(4, 50 - 8 * board);
        double scale = stats.value(MachineStat.STABILITY);
        int min = Math.max(0, Math.min(100, (int) Math.round(floor * scale)));
        int max = Math.max(min, Math.min(100, (int) Math.round((floor + spread) * scale)));
        return new int[] {min, max};
    }

    /** A part's grade: its material's, {@link #UNIQUE_GRADE} for a unique part, 0 for no part. */
    private static int grade(ItemStack part, MachinePartType type) {
        if (!GearParts.is(part, type)) {
            return 0;
        }
        CalibrationGearMaterial material = gearMaterial(part);
        return material == null ? UNIQUE_GRADE : material.grade();
    }

    /** The material of a coil, board or matrix, or null for a unique part. */
    private static CalibrationGearMaterial gearMaterial(ItemStack part) {
        for (CalibrationGearMaterial material : CalibrationGearMaterial.values()) {
            if (part.is(ModItems.resonanceCoil(material).get()) || part.is(ModItems.controlBoard(material).get())
                    || part.is(ModItems.stabilizerMatrix(material).get())) {
                return material;
            }
        }
        return null;
    }

    /** The Harmonist passive lets the Calibrator build streaks. */
    private boolean harmonist() {
        return MegaPassiveTree.has(machineProgression(), MegaPassiveTree.HARMONIST);
    }

    /** Checks in a fixed order; the first unmet one is the status. */
    public int statusCode(MachineStatAccumulator stats, CalibrationRecipe recipe) {
        if (!GearParts.is(gearInventory.getStackInSlot(SLOT_COIL), MachinePartType.RESONANCE_COIL)
                || !GearParts.is(gearInventory.getStackInSlot(SLOT_BOARD), MachinePartType.CONTROL_BOARD)) {
            return STATUS_MISSING_GEAR;
        }
        if (CalibrationRecipe.patternFamily(gearInventory.getStackInSlot(SLOT_PATTERN)) == null) {
            return STATUS_NO_PATTERN;
        }
        if (recipe == null) {
            return STATUS_NO_INPUT;
        }
        if (recipe.minimumStage() > chassis().stage()) {
            return STATUS_STAGE_TOO_LOW;
        }
        if (!canOutput(recipe)) {
            return STATUS_OUTPUT_FULL;
        }
        int perTick = energyCostPerTick(stats);
        if (energy.consume(perTick, true) < perTick) {
            return STATUS_NO_POWER;
        }
        return STATUS_READY;
    }

    /** Every roll carries its own calibration, so a batch only goes into an empty tray. */
    private boolean canOutput(CalibrationRecipe recipe) {
        ItemStack result = recipe.result().stack();
        return outputStack().isEmpty() && !result.isEmpty() && result.getCount() * batch() <= result.getMaxStackSize();
    }

    private long energyCost(MachineStatAccumulator stats) {
        return stats.adjustedEnergyCost(chassis().energyPerCycle());
    }

    private int processingTicks(MachineStatAccumulator stats) {
        return stats.adjustedProcessingTicks(chassis().cycleTicks());
    }

    /** The per-cycle cost spread over the cycle, rounded up. */
    private int energyCostPerTick(MachineStatAccumulator stats) {
        return Math.max(1, (int) Math.ceil((double) energyCost(stats) / processingTicks(stats)));
    }

    /**
     * Traits, passive nodes, jewel lines, the parts' stats, passive attributes, jewel thresholds and
     * work-order conditions, then the no-battery penalty.
     */
    @Override
    protected MachineStatAccumulator buildStats() {
        MachineStatAccumulator stats = new MachineStatAccumulator()
                .base(MachineStat.ENERGY_CAPACITY, 16_000)
                .base(MachineStat.ENERGY_TRANSFER, 1_024);
        applyMasterySources(stats, gearInventory, SLOT_COIL, SLOT_BOARD, SLOT_MATRIX);
        if (!BatteryCellItem.isBatteryCell(batteryCellStack())) {
            applyNoBatteryPenalty(stats, NO_BATTERY_PROCESSING_SPEED);
        }
        return stats;
    }

    // ---- visual state ----

    public ResonanceCalibratorVisualState visualState() {
        return visualState;
    }

    public ResonanceCalibratorVisualState.Animation animation() {
        return animation;
    }

    /**
     * What the renderer draws, built from the live machine. The scope (cycle and range) shows only
     * while the held items make a recipe; the charge meter only with a cell fitted.
     */
    public ResonanceCalibratorVisualState currentVisualState() {
        MachineStatAccumulator stats = effectiveStats();
        CalibrationRecipe recipe = currentRecipe();
        int cycleTicks = recipe == null ? 0 : processingTicks(stats);
        int[] range = recipe == null ? new int[] {0, 0} : stabilityRange(stats);
        ItemStack cell = batteryCellStack();
        String cellName = "";
        float charge = -1.0F;
        if (cell.getItem() instanceof BatteryCellItem cellItem) {
            cellName = cellItem.material().getSerializedName();
            int capacity = batteryCell.capacity();
            charge = capacity <= 0 ? 0.0F : (float) batteryCell.energyStored() / capacity;
        }
        boolean running = working && cycleTicks > 0;
        return new ResonanceCalibratorVisualState(lanes(), itemOf(inputStack()),
                itemOf(gearInventory.getStackInSlot(SLOT_PATTERN)), itemOf(outputStack()), running,
                cycleTicks == 0 ? 0.0F : Math.min(1.0F, (float) progress / cycleTicks), cycleTicks,
                range[0], range[1], lastStability, completions,
                harmonist() ? streak.length() : 0, harmonist() ? HARMONIST_STREAK_CAP : 0,
                partName(gearInventory.getStackInSlot(SLOT_COIL), MachinePartType.RESONANCE_COIL),
                partName(gearInventory.getStackInSlot(SLOT_BOARD), MachinePartType.CONTROL_BOARD),
                partName(gearInventory.getStackInSlot(SLOT_MATRIX), MachinePartType.STABILIZER_MATRIX),
                cellName, charge);
    }

    private static Item itemOf(ItemStack stack) {
        return stack.isEmpty() ? Items.AIR : stack.getItem();
    }

    /** The material name the renderer keys its part models by: "unique" for a unique part, "" for none. */
    private static String partName(ItemStack part, MachinePartType type) {
        if (!GearParts.is(part, type)) {
            return "";
        }
        CalibrationGearMaterial material = gearMaterial(part);
        return material == null ? "unique" : material.getSerializedName();
    }

    // ---- info, menu, mastery, work orders ----

    @Override
    public MachineInfoSnapshot machineInfo() {
        MachineStatAccumulator stats = effectiveStats();
        CalibrationRecipe recipe = currentRecipe();
        int status = statusCode(stats, recipe);
        return jobInfo("resonance_calibrator", status == STATUS_READY, working,
                        status == STATUS_NO_INPUT, statusKey(status), status == STATUS_OUTPUT_FULL)
                .stage(chassis().stage())
                .progress(progress, recipe == null ? 0 : processingTicks(stats))
                .energy(energy.stored(), energy.capacity(), 0)
                .energyTelemetry(energyFlow.lastInput(), energyFlow.lastOutput(), 0, false)
                .build();
    }

    /** Ready and unknown codes give an empty key. */
    public static String statusKey(int status) {
        String name = switch (status) {
            case STATUS_MISSING_GEAR -> "missing_gear";
            case STATUS_NO_PATTERN -> "no_pattern";
            case STATUS_NO_INPUT -> "no_input";
            case STATUS_STAGE_TOO_LOW -> "stage_too_low";
            case STATUS_OUTPUT_FULL -> "output_full";
            case STATUS_NO_POWER -> "no_power";
            default -> "";
        };
        return name.isEmpty() ? "" : "cyvazo.resonance_calibrator.status." + name;
    }

    @Override
    public Component getDisplayName() {
        return MachineNameGenerator.generatedName(machineTraits(),
                Component.translatable("container.cyvazo.resonance_calibrator"));
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new ResonanceCalibratorMenu(containerId, playerInventory, this, menuData);
    }

    @Override
    public MachineMasteryFamily masteryFamily() {
        return MachineMasteryFamily.RESONANCE_CALIBRATOR;
    }

    @Override
    public int ascendancyEntryStage() {
        return chassis().stage();
    }

    /** A respec may take the Harmonist away, so the streak starts over. */
    @Override
    public void masteryChanged() {
        progress = 0;
        streak = CalibrationStreak.NONE;
        energy.clamp();
        setChanged();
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
        tag.putInt("LastStability", lastStability);
        tag.putInt("Completions", completions);
        DynamicOps<Tag> ops = registries.createSerializationContext(NbtOps.INSTANCE);
        CalibrationStreak.CODEC.encodeStart(ops, streak).result().ifPresent(saved -> tag.put("Streak", saved));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        processInventory.deserializeNBT(registries, tag.getCompound("ProcessInventory"));
        gearInventory.deserializeNBT(registries, tag.getCompound("GearInventory"));
        progress = Math.max(0, tag.getInt("Progress"));
        energy.setInternal(Math.max(0, tag.getInt("Energy")));
        lastStability = tag.contains("LastStability") ? Math.max(-1, Math.min(100, tag.getInt("LastStability"))) : -1;
        completions = Math.max(0, tag.getInt("Completions"));
        DynamicOps<Tag> ops = registries.createSerializationContext(NbtOps.INSTANCE);
        streak = tag.contains("Streak")
                ? CalibrationStreak.CODEC.parse(ops, tag.get("Streak")).result().orElse(CalibrationStreak.NONE)
                : CalibrationStreak.NONE;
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
