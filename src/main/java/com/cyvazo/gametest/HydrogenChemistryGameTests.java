/*
 * Runs game tests on the Hydrogen side of the chemistry. Each test places one machine at a fixed
 * spot, sets up its gear, fluids, power or saved data, and checks a single outcome. Tests that use
 * succeedWhen repeat their check every tick until it passes or the timeout ends, so each timeout
 * caps how long that step may take. The fill results are checked as soon as the fluid goes in, so
 * a machine that does not accept a feed fails at once rather than timing out. Two press tests pair
 * up: a fresh press must refuse Hydrogen, while one given a progression state with hydrogen_quench
 * takes it and anneals plates.
 */
package com.cyvazo.gametest;

import static com.cyvazo.gametest.MachineTestSupport.check;
import static com.cyvazo.gametest.MachineTestSupport.describe;
import static com.cyvazo.gametest.MachineTestSupport.place;
import static com.cyvazo.gametest.MachineTestSupport.powerEachTick;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.blockentity.AlgaePhotobioreactorBlockEntity;
import com.cyvazo.content.blockentity.AmmoniaFuelCellBlockEntity;
import com.cyvazo.content.blockentity.AmmoniaSynthesizerBlockEntity;
import com.cyvazo.content.blockentity.GasChemistryBlockEntity;
import com.cyvazo.content.blockentity.MachineInfoSnapshot;
import com.cyvazo.content.blockentity.MetalPressBlockEntity;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.item.CraftedTraitOutputs;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.progression.MachineProgressionState;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for the Hydrogen chemistry: the Reformer's water-gas shift, the fuel
 * cell burning Hydrogen, the Urea Synthesizer, loading an old photobioreactor, and
 * the Hydrogen Quench press.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class HydrogenChemistryGameTests {

    /**
     * Template-relative spot every test places its machine at.
     */
    private static final BlockPos MACHINE = new BlockPos(2, 1, 2);
    /**
     * Amount of each fluid poured in, and the most a simulated drain asks for.
     */
    private static final int FILL = 4000;

    /**
     * Only holds static test methods, so no instances are made.
     */
    private HydrogenChemistryGameTests() {}

    /**
     * Carbon Monoxide fed to the Reformer must come back out as Hydrogen and
     * Carbon Exhaust.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 600)
    public static void reformerShiftsCarbonMonoxideIntoHydrogen(GameTestHelper helper) {
        // Uses the same Heat Core and catalyst setup as the Methane reformer test, with Carbon
        // Monoxide in place of Methane.
        GasChemistryBlockEntity reformer =
                place(helper, MACHINE, ModBlocks.STEAM_METHANE_REFORMER.get(), GasChemistryBlockEntity.class);
        reformer.getGearInventory().insertItem(0,
                new ItemStack(ModItems.heatCore(HeatCoreMaterial.TITANIUM).get()), false);
        reformer.getGearInventory().insertItem(3,
                new ItemStack(ModItems.REFORMING_CATALYST_BED.get()), false);
        IFluidHandler fluids = reformer.getFluidHandler(Direction.NORTH);
        fluids.fill(new FluidStack(Fluids.WATER, FILL), IFluidHandler.FluidAction.EXECUTE);
        // fill returns the amount accepted. Anything below 4000 means the reformer has no room, or
        // no tank, for Carbon Monoxide.
        int filled = fluids.fill(new FluidStack(ModFluids.CARBON_MONOXIDE_SOURCE.get(), FILL),
                IFluidHandler.FluidAction.EXECUTE);
        check(filled == FILL, "The Reformer took only " + filled + " mB of Carbon Monoxide");
        powerEachTick(helper, reformer.getEnergyStorage(Direction.NORTH));
        helper.succeedWhen(() -> {
            // SIMULATE drains report the amount without removing it, so polling every tick leaves
            // the tanks untouched.
            int hydrogen = fluids.drain(new FluidStack(ModFluids.HYDROGEN_SOURCE.get(), FILL),
                    IFluidHandler.FluidAction.SIMULATE).getAmount();
            int exhaust = fluids.drain(new FluidStack(ModFluids.CARBON_EXHAUST_SOURCE.get(), FILL),
                    IFluidHandler.FluidAction.SIMULATE).getAmount();
            check(hydrogen > 0 && exhaust > 0,
                    "No shift output yet: " + hydrogen + " mB Hydrogen, "
                            + exhaust + " mB Carbon Exhaust; " + describe(reformer));
        });
    }

    @GameTest(template = "gametest_empty", timeoutTicks = 200)
    public static void fuelCellBurnsHydrogen(GameTestHelper helper) {
        AmmoniaFuelCellBlockEntity cell =
                place(helper, MACHINE, ModBlocks.AMMONIA_FUEL_CELL.get(), AmmoniaFuelCellBlockEntity.class);
        cell.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.FUEL_CELL_MEMBRANE.get()));
        int filled = cell.getFluidHandler(Direction.NORTH)
                .fill(new FluidStack(ModFluids.HYDROGEN_SOURCE.get(), FILL), IFluidHandler.FluidAction.EXECUTE);
        check(filled == FILL, "The Fuel Cell took only " + filled + " mB of Hydrogen");
        // Passes on the first tick the cell reports any stored energy.
        helper.succeedWhen(() -> check(cell.machineInfo().energy() > 0L,
                "No FE from Hydrogen yet; " + describe(cell)));
    }

    /**
     * Once the cell reports a full battery it keeps running, so its lamp must stay
     * lit instead of flashing.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 1_200)
    public static void fullFuelCellLampDoesNotFlash(GameTestHelper helper) {
        AmmoniaFuelCellBlockEntity cell =
                place(helper, MACHINE, ModBlocks.AMMONIA_FUEL_CELL.get(), AmmoniaFuelCellBlockEntity.class);
        cell.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.FUEL_CELL_MEMBRANE.get()));
        cell.getFluidHandler(Direction.NORTH)
                .fill(new FluidStack(ModFluids.HYDROGEN_SOURCE.get(), FILL), IFluidHandler.FluidAction.EXECUTE);
        // Ticks for which the cell has reported a full battery.
        int[] fullTicks = new int[1];
        helper.onEachTick(() -> {
            // Draws 50 FE each tick, so the cell keeps having room to fill and goes on running
            // after it reports full.
            cell.getEnergyStorage(Direction.NORTH).extractEnergy(50, false);
            if (cell.machineInfo().outputSummary() == MachineInfoSnapshot.OutputSummary.ENERGY_FULL) {
                fullTicks[0]++;
            }
            // Once full has been seen on any tick, every later tick must keep ACTIVE true, even if
            // the summary drops back from full.
            if (fullTicks[0] > 0) {
                check(cell.getBlockState().getValue(BaseMachineBlock.ACTIVE),
                        "The lamp went out while the full cell kept running; " + describe(cell));
            }
        });
        // Needs 100 full ticks in total, not in a row. The 1200-tick timeout leaves time to fill
        // first.
        helper.succeedWhen(() -> check(fullTicks[0] >= 100,
                "The cell has been full for only " + fullTicks[0] + " ticks"));
    }

    @GameTest(template = "gametest_empty", timeoutTicks = 400)
    public static void synthesizerMakesUreaFromAmmoniaAndExhaust(GameTestHelper helper) {
        AmmoniaSynthesizerBlockEntity synthesizer = place(helper, MACHINE,
                ModBlocks.AMMONIA_SYNTHESIZER.get(), AmmoniaSynthesizerBlockEntity.class);
        synthesizer.getGearInventory().insertItem(0,
                new ItemStack(ModItems.AMMONIA_CATALYST_BED.get()), false);
        IFluidHandler fluids = synthesizer.getFluidHandler(Direction.NORTH);
        // 1000 mB each of Ammonia and Carbon Exhaust, the two feeds the Urea reaction uses.
        fluids.fill(new FluidStack(ModFluids.AMMONIA_SOURCE.get(), 1_000), IFluidHandler.FluidAction.EXECUTE);
        fluids.fill(new FluidStack(ModFluids.CARBON_EXHAUST_SOURCE.get(), 1_000), IFluidHandler.FluidAction.EXECUTE);
        powerEachTick(helper, synthesizer.getEnergyStorage(Direction.NORTH));

        // Simulates inserting one Urea from below. A remainder of 1 means nothing was taken: 1
        // offered minus 0 accepted.
        check(synthesizer.getItemHandler(Direction.DOWN)
                        .insertItem(0, new ItemStack(ModItems.UREA.get()), true).getCount() == 1,
                "Automation must not insert into the Urea slot");
        // Reads the output handler directly, since the automation-side handler refuses inserts
        // into that slot.
        helper.succeedWhen(() -> check(
                synthesizer.getUreaOutput().getStackInSlot(0).is(ModItems.UREA.get()),
                "No Urea yet; " + describe(synthesizer)));
    }

    /**
     * A photobioreactor saved with five inventory slots, before the Urea slot
     * existed, must load with all six slots.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 40)
    public static void photobioreactorSavedBeforeUreaLoads(GameTestHelper helper) {
        AlgaePhotobioreactorBlockEntity reactor =
                place(helper, MACHINE, ModBlocks.ALGAE_PHOTOBIOREACTOR.get(), AlgaePhotobioreactorBlockEntity.class);
        HolderLookup.Provider registries = helper.getLevel().registryAccess();
        // Saves a live reactor, then turns the tag into an older save by editing it.
        CompoundTag tag = reactor.saveWithFullMetadata(registries);
        // Rewrites the slot count in the nested Inventory tag to 5, the size an older save held.
        tag.getCompound("Inventory").putInt("Size", 5);
        reactor.loadWithComponents(tag, registries);
        // The load must restore the sixth, Urea slot, giving 6 slots even though the tag says 5.
        check(reactor.getInventory().getSlots() == 6,
                "An old reactor loaded with " + reactor.getInventory().getSlots() + " slots");
        // Lets the reloaded reactor tick for 20 ticks before passing, inside the 40-tick timeout.
        helper.runAfterDelay(20L, helper::succeed);
    }

    /** Without an annealing node a press must refuse Hydrogen. */
    @GameTest(template = "gametest_empty", timeoutTicks = 20)
    public static void pressWithoutAnnealingNodeRefusesHydrogen(GameTestHelper helper) {
        // A freshly placed press keeps its default progression, with no annealing node.
        MetalPressBlockEntity press = place(helper, MACHINE, ModBlocks.METAL_PRESS.get(), MetalPressBlockEntity.class);
        int filled = press.getFluidHandler(Direction.NORTH)
                .fill(new FluidStack(ModFluids.HYDROGEN_SOURCE.get(), FILL), IFluidHandler.FluidAction.EXECUTE);
        // Any accepted amount above 0 fails the test.
        check(filled == 0, "A press without an annealing node took " + filled + " mB of Hydrogen");
        helper.succeed();
    }

    /**
     * A Hydrogen Quench press uses 250 mB of Hydrogen per plate and every plate it
     * presses comes out annealed.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 1_200)
    public static void hydrogenQuenchAnnealsPlates(GameTestHelper helper) {
        MetalPressBlockEntity press = place(helper, MACHINE, ModBlocks.METAL_PRESS.get(), MetalPressBlockEntity.class);
        // This progression state lists hydrogen_quench among its entries. The previous test shows
        // a press needs this before it accepts Hydrogen.
        press.setMachineProgression(new MachineProgressionState(
                MachineProgressionState.xpForLevel(100),
                0,
                100,
                List.of(),
                "",
                List.of(),
                false,
                "drop_forge",
                List.of("drop_hammer", "quench_line", "hydrogen_quench"),
                2));
        // Gear slots 0 to 2 hold the Heat Core, the Servo and the Plate Mold. Process slot 0 holds
        // two iron ingots, so at most two plates can be pressed.
        press.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.heatCore(HeatCoreMaterial.TITANIUM).get()));
        press.getGearInventory().setStackInSlot(1, new ItemStack(ModItems.STEEL_SERVO.get()));
        press.getGearInventory().setStackInSlot(2, new ItemStack(ModItems.PLATE_MOLD.get()));
        press.getProcessInventory().setStackInSlot(0, new ItemStack(Items.IRON_INGOT, 2));
        IFluidHandler tank = press.getFluidHandler(Direction.NORTH);
        int filled = tank.fill(new FluidStack(ModFluids.HYDROGEN_SOURCE.get(), FILL), IFluidHandler.FluidAction.EXECUTE);
        check(filled == FILL, "A Hydrogen Quench press took only " + filled + " mB of Hydrogen");
        // Powers the press through the storage it returns for a null side.
        powerEachTick(helper, press.getEnergyStorage(null));
        helper.succeedWhen(() -> {
            // Process slot 1 is where the pressed plates collect.
            net.minecraft.world.item.ItemStack output = press.getProcessInventory().getStackInSlot(1);
            // Looks up the plate item by its registry id in the cyvazo namespace.
            check(output.is(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("cyvazo", "iron_plate"))),
                    "No iron plate yet; " + describe(press));
            check(CraftedTraitOutputs.isAnnealed(output), "The plate came out plain");
            int left = tank.getFluidInTank(0).getAmount();
            // Ties every plate to exactly 250 mB: one plate leaves 3750 mB, two leave 3500. Any
            // other amount fails, and the check runs again next tick.
            check(left == FILL - 250 * output.getCount(),
                    output.getCount() + " annealed plates left " + left + " mB of Hydrogen");
        });
    }
}
