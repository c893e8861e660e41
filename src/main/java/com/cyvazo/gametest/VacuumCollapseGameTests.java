/*
 * Game tests for the Vacuum Collapse generator and for the assembler recipe that makes its Void
 * Catalyst. `tungstensteelGenerator` builds a generator with its three Gear slots filled: chamber,
 * nozzle and stabilizer. Each test then puts a catalyst into process slot 0. The first test drains
 * FE every tick until process slot 1 fills, then checks the total and the ramp shape. The second
 * test compares collapse energy and cycle length across depths without running any ticks. The
 * third test reads client-visible state through `visual` while swapping Gear, and the last test
 * powers a Battery Assembler until it outputs a catalyst.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.blockentity.BatteryAssemblerBlockEntity;
import com.cyvazo.content.blockentity.VacuumCollapseGeneratorBlockEntity;
import com.cyvazo.content.blockentity.VacuumCollapseVisualState;
import com.cyvazo.content.energy.CollapseNozzleMaterial;
import com.cyvazo.content.energy.VacuumCollapsePartMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.content.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Vacuum Collapse - a generator whose Gear decides the chamber, nozzle and Dimensional Stabilizer
 * behaviour, fed Void Catalysts.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class VacuumCollapseGameTests {
    private VacuumCollapseGameTests() {}

    private static final BlockPos GENERATOR = new BlockPos(2, 1, 2);

    @GameTest(template = "gametest_empty", timeoutTicks = 2_800)
    public static void ratedCollapseClimbsToItsPeakAndDeliversEveryFe(GameTestHelper helper) {
        var generator = tungstensteelGenerator(helper, CollapseNozzleMaterial.TUNGSTENSTEEL);
        // All FE is pulled through the NORTH face's storage for the whole run.
        IEnergyStorage storage = generator.getEnergyStorage(Direction.NORTH);
        generator.getProcessInventory().setStackInSlot(0, new ItemStack(ModItems.VOID_CATALYST.get()));

        // The promised total is read before any tick runs, so the cycle's delivered FE must match
        // it exactly.
        long promised = generator.collapseEnergy();
        List<Long> perTick = new ArrayList<>();
        // Each tick drains the whole buffer and records one sample, so the list traces FE per
        // tick.
        helper.onEachTick(() -> {
            long produced = storage.extractEnergy(Integer.MAX_VALUE, false);
            perTick.add(produced);
            // While slot 1 is empty the cycle is taken as still running, and sampling continues.
            if (generator.getProcessInventory().getStackInSlot(1).isEmpty()) {
                return;
            }
            // Once slot 1 is filled, a second drain collects any FE still buffered, so the sum
            // covers the whole cycle.
            perTick.add((long) storage.extractEnergy(Integer.MAX_VALUE, false));

            long delivered = perTick.stream().mapToLong(Long::longValue).sum();
            MachineTestSupport.check(promised > 0 && delivered == promised,
                    "The collapse promised " + promised + " FE and delivered " + delivered);

            // Counts how many samples make up one tenth of the run, never fewer than one. With
            // 1,200 samples a tenth is 120; with 5 samples it is 1, so the sublists are never
            // empty.
            int tenth = Math.max(1, perTick.size() / 10);
            double average = (double) delivered / perTick.size();
            double start = perTick.subList(0, tenth).stream().mapToLong(Long::longValue).average().orElse(0.0);
            double end = perTick.subList(perTick.size() - tenth, perTick.size()).stream().mapToLong(Long::longValue).average()
                    .orElse(0.0);
            // The output must climb. With an average of 100 FE/t, the first tenth must average
            // below 60 and the last tenth above 160.
            MachineTestSupport.check(start < average * 0.6,
                    "The collapse started at " + start + " FE/t against an average of " + average);
            MachineTestSupport.check(end > average * 1.6,
                    "The collapse ended at " + end + " FE/t against an average of " + average);
            helper.succeed();
        });
    }

    /**
     * The default timeout is enough, because the test succeeds without waiting for any tick.
     */
    @GameTest(template = "gametest_empty")
    public static void depthTradesFePerCatalystAgainstCycleLength(GameTestHelper helper) {
        var generator = tungstensteelGenerator(helper, CollapseNozzleMaterial.TUNGSTENSTEEL);
        generator.getProcessInventory().setStackInSlot(0, new ItemStack(ModItems.VOID_CATALYST.get()));

        long[] energy = new long[3];
        int[] ticks = new int[3];
        // Depth 100 comes first and serves as the baseline that the other two depths are compared
        // against.
        int[] depths = {100, 150, 50};
        for (int i = 0; i < depths.length; i++) {
            generator.setDepth(depths[i]);
            energy[i] = generator.collapseEnergy();
            // progressMax is taken as the cycle length in ticks for each depth.
            ticks[i] = generator.machineInfo().progressMax();
        }

        // Energy scales more gently than depth. If depth 100 gives 1,000 FE, depth 150 must give
        // between 1,200 and 1,300, and depth 50 between 600 and 700.
        double deep = (double) energy[1] / energy[0];
        double shallow = (double) energy[2] / energy[0];
        MachineTestSupport.check(deep > 1.2 && deep < 1.3, "A 150% collapse would draw " + deep + "x the rated FE per catalyst");
        MachineTestSupport.check(shallow > 0.6 && shallow < 0.7, "A 50% collapse would draw " + shallow + "x the rated FE per catalyst");
        // Cycle length must strictly follow depth: 150 runs longer than 100, and 50 runs shorter.
        MachineTestSupport.check(ticks[1] > ticks[0] && ticks[2] < ticks[0], "Deeper collapses should run longer: "
                + ticks[0] + ", " + ticks[1] + ", " + ticks[2]);
        helper.succeed();
    }

    @GameTest(template = "gametest_empty", timeoutTicks = 400)
    public static void visualStateShowsInstalledGearAndTheCollapse(GameTestHelper helper) {
        // A Titanium nozzle stands in for a nozzle below the chamber's stage; the instability
        // check later relies on that mismatch.
        var generator = tungstensteelGenerator(helper, CollapseNozzleMaterial.TITANIUM);
        generator.getGearInventory().setStackInSlot(2,
                new ItemStack(ModItems.dimensionalStabilizer(VacuumCollapsePartMaterial.NULLITE).get()));

        // Read before any catalyst is inserted, so the generator must report not collapsing with
        // zero progress.
        VacuumCollapseVisualState idle = visual(helper, generator);
        MachineTestSupport.check(!idle.collapsing() && idle.progress() == 0,
                "An unfed generator should be idle, was " + idle);
        // Material names come through the update tag as plain strings, so this checks that they
        // sync.
        MachineTestSupport.check(idle.chamber().equals("tungstensteel")
                        && idle.nozzle().equals("titanium") && idle.stabilizer().equals("nullite"),
                "Installed Gear should sync its materials, was " + idle);

        generator.getProcessInventory().setStackInSlot(0, new ItemStack(ModItems.VOID_CATALYST.get()));

        // A one-element array lets the tick lambda flip the phase flag.
        boolean[] stabilizerRemoved = {false};
        helper.onEachTick(() -> {
            VacuumCollapseVisualState state = visual(helper, generator);
            // First phase: wait until progress reaches 0.1, check the running state, then remove
            // the stabilizer. The next tick moves to the second phase.
            if (!stabilizerRemoved[0]) {
                if (state.progress() < 0.1f) {
                    return;
                }
                MachineTestSupport.check(state.collapsing(),
                        "A running collapse should show as collapsing, was " + MachineTestSupport.describe(generator));
                MachineTestSupport.check(state.progress() < 1.0f, "Progress should stay below 1, was " + state.progress());
                MachineTestSupport.check(state.instability() > 1.0f,
                        "An under-stage nozzle should add instability, was " + state.instability());

                // Removing the stabilizer mid-cycle tests that the collapse keeps running without
                // it.
                generator.getGearInventory().setStackInSlot(2, ItemStack.EMPTY);
                stabilizerRemoved[0] = true;
                return;
            }

            // Second phase: the mount must show empty, while the chamber and the collapsing flag
            // stay as they were.
            MachineTestSupport.check(state.stabilizer().isEmpty(),
                    "A removed stabilizer should leave its mount empty, was " + state);
            MachineTestSupport.check(state.collapsing() && state.chamber().equals("tungstensteel"),
                    "The collapse should keep running, was " + state);
            helper.succeed();
        });
    }

    @GameTest(template = "gametest_empty", timeoutTicks = 600)
    public static void componentAssemblerPoursEnderSlurryIntoAVoidCatalyst(GameTestHelper helper) {
        // The assembler simply reuses the generator's position; no generator is placed in this
        // test.
        var assembler = MachineTestSupport.place(helper, GENERATOR, ModBlocks.BATTERY_ASSEMBLER.get(),
                BatteryAssemblerBlockEntity.class);
        assembler.getProcessInventory().setStackInSlot(0, new ItemStack(ModItems.materialItem("nullite_ingot").get()));
        assembler.getProcessInventory().setStackInSlot(1, new ItemStack(ModItems.materialItem("tungstensteel_plate").get()));
        // EXECUTE really fills the tank; the check after it requires the full 1,000 mB to be
        // accepted.
        int filled = assembler.getInputTank().fill(new FluidStack(ModFluids.ENDER_SLURRY_SOURCE.get(), 1_000),
                IFluidHandler.FluidAction.EXECUTE);
        MachineTestSupport.check(filled == 1_000, "The assembly tank should take Ender Slurry, took " + filled + " mB");

        // The assembler is fed FE through its NORTH face on every tick.
        MachineTestSupport.powerEachTick(helper, assembler.getEnergyStorage(Direction.NORTH));
        // succeedWhen retries these checks each tick until they pass or the 600-tick timeout ends
        // the test.
        helper.succeedWhen(() -> {
            // Slot 5 is read as the output slot; success also requires the tank to be fully used.
            ItemStack output = assembler.getProcessInventory().getStackInSlot(5);
            MachineTestSupport.check(output.is(ModItems.VOID_CATALYST.get()),
                    "Expected a Void Catalyst, " + MachineTestSupport.describe(assembler));
            MachineTestSupport.check(assembler.getInputTank().isEmpty(), "The assembly should use all 1,000 mB of Ender Slurry");
        });
    }

    /** A generator with a Tungstensteel chamber, {@code nozzle} and a Tungstensteel stabilizer. */
    private static VacuumCollapseGeneratorBlockEntity tungstensteelGenerator(
            GameTestHelper helper, CollapseNozzleMaterial nozzle) {
        // Gear slots are filled in fixed order: 0 holds the chamber, 1 the nozzle and 2 the
        // stabilizer. The third test swaps slot 2 later.
        var generator = MachineTestSupport.place(helper, GENERATOR, ModBlocks.VACUUM_COLLAPSE_GENERATOR.get(),
                VacuumCollapseGeneratorBlockEntity.class);
        generator.getGearInventory().setStackInSlot(0,
                new ItemStack(ModItems.voidChamber(VacuumCollapsePartMaterial.TUNGSTENSTEEL).get()));
        generator.getGearInventory().setStackInSlot(1, new ItemStack(ModItems.collapseNozzle(nozzle).get()));
        generator.getGearInventory().setStackInSlot(2,
                new ItemStack(ModItems.dimensionalStabilizer(VacuumCollapsePartMaterial.TUNGSTENSTEEL).get()));
        return generator;
    }

    /** The client-visible slice of a generator, decoded from its update tag. */
    private static VacuumCollapseVisualState visual(GameTestHelper helper, VacuumCollapseGeneratorBlockEntity generator) {
        // The update tag is what clients receive, so decoding it checks exactly what a client
        // would see.
        return VacuumCollapseVisualState.load(generator.getUpdateTag(helper.getLevel().registryAccess()));
    }
}
