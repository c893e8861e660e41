/*
 * Runs an identifying machine that turns unidentified items in the input slot into items with
 * rolled traits in the output slot. Each cycle charges energy every tick, and on completion it
 * drains a fluid cost from the tank. serverTick runs work orders, then pours any full bucket into
 * the tank, then advances the work step, then pushes the visual state to clients. Speed and costs
 * come from a stat accumulator built from the base catalog, traits, passive tree, jewels,
 * installed gear, work order conditions, a missing-battery penalty and bulk speed. Energy is held
 * in an internal buffer plus an optional battery cell, and outside access goes through
 * side-limited item, fluid and energy handlers.
 */
package com.cyvazo.content.blockentity;

import com.cyvazo.content.affixsorter.AffixSorterCosts;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.gear.IdentifyingItemHandler;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.CraftedTraitOutputs;
import com.cyvazo.content.item.GearParts;
import com.cyvazo.content.item.MachinePartItem;
import com.cyvazo.content.itemfilter.ItemFilterMatcher;
import com.cyvazo.content.menu.IdentifierMenu;
import com.cyvazo.content.menu.MasteryMenuSupport;
import com.cyvazo.content.purge.FluidPurgeRole;
import com.cyvazo.content.purge.FluidPurgeTarget;
import com.cyvazo.content.purge.PurgeableFluidStorage;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModSounds;
import com.cyvazo.rpg.ComponentBaseStatCatalog;
import com.cyvazo.rpg.MachineBaseStatCatalog;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineNameGenerator;
import com.cyvazo.rpg.MachinePartType;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.MachineType;
import com.cyvazo.rpg.ModifierOperation;
import com.cyvazo.rpg.ModifierSlot;
import com.cyvazo.rpg.jewel.JewelEffects;
import com.cyvazo.rpg.progression.MachineMasteryFamily;
import com.cyvazo.rpg.progression.MachineMasteryHost;
import com.cyvazo.rpg.progression.MachineProgressionState;
import com.cyvazo.rpg.progression.MegaPassiveNode;
import com.cyvazo.rpg.progression.MegaPassiveTree;
import com.cyvazo.rpg.workorder.WorkObjectiveType;
import com.cyvazo.rpg.workorder.WorkOrderConditions;
import com.cyvazo.rpg.workorder.WorkOrderFamilies;
import com.cyvazo.rpg.workorder.WorkOrderHost;
import com.cyvazo.rpg.workorder.WorkReport;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

public class IdentifierBlockEntity extends BaseMachineBlockEntity
        implements MenuProvider, PurgeableFluidStorage, MachineMasteryHost, MachineInfoProvider, WorkOrderHost {
    /**
     * Used as the default stage for items with no component stage, and as the reported machine,
     * work order and ascendancy entry stage.
     */
    public static final int STAGE = 8;

    /**
     * Slot indices into processInventory; the gear slot indices below index a separate inventory,
     * so equal numbers do not collide.
     */
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_OUTPUT = 1;
    public static final int SLOT_FLUID_CONTAINER = 2;
    public static final int PROCESS_SLOT_COUNT = 3;

    public static final int SLOT_BATTERY_CELL = 0;
    public static final int SLOT_FLUID_PUMP = 1;
    public static final int SLOT_SERVO = 2;
    public static final int GEAR_SLOT_COUNT = 3;

    /**
     * Floor for the tank capacity: updateTankCapacity never sets it lower even when the
     * FLUID_CAPACITY stat is smaller.
     */
    public static final int TANK_CAPACITY = 8_000;
    /**
     * Index of the only tank, shared by the purge target and PumpFluidHandler, which returns empty
     * or zero for any other index.
     */
    public static final int PURGE_FLUID_TANK = 0;

    /**
     * Status codes returned by statusCode; when several problems apply, only the first one checked
     * there is reported.
     */
    public static final int STATUS_READY = 0;
    public static final int STATUS_MISSING_GEAR = 1;
    public static final int STATUS_NO_INPUT = 2;
    public static final int STATUS_NO_FLUID = 3;
    public static final int STATUS_OUTPUT_FULL = 4;
    public static final int STATUS_NO_POWER = 5;
    /**
     * Indices into menuData; values from DATA_MACHINE_PROGRESSION_START up to DATA_COUNT are
     * forwarded to MasteryMenuSupport, e.g. index 15 becomes its index 0, leaving 345 progression
     * entries.
     */
    public static final int DATA_PROGRESS = 0;
    public static final int DATA_PROCESSING_TICKS = 1;
    public static final int DATA_ENERGY = 2;
    public static final int DATA_ENERGY_CAPACITY = 3;
    public static final int DATA_ENERGY_PER_TICK = 4;
    public static final int DATA_STATUS = 5;
    public static final int DATA_FLUID = 6;
    public static final int DATA_FLUID_CAPACITY = 7;
    public static final int DATA_FLUID_PER_ITEM = 8;
    public static final int DATA_ENERGY_PER_ITEM = 9;
    public static final int DATA_PROCESSING_SPEED = 10;
    public static final int DATA_ENERGY_USAGE = 11;
    public static final int DATA_FLUID_USAGE = 12;
    public static final int DATA_FLUID_TRANSFER = 13;
    public static final int DATA_ENERGY_CAPACITY_STAT = 14;
    public static final int DATA_MACHINE_PROGRESSION_START = 15;
    public static final int DATA_COUNT = 360;

    /**
     * Fractional stats are sent to the menu as integers times this, e.g. a processing speed of
     * 1.25 becomes 125.
     */
    private static final int STAT_SCALE = 100;
    private static final int BUCKET = 1000;
    /**
     * Applied as a LESS modifier on PROCESSING_SPEED in buildStats whenever no battery cell is
     * installed.
     */
    private static final double NO_BATTERY_PROCESSING_SPEED = 0.8;
    /**
     * Base mastery work XP per identified item; grantIdentifyXp adds the item stage to it.
     */
    private static final int XP_PER_ITEM = 2;

    /**
     * Machine-side inventory; the output slot rejects every insert through isItemValid, so only
     * identifyOne fills it, via setStackInSlot.
     */
    private final ItemStackHandler processInventory = new ItemStackHandler(PROCESS_SLOT_COUNT) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return switch (slot) {
                case SLOT_INPUT -> canIdentify(stack);
                case SLOT_FLUID_CONTAINER ->
                        stack.is(ModItems.IDENTIFYING_FLUID_BUCKET.get()) || stack.is(Items.BUCKET);
                default -> false;
            };
        }

        @Override
        public int getSlotLimit(int slot) {
            // The container slot holds one bucket because drainFluidContainer replaces the whole
            // slot with a single empty bucket.
            return slot == SLOT_FLUID_CONTAINER ? 1 : super.getSlotLimit(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Invalid stacks are handed back whole, so the caller keeps them.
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

    /**
     * Gear slots for battery cell, fluid pump and servo, each holding one item.
     */
    private final ItemStackHandler gearInventory = new IdentifyingItemHandler(GEAR_SLOT_COUNT, this::getLevel) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return switch (slot) {
                case SLOT_BATTERY_CELL -> isBatteryCell(stack);
                case SLOT_FLUID_PUMP -> isFluidPump(stack);
                case SLOT_SERVO -> isServo(stack);
                default -> false;
            };
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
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
            // getFluidHandler returns null without a pump, so pump changes must invalidate cached
            // capability lookups at this position.
            if (slot == SLOT_FLUID_PUMP && level != null) {
                level.invalidateCapabilities(worldPosition);
            }
            // Swapping the battery keeps the current cycle; pump or servo changes restart progress
            // and bulk speed.
            if (slot != SLOT_BATTERY_CELL) {
                resetCycle();
                resetBulkSpeed();
            }
            // Removing gear can lower the ENERGY_CAPACITY stat, so stored internal energy is cut
            // down to the new capacity.
            clampInternalEnergy();
            setChanged();
        }
    };

    /**
     * Capacity starts at TANK_CAPACITY and is raised each tick by updateTankCapacity; only
     * identifying fluid passes the validator.
     */
    private final FluidTank tank = new FluidTank(TANK_CAPACITY, IdentifierBlockEntity::isIdentifyingFluid) {
        @Override
        protected void onContentsChanged() {
            setChanged();
        }
    };
    private final IItemHandler inputHandler = new InputItemHandler();
    private final IItemHandler outputHandler = new OutputItemHandler();
    private final IFluidHandler fluidHandler = new PumpFluidHandler();
    private final IEnergyStorage energyStorage = new IdentifierEnergyStorage();
    private final EnergyTelemetry energyFlow = new EnergyTelemetry(this::getLevel);
    /**
     * Wraps energyStorage so energyFlow records input and output for machineInfo telemetry; this
     * wrapper is what getEnergyStorage exposes.
     */
    private final IEnergyStorage trackedEnergyStorage = energyFlow.track(energyStorage);
    /**
     * Reads the battery slot through a supplier on each use, so a swapped cell is seen without
     * re-creating this object.
     */
    private final InstalledBatteryCell batteryCell = new InstalledBatteryCell(this::batteryCellStack);
    private final BulkSpeedState bulkSpeed = new BulkSpeedState();
    /**
     * Read-only menu view computed fresh on every get; set is ignored.
     */
    private final ContainerData menuData = new ContainerData() {
        @Override
        public int get(int index) {
            if (index >= DATA_MACHINE_PROGRESSION_START && index < DATA_COUNT) {
                return MasteryMenuSupport.get(
                        IdentifierBlockEntity.this,
                        index - DATA_MACHINE_PROGRESSION_START,
                        IdentifierBlockEntity.this::effectiveStats
                );
            }
            MachineStatAccumulator stats = effectiveStats();
            return switch (index) {
                case DATA_PROGRESS -> syncedProgress(DATA_PROGRESS, progress);
                // Reports zero ticks and zero per-tick energy when the input slot is empty, so the
                // screen shows no running cost.
                case DATA_PROCESSING_TICKS -> inputStack().isEmpty() ? 0 : processingTicks(stats);
                case DATA_ENERGY -> energyStored();
                case DATA_ENERGY_CAPACITY -> energyCapacity();
                case DATA_ENERGY_PER_TICK -> inputStack().isEmpty() ? 0 : energyCostPerTick(stats);
                case DATA_STATUS -> statusCode(stats);
                case DATA_FLUID -> tank.getFluidAmount();
                case DATA_FLUID_CAPACITY -> tank.getCapacity();
                case DATA_FLUID_PER_ITEM -> fluidCost(stats);
                // energyCost returns a long, so it is capped at Integer.MAX_VALUE to fit the int
                // data slot.
                case DATA_ENERGY_PER_ITEM -> (int) Math.min(Integer.MAX_VALUE, energyCost(stats));
                case DATA_PROCESSING_SPEED -> scaledStat(stats, MachineStat.PROCESSING_SPEED);
                case DATA_ENERGY_USAGE -> scaledStat(stats, MachineStat.ENERGY_USAGE);
                case DATA_FLUID_USAGE -> scaledStat(stats, MachineStat.FLUID_USAGE);
                case DATA_FLUID_TRANSFER -> effectiveFluidTransfer(stats);
                case DATA_ENERGY_CAPACITY_STAT -> scaledStat(stats, MachineStat.ENERGY_CAPACITY);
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

    private static final int VISUAL_SYNC_INTERVAL = 5;

    /**
     * Ticks of progress in the current cycle; zero means no cycle has started.
     */
    private int progress;
    /**
     * Single-item copy of the input taken when a cycle starts, compared each tick to spot a
     * swapped input.
     */
    private ItemStack activeInput = ItemStack.EMPTY;
    /**
     * Raw internal buffer; it may exceed the current capacity after a stat drop, so reads go
     * through internalEnergyStored.
     */
    private int internalEnergy;
    private IdentifierVisualState visualState = IdentifierVisualState.IDLE;
    /**
     * Key of the last visual state sent; null at first, so the first sync check always sends.
     */
    private IdentifierVisualState.Key lastSyncedVisual;
    private final IdentifierVisualState.Animation animation = new IdentifierVisualState.Animation();

    public IdentifierBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.IDENTIFIER.get(), pos, blockState, MachineType.IDENTIFIER, 0, 0, 1);
        trackStatSlots(gearInventory);
    }

    /**
     * Fluid is poured before the work step so a bucket inserted this tick counts toward the fluid
     * check, and visual sync runs last so it sees the ACTIVE flag just set.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, IdentifierBlockEntity identifier) {
        identifier.tickWorkOrders(level);
        identifier.drainFluidContainer();
        identifier.tickWork(level, pos, state);
        identifier.syncVisualState(level);
    }

    public IdentifierVisualState visualState() {
        return visualState;
    }

    public IdentifierVisualState.Animation animation() {
        return animation;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive only the visual state plus the noise factor, not inventories or energy.
        return withNoiseFactor(currentVisualState().save(registries));
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Reads the same tag layout that getUpdateTag writes: noise factor first, then visual state.
     */
    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        readNoiseFactor(tag);
        visualState = IdentifierVisualState.load(tag, registries);
    }

    @Override
    public void onDataPacket(Connection connection,
                             ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        readNoiseFactor(packet.getTag());
        visualState = IdentifierVisualState.load(packet.getTag(), registries);
    }

    /**
     * Sends a block update at most once every VISUAL_SYNC_INTERVAL game ticks, and only when the
     * visual key differs from the last one sent.
     */
    private void syncVisualState(Level level) {
        if (level.getGameTime() % VISUAL_SYNC_INTERVAL != 0) {
            return;
        }
        IdentifierVisualState.Key key = currentVisualState().key();
        if (!key.equals(lastSyncedVisual)) {
            lastSyncedVisual = key;
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    public IdentifierVisualState currentVisualState() {
        // Shows the item snapshotted at cycle start, and otherwise whatever sits in the input
        // slot.
        ItemStack input = activeInput.isEmpty() ? inputStack() : activeInput;
        boolean working = getBlockState().getValue(BaseMachineBlock.ACTIVE);
        // Fill fraction guarded against a zero capacity, e.g. 2000 of 8000 mB gives 0.25.
        float fill = tank.getCapacity() <= 0
                ? 0f
                : (float) tank.getFluidAmount() / tank.getCapacity();
        return new IdentifierVisualState(
                input.isEmpty() ? ItemStack.EMPTY : input.copyWithCount(1),
                working,
                working ? processingTicks(effectiveStats()) : 0,
                fill);
    }

    /**
     * Stats are built once and reused for the whole tick so every check and cost uses the same
     * values.
     */
    private void tickWork(Level level, BlockPos pos, BlockState state) {
        MachineStatAccumulator stats = effectiveStats();
        updateTankCapacity(stats);
        // Must run before statusCode so a swapped input starts a fresh cycle instead of finishing
        // the old one.
        restartIfInputSwapped();
        int status = statusCode(stats);
        if (status != STATUS_READY) {
            // Missing fluid, blocked output or low power only pause the machine and keep progress;
            // an emptied input or missing gear clears the cycle.
            if (inputStack().isEmpty() || !hasRequiredGear()) {
                resetCycleIfActive();
            }
            BaseMachineBlock.setActive(level, pos, state, false);
            return;
        }

        // Start of a new cycle: snapshot the input, begin bulk-speed tracking for that item, then
        // try an instant completion.
        if (progress == 0) {
            activeInput = inputStack().copyWithCount(1);
            bulkSpeed.startRecipe(activeInput.getItem());
            if (ProcessingChance.rollInstant(level, stats)) {
                long fullCost = energyCost(stats);
                // The simulated draw checks that the whole item's energy cost is available before
                // anything is taken; if not, the cycle falls through to normal per-tick work.
                if (consumeWorkingEnergy(fullCost, true) >= fullCost) {
                    markInstantProcess();
                    consumeWorkingEnergy(fullCost, false);
                    identifyOne(stats);
                    BaseMachineBlock.setActive(level, pos, state, true);
                    setChanged();
                    return;
                }
            }
        }

        // Too little energy for one tick turns the block inactive without losing progress.
        int perTick = energyCostPerTick(stats);
        if (consumeWorkingEnergy(perTick, true) < perTick) {
            BaseMachineBlock.setActive(level, pos, state, false);
            return;
        }
        consumeWorkingEnergy(perTick, false);
        progress++;
        // On reaching the tick count the item is finished and identifyOne resets progress to zero.
        if (progress >= processingTicks(stats)) {
            identifyOne(stats);
        }
        BaseMachineBlock.setActive(level, pos, state, true);
        setChanged();
    }

    /**
     * Rolls traits on a single copy of the input; if the copy stays unidentified or the output
     * cannot take it, only the cycle is reset, and input and fluid are kept.
     */
    private void identifyOne(MachineStatAccumulator stats) {
        if (level == null) {
            return;
        }
        ItemStack input = inputStack();
        int stage = itemStage(input);
        ItemStack identified = CraftedTraitOutputs.rollIfMissing(
                input.copyWithCount(1), level.random);
        if (!CraftedTraitOutputs.isUnidentified(identified) && canOutput(identified)) {
            tank.drain(fluidCost(stats), IFluidHandler.FluidAction.EXECUTE);
            // The registry id is read before shrink, since shrinking the last item leaves an empty
            // stack.
            String itemId = BuiltInRegistries.ITEM.getKey(input.getItem()).toString();
            input.shrink(1);

            // Growing the existing stack relies on canOutput having confirmed the same item and
            // components with room left.
            ItemStack output = processInventory.getStackInSlot(SLOT_OUTPUT);
            if (output.isEmpty()) {
                processInventory.setStackInSlot(SLOT_OUTPUT, identified);
            } else {
                output.grow(1);
                processInventory.setStackInSlot(SLOT_OUTPUT, output);
            }
            // Records the completed item for bulk speed, then grants XP and reports one IDENTIFY
            // unit with the per-item tick count to work orders.
            bulkSpeed.recordProcess(effectiveTraits());
            grantIdentifyXp(stage);
            workOrderWork(new WorkReport(WorkObjectiveType.IDENTIFY, stage, 0, itemId, 1L)
                    .withTicks(AffixSorterCosts.identifierTicksPerItem()));
            playIdentifySound(identified);
            resetCycle();
            setChanged();
        } else {
            resetCycle();
        }
    }

    /**
     * Pitch rises with trait rarity ordinal: 0 gives 0.9 and 2 gives 1.2; no traits counts as 0,
     * and a volume of zero or less plays nothing.
     */
    private void playIdentifySound(ItemStack identified) {
        float volume = noiseFactor();
        if (level == null || volume <= 0f) {
            return;
        }
        MachineTraits traits = identified.get(ModDataComponents.MACHINE_TRAITS.get());
        int rarity = traits == null ? 0 : traits.rarity().ordinal();
        // A null player makes the sound audible to every nearby player.
        level.playSound(null, worldPosition, ModSounds.IDENTIFIER_IDENTIFY.get(),
                SoundSource.BLOCKS, volume, 0.9f + rarity * 0.15f);
    }

    private void grantIdentifyXp(int stage) {
        // The band comes from 1 + stage * 3, e.g. stage 8 gives band input 25, and the base work
        // XP is XP_PER_ITEM + stage, 10 for stage 8.
        int band = MachineProgressionState.progressionBand(1 + stage * 3);
        int quarters = MachineProgressionState.xpQuarters(machineProgression().level(), band);
        grantMasteryXp(MachineProgressionState.workXp(XP_PER_ITEM + stage, band), quarters);
    }

    /**
     * Pours a full bucket only when the simulated fill accepts all 1000 mB; otherwise the bucket
     * waits in the slot until there is room.
     */
    private void drainFluidContainer() {
        ItemStack container = processInventory.getStackInSlot(SLOT_FLUID_CONTAINER);
        if (!container.is(ModItems.IDENTIFYING_FLUID_BUCKET.get())) {
            return;
        }
        FluidStack bucket = new FluidStack(ModFluids.IDENTIFYING_FLUID_SOURCE.get(), BUCKET);
        if (tank.fill(bucket, IFluidHandler.FluidAction.SIMULATE) == BUCKET) {
            tank.fill(bucket, IFluidHandler.FluidAction.EXECUTE);
            processInventory.setStackInSlot(SLOT_FLUID_CONTAINER, new ItemStack(Items.BUCKET));
        }
    }

    public static boolean isIdentifyingFluid(FluidStack stack) {
        return stack.getFluid().isSame(ModFluids.IDENTIFYING_FLUID_SOURCE.get());
    }

    public static boolean canIdentify(ItemStack stack) {
        return !stack.isEmpty() && CraftedTraitOutputs.isUnidentified(stack);
    }

    public static boolean isBatteryCell(ItemStack stack) {
        return BatteryCellItem.isBatteryCell(stack);
    }

    public static boolean isFluidPump(ItemStack stack) {
        return GearParts.is(stack, MachinePartType.FLUID_PUMP);
    }

    public static boolean isServo(ItemStack stack) {
        return GearParts.is(stack, MachinePartType.SERVO);
    }

    /**
     * Items without a component stage fall back to STAGE.
     */
    public static int itemStage(ItemStack stack) {
        return ItemFilterMatcher.componentStage(stack).orElse(STAGE);
    }

    /**
     * The stage-based per-item FE is capped to int before stat adjustment; it uses the current
     * input slot, so an empty slot prices an item at STAGE.
     */
    public long energyCost(MachineStatAccumulator stats) {
        return stats.adjustedEnergyCost(
                (int) Math.min(Integer.MAX_VALUE, AffixSorterCosts.identifierFePerItem(itemStage(inputStack()))));
    }

    public int fluidCost(MachineStatAccumulator stats) {
        int base = AffixSorterCosts.identifierFluidPerItem(itemStage(inputStack()));
        // Base fluid times FLUID_USAGE, with negative usage treated as zero and a floor of 1 mB,
        // e.g. base 100 at usage 0.75 gives 75, and usage 0 gives 1.
        return Math.max(1, (int) Math.round(base * Math.max(0.0, stats.value(MachineStat.FLUID_USAGE))));
    }

    private int processingTicks(MachineStatAccumulator stats) {
        return stats.adjustedProcessingTicks(AffixSorterCosts.identifierTicksPerItem());
    }

    private int energyCostPerTick(MachineStatAccumulator stats) {
        // Rounds up so the per-tick charges cover the full cost, e.g. 1000 FE over 60 ticks is 17
        // per tick, 1020 in total; never below 1.
        return Math.max(1, (int) Math.ceil((double) energyCost(stats) / processingTicks(stats)));
    }

    /**
     * Checks in order: gear, input, fluid, output room, then a simulated energy draw for one tick.
     */
    public int statusCode(MachineStatAccumulator stats) {
        if (!hasRequiredGear()) {
            return STATUS_MISSING_GEAR;
        }
        ItemStack input = inputStack();
        if (input.isEmpty()) {
            return STATUS_NO_INPUT;
        }
        if (tank.getFluidAmount() < fluidCost(stats)) {
            return STATUS_NO_FLUID;
        }
        if (!canOutputType(input)) {
            return STATUS_OUTPUT_FULL;
        }
        int perTick = energyCostPerTick(stats);
        if (consumeWorkingEnergy(perTick, true) < perTick) {
            return STATUS_NO_POWER;
        }
        return STATUS_READY;
    }

    /**
     * Coarse check made before traits are rolled: it matches by item only and needs a stackable
     * output with room, so an unstackable output item blocks until the slot is emptied.
     */
    private boolean canOutputType(ItemStack input) {
        ItemStack output = processInventory.getStackInSlot(SLOT_OUTPUT);
        return output.isEmpty() || (output.getMaxStackSize() > 1
                && output.is(input.getItem())
                && output.getCount() < output.getMaxStackSize());
    }

    /**
     * Exact check after rolling: the rolled item must match the output stack's components, so
     * differently rolled items cannot stack.
     */
    private boolean canOutput(ItemStack identified) {
        ItemStack output = processInventory.getStackInSlot(SLOT_OUTPUT);
        return output.isEmpty()
                || (ItemStack.isSameItemSameComponents(output, identified)
                && output.getCount() < output.getMaxStackSize());
    }

    /**
     * Pump and servo are required; the battery cell is optional and only avoids the speed penalty.
     */
    private boolean hasRequiredGear() {
        return isFluidPump(gearInventory.getStackInSlot(SLOT_FLUID_PUMP))
                && isServo(gearInventory.getStackInSlot(SLOT_SERVO));
    }

    private boolean hasBatteryCell() {
        return isBatteryCell(batteryCellStack());
    }

    public MachineStatAccumulator effectiveStats() {
        // Stats come from the base cache for the current bulk-speed count.
        return cachedStats(bulkSpeed.count());
    }

    @Override
    protected MachineStatAccumulator buildStats() {
        MachineStatAccumulator stats = MachineBaseStatCatalog.identifier();
        stats.apply(effectiveTraits());
        MegaPassiveTree.applyNodeStats(
                stats, machineProgression(), MachineMasteryFamily.IDENTIFIER);
        JewelEffects.applyLines(
                stats, this, machineProgression(), MachineMasteryFamily.IDENTIFIER);
        applyPartStats(stats, gearInventory.getStackInSlot(SLOT_FLUID_PUMP), true);
        applyPartStats(stats, gearInventory.getStackInSlot(SLOT_SERVO), true);
        MegaPassiveTree.applyAttributeStats(
                stats, machineProgression(), MachineMasteryFamily.IDENTIFIER);
        JewelEffects.applyThresholds(
                stats, this, machineProgression(), MachineMasteryFamily.IDENTIFIER);
        WorkOrderConditions.apply(stats, workOrders().activeOrder());
        if (!hasBatteryCell()) {
            stats.apply(MachineStatAccumulator.NO_BATTERY_SOURCE, new MachineModifier(
                    ModifierSlot.IMPLICIT,
                    MachineStat.PROCESSING_SPEED,
                    ModifierOperation.LESS,
                    NO_BATTERY_PROCESSING_SPEED
            ));
        }
        bulkSpeed.apply(stats, effectiveTraits());
        return stats;
    }

    /**
     * Anything that is not a MachinePartItem, including an empty slot, adds nothing; both callers
     * pass true, so affixes always apply.
     */
    private static void applyPartStats(MachineStatAccumulator stats, ItemStack stack, boolean attributes) {
        if (!(stack.getItem() instanceof MachinePartItem)) {
            return;
        }
        ComponentBaseStatCatalog.applyEffectiveContribution(stats, stack);
        if (attributes) {
            ComponentBaseStatCatalog.applyAttributeAffixes(stats, stack);
        }
    }

    private void updateTankCapacity(MachineStatAccumulator stats) {
        // The FLUID_CAPACITY stat is rounded, with TANK_CAPACITY as the floor; the tank is updated
        // only when the value changes.
        int capacity = Math.max(TANK_CAPACITY, (int) Math.round(stats.value(MachineStat.FLUID_CAPACITY)));
        if (tank.getCapacity() != capacity) {
            tank.setCapacity(capacity);
        }
    }

    /**
     * Zero without a pump, so PumpFluidHandler accepts nothing; with a pump, the transfer is at
     * least 1 mB.
     */
    private int effectiveFluidTransfer(MachineStatAccumulator stats) {
        return isFluidPump(gearInventory.getStackInSlot(SLOT_FLUID_PUMP))
                ? Math.max(1, stats.intValue(MachineStat.FLUID_TRANSFER))
                : 0;
    }

    @Override
    public MachineInfoSnapshot machineInfo() {
        MachineStatAccumulator stats = effectiveStats();
        int status = statusCode(stats);
        // Demand is reported only when ready or short of power, and is negated in the energy line
        // to show it as a draw.
        int energyDemand =
                status == STATUS_READY || status == STATUS_NO_POWER ? energyCostPerTick(stats) : 0;
        AdjacentEnergyConnector.Info connector =
                AdjacentEnergyConnector.forSink(level, worldPosition);
        return MachineInfoSnapshot.builder("identifier")
                .stage(STAGE)
                .state(MachineInfoSnapshot.workState(
                                status == STATUS_READY,
                                getBlockState().getValue(BaseMachineBlock.ACTIVE),
                                status == STATUS_NO_INPUT),
                        MachineInfoSnapshot.BlockedReason.NONE)
                .status(statusKey(status))
                .progress(progress, inputStack().isEmpty() ? 0 : processingTicks(stats))
                .energy(energyStored(), energyCapacity(), -energyDemand)
                .energyTelemetry(
                        energyFlow.lastInput(),
                        energyFlow.lastOutput(),
                        connector.transferRate(),
                        AdjacentEnergyConnector.inputBottleneck(connector, energyDemand))
                .output(status == STATUS_OUTPUT_FULL
                        ? MachineInfoSnapshot.OutputSummary.OUTPUT_FULL
                        : MachineInfoSnapshot.OutputSummary.NONE)
                .refinement(machineTraits())
                .build();
    }

    /**
     * Ready and unknown codes map to an empty key instead of a translation key.
     */
    public static String statusKey(int status) {
        String name = switch (status) {
            case STATUS_MISSING_GEAR -> "missing_gear";
            case STATUS_NO_INPUT -> "no_input";
            case STATUS_NO_FLUID -> "no_fluid";
            case STATUS_OUTPUT_FULL -> "output_full";
            case STATUS_NO_POWER -> "no_power";
            default -> "";
        };
        return name.isEmpty() ? "" : "cyvazo.identifier.status." + name;
    }

    @Override
    public Component getDisplayName() {
        return MachineNameGenerator.generatedName(
                machineTraits(), Component.translatable("container.cyvazo.identifier"));
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new IdentifierMenu(containerId, playerInventory, this, menuData);
    }

    /**
     * Writes the position followed by traits; the reader must consume them in that same order.
     */
    public void writeClientSideData(AbstractContainerMenu menu, RegistryFriendlyByteBuf buffer) {
        buffer.writeBlockPos(worldPosition);
        MachineTraits.STREAM_CODEC.encode(buffer, machineTraits());
    }

    public ItemStackHandler getProcessInventory() {
        return processInventory;
    }

    public ItemStackHandler getGearInventory() {
        return gearInventory;
    }

    public FluidTank getTank() {
        return tank;
    }

    public ContainerData getMenuData() {
        return menuData;
    }

    /**
     * The same receive-only storage is given for every side.
     */
    public IEnergyStorage getEnergyStorage(Direction side) {
        return trackedEnergyStorage;
    }

    /**
     * Without a pump, no fluid capability is exposed on any side.
     */
    public IFluidHandler getFluidHandler(Direction side) {
        return isFluidPump(gearInventory.getStackInSlot(SLOT_FLUID_PUMP)) ? fluidHandler : null;
    }

    /**
     * A null side gets the whole process inventory; the bottom face only extracts output, and
     * every other face only inserts input.
     */
    @Override
    public IItemHandler getItemHandler(Direction side) {
        if (side == null) {
            return processInventory;
        }
        return side == Direction.DOWN ? outputHandler : inputHandler;
    }

    @Override
    protected ItemStackHandler getMachineInventory() {
        return processInventory;
    }

    /**
     * Registers the tank as the only purge target, wired to the tank's own getters and drain, with
     * resetCycleIfActive and setChanged passed as callbacks.
     */
    @Override
    public List<FluidPurgeTarget> fluidPurgeTargets() {
        return List.of(FluidPurgeTarget.of(
                        PURGE_FLUID_TANK,
                        Component.translatable("cyvazo.purge.target.identifying_fluid_tank"),
                        FluidPurgeRole.INPUT,
                        tank::getFluid,
                        tank::drain,
                        this::resetCycleIfActive,
                        this::setChanged)
                .withCapacity(tank::getCapacity));
    }

    /**
     * Drops and clears every process and gear slot, then the refinement inventory.
     */
    public void dropInventory(Level level) {
        for (int slot = 0; slot < processInventory.getSlots(); slot++) {
            dropSlot(level, processInventory, slot);
        }
        for (int slot = 0; slot < gearInventory.getSlots(); slot++) {
            dropSlot(level, gearInventory, slot);
        }
        dropRefinementInventory(level);
    }

    private void dropSlot(Level level, ItemStackHandler inventory, int slot) {
        ItemStack stack = inventory.getStackInSlot(slot);
        if (!stack.isEmpty()) {
            // A copy is dropped so clearing the slot afterwards cannot empty the dropped stack.
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                    stack.copy());
            inventory.setStackInSlot(slot, ItemStack.EMPTY);
        }
    }

    public boolean unlockPassiveNode(MegaPassiveNode node) {
        return allocateMastery(node);
    }

    @Override
    public boolean mutesMachineSound() {
        return MegaPassiveTree.has(
                machineProgression(), "MUTE_MACHINE_SOUND");
    }

    @Override
    public MachineMasteryFamily masteryFamily() {
        return MachineMasteryFamily.IDENTIFIER;
    }

    @Override
    public double masteryXpGain() {
        return MachineMasteryHost.xpGain(effectiveStats());
    }

    @Override
    public int ascendancyEntryStage() {
        return STAGE;
    }

    /**
     * Narrows the shared progression state to the identifier family, so every mastery lookup here
     * uses that family.
     */
    @Override
    public MachineProgressionState machineProgression() {
        return super.machineProgression().forFamily(masteryFamily());
    }

    @Override
    public void masteryChanged() {
        resetCycle();
        resetBulkSpeed();
        clampInternalEnergy();
        setChanged();
    }

    @Override
    public String workOrderFamily() {
        return WorkOrderFamilies.of(masteryFamily());
    }

    @Override
    public int workOrderStage() {
        return STAGE;
    }

    @Override
    public int workOrderMasteryLevel() {
        return masteryState().level();
    }

    @Override
    public String workOrderAscendancy() {
        return masteryState().ascendancy();
    }

    @Override
    public long workOrderGameTime() {
        return level == null ? 0L : level.getGameTime();
    }

    @Override
    public double workOrderStat(String stat) {
        // Unknown stat names yield 0.0 instead of failing.
        MachineStat value = MachineStat.bySerializedName(stat);
        return value == null ? 0.0 : effectiveStats().value(value);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("ProcessInventory", processInventory.serializeNBT(registries));
        tag.put("GearInventory", gearInventory.serializeNBT(registries));
        tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
        tag.putInt("Progress", progress);
        tag.put("ActiveInput", activeInput.saveOptional(registries));
        // Saves the clamped value rather than the raw field.
        tag.putInt("Energy", internalEnergyStored());
        bulkSpeed.save(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        processInventory.deserializeNBT(registries, tag.getCompound("ProcessInventory"));
        gearInventory.deserializeNBT(registries, tag.getCompound("GearInventory"));
        tank.readFromNBT(registries, tag.getCompound("Tank"));
        progress = tag.getInt("Progress");
        activeInput = ItemStack.parseOptional(registries, tag.getCompound("ActiveInput"));
        // Negative saved energy is floored at zero, then clamped to capacity after bulk state is
        // restored.
        internalEnergy = Math.max(0, tag.getInt("Energy"));
        bulkSpeed.load(tag);
        clampInternalEnergy();
    }

    /**
     * Marks the block changed only if the cycle or bulk speed actually had something to reset.
     */
    private void resetCycleIfActive() {
        boolean changed = false;
        if (progress != 0 || !activeInput.isEmpty()) {
            resetCycle();
            changed = true;
        }
        changed |= bulkSpeed.reset();
        if (changed) {
            setChanged();
        }
    }

    /**
     * Does not mark the block changed; callers do that when persistence is needed.
     */
    private void resetCycle() {
        progress = 0;
        activeInput = ItemStack.EMPTY;
    }

    private void restartIfInputSwapped() {
        // Comparison ignores count, so adding or removing items of the same kind keeps progress;
        // only a different item or different components restart.
        if (progress > 0 && !ItemStack.isSameItemSameComponents(activeInput, inputStack())) {
            resetCycle();
            resetBulkSpeed();
            setChanged();
        }
    }

    private void resetBulkSpeed() {
        if (bulkSpeed.reset()) {
            setChanged();
        }
    }

    /**
     * Rounds stat times STAT_SCALE to the nearest int.
     */
    private int scaledStat(MachineStatAccumulator stats, MachineStat stat) {
        return (int) Math.round(stats.value(stat) * STAT_SCALE);
    }

    private ItemStack inputStack() {
        return processInventory.getStackInSlot(SLOT_INPUT);
    }

    private ItemStack batteryCellStack() {
        return gearInventory.getStackInSlot(SLOT_BATTERY_CELL);
    }

    /**
     * Totals combine the internal buffer with the battery cell's energy and capacity.
     */
    private int energyStored() {
        return internalEnergyStored() + batteryCell.energyStored();
    }

    private int energyCapacity() {
        return internalEnergyCapacity() + batteryCell.capacity();
    }

    private int internalEnergyCapacity() {
        // Capacity is at least 1 even if the stat is zero or negative.
        return Math.max(1, (int) Math.round(effectiveStats().value(MachineStat.ENERGY_CAPACITY)));
    }

    private int internalEnergyStored() {
        // Clamps into the range 0 to current capacity, hiding any excess left after capacity
        // dropped.
        return Math.max(0, Math.min(internalEnergy, internalEnergyCapacity()));
    }

    private void clampInternalEnergy() {
        internalEnergy = internalEnergyStored();
    }

    private int receiveInternalEnergy(int toReceive, boolean simulate) {
        if (toReceive <= 0) {
            return 0;
        }
        // Accepts only the free space, e.g. capacity 1000 with 900 stored takes 100 of a 250
        // offer.
        int received = Math.min(toReceive, internalEnergyCapacity() - internalEnergyStored());
        if (!simulate && received > 0) {
            internalEnergy = internalEnergyStored() + received;
            setChanged();
        }
        return received;
    }

    /**
     * Draws from the internal buffer first, then the battery cell, all or nothing: if the combined
     * amount falls short, nothing is taken and the partial amount is returned, e.g. a request of
     * 100 with 30 internal and 50 from the cell returns 80 and drains neither.
     */
    private long consumeWorkingEnergy(long toConsume, boolean simulate) {
        if (toConsume <= 0L) {
            return 0L;
        }
        // Requests above int range are capped before splitting.
        int request = (int) Math.min(Integer.MAX_VALUE, toConsume);
        int internal = Math.min(request, internalEnergyStored());
        int remaining = request - internal;
        IEnergyStorage cell = batteryCell.storage();
        int cellExtracted = 0;
        if (remaining > 0 && cell != null && cell.canExtract()) {
            // The cell is only simulated here; the real extraction happens below once the full
            // amount is confirmed.
            cellExtracted = cell.extractEnergy(remaining, true);
        }
        int consumed = internal + cellExtracted;
        if (simulate || consumed < request) {
            return consumed;
        }
        if (internal > 0) {
            internalEnergy = internalEnergyStored() - internal;
        }
        if (cellExtracted > 0) {
            cell.extractEnergy(cellExtracted, false);
        }
        setChanged();
        return consumed;
    }

    /**
     * Single-slot, insert-only view of the input slot; inserts go through processInventory's
     * validation.
     */
    private final class InputItemHandler implements IItemHandler {
        @Override
        public int getSlots() {
            return 1;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return processInventory.getStackInSlot(SLOT_INPUT);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return processInventory.insertItem(SLOT_INPUT, stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return processInventory.getSlotLimit(SLOT_INPUT);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return processInventory.isItemValid(SLOT_INPUT, stack);
        }
    }

    /**
     * Single-slot, extract-only view of the output slot.
     */
    private final class OutputItemHandler implements IItemHandler {
        @Override
        public int getSlots() {
            return 1;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return processInventory.getStackInSlot(SLOT_OUTPUT);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return stack;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return processInventory.extractItem(SLOT_OUTPUT, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            return processInventory.getSlotLimit(SLOT_OUTPUT);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return false;
        }
    }

    /**
     * Fill-only handler: each fill is capped to the fluid transfer stat, and every drain returns
     * empty.
     */
    private final class PumpFluidHandler implements IFluidHandler {
        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int index) {
            return index == PURGE_FLUID_TANK ? tank.getFluid() : FluidStack.EMPTY;
        }

        @Override
        public int getTankCapacity(int index) {
            return index == PURGE_FLUID_TANK ? tank.getCapacity() : 0;
        }

        @Override
        public boolean isFluidValid(int index, FluidStack stack) {
            return index == PURGE_FLUID_TANK && isIdentifyingFluid(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            if (resource.isEmpty() || !isIdentifyingFluid(resource)) {
                return 0;
            }
            // Caps each fill call at the transfer stat, e.g. an offer of 1000 mB with transfer 250
            // fills at most 250.
            int capped = Math.min(resource.getAmount(),
                    effectiveFluidTransfer(effectiveStats()));
            if (capped <= 0) {
                return 0;
            }
            return tank.fill(resource.copyWithAmount(capped), action);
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

    /**
     * Receive-only storage that fills the internal buffer first and sends the remainder to the
     * battery cell.
     */
    private final class IdentifierEnergyStorage implements IEnergyStorage {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            if (toReceive <= 0) {
                return 0;
            }
            int received = receiveInternalEnergy(toReceive, simulate);
            int remaining = toReceive - received;
            IEnergyStorage cell = batteryCell.storage();
            if (cell != null && cell.canReceive() && remaining > 0) {
                received += cell.receiveEnergy(remaining, simulate);
            }
            return received;
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            return 0;
        }

        @Override
        public int getEnergyStored() {
            return energyStored();
        }

        @Override
        public int getMaxEnergyStored() {
            return energyCapacity();
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            // Reports it can receive while either the internal buffer or a receiving cell has free
            // space.
            if (internalEnergyStored() < internalEnergyCapacity()) {
                return true;
            }
            IEnergyStorage cell = batteryCell.storage();
            return cell != null && cell.canReceive() && cell.getEnergyStored() < cell.getMaxEnergyStored();
        }
    }
}
