/*
 * Melts one or two item ingredients together with a fluid from the input tank into a fluid in the
 * output tank, buying heat with FE. Each server tick advances work orders, then the melt, then
 * pushes the visual state to clients. The melt reads the effective stats, resizes both tanks,
 * finds the cached recipe and checks a status code. Only on a ready status does the heat lane
 * advance, drawing FE from the energy buffer; a finished cycle consumes the inputs, fills the
 * product, grants mastery XP and reports to work orders. Menu data, the visual state, the
 * capabilities and save and load all read the same inventories, tanks, heat lane and buffer.
 */
package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.GearParts;
import com.cyvazo.content.menu.MasteryMenuSupport;
import com.cyvazo.content.menu.MelterMenu;
import com.cyvazo.content.purge.FluidPurgeRole;
import com.cyvazo.content.purge.FluidPurgeTarget;
import com.cyvazo.content.purge.PurgeableFluidStorage;
import com.cyvazo.content.recipe.MelterRecipe;
import com.cyvazo.content.recipe.MelterRecipeInput;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModRecipes;
import com.cyvazo.rpg.MachineBaseStatCatalog;
import com.cyvazo.rpg.MachineNameGenerator;
import com.cyvazo.rpg.MachinePartType;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineType;
import com.cyvazo.rpg.progression.MachineMasteryFamily;
import com.cyvazo.rpg.progression.MachineProgressionState;
import com.cyvazo.rpg.workorder.WorkObjectiveType;
import com.cyvazo.rpg.workorder.WorkReport;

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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Melter: a heated crucible that melts one or two ingredients with a fluid from its input tank
 * into a fluid in its output tank. Its heat core sets how hot it can run, its crush head feeds the
 * crucible; both must be fitted. Heat is bought with FE through {@link HeatEngine}: a melt waits
 * until the crucible nears the recipe's melting point and runs at full rate from there.
 */
public class MelterBlockEntity extends MasteryMachineBlockEntity
        implements MenuProvider, MachineInfoProvider, PurgeableFluidStorage {
    /**
     * Used as the ascendancy entry stage and the work-order stage, in each melt's WorkReport, and
     * in the XP band, which is built from 1 + 6 * 3 = 19.
     */
    public static final int STAGE = 6;
    /** The purge target of the input tank. */
    public static final int PURGE_INPUT_TANK = 0;

    /**
     * Indexes into processInventory; PROCESS_SLOT_COUNT also sizes the insert-only view.
     */
    public static final int SLOT_PRIMARY = 0;
    public static final int SLOT_SECONDARY = 1;
    public static final int PROCESS_SLOT_COUNT = 2;

    /**
     * Indexes into gearInventory; its validator maps each index to the one part type that slot
     * takes, and any other index takes nothing.
     */
    public static final int SLOT_HEAT_CORE = 0;
    public static final int SLOT_CRUSH_HEAD = 1;
    public static final int SLOT_BATTERY_CELL = 2;
    public static final int SLOT_SERVO = 3;
    public static final int SLOT_FLUID_PUMP = 4;
    public static final int GEAR_SLOT_COUNT = 5;

    /**
     * The floor of both tanks' capacity; the FLUID_CAPACITY stat can only raise it.
     */
    public static final int TANK_CAPACITY = 8_000;

    /**
     * Codes that statusCode returns and statusKey turns into translation keys; the menu reads them
     * at DATA_STATUS.
     */
    public static final int STATUS_READY = 0;
    public static final int STATUS_MISSING_GEAR = 1;
    public static final int STATUS_NO_INPUT = 2;
    public static final int STATUS_OUTPUT_FULL = 3;
    public static final int STATUS_NO_POWER = 4;

    /**
     * Indexes of menuData; 12 to 14 fall to the default and read 0.
     */
    public static final int DATA_PROGRESS = 0;
    public static final int DATA_PROCESSING_TICKS = 1;
    public static final int DATA_ENERGY = 2;
    public static final int DATA_ENERGY_CAPACITY = 3;
    public static final int DATA_STATUS = 4;
    public static final int DATA_HEAT = 5;
    public static final int DATA_TARGET = 6;
    public static final int DATA_MAX_HEAT = 7;
    public static final int DATA_INPUT_FLUID = 8;
    public static final int DATA_OUTPUT_FLUID = 9;
    public static final int DATA_SLIDER = 10;
    /** The input tank's fluid, its registry id plus one; 0 while empty. */
    public static final int DATA_INPUT_FLUID_ID = 11;
    /**
     * From here up to DATA_COUNT (exclusive) the index is shifted and handed to
     * MasteryMenuSupport, so 345 indexes go to mastery data.
     */
    public static final int DATA_MACHINE_PROGRESSION_START = 15;
    public static final int DATA_COUNT = 360;

    /**
     * Passed to applyNoBatteryPenalty in buildStats when the battery slot holds no battery cell.
     */
    private static final double NO_BATTERY_PROCESSING_SPEED = 0.8;
    /** Mastery XP of a melt whose recipe names none. */
    private static final int DEFAULT_XP = 4;
    /** A melt may start this share below its melting point, at half rate. */
    private static final double CREEP_SHARE = 0.9;

    /**
     * Shapeless over Melter recipes, so an ingredient is judged without caring which of the two
     * slots it lands in.
     */
    private final InputSlotPlanner<MelterRecipeInput, MelterRecipe> planner =
            InputSlotPlanner.shapeless(ModRecipes.MELTER_TYPE, MelterRecipe::ingredients);
    /**
     * currentRecipe only ever looks up index 0.
     */
    private final RecipeCache<MelterRecipe> recipes = new RecipeCache<>(1);

    /** Slots take an ingredient only while every recipe it belongs to can still be finished. */
    private final ItemStackHandler processInventory = new ItemStackHandler(PROCESS_SLOT_COUNT) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Both current stacks go to the planner so the candidate is judged against what the
            // other slot already holds.
            ItemStack[] slots = { getStackInSlot(SLOT_PRIMARY), getStackInSlot(SLOT_SECONDARY) };
            return planner.accepts(level, slots, slot, stack);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // A rejected stack is returned whole, so nothing of it is inserted.
            if (!isItemValid(slot, stack)) {
                return stack;
            }
            return super.insertItem(slot, stack, simulate);
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Marking dirty is enough for the recipe, since the recipe cache compares the stacks
            // on each lookup.
            setChanged();
        }
    };

    private final ItemStackHandler gearInventory = new GearSlotHandler(GEAR_SLOT_COUNT, this::getLevel,
            (slot, stack) -> switch (slot) {
                case SLOT_HEAT_CORE -> GearParts.is(stack, MachinePartType.HEAT_CORE);
                case SLOT_CRUSH_HEAD -> GearParts.is(stack, MachinePartType.CRUSH_HEAD);
                case SLOT_BATTERY_CELL -> BatteryCellItem.isBatteryCell(stack);
                case SLOT_SERVO -> GearParts.is(stack, MachinePartType.SERVO);
                case SLOT_FLUID_PUMP -> GearParts.is(stack, MachinePartType.FLUID_PUMP);
                default -> false;
            },
            // The pump gates the fluid capability, so its change invalidates capabilities; any
            // change may lower the energy capacity.
            slot -> {
                // getFluidHandler answers null without a pump, so neighbours must re-query; the
                // level is null while the entity is not yet placed.
                if (slot == SLOT_FLUID_PUMP && level != null) {
                    level.invalidateCapabilities(worldPosition);
                }
                energy.clamp();
                setChanged();
            });

    /**
     * Filled from outside only through PumpFluidHandler, and drained by melt and by a purge.
     */
    private final FluidTank inputTank = new FluidTank(TANK_CAPACITY) {
        @Override
        protected void onContentsChanged() {
            setChanged();
        }

        /** Only a fluid that some melt takes may come in, so a wrong fluid can't clog the tank. */
        @Override
        public boolean isFluidValid(FluidStack stack) {
            // Every Melter recipe's fluid input is tested against the offered fluid rescaled to
            // that recipe's amount, so only the fluid and its components decide, never the amount
            // offered; with no level nothing is valid.
            return level != null && level.getRecipeManager().getAllRecipesFor(ModRecipes.MELTER_TYPE.get()).stream()
                    .anyMatch(holder -> holder.value().fluidInput()
                            .test(stack.copyWithAmount(holder.value().fluidInput().amount())));
        }
    };
    /**
     * Filled only by melt; PumpFluidHandler never fills it and reports it invalid for any fluid.
     */
    private final FluidTank outputTank = new FluidTank(TANK_CAPACITY) {
        @Override
        protected void onContentsChanged() {
            setChanged();
        }
    };
    /** Insert-only over both ingredient slots; the planner decides what each slot may take. */
    private final IItemHandler inputHandler =
            new MachineSlotView(processInventory, () -> PROCESS_SLOT_COUNT, index -> index, true);
    /**
     * Exposed only while a pump is fitted.
     */
    private final IFluidHandler fluidHandler = new PumpFluidHandler();
    /**
     * The buffer's receive-only capability built with offersWhenFull false, so it reports
     * canReceive only while the buffer or the cell has room; nothing can be extracted through it.
     */
    private final IEnergyStorage trackedEnergyStorage = energyFlow.track(energy.inputStorage(false));
    /**
     * Holds the crucible's temperature and the cycle's work, saved under "Heat".
     */
    private final HeatLane lane = new HeatLane();
    private final ContainerData menuData = new ContainerData() {
        @Override
        public int get(int index) {
            // Mastery indexes are shifted to start at 0, so index 20 reaches MasteryMenuSupport as
            // 5.
            if (index >= DATA_MACHINE_PROGRESSION_START && index < DATA_COUNT) {
                return MasteryMenuSupport.get(MelterBlockEntity.this, index - DATA_MACHINE_PROGRESSION_START,
                        MelterBlockEntity.this::effectiveStats);
            }
            // Looked up on every get call, before the switch, even for indexes that don't use it.
            MelterRecipe recipe = currentRecipe();
            return switch (index) {
                // The lane's work is truncated to whole ticks for syncing.
                case DATA_PROGRESS -> syncedProgress(DATA_PROGRESS, (int) lane.work());
                case DATA_PROCESSING_TICKS -> recipe == null ? 0 : recipe.processingTime();
                case DATA_ENERGY -> energy.stored();
                case DATA_ENERGY_CAPACITY -> energy.capacity();
                case DATA_STATUS -> statusCode(effectiveStats(), recipe);
                case DATA_HEAT -> lane.temperature();
                case DATA_TARGET -> recipe == null ? 0 : recipe.temperature();
                case DATA_MAX_HEAT -> maxHeat(effectiveStats());
                case DATA_INPUT_FLUID -> inputTank.getFluidAmount();
                case DATA_OUTPUT_FLUID -> outputTank.getFluidAmount();
                case DATA_SLIDER -> heatSlider;
                case DATA_INPUT_FLUID_ID -> inputTank.isEmpty() ? 0 : BuiltInRegistries.FLUID.getId(inputTank.getFluid().getFluid()) + 1;
                default -> 0;
            };
        }

        // Writes are ignored; the heat slider changes through setHeatSlider instead.
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    /** The heat slider, in percent of the way from the melting point to the reach. */
    private int heatSlider;
    /**
     * The state last loaded from a sync tag, read on the client; the server builds fresh ones
     * through currentVisualState.
     */
    private MelterVisualState visualState = MelterVisualState.IDLE;
    private final MelterVisualState.Animation animation = new MelterVisualState.Animation();

    public MelterBlockEntity(BlockPos pos, BlockState blockState) {
        // The Melter's machine type, with no reserved slots or handler and one refinement slot.
        super(ModBlockEntities.MELTER.get(), pos, blockState, MachineType.MELTER, 0, 0, 1);
        // buildStats reads only gear slots, so the process slots are not stat inputs.
        trackStatSlots(gearInventory);
        // The saver, key and loader all go through currentVisualState and visualState.
        showsVisualState(registries -> currentVisualState().save(), () -> currentVisualState().key(),
                (tag, registries) -> visualState = MelterVisualState.load(tag));
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, MelterBlockEntity melter) {
        melter.tickWorkOrders(level);
        // Work comes before the sync so clients see this tick's temperature and progress.
        melter.tickWork(level, pos, state);
        melter.syncVisualStateToClients(level);
    }

    /**
     * A melt climbs toward its melting point and works from {@link #CREEP_SHARE} of it. Stalls
     * keep the cycle's work; losing the recipe or the gear abandons it.
     */
    private void tickWork(Level level, BlockPos pos, BlockState state) {
        // Stats are read once and shared by every step of the tick.
        MachineStatAccumulator stats = effectiveStats();
        // Resized before the status check so the output-full test uses this tick's capacity.
        updateTankCapacity(stats);
        MelterRecipe recipe = currentRecipe();
        int status = statusCode(stats, recipe);
        if (status != STATUS_READY) {
            if (status == STATUS_NO_INPUT || status == STATUS_MISSING_GEAR) {
                lane.resetCycle();
            }
            // Every non-ready tick idles the lane and clears the block's active flag, whether or
            // not the cycle was kept.
            HeatEngine.idle(lane, stats, false);
            BaseMachineBlock.setActive(level, pos, state, false);
            return;
        }
        HeatEngine.Envelope envelope = envelope(recipe, stats);
        // The electric heat source draws through draw, which takes whatever the buffer and cell
        // hold, so a partial amount still buys partial heat.
        HeatEngine.Tick tick = HeatEngine.work(lane, envelope, stats, load(recipe, stats),
                HeatEngine.electric(lane, stats, amount -> energy.draw(amount, false)), level.getGameTime(), 0);
        // Only a melt that finishes this tick consumes inputs; the cycle is reset even if melt
        // found the inputs gone.
        if (HeatEngine.finished(lane, recipe.processingTime())) {
            melt(recipe);
            lane.resetCycle();
        }
        BaseMachineBlock.setActive(level, pos, state, tick.working());
        // Marked dirty every ready tick because the lane's heat and work changed.
        setChanged();
    }

    /** Draws one melt's ingredients and fluid, fills the product, and credits XP and work orders. */
    private void melt(MelterRecipe recipe) {
        // The per-slot counts one melt takes; null means the inputs no longer make this recipe,
        // and then nothing is drawn or filled.
        int[] taken = recipe.consumed(input(), 1);
        if (taken == null) {
            return;
        }
        consumeInputs(processInventory, taken);
        // Drains exactly the recipe's fluid amount.
        inputTank.drain(recipe.fluidInput().amount(), IFluidHandler.FluidAction.EXECUTE);
        // Copied so the fill cannot change the recipe's own stack.
        FluidStack product = recipe.outputFluid().copy();
        // Fits whole, since statusCode simulated this fill earlier in the same tick and nothing
        // touched the output tank since.
        outputTank.fill(product, IFluidHandler.FluidAction.EXECUTE);
        grantMeltXp(recipe);
        // Reports the product's registry key and amount, with the recipe's processing time as
        // ticks.
        workOrderWork(new WorkReport(WorkObjectiveType.MELT, STAGE, 0,
                BuiltInRegistries.FLUID.getKey(product.getFluid()).toString(), product.getAmount())
                .withTicks(recipe.processingTime()));
    }

    /** The band follows the stage as the Identifier's does; the recipe may name its own XP. */
    private void grantMeltXp(MelterRecipe recipe) {
        // The band for stage 6 is computed from 1 + 6 * 3 = 19.
        int band = MachineProgressionState.progressionBand(1 + STAGE * 3);
        int quarters = MachineProgressionState.xpQuarters(machineProgression().level(), band);
        // A recipe XP of 0 or less falls back to DEFAULT_XP, so every melt earns something.
        grantMasteryXp(MachineProgressionState.workXp(recipe.xp() > 0 ? recipe.xp() : DEFAULT_XP, band), quarters);
    }

    /** The recipe the slots and the input tank make now, or null; cached until an input changes. */
    private MelterRecipe currentRecipe() {
        // With no level there is no recipe, so the status reads as no input.
        if (level == null) {
            return null;
        }
        // The two stacks and the input fluid key the cache; find runs only when one of them
        // differs from the last lookup.
        return recipes.lookup(0, level)
                .item(primaryStack())
                .item(secondaryStack())
                .fluid(inputTank.getFluid())
                .find(() -> MelterRecipes.find(level, primaryStack(), secondaryStack(), inputTank.getFluid()));
    }

    private MelterRecipeInput input() {
        return new MelterRecipeInput(primaryStack(), secondaryStack(), inputTank.getFluid());
    }

    /** The melt's heat band: from just under the melting point, capped by the core's max heat. */
    private HeatEngine.Envelope envelope(MelterRecipe recipe, MachineStatAccumulator stats) {
        int target = recipe.temperature();
        // With no recipe minimum, it sits 90 percent of the way from ambient to the target: a
        // target 100 above ambient gives a minimum 90 above ambient.
        int minimum = recipe.minimumTemperature() > 0 ? recipe.minimumTemperature()
                : HeatEngine.AMBIENT + (int) Math.round((target - HeatEngine.AMBIENT) * CREEP_SHARE);
        // With no recipe safe maximum the melting point itself is the safe limit.
        int safe = recipe.safeMaximum() > 0 ? recipe.safeMaximum() : target;
        // The slider goes in as a fraction from 0 to 1; the reach is never below the melting
        // point, so a target of 1,200 under an 1,100 core still reaches 1,200.
        return HeatEngine.envelope(minimum, target, safe, 0.0, recipe.canFail(), false, stats,
                heatSlider / 100.0, Math.max(target, maxHeat(stats)));
    }

    private static HeatEngine.Load load(MelterRecipe recipe, MachineStatAccumulator stats) {
        // One melt per cycle, at the recipe's heat and the speed the stats give.
        return new HeatEngine.Load(recipe.heat(), HeatEngine.speed(stats), 1);
    }

    /** The hottest the fitted heat core lets the crucible run; 0 without one. */
    private int maxHeat(MachineStatAccumulator stats) {
        // Checked against the slot itself, so the stat counts only while a real heat core is
        // fitted.
        return GearParts.is(gearInventory.getStackInSlot(SLOT_HEAT_CORE), MachinePartType.HEAT_CORE)
                ? stats.intValue(MachineStat.MAX_TEMPERATURE) : 0;
    }

    /** Max heat by core: each step of core unlocks hotter melts; unique cores count as Titanium. */
    private static int coreMaxHeat(ItemStack core) {
        // Starts at Titanium; the loop keeps the last material whose core item matches, and a core
        // matching none stays Titanium.
        HeatCoreMaterial material = HeatCoreMaterial.TITANIUM;
        for (HeatCoreMaterial candidate : HeatCoreMaterial.values()) {
            if (core.is(ModItems.heatCore(candidate).get())) {
                material = candidate;
            }
        }
        // A switch over every material with no default, so a new material needs a case here.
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
    public int statusCode(MachineStatAccumulator stats, MelterRecipe recipe) {
        if (!hasRequiredGear()) {
            return STATUS_MISSING_GEAR;
        }
        if (recipe == null) {
            return STATUS_NO_INPUT;
        }
        // Partial room counts as full: with 100 mB of room and a 250 mB product the simulated fill
        // answers 100, below 250.
        if (outputTank.fill(recipe.outputFluid().copy(), IFluidHandler.FluidAction.SIMULATE)
                < recipe.outputFluid().getAmount()) {
            return STATUS_OUTPUT_FULL;
        }
        // Counts both the buffer and the battery cell.
        if (energy.stored() <= 0) {
            return STATUS_NO_POWER;
        }
        return STATUS_READY;
    }

    private boolean hasRequiredGear() {
        // Only the heat core and the crush head are required; battery, servo and pump are
        // optional.
        return GearParts.is(gearInventory.getStackInSlot(SLOT_HEAT_CORE), MachinePartType.HEAT_CORE)
                && GearParts.is(gearInventory.getStackInSlot(SLOT_CRUSH_HEAD), MachinePartType.CRUSH_HEAD);
    }

    public MelterVisualState visualState() {
        return visualState;
    }

    public MelterVisualState.Animation animation() {
        return animation;
    }

    /** Built from the live machine; a melt's readings show only while it has a recipe. */
    public MelterVisualState currentVisualState() {
        MachineStatAccumulator stats = effectiveStats();
        MelterRecipe recipe = currentRecipe();
        // The active flag tickWork last set, so this lags the live state by nothing more than the
        // last tick.
        boolean working = getBlockState().getValue(BaseMachineBlock.ACTIVE);
        int target = 0;
        int setpoint = 0;
        int overheat = 0;
        int wobble = 0;
        int cycleTicks = 0;
        float progress = 0.0F;
        String product = "";
        if (recipe != null) {
            HeatEngine.Envelope envelope = envelope(recipe, stats);
            target = recipe.temperature();
            setpoint = envelope.setpoint();
            // An ungated envelope shows no overheat mark.
            overheat = envelope.ungated() ? 0 : envelope.overheat();
            wobble = (int) Math.round(HeatEngine.wobbleAmplitude(envelope, stats));
            cycleTicks = HeatEngine.cycleTicks(recipe.processingTime(), load(recipe, stats), envelope);
            // Capped at 1 so a cycle past its processing time never overfills the bar.
            progress = (float) Math.min(1.0, lane.work() / recipe.processingTime());
            product = fluidId(recipe.outputFluid());
        }
        ItemStack cell = batteryCellStack();
        // -1 stands for no cell, or a cell of zero capacity, so the renderer can tell it from an
        // empty cell at 0.
        float charge = BatteryCellItem.isBatteryCell(cell) && batteryCell.capacity() > 0
                ? (float) batteryCell.energyStored() / batteryCell.capacity()
                : -1.0F;
        return new MelterVisualState(lane.temperature(), target, setpoint, overheat, maxHeat(stats), wobble,
                working, progress, cycleTicks,
                itemOf(primaryStack()), itemOf(secondaryStack()),
                fluidId(inputTank.getFluid()), fill(inputTank),
                fluidId(outputTank.getFluid()), fill(outputTank),
                product,
                partName(gearInventory.getStackInSlot(SLOT_CRUSH_HEAD)),
                partName(gearInventory.getStackInSlot(SLOT_HEAT_CORE)),
                partName(gearInventory.getStackInSlot(SLOT_FLUID_PUMP)),
                partName(gearInventory.getStackInSlot(SLOT_SERVO)),
                BatteryCellItem.isBatteryCell(cell) ? ((BatteryCellItem) cell.getItem()).material().getSerializedName() : "",
                charge);
    }

    private static Item itemOf(ItemStack stack) {
        return stack.isEmpty() ? Items.AIR : stack.getItem();
    }

    private static String fluidId(FluidStack fluid) {
        return fluid.isEmpty() ? "" : BuiltInRegistries.FLUID.getKey(fluid.getFluid()).toString();
    }

    private static float fill(FluidTank tank) {
        // A capacity of 0 or less reads as empty instead of dividing by zero.
        return tank.getCapacity() <= 0 ? 0.0F : (float) tank.getFluidAmount() / tank.getCapacity();
    }

    /** The model name of a part; the families are the parts this machine's slots take. */
    private static String partName(ItemStack stack) {
        return PartModelNames.of(stack, PartModelNames.CRUSH_HEAD, PartModelNames.HEAT_CORE, PartModelNames.FLUID_PUMP,
                PartModelNames.SERVO);
    }

    /** Sets the heat slider, in percent; the menu's heat slider buttons call this. */
    public void setHeatSlider(int percent) {
        // Out-of-range percents clamp to the ends: 150 becomes 100, -5 becomes 0.
        heatSlider = Math.max(0, Math.min(100, percent));
        setChanged();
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

    /** The input tank can be emptied by hand, for a fluid no melt will use up. */
    @Override
    public List<FluidPurgeTarget> fluidPurgeTargets() {
        // The input tank's fluid, drain and capacity are read live; the after-purge hook is a
        // no-op and only setChanged follows.
        return List.of(FluidPurgeTarget.of(PURGE_INPUT_TANK, Component.translatable("cyvazo.purge.target.input_tank"),
                FluidPurgeRole.INPUT, inputTank::getFluid, inputTank::drain, () -> { }, this::setChanged)
                .withCapacity(inputTank::getCapacity));
    }

    public FluidTank getOutputTank() {
        return outputTank;
    }

    public ContainerData getMenuData() {
        return menuData;
    }

    /**
     * The side is ignored: every face gets the same tracked storage.
     */
    public IEnergyStorage getEnergyStorage(Direction side) {
        return trackedEnergyStorage;
    }

    /** Null without a pump: the pump is what moves fluid in and out. */
    public IFluidHandler getFluidHandler(Direction side) {
        // The capability is invalidated when the pump slot changes, so this answer is re-read.
        return GearParts.is(gearInventory.getStackInSlot(SLOT_FLUID_PUMP), MachinePartType.FLUID_PUMP)
                ? fluidHandler : null;
    }

    /** A null side exposes both slots whole; every face takes ingredients and gives nothing. */
    @Override
    public IItemHandler getItemHandler(Direction side) {
        // The unsided handler is the raw inventory, which also lets items be extracted; any face
        // gets the insert-only view.
        return side == null ? processInventory : inputHandler;
    }

    @Override
    protected ItemStackHandler getMachineInventory() {
        return processInventory;
    }

    /** Drops the items, gear and refinement slots; the tanks' fluids are lost. */
    @Override
    public void dropInventory(Level level) {
        dropStacks(level, processInventory, gearInventory);
        dropRefinementInventory(level);
    }

    @Override
    public MachineMasteryFamily masteryFamily() {
        return MachineMasteryFamily.MELTER;
    }

    @Override
    public int ascendancyEntryStage() {
        return STAGE;
    }

    @Override
    public void masteryChanged() {
        // A mastery change can lower ENERGY_CAPACITY, so the raw buffer is clamped to it.
        energy.clamp();
        setChanged();
    }

    @Override
    public int workOrderStage() {
        return STAGE;
    }

    /** The Identifier's order of sources, then the core's max heat and the no-battery penalty. */
    @Override
    protected MachineStatAccumulator buildStats() {
        // The core's max heat is set as a base value before the other sources, so they apply on
        // top of it.
        MachineStatAccumulator stats = MachineBaseStatCatalog.melter();
        ItemStack core = gearInventory.getStackInSlot(SLOT_HEAT_CORE);
        if (GearParts.is(core, MachinePartType.HEAT_CORE)) {
            stats.base(MachineStat.MAX_TEMPERATURE, coreMaxHeat(core));
        }
        applyMasterySources(stats, gearInventory, SLOT_HEAT_CORE, SLOT_CRUSH_HEAD, SLOT_BATTERY_CELL, SLOT_SERVO,
                SLOT_FLUID_PUMP);
        // The penalty is applied last, after every other source.
        if (!BatteryCellItem.isBatteryCell(batteryCellStack())) {
            applyNoBatteryPenalty(stats, NO_BATTERY_PROCESSING_SPEED);
        }
        return stats;
    }

    /** Both tanks follow the FLUID_CAPACITY stat, never below the base 8,000 mB. */
    private void updateTankCapacity(MachineStatAccumulator stats) {
        // A stat of 12,000.4 gives 12,000 mB; a stat of 5,000 stays at 8,000. Both tanks change
        // together, tested on the input tank alone.
        int capacity = Math.max(TANK_CAPACITY, (int) Math.round(stats.value(MachineStat.FLUID_CAPACITY)));
        if (inputTank.getCapacity() != capacity) {
            inputTank.setCapacity(capacity);
            outputTank.setCapacity(capacity);
        }
    }

    @Override
    public MachineInfoSnapshot machineInfo() {
        MachineStatAccumulator stats = effectiveStats();
        MelterRecipe recipe = currentRecipe();
        int status = statusCode(stats, recipe);
        // Ready, active and idle follow the status and the block's active flag; output-full is the
        // only output summary, and the energy rate is left at 0.
        return jobInfo("melter", status == STATUS_READY, getBlockState().getValue(BaseMachineBlock.ACTIVE),
                        status == STATUS_NO_INPUT, statusKey(status), status == STATUS_OUTPUT_FULL)
                .stage(STAGE)
                .progress((int) lane.work(), recipe == null ? 0 : recipe.processingTime())
                .energy(energy.stored(), energy.capacity(), 0)
                .build();
    }

    /** Ready and any unknown code map to an empty key. */
    public static String statusKey(int status) {
        // For example, 4 gives "cyvazo.melter.status.no_power", 0 gives "".
        String name = switch (status) {
            case STATUS_MISSING_GEAR -> "missing_gear";
            case STATUS_NO_INPUT -> "no_input";
            case STATUS_OUTPUT_FULL -> "output_full";
            case STATUS_NO_POWER -> "no_power";
            default -> "";
        };
        return name.isEmpty() ? "" : "cyvazo.melter.status." + name;
    }

    @Override
    public Component getDisplayName() {
        return MachineNameGenerator.generatedName(machineTraits(), Component.translatable("container.cyvazo.melter"));
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new MelterMenu(containerId, playerInventory, this, menuData);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("ProcessInventory", processInventory.serializeNBT(registries));
        tag.put("GearInventory", gearInventory.serializeNBT(registries));
        tag.put("InputTank", inputTank.writeToNBT(registries, new CompoundTag()));
        tag.put("OutputTank", outputTank.writeToNBT(registries, new CompoundTag()));
        CompoundTag heat = new CompoundTag();
        lane.save(heat);
        tag.put("Heat", heat);
        tag.putInt("HeatSlider", heatSlider);
        // Only the internal buffer, clamped, is written; the cell's energy is not part of this
        // value.
        tag.putInt("Energy", energy.internalStored());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        processInventory.deserializeNBT(registries, tag.getCompound("ProcessInventory"));
        // Gear loads before the energy so the clamp below reads capacity from the loaded gear.
        gearInventory.deserializeNBT(registries, tag.getCompound("GearInventory"));
        inputTank.readFromNBT(registries, tag.getCompound("InputTank"));
        outputTank.readFromNBT(registries, tag.getCompound("OutputTank"));
        lane.load(tag.getCompound("Heat"));
        // Clamped on load as setHeatSlider does, so a bad tag can't push it out of range.
        heatSlider = Math.max(0, Math.min(100, tag.getInt("HeatSlider")));
        // A negative saved value becomes 0, and the clamp then trims anything above the current
        // internal capacity.
        energy.setInternal(Math.max(0, tag.getInt("Energy")));
        energy.clamp();
    }

    private ItemStack primaryStack() {
        return processInventory.getStackInSlot(SLOT_PRIMARY);
    }

    private ItemStack secondaryStack() {
        return processInventory.getStackInSlot(SLOT_SECONDARY);
    }

    @Override
    protected ItemStack batteryCellStack() {
        // Read by the base class for the battery cell and by buildStats for the no-battery
        // penalty.
        return gearInventory.getStackInSlot(SLOT_BATTERY_CELL);
    }

    /** Tank 0 takes fluid in, tank 1 gives the product out, each capped by the pump's transfer. */
    private final class PumpFluidHandler implements IFluidHandler {
        @Override
        public int getTanks() {
            // Index 0 is the input tank and 1 the output; any other index reads empty with
            // capacity 0.
            return 2;
        }

        @Override
        public FluidStack getFluidInTank(int index) {
            return index == 0 ? inputTank.getFluid() : index == 1 ? outputTank.getFluid() : FluidStack.EMPTY;
        }

        @Override
        public int getTankCapacity(int index) {
            return index == 0 ? inputTank.getCapacity() : index == 1 ? outputTank.getCapacity() : 0;
        }

        @Override
        public boolean isFluidValid(int index, FluidStack stack) {
            // Only the input tank accepts fluid from outside.
            return index == 0 && inputTank.isFluidValid(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // A 1,000 mB offer under a transfer of 100 fills at most 100 mB; an empty offer fills
            // nothing.
            int capped = Math.min(resource.getAmount(), transfer());
            return resource.isEmpty() || capped <= 0 ? 0 : inputTank.fill(resource.copyWithAmount(capped), action);
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // Drains only when the asked fluid matches the output's fluid and components;
            // otherwise nothing.
            if (resource.isEmpty() || !FluidStack.isSameFluidSameComponents(resource, outputTank.getFluid())) {
                return FluidStack.EMPTY;
            }
            return drain(resource.getAmount(), action);
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            // Only the output tank drains, capped by the transfer stat.
            return outputTank.drain(Math.min(maxDrain, transfer()), action);
        }

        private int transfer() {
            // At least 1, so a zero or negative FLUID_TRANSFER still moves 1 mB per call.
            return Math.max(1, effectiveStats().intValue(MachineStat.FLUID_TRANSFER));
        }
    }
}
