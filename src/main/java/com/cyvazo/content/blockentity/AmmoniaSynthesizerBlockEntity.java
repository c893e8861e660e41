/*
 * Runs two fluid lines on a shared FE buffer and a one-slot catalyst inventory. Each server tick
 * runs work orders, resizes the four tanks from the current stats, then the synthesis line and
 * then the urea line. Synthesis drains nitrogen and hydrogen into the ammonia tank; urea drains
 * ammonia and carbon exhaust into the Urea slot. Because synthesis goes first, it pays first when
 * FE is short, and ammonia it finishes is already in the tank when the urea recipe is looked up
 * that tick. The menu reads live values through ContainerData, and clients get a visual state
 * through the base class's sync hooks.
 */
package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.recipe.AmmoniaSynthesisRecipe;
import com.cyvazo.content.recipe.UreaSynthesisRecipe;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Ammonia Synthesizer. Two lines share the catalyst bed in gear slot 0 and the FE buffer:
 * synthesis turns nitrogen and hydrogen into ammonia, and the urea line turns ammonia and carbon
 * exhaust into Urea. Each line pays its recipe's FE in equal shares per tick, all or nothing, and
 * spends its inputs when its cycle ends.
 *
 * <p>Tanks, in handler order: 0 nitrogen, 1 hydrogen, 2 ammonia, 3 carbon exhaust; all follow
 * FLUID_CAPACITY (base 8,000 mB). Every face fills the tank of the offered fluid and drains ammonia;
 * every face takes FE and gives Urea, and none inserts into the Urea slot.
 */
public class AmmoniaSynthesizerBlockEntity extends BaseMachineBlockEntity implements MenuProvider, MachineInfoProvider {
    /** Menu data indices; energy and tank amounts as stored. */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_ENERGY_CAPACITY = 1;
    public static final int DATA_SYNTHESIS_PROGRESS = 2;
    public static final int DATA_UREA_PROGRESS = 3;
    public static final int DATA_NITROGEN = 4;
    public static final int DATA_HYDROGEN = 5;
    public static final int DATA_AMMONIA = 6;
    public static final int DATA_EXHAUST = 7;
    /**
     * Must match the number of indices above, because it is the size handed to MenuDataView.
     */
    public static final int DATA_COUNT = 8;
    /**
     * The base size of each tank and also its floor: updateTankCapacity never sizes a tank below
     * this.
     */
    static final int TANK_CAPACITY = 8000;
    /**
     * The base ENERGY_CAPACITY stat; the real capacity is read from the stats through
     * energyCapacity().
     */
    static final int ENERGY_CAPACITY = 32_000;

    /**
     * The catalyst slot: its stack picks the recipe of both lines and, through trackStatSlots,
     * feeds the stat cache.
     */
    private final ItemStackHandler gearInventory;
    private final ItemStackHandler ureaOutput;
    private final FluidTank nitrogenTank = tank(ModFluids.NITROGEN_SOURCE.get());
    private final FluidTank hydrogenTank = tank(ModFluids.HYDROGEN_SOURCE.get());
    private final FluidTank ammoniaTank = tank(ModFluids.AMMONIA_SOURCE.get());
    private final FluidTank exhaustTank = tank(ModFluids.CARBON_EXHAUST_SOURCE.get());
    /**
     * The array order sets the handler's tank indices and the order fill() tries the tanks in.
     */
    private final FluidTank[] tanks = {nitrogenTank, hydrogenTank, ammoniaTank, exhaustTank};
    private final IFluidHandler fluidHandler = new GasHandler();
    private final IEnergyStorage energyStorage = new InputStorage();
    private final IItemHandler ureaHandler;

    /**
     * Raw FE. Receiving and loading keep it within the capacity, but it is not trimmed if the
     * capacity later shrinks, so readers clamp it.
     */
    private int energy;
    /**
     * Counts the paid ticks of the current cycle. It resets only when no recipe matches; a full
     * output or a short buffer pauses it without clearing it.
     */
    private int synthesisProgress;
    private int ureaProgress;
    /** Whether either line advanced last tick. */
    private boolean working;
    /**
     * Written only by the load hook, so it holds what the last client update carried; the server
     * builds fresh states with currentVisualState.
     */
    private AmmoniaSynthesizerVisualState visualState = AmmoniaSynthesizerVisualState.IDLE;
    private final AmmoniaSynthesizerVisualState.Animation animation = new AmmoniaSynthesizerVisualState.Animation();

    /**
     * Values are computed on each read, so the menu always sees current amounts; an unknown index
     * reads 0.
     */
    private final ContainerData menuData = new MenuDataView(DATA_COUNT, index -> switch (index) {
        case DATA_ENERGY -> energy;
        case DATA_ENERGY_CAPACITY -> energyCapacity();
        case DATA_SYNTHESIS_PROGRESS -> synthesisProgress;
        case DATA_UREA_PROGRESS -> ureaProgress;
        case DATA_NITROGEN -> nitrogenTank.getFluidAmount();
        case DATA_HYDROGEN -> hydrogenTank.getFluidAmount();
        case DATA_AMMONIA -> ammoniaTank.getFluidAmount();
        case DATA_EXHAUST -> exhaustTank.getFluidAmount();
        default -> 0;
    });

    public AmmoniaSynthesizerBlockEntity(BlockPos pos, BlockState state) {
        // Passes 0 and 0 for the reserved sizes and 1 for a one-slot refinement inventory.
        super(ModBlockEntities.AMMONIA_SYNTHESIZER.get(), pos, state, MachineType.AMMONIA_SYNTHESIZER, 0, 0, 1);
        // The predicate admits only the catalyst bed, and any change marks the block entity dirty.
        this.gearInventory =
                new GearSlotHandler(1, (slot, stack) -> stack.is(ModItems.AMMONIA_CATALYST_BED.get()),
                        slot -> setChanged());
        // Changing the catalyst rebuilds the cached stats.
        trackStatSlots(gearInventory);
        this.ureaOutput = new ItemStackHandler(1) {
            @Override
            protected void onContentsChanged(int slot) {
                setChanged();
            }
        };
        // Automation only takes Urea out; the slot is filled by the urea line alone.
        this.ureaHandler = MachineSlotView.of(ureaOutput, slot -> false, slot -> true);
        // Every 5 ticks the base class compares the state's key and sends an update only when it
        // differs; the client's load hook replaces visualState.
        showsVisualState(registries -> currentVisualState().save(), () -> currentVisualState().key(),
                (tag, registries) -> visualState = AmmoniaSynthesizerVisualState.load(tag));
    }

    /**
     * Each tank accepts only its own fluid, starts at the base size and marks the block entity
     * dirty on any change.
     */
    private FluidTank tank(Fluid fluid) {
        return new FluidTank(TANK_CAPACITY, stack -> stack.is(fluid)) {
            @Override
            protected void onContentsChanged() {
                setChanged();
            }
        };
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AmmoniaSynthesizerBlockEntity synthesizer) {
        synthesizer.tickWorkOrders(level);
        // Runs before both lines, so their room checks see the capacity the current stats give.
        synthesizer.updateTankCapacity();
        // Both lines are called on separate lines so the urea line always ticks; joining them with
        // || would skip it whenever synthesis advanced.
        boolean synthesis = synthesizer.tickSynthesis(level);
        boolean urea = synthesizer.tickUrea(level);
        synthesizer.working = synthesis || urea;
        // The block's active state follows whether either line advanced this tick.
        BaseMachineBlock.setActive(level, pos, state, synthesizer.working);
        synthesizer.syncVisualStateToClients(level);
    }

    /** One tick of the synthesis line; answers whether it advanced. */
    private boolean tickSynthesis(Level level) {
        AmmoniaSynthesisRecipe recipe = synthesisRecipe(level);
        if (recipe == null) {
            synthesisProgress = 0;
            return false;
        }
        FluidStack result = recipe.resultFluid();
        // The simulated fill must take the whole batch before any FE is paid, so a nearly full
        // ammonia tank pauses the line at no cost.
        if (ammoniaTank.fill(result, IFluidHandler.FluidAction.SIMULATE) < result.getAmount()) {
            return false;
        }
        // The cycle length comes from the stats. A catalyst or trait change mid-cycle changes the
        // target, and progress already at or past it finishes on the next paid tick.
        int ticks = effectiveStats().adjustedProcessingTicks(recipe.processingTicks());
        // A short buffer stops the tick before progress moves, so progress and FE stay in step.
        if (!pay(recipe.energy(), ticks)) {
            return false;
        }
        // Pre-increment: with ticks = 100, the cycle ends on the 100th paid tick. Inputs are taken
        // only here, so if the recipe stops matching mid-cycle, progress resets and the FE already
        // paid is not returned.
        if (++synthesisProgress >= ticks) {
            nitrogenTank.drain(recipe.nitrogenInput().amount(), IFluidHandler.FluidAction.EXECUTE);
            hydrogenTank.drain(recipe.hydrogenInput().amount(), IFluidHandler.FluidAction.EXECUTE);
            ammoniaTank.fill(result, IFluidHandler.FluidAction.EXECUTE);
            synthesisProgress = 0;
        }
        // Energy and progress changed on every tick that gets here, so the block entity is marked
        // dirty even when no cycle ended.
        setChanged();
        return true;
    }

    /** One tick of the urea line; answers whether it advanced. */
    private boolean tickUrea(Level level) {
        UreaSynthesisRecipe recipe = ureaRecipe(level);
        if (recipe == null) {
            ureaProgress = 0;
            return false;
        }
        ItemStack result = recipe.resultStack();
        // The simulated insert must leave nothing over: the whole result stack has to fit in the
        // Urea slot.
        if (!ureaOutput.insertItem(0, result, true).isEmpty()) {
            return false;
        }
        int ticks = effectiveStats().adjustedProcessingTicks(recipe.processingTicks());
        if (!pay(recipe.energy(), ticks)) {
            return false;
        }
        if (++ureaProgress >= ticks) {
            // This may drain ammonia the synthesis line filled earlier in the same tick.
            ammoniaTank.drain(recipe.ammoniaInput().amount(), IFluidHandler.FluidAction.EXECUTE);
            exhaustTank.drain(recipe.carbonInput().amount(), IFluidHandler.FluidAction.EXECUTE);
            ureaOutput.insertItem(0, result, false);
            ureaProgress = 0;
        }
        setChanged();
        return true;
    }

    /** Takes one tick's share of a cycle's FE if the buffer holds it all. */
    private boolean pay(int cycleEnergy, int ticks) {
        // The adjusted cycle cost is split over the ticks and rounded up. For example, 1,000 FE
        // over 300 ticks gives ceil(3.33) = 4 FE a tick, so the cycle costs 1,200 FE.
        int share = (int) Math.ceil(effectiveStats().adjustedEnergyCost(cycleEnergy) / (double) ticks);
        // All or nothing: a tick that cannot pay its whole share takes no FE.
        if (energy < share) {
            return false;
        }
        energy -= share;
        return true;
    }

    private AmmoniaSynthesisRecipe synthesisRecipe(Level level) {
        // The catalyst stack and the two input tanks' contents pick the recipe; no match comes
        // back as null.
        return AmmoniaRecipes.synthesis(level, gearInventory.getStackInSlot(0), nitrogenTank.getFluid(),
                hydrogenTank.getFluid()).orElse(null);
    }

    private UreaSynthesisRecipe ureaRecipe(Level level) {
        return AmmoniaRecipes.urea(level, gearInventory.getStackInSlot(0), ammoniaTank.getFluid(),
                exhaustTank.getFluid()).orElse(null);
    }

    /** Every tank follows FLUID_CAPACITY, never below the base 8,000 mB. */
    private void updateTankCapacity() {
        // The stat is rounded to whole mB, so 12,000.4 gives 12,000, while a stat below 8,000
        // leaves the tanks at 8,000.
        int capacity = Math.max(TANK_CAPACITY, (int) Math.round(effectiveStats().value(MachineStat.FLUID_CAPACITY)));
        for (FluidTank tank : tanks) {
            tank.setCapacity(capacity);
        }
    }

    private int energyCapacity() {
        // Floored at 1 so the capacity is never zero or negative, whatever the stat says.
        return Math.max(1, (int) Math.round(effectiveStats().value(MachineStat.ENERGY_CAPACITY)));
    }

    // ---- the tests' and renderer's view ----

    public ItemStackHandler getGearInventory() {
        return gearInventory;
    }

    public ItemStackHandler getUreaOutput() {
        return ureaOutput;
    }

    @Override
    protected ItemStackHandler getMachineInventory() {
        // Only the Urea slot is the machine's own inventory; the catalyst and the gases live
        // elsewhere.
        return ureaOutput;
    }

    @Override
    public IItemHandler getItemHandler(Direction side) {
        // Every side, including null, gets the same take-only view.
        return ureaHandler;
    }

    public IEnergyStorage getEnergyStorage(Direction side) {
        return energyStorage;
    }

    public IFluidHandler getFluidHandler(Direction side) {
        return fluidHandler;
    }

    @Override
    protected MachineStatAccumulator buildStats() {
        // Only the two capacity bases and the traits shape these stats; the catalyst is not added
        // as a gear part here.
        MachineStatAccumulator stats = new MachineStatAccumulator()
                .base(MachineStat.ENERGY_CAPACITY, ENERGY_CAPACITY)
                .base(MachineStat.FLUID_CAPACITY, TANK_CAPACITY);
        stats.apply(effectiveTraits());
        return stats;
    }

    // ---- visual state ----

    public AmmoniaSynthesizerVisualState visualState() {
        return visualState;
    }

    public AmmoniaSynthesizerVisualState.Animation animation() {
        return animation;
    }

    /** What the machine shows now: the synthesis cycle while it runs, else the urea cycle. */
    public AmmoniaSynthesizerVisualState currentVisualState() {
        float progress = 0.0F;
        if (level != null) {
            // Each recipe is looked up only while its line has progress, so an idle line costs no
            // lookup.
            AmmoniaSynthesisRecipe synthesis = synthesisProgress > 0 ? synthesisRecipe(level) : null;
            UreaSynthesisRecipe urea = ureaProgress > 0 ? ureaRecipe(level) : null;
            // The synthesis line wins when both run. For example, 30 of 120 adjusted ticks shows
            // 0.25.
            if (synthesis != null) {
                progress = synthesisProgress / (float) effectiveStats().adjustedProcessingTicks(synthesis.processingTicks());
            } else if (urea != null) {
                progress = ureaProgress / (float) effectiveStats().adjustedProcessingTicks(urea.processingTicks());
            }
        }
        return new AmmoniaSynthesizerVisualState(working,
                (float) effectiveStats().value(MachineStat.PROCESSING_SPEED),
                progress, fill(nitrogenTank), fill(hydrogenTank), fill(ammoniaTank),
                !gearInventory.getStackInSlot(0).isEmpty());
    }

    private static float fill(FluidTank tank) {
        // The capacity is never below 8,000, so this never divides by zero.
        return tank.getFluidAmount() / (float) tank.getCapacity();
    }

    // ---- info, saving ----

    @Override
    public MachineInfoSnapshot machineInfo() {
        // Counts as idle when the three input gases are empty; the ammonia tank is left out
        // because it is also an output.
        boolean idle = nitrogenTank.isEmpty() && hydrogenTank.isEmpty() && exhaustTank.isEmpty();
        return MachineInfoSnapshot.builder("ammonia_synthesizer")
                .state(MachineInfoSnapshot.workState(!idle, working, idle), MachineInfoSnapshot.BlockedReason.NONE)
                .progress(Math.max(synthesisProgress, ureaProgress), 0)
                .energy(energy, energyCapacity(), 0)
                .output(ureaOutput.getStackInSlot(0).getCount() >= ureaOutput.getSlotLimit(0)
                        ? MachineInfoSnapshot.OutputSummary.OUTPUT_FULL : MachineInfoSnapshot.OutputSummary.NONE)
                .refinement(machineTraits())
                .build();
    }

    public ContainerData getMenuData() {
        return menuData;
    }

    @Override
    public Component getDisplayName() {
        return com.cyvazo.rpg.MachineNameGenerator.generatedName(machineTraits(), Component.translatable("container.cyvazo.ammonia_synthesizer"));
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new com.cyvazo.content.menu.AmmoniaSynthesizerMenu(containerId, playerInventory, this, menuData);
    }

    @Override
    public void writeClientSideData(AbstractContainerMenu menu, RegistryFriendlyByteBuf buffer) {
        // Unlike the base version, only the position is written; the traits are not.
        buffer.writeBlockPos(worldPosition);
    }

    /** Drops the catalyst bed, the Urea and the refinement inventory; the gases are lost. */
    @Override
    public void dropInventory(Level level) {
        // Tank contents are not dropped; they are lost with the block.
        dropStacks(level, gearInventory, ureaOutput);
        dropRefinementInventory(level);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("GearInventory", gearInventory.serializeNBT(registries));
        tag.put("UreaOutput", ureaOutput.serializeNBT(registries));
        tag.put("Nitrogen", nitrogenTank.writeToNBT(registries, new CompoundTag()));
        tag.put("Hydrogen", hydrogenTank.writeToNBT(registries, new CompoundTag()));
        tag.put("Ammonia", ammoniaTank.writeToNBT(registries, new CompoundTag()));
        tag.put("Exhaust", exhaustTank.writeToNBT(registries, new CompoundTag()));
        tag.putInt("Energy", energy);
        // Synthesis progress is saved under the plain "Progress" key, so the two lines' keys
        // differ.
        tag.putInt("Progress", synthesisProgress);
        tag.putInt("UreaProgress", ureaProgress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // The base load runs first, so the traits are already in place when the tank sizes and
        // energy capacity below are computed from the stats.
        super.loadAdditional(tag, registries);
        gearInventory.deserializeNBT(registries, tag.getCompound("GearInventory"));
        ureaOutput.deserializeNBT(registries, tag.getCompound("UreaOutput"));
        // Tanks are sized before their contents load, so a boosted tank keeps what it held.
        updateTankCapacity();
        nitrogenTank.readFromNBT(registries, tag.getCompound("Nitrogen"));
        hydrogenTank.readFromNBT(registries, tag.getCompound("Hydrogen"));
        ammoniaTank.readFromNBT(registries, tag.getCompound("Ammonia"));
        exhaustTank.readFromNBT(registries, tag.getCompound("Exhaust"));
        // A saved value above the current capacity is cut down to it, and a negative one becomes
        // 0.
        energy = Math.max(0, Math.min(tag.getInt("Energy"), energyCapacity()));
        // Negative saved progress loads as 0; a missing key also reads as 0.
        synthesisProgress = Math.max(0, tag.getInt("Progress"));
        ureaProgress = Math.max(0, tag.getInt("UreaProgress"));
    }

    /** Takes FE up to the capacity; gives none. */
    private final class InputStorage implements IEnergyStorage {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            // Takes only the room left. For example, with capacity 32,000 and 31,500 stored, an
            // offer of 1,000 takes 500. The floor of 0 covers negative offers and a capacity that
            // shrank below the stored amount.
            int received = Math.max(0, Math.min(toReceive, energyCapacity() - energy));
            if (!simulate && received > 0) {
                energy += received;
                setChanged();
            }
            return received;
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            // Nothing can be pulled out; FE leaves only through the lines' per-tick shares.
            return 0;
        }

        @Override
        public int getEnergyStored() {
            // Never reports more than the capacity, even when energy is above a capacity that has
            // shrunk.
            return Math.min(energy, energyCapacity());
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
            // Turns false once the buffer is full, so cables can skip this machine.
            return energy < energyCapacity();
        }
    }

    /** Fills route by fluid to the matching tank; only ammonia drains back out. */
    private final class GasHandler implements IFluidHandler {
        @Override
        public int getTanks() {
            return tanks.length;
        }

        @Override
        public FluidStack getFluidInTank(int index) {
            // An out-of-range index reads as an empty tank instead of throwing.
            return index >= 0 && index < tanks.length ? tanks[index].getFluid() : FluidStack.EMPTY;
        }

        @Override
        public int getTankCapacity(int index) {
            // Sized on read, so traits set since the last tick already show.
            updateTankCapacity();
            return index >= 0 && index < tanks.length ? tanks[index].getCapacity() : 0;
        }

        @Override
        public boolean isFluidValid(int index, FluidStack stack) {
            return index >= 0 && index < tanks.length && tanks[index].isFluidValid(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // Sized first, so a fill can use the capacity the current traits give.
            updateTankCapacity();
            // Each tank admits only its own fluid, so at most one matches; a fluid no tank takes
            // fills nothing and returns 0.
            for (FluidTank tank : tanks) {
                if (tank.isFluidValid(resource)) {
                    return tank.fill(resource, action);
                }
            }
            return 0;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // Asking for any other fluid drains nothing, even when a gas tank holds it.
            return resource.is(ModFluids.AMMONIA_SOURCE.get()) ? ammoniaTank.drain(resource, action) : FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            // A drain by amount always comes from the ammonia tank; the input gases cannot be
            // pulled back out.
            return ammoniaTank.drain(maxDrain, action);
        }
    }
}
