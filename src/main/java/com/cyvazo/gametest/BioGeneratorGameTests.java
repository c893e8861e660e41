/*
 * Runs in-world game tests on a Bio-Generator placed in an empty template. Each test loads one
 * Rich Biomass and watches FE, gas and fluid output as ticks pass. Most tests go through
 * generatorWithRichBiomass, which places the block, sets a retention time and fills fuel slot 0.
 * They then attach per-tick drains with onEachTick and poll with succeedWhen or a sequence until
 * digestion ends. Gear slots 2 and 3 take a pump or a membrane, which switches the generator from
 * FE to Methane export. A last test builds a membrane in the Battery Assembler and checks the
 * calibration it records.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.blockentity.BatteryAssemblerBlockEntity;
import com.cyvazo.content.blockentity.BioGeneratorBlockEntity;
import com.cyvazo.content.calibration.CalibrationFamily;
import com.cyvazo.content.calibration.CalibrationState;
import com.cyvazo.content.energy.BiogasDigestion;
import com.cyvazo.content.item.BiogasMembraneItem;
import com.cyvazo.content.machine.FluidPumpMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.ModifierOperation;
import com.cyvazo.rpg.ModifierSlot;
import com.cyvazo.rpg.Rarity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** In-world checks for the Bio-Generator's gas engine and membrane recovery. */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class BioGeneratorGameTests {
    /**
     * Template-relative position where each generator test places its block.
     */
    private static final BlockPos GENERATOR = new BlockPos(2, 1, 2);

    /** FE expected from one Rich Biomass at the twenty-day retention. */
    private static final int RICH_BIOMASS_FE = 3200;

    private BioGeneratorGameTests() {}

    /** Twenty-day retention yields the full FE at 8 FE/t. */
    @GameTest(template = "gametest_empty", timeoutTicks = 700)
    public static void ratedRetentionKeepsTheFuelBalance(GameTestHelper helper) {
        // At 8 FE/t the 3200 FE take about 400 ticks of engine running, well inside the 700-tick
        // timeout.
        digestOneRichBiomass(helper, 20, RICH_BIOMASS_FE, 8);
    }

    /** Ten-day retention runs faster but yields less FE. */
    @GameTest(template = "gametest_empty", timeoutTicks = 500)
    public static void shortRetentionTradesFuelForRate(GameTestHelper helper) {
        // 2560 FE at 13 FE/t is roughly 197 ticks of running, which is why this test has the
        // shorter 500-tick timeout.
        digestOneRichBiomass(helper, 10, 2560, 13);
    }

    /** Forty-day retention yields more FE at a slower rate. */
    @GameTest(template = "gametest_empty", timeoutTicks = 1000)
    public static void longRetentionTradesRateForFuel(GameTestHelper helper) {
        // 3657 FE at 5 FE/t is about 732 ticks of running, so this test gets a 1000-tick timeout.
        digestOneRichBiomass(helper, 40, 3657, 5);
    }

    /** With the output blocked the gas keeps banking, and all of it comes out once drained. */
    @GameTest(template = "gametest_empty", timeoutTicks = 900)
    public static void blockedOutputBanksGasWithoutWaste(GameTestHelper helper) {
        // Uses the twenty-day retention so the banked total can be compared exactly with
        // RICH_BIOMASS_FE.
        BioGeneratorBlockEntity generator = generatorWithRichBiomass(helper, 20);
        // Energy is read from the face opposite the generator's FACING, which is the side back()
        // returns.
        IEnergyStorage output = generator.getEnergyStorage(back(generator));
        // Captured once; the check after idling requires the buffer to be exactly full.
        int buffer = output.getMaxEnergyStored();
        // One-element arrays are mutable holders that the tick lambda can write to; draining stays
        // false through the idle phase, so nothing leaves the buffer before then.
        boolean[] draining = new boolean[1];
        long[] total = new long[1];
        helper.onEachTick(() -> {
            if (draining[0]) {
                // Once draining starts, each tick pulls as much FE as the storage will give and
                // adds it to a long total.
                total[0] += output.extractEnergy(Integer.MAX_VALUE, false);
            }
        });

        // 400 idle ticks give the engine time to fill the FE buffer and keep digestion running
        // against a blocked output.
        helper.startSequence()
                .thenIdle(400)
                .thenExecute(() -> {
                    MachineTestSupport.check(output.getEnergyStored() == buffer,
                            "The FE buffer did not fill: " + output.getEnergyStored() + "/" + buffer);
                    // After the idle phase the gas holder must read 1600 within a tiny
                    // floating-point tolerance, which shows that gas kept accumulating while FE
                    // could not leave.
                    MachineTestSupport.check(Math.abs(generator.gasStored() - 1600.0) < 1.0e-6,
                            "Digestion did not keep filling the gas holder while output was blocked: "
                                    + generator.gasStored());
                    // The onEachTick drain starts only here, so all FE counted afterwards comes
                    // from the buffer plus the banked gas; the wait then needs exactly 3200 FE,
                    // with no tolerance, and an empty holder.
                    draining[0] = true;
                })
                .thenWaitUntil(() -> MachineTestSupport.check(total[0] == RICH_BIOMASS_FE
                                && generator.gasStored() <= 0.0,
                        "Drained " + total[0] + " FE of " + RICH_BIOMASS_FE
                                + ", gas left " + generator.gasStored()))
                .thenSucceed();
    }

    /**
     * Shared body of the three retention tests. It places the generator with the given retention
     * and drains its back face every tick. It succeeds once the fuel is loaded and the gas is
     * burned with the engine stopped, the total FE is within 1 of expectedFe, and the highest
     * single-tick output equals expectedRate.
     */
    private static void digestOneRichBiomass(GameTestHelper helper, int days, int expectedFe,
                                             int expectedRate) {
        BioGeneratorBlockEntity generator = generatorWithRichBiomass(helper, days);
        IEnergyStorage output = generator.getEnergyStorage(back(generator));
        long[] total = new long[1];
        // peak records the largest one-tick extraction, which the success check treats as the
        // engine's FE/t rate.
        int[] peak = new int[1];
        // -1 marks that the engine has not started yet; a real reading is not negative, so the
        // first extraction replaces it.
        double[] gasAtStart = new double[] {-1.0};

        helper.onEachTick(() -> {
            // Extracting Integer.MAX_VALUE takes whatever the storage offers this tick, so each
            // tick's amount follows the engine's output.
            int extracted = output.extractEnergy(Integer.MAX_VALUE, false);
            if (extracted > 0 && gasAtStart[0] < 0.0) {
                // On the first tick with output, adding the FE just taken back onto the remaining
                // gas gives the holder level when the engine started; the success check requires
                // this to reach the start pressure.
                gasAtStart[0] = generator.gasStored() + extracted;
            }
            total[0] += extracted;
            peak[0] = Math.max(peak[0], extracted);
        });
        helper.succeedWhen(() -> {
            MachineTestSupport.check(generator.getFuelInventory().getStackInSlot(0).isEmpty(),
                    "The Rich Biomass was not loaded");
            MachineTestSupport.check(generator.gasStored() <= 0.0 && !generator.engineRunning(),
                    "Still burning gas: " + generator.gasStored());
            // A tolerance of 1 FE allows for rounding in the total.
            MachineTestSupport.check(Math.abs(total[0] - expectedFe) <= 1,
                    days + " days gave " + total[0] + " FE, expected " + expectedFe);
            MachineTestSupport.check(peak[0] == expectedRate,
                    days + " days ran at " + peak[0] + " FE/t, expected " + expectedRate);
            // 399.999999 rather than 400 absorbs floating-point error in the reconstructed start
            // level.
            MachineTestSupport.check(gasAtStart[0] >= 399.999999,
                    "The engine started on " + gasAtStart[0]
                            + " FE of gas, before the holder reached its start pressure");
        });
    }

    /** Every face accepts fuel and gives FE. */
    @GameTest(template = "gametest_empty", timeoutTicks = 200)
    public static void everyFaceTakesFuelAndGivesEnergy(GameTestHelper helper) {
        // Placed empty, not through the shared helper, because this test inserts the fuel itself.
        BioGeneratorBlockEntity generator = MachineTestSupport.place(helper, GENERATOR,
                ModBlocks.BIO_GENERATOR.get(), BioGeneratorBlockEntity.class);

        for (Direction side : Direction.values()) {
            ItemStack fuel = new ItemStack(ModItems.RICH_BIOMASS.get());
            // Simulated insertion changes nothing in the world; an empty remainder means the face
            // would take the whole stack.
            MachineTestSupport.check(generator.getItemHandler(side).insertItem(0, fuel, true).isEmpty(),
                    side + " does not take fuel");
        }

        // Only one real insertion is made, through NORTH, after the six simulated ones.
        generator.getItemHandler(Direction.NORTH).insertItem(0,
                new ItemStack(ModItems.RICH_BIOMASS.get()), false);
        // Waits until at least six FE, one per face, are stored, so each face can give one FE in
        // the next step.
        helper.startSequence()
                .thenWaitUntil(() -> MachineTestSupport.check(
                        generator.getEnergyStorage(Direction.UP).getEnergyStored() >= Direction.values().length,
                        "No FE built up: " + generator.getEnergyStorage(Direction.UP).getEnergyStored()))
                .thenExecute(() -> {
                    for (Direction side : Direction.values()) {
                        IEnergyStorage storage = generator.getEnergyStorage(side);
                        // Each face must return a storage and hand over exactly one FE on a real
                        // extraction.
                        MachineTestSupport.check(storage != null && storage.extractEnergy(1, false) == 1,
                                side + " does not give FE");
                    }
                })
                .thenSucceed();
    }

    /** A pump alone exports Methane and vents the carbon. */
    @GameTest(template = "gametest_empty", timeoutTicks = 700)
    public static void pumpExportsMethaneAndVentsCarbon(GameTestHelper helper) {
        BioGeneratorBlockEntity generator = generatorWithRichBiomass(helper, 20);
        // An Osmium pump in gear slot 2 puts the generator into Methane export instead of FE
        // output.
        generator.getGearInventory().setStackInSlot(2, pump());
        // The expected export is floor(112.0) = 112 mB, compared with a 1 mB tolerance.
        int expected = (int) Math.floor(112.0);

        helper.succeedWhen(() -> {
            MachineTestSupport.check(generator.getFuelInventory().getStackInSlot(0).isEmpty(),
                    "The Rich Biomass was not loaded");
            MachineTestSupport.check(generator.gasStored() <= 0.0,
                    "Gas left in the holder: " + generator.gasStored());
            MachineTestSupport.check(Math.abs(generator.methaneTank().getFluidAmount() - expected) <= 1,
                    "Exported " + generator.methaneTank().getFluidAmount() + " mB Methane, expected " + expected);
            // A pump without a membrane must capture no exhaust.
            MachineTestSupport.check(generator.exhaustTank().isEmpty(),
                    "A bare pump captured CO2: " + generator.exhaustTank().getFluidAmount());
            // With a pump the gas leaves as Methane, so no FE is made.
            MachineTestSupport.check(generator.getEnergyStorage(Direction.UP).getEnergyStored() == 0,
                    "The engine ran in take-off mode");
            // Every face gives Methane and takes no fluid.
            for (Direction side : Direction.values()) {
                // Simulated drains and fills probe each face without touching the tanks.
                FluidStack drained = generator.getFluidHandler(side).drain(1, IFluidHandler.FluidAction.SIMULATE);
                MachineTestSupport.check(drained.getFluid() == ModFluids.METHANE_SOURCE.get()
                                && drained.getAmount() == 1, side + " does not give Methane");
                MachineTestSupport.check(generator.getFluidHandler(side).fill(
                                new FluidStack(ModFluids.METHANE_SOURCE.get(), 100),
                                IFluidHandler.FluidAction.SIMULATE) == 0,
                        side + " accepts fluid");
            }
        });
    }

    /**
     * A doubled {@code energyGeneration} roll speeds the take-off but leaves
     * the Methane yield unchanged.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 320)
    public static void energyGenerationOnlySpeedsTheTakeOff(GameTestHelper helper) {
        BioGeneratorBlockEntity generator = generatorWithRichBiomass(helper, 20);
        // One MAGIC suffix roll of +100% increased energy generation; the check below requires the
        // effective multiplier to be 2.0 before any tick runs.
        generator.setMachineTraits(new MachineTraits(Rarity.MAGIC, 0, List.of(new MachineModifier(
                ModifierSlot.SUFFIX, MachineStat.ENERGY_GENERATION,
                ModifierOperation.INCREASED_PERCENT, 100.0D)), List.of()));
        generator.getGearInventory().setStackInSlot(2, pump());
        MachineTestSupport.check(Math.abs(generator.effectiveStats().effectiveEnergyGenerationMultiplier() - 2.0)
                        < 1.0e-6,
                "The roll did not double generation: "
                        + generator.effectiveStats().effectiveEnergyGenerationMultiplier());
        // This is the same 112 mB as the unrolled pump test, so only speed may change, not yield;
        // the 320-tick timeout, against 700 there, means the doubled rate must finish within it.
        int expected = (int) Math.floor(112.0);

        helper.succeedWhen(() -> {
            MachineTestSupport.check(generator.getFuelInventory().getStackInSlot(0).isEmpty()
                            && generator.gasStored() <= 0.0,
                    "Still digesting: " + generator.gasStored());
            MachineTestSupport.check(Math.abs(generator.methaneTank().getFluidAmount() - expected) <= 1,
                    "A doubled rate gave " + generator.methaneTank().getFluidAmount()
                            + " mB Methane, expected the unrolled " + expected);
        });
    }

    /** A membrane recovers more Methane and captures the carbon as exhaust. */
    @GameTest(template = "gametest_empty", timeoutTicks = 700)
    public static void membraneRecoversMoreAndCapturesCarbon(GameTestHelper helper) {
        BioGeneratorBlockEntity generator = generatorWithRichBiomass(helper, 20);
        // The membrane goes in slot 2 with stability 100, and the pump moves to slot 3.
        generator.getGearInventory().setStackInSlot(2, membrane(100));
        generator.getGearInventory().setStackInSlot(3, pump());
        // floor(156.8) = 156 mB Methane and floor(106.666...) = 106 mB Carbon Exhaust, each
        // checked with a 1 mB tolerance.
        int methane = (int) Math.floor(156.8);
        int carbon = (int) Math.floor(106.66666666666667);

        helper.succeedWhen(() -> {
            MachineTestSupport.check(generator.gasStored() <= 0.0
                            && generator.getFuelInventory().getStackInSlot(0).isEmpty(),
                    "Still digesting: " + generator.gasStored());
            MachineTestSupport.check(Math.abs(generator.methaneTank().getFluidAmount() - methane) <= 1,
                    "Exported " + generator.methaneTank().getFluidAmount() + " mB Methane, expected " + methane);
            MachineTestSupport.check(Math.abs(generator.exhaustTank().getFluidAmount() - carbon) <= 1,
                    "Captured " + generator.exhaustTank().getFluidAmount() + " mB Carbon Exhaust, expected " + carbon);
        });
    }

    /** A full Methane tank banks the gas until it is drained. */
    @GameTest(template = "gametest_empty", timeoutTicks = 1200)
    public static void fullMethaneTankBanksGasWithoutWaste(GameTestHelper helper) {
        BioGeneratorBlockEntity generator = generatorWithRichBiomass(helper, 20);
        generator.getGearInventory().setStackInSlot(2, pump());
        // Pre-fills the Methane tank with 1000 mB before any tick, so export is blocked from the
        // start and the drained total includes this amount.
        generator.methaneTank().fill(new FluidStack(ModFluids.METHANE_SOURCE.get(), 1000),
                IFluidHandler.FluidAction.EXECUTE);
        // Methane is drained from the back face once the idle phase ends.
        IFluidHandler output = generator.getFluidHandler(back(generator));
        int expected = (int) Math.floor(112.0);
        boolean[] draining = new boolean[1];
        long[] total = new long[1];
        helper.onEachTick(() -> {
            if (draining[0]) {
                total[0] += output.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.EXECUTE).getAmount();
            }
        });

        helper.startSequence()
                .thenIdle(400)
                .thenExecute(() -> {
                    // As in the FE test, 1600 in the holder after 400 ticks shows that digestion
                    // kept going while export was blocked.
                    MachineTestSupport.check(Math.abs(generator.gasStored() - 1600.0) < 1.0e-6,
                            "Digestion did not keep filling the holder while the Methane tank was full: "
                                    + generator.gasStored());
                    // The drain starts here; the wait below needs an empty holder and a drained
                    // total within 1 mB of 1000 + 112 = 1112.
                    draining[0] = true;
                })
                .thenWaitUntil(() -> MachineTestSupport.check(generator.gasStored() <= 0.0
                                && Math.abs(total[0] - 1000 - expected) <= 1,
                        "Drained " + total[0] + " mB, expected " + (1000 + expected)
                                + ", gas left " + generator.gasStored()))
                .thenSucceed();
    }

    /** Without a pump a membrane leaves the engine running. */
    @GameTest(template = "gametest_empty", timeoutTicks = 300)
    public static void membraneWithoutPumpKeepsTheEngine(GameTestHelper helper) {
        BioGeneratorBlockEntity generator = generatorWithRichBiomass(helper, 20);
        // A stability-50 membrane with no pump in any gear slot.
        generator.getGearInventory().setStackInSlot(2, membrane(50));
        helper.succeedWhen(() -> {
            // Take-off mode must stay off, FE must appear, and the Methane tank must stay empty.
            MachineTestSupport.check(!generator.takeOffMode(), "A membrane alone switched to take-off");
            MachineTestSupport.check(generator.getEnergyStorage(Direction.UP).getEnergyStored() > 0,
                    "The engine made no FE");
            MachineTestSupport.check(generator.methaneTank().isEmpty(), "Methane came out without a pump");
        });
    }

    /** A membrane made in the assembler records its component's calibration. */
    @GameTest(template = "gametest_empty", timeoutTicks = 600)
    public static void assemblerRecordsMembraneCalibration(GameTestHelper helper) {
        BatteryAssemblerBlockEntity assembler = MachineTestSupport.place(helper, new BlockPos(2, 1, 2),
                ModBlocks.BATTERY_ASSEMBLER.get(), BatteryAssemblerBlockEntity.class);
        // A STORAGE-family calibrated component whose CalibrationState has stability 80; the
        // membrane should record this state.
        ItemStack component = new ItemStack(ModItems.calibratedComponent(CalibrationFamily.STORAGE).get());
        component.set(ModDataComponents.CALIBRATION_STATE.get(),
                new CalibrationState(CalibrationFamily.STORAGE, 2, 80, 0));
        // Process slots 0 to 2 hold the component, two rubber and one titanium plate; slot 5 is
        // read as the output.
        assembler.getProcessInventory().setStackInSlot(0, component);
        assembler.getProcessInventory().setStackInSlot(1, item("cyvazo:rubber", 2));
        assembler.getProcessInventory().setStackInSlot(2, item("cyvazo:titanium_plate", 1));
        // Feeds energy through the east face every tick so the craft can run.
        MachineTestSupport.powerEachTick(helper, assembler.getEnergyStorage(Direction.EAST));

        helper.succeedWhen(() -> {
            ItemStack output = assembler.getProcessInventory().getStackInSlot(5);
            MachineTestSupport.check(output.getItem() instanceof BiogasMembraneItem,
                    "No membrane yet: " + output);
            // The membrane stores the component's state under SOURCE_CALIBRATION; the check
            // requires stability 80.
            CalibrationState recorded = output.get(ModDataComponents.SOURCE_CALIBRATION.get());
            MachineTestSupport.check(recorded != null && recorded.stability() == 80,
                    "The membrane did not record its component: " + recorded);
            // The recovery read from the item must match BiogasDigestion.membraneRecovery(80)
            // within 1e-9.
            MachineTestSupport.check(Math.abs(BiogasMembraneItem.recovery(output)
                            - BiogasDigestion.membraneRecovery(80)) < 1.0e-9,
                    "Recovery " + BiogasMembraneItem.recovery(output));
        });
    }

    private static ItemStack pump() {
        // The take-off tests use an Osmium fluid pump.
        return new ItemStack(ModItems.fluidPump(FluidPumpMaterial.OSMIUM).get());
    }

    /**
     * Builds a membrane as if it were crafted from a STORAGE component of the given stability, by
     * setting SOURCE_CALIBRATION directly.
     */
    private static ItemStack membrane(int stability) {
        ItemStack membrane = new ItemStack(ModItems.BIOGAS_MEMBRANE.get());
        membrane.set(ModDataComponents.SOURCE_CALIBRATION.get(),
                new CalibrationState(CalibrationFamily.STORAGE, 2, stability, 0));
        return membrane;
    }

    private static ItemStack item(String id, int count) {
        // Looks the item up in the item registry by its namespaced id.
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)), count);
    }

    /**
     * The face opposite FACING; the tests drain FE and Methane from it.
     */
    private static Direction back(BioGeneratorBlockEntity generator) {
        return generator.getBlockState().getValue(BaseMachineBlock.FACING).getOpposite();
    }

    /**
     * Places a fresh generator at GENERATOR, sets its retention in days and puts one Rich Biomass
     * in fuel slot 0; the tests later check that this slot empties once the fuel is loaded.
     */
    private static BioGeneratorBlockEntity generatorWithRichBiomass(GameTestHelper helper, int days) {
        BioGeneratorBlockEntity generator = MachineTestSupport.place(helper, GENERATOR,
                ModBlocks.BIO_GENERATOR.get(), BioGeneratorBlockEntity.class);
        generator.setRetentionDays(days);
        generator.getFuelInventory().setStackInSlot(0, new ItemStack(ModItems.RICH_BIOMASS.get()));
        return generator;
    }
}
