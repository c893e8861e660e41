/*
 * Game tests that check the Cavitation Generator's simulated behaviour, not just its
 * registrations. One test covers rotor spool-up, output and heat at 90% throttle, and coast-down
 * after a redstone pause. One compares heat strain at default and full throttle without a Heat
 * Core. One compares rotor wear and energy between two resonance values over the same run. Each
 * test builds its machines with steelGenerator. Tick callbacks drain energy into single-element
 * arrays, because lambdas can only change captured arrays, not captured locals. mark and rate turn
 * those running totals into an average FE per tick over a window.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.blockentity.CavitationGeneratorBlockEntity;
import com.cyvazo.content.energy.CavitationRotorDynamics;
import com.cyvazo.content.energy.CavitationRotorMaterial;
import com.cyvazo.content.energy.CollapseNozzleMaterial;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.item.CavitationPartItem;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Validates the Cavitation Generator simulation, not just its registrations. */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class CavitationGameTests {
    /**
     * Length of each output-sampling window in ticks.
     */
    private static final int SAMPLE_TICKS = 40;
    /**
     * Throttle percentage used for the high-output phase.
     */
    private static final int SUPERCAVITATION_THROTTLE = 90;
    /**
     * Run length for the wear comparison; the detuned-wear message reads it as three cycles.
     */
    private static final int RESONANCE_RUN_TICKS = 900;

    private CavitationGameTests() {
    }

    @GameTest(template = "gametest_empty", timeoutTicks = 600)
    public static void rotorSpoolsUpThenTradesWearForOutput(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 2);
        CavitationGeneratorBlockEntity generator = steelGenerator(helper, pos);
        // The Titanium Heat Core is expected to shed the heat of 90% throttle.
        generator.getGearInventory().setStackInSlot(2,
                new ItemStack(ModItems.heatCore(HeatCoreMaterial.TITANIUM).get()));
        // All generated energy is pulled from the north face.
        IEnergyStorage energy = generator.getEnergyStorage(Direction.NORTH);

        long[] generated = new long[1];
        int[] ticks = new int[1];
        int[] lastProgress = new int[1];
        // Every tick this checks that progress only rises while the rotor is cavitating, drains
        // the whole energy buffer into the running total and counts the tick.
        helper.onEachTick(() -> {
            int progress = generator.machineInfo().progress();
            if (progress > lastProgress[0]) {
                // A cycle may only make progress while the rotor is cavitating.
                MachineTestSupport.check(
                        CavitationRotorDynamics.cavitating(generator.rotorSpeed()),
                        "The cycle advanced at " + generator.rotorSpeed()
                                + " before cavitation onset");
            }
            // lastProgress is updated on every tick, so a drop in progress (a new cycle starting)
            // never triggers the cavitation check; only a rise does.
            lastProgress[0] = progress;
            // Extracting Integer.MAX_VALUE empties the buffer each tick, so the total follows what
            // was produced rather than what the buffer can hold.
            generated[0] += energy.extractEnergy(Integer.MAX_VALUE, false);
            ticks[0]++;
        });

        // mark[0] holds the energy total and mark[1] the tick count at the start of a sampling
        // window.
        long[] mark = new long[2];
        double[] rates = new double[2];
        double[] pausedFrom = new double[1];
        int sample = SAMPLE_TICKS;
        // The sequence samples FE/t at rated speed and raises the throttle to 90%. It waits for
        // the new target speed, samples again and compares output and heat. It then pauses the
        // machine with redstone and checks after 10 ticks that the rotor is coasting down but not
        // yet stopped.
        helper.startSequence()
                .thenWaitUntil(() -> MachineTestSupport.check(
                        generator.rotorSpeed() >= CavitationRotorDynamics.RATED_SPEED,
                        "Spooling to rated speed: " + generator.rotorSpeed()
                                + "; " + MachineTestSupport.describe(generator)))
                .thenExecute(() -> mark(mark, generated, ticks))
                .thenIdle(sample)
                .thenExecute(() -> {
                    // Average FE/t over the first window; a zero here would also make the later
                    // ratio meaningless, so it must be positive.
                    rates[0] = rate(mark, generated, ticks);
                    MachineTestSupport.check(rates[0] > 0,
                            "No FE at rated speed; " + MachineTestSupport.describe(generator));
                    generator.setThrottle(SUPERCAVITATION_THROTTLE);
                })
                .thenWaitUntil(() -> MachineTestSupport.check(
                        generator.rotorSpeed() >= CavitationRotorDynamics.targetSpeed(
                                SUPERCAVITATION_THROTTLE),
                        "Spooling to " + SUPERCAVITATION_THROTTLE + "% throttle: "
                                + generator.rotorSpeed()))
                .thenExecute(() -> mark(mark, generated, ticks))
                .thenIdle(sample)
                .thenExecute(() -> {
                    rates[1] = rate(mark, generated, ticks);
                    // Output at 90% is compared against rated output as a multiple. For example,
                    // 150 FE/t against 100 FE/t gives 1.5, which must lie within 0.05 of
                    // generation(targetSpeed(90)).
                    double ratio = rates[1] / rates[0];
                    double expected = CavitationRotorDynamics.generation(
                            CavitationRotorDynamics.targetSpeed(SUPERCAVITATION_THROTTLE));
                    // The Titanium Heat Core carries 90% throttle.
                    MachineTestSupport.check(generator.heatStrain() < 5.0,
                            "A Titanium Heat Core sheds 90% throttle heat, strain "
                                    + generator.heatStrain());
                    MachineTestSupport.check(Math.abs(ratio - expected) < 0.05,
                            "90% throttle made " + ratio + "x the rated FE/t, expected "
                                    + expected);
                    // Speed recorded just before the pause, as the baseline the coast-down check
                    // compares against.
                    pausedFrom[0] = generator.rotorSpeed();
                    // A redstone block on the generator's top face is the pause signal this test
                    // relies on.
                    helper.setBlock(pos.above(), Blocks.REDSTONE_BLOCK);
                })
                .thenIdle(10)
                .thenExecute(() -> MachineTestSupport.check(
                        generator.rotorSpeed() < pausedFrom[0] && generator.rotorSpeed() > 0,
                        "A paused rotor coasts down: " + pausedFrom[0]
                                + " -> " + generator.rotorSpeed()))
                .thenSucceed();
    }

    /**
     * Two generators without Heat Cores sit side by side. One keeps its default throttle, which
     * the message calls rated speed, and the other runs at 100.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 400)
    public static void fullThrottleOverheatsWithoutAHeatCore(GameTestHelper helper) {
        CavitationGeneratorBlockEntity rated = steelGenerator(helper, new BlockPos(1, 1, 2));
        CavitationGeneratorBlockEntity full = steelGenerator(helper, new BlockPos(3, 1, 2));
        full.setThrottle(100);
        // After 250 ticks the default machine must stay below strain 1.0 and the full-throttle one
        // must exceed 200.
        helper.runAfterDelay(250, () -> {
            MachineTestSupport.check(rated.heatStrain() < 1.0,
                    "Rated speed built heat strain " + rated.heatStrain());
            MachineTestSupport.check(full.heatStrain() > 200,
                    "Full throttle without a Heat Core only reached heat strain "
                            + full.heatStrain());
            helper.succeed();
        });
    }

    @GameTest(template = "gametest_empty", timeoutTicks = 1200)
    public static void tunedRotorWearsSlowerAtTheSameOutput(GameTestHelper helper) {
        // Resonance 70 is the tuned rotor and 80 the detuned one; everything else about the two
        // machines matches.
        CavitationGeneratorBlockEntity tuned = steelGenerator(helper, new BlockPos(1, 1, 2), 70);
        CavitationGeneratorBlockEntity detuned = steelGenerator(helper, new BlockPos(3, 1, 2), 80);
        long[] energy = new long[2];
        helper.onEachTick(() -> {
            energy[0] += tuned.getEnergyStorage(Direction.NORTH).extractEnergy(Integer.MAX_VALUE, false);
            energy[1] += detuned.getEnergyStorage(Direction.NORTH).extractEnergy(Integer.MAX_VALUE, false);
        });
        helper.runAfterDelay(RESONANCE_RUN_TICKS, () -> {
            // Gear slot 0 holds the rotor, as steelGenerator places it.
            int tunedWear = CavitationPartItem.rotorWear(tuned.getGearInventory().getStackInSlot(0));
            int detunedWear = CavitationPartItem.rotorWear(detuned.getGearInventory().getStackInSlot(0));
            // Fractional wear must carry over between detuned cycles.
            MachineTestSupport.check(detunedWear >= 9,
                    "Three detuned cycles should carry fractional wear to about " + 10
                            + ", got " + detunedWear);
            // Tuned wear must be under half of detuned wear; with detuned wear at 10, tuned wear
            // may be at most 4.
            MachineTestSupport.check(tunedWear * 2 < detunedWear,
                    "Tuned wear " + tunedWear + " is not well below detuned wear "
                            + detunedWear);
            // Total energy must differ by at most 1% of the detuned total, using integer division;
            // for example, 50,000 FE allows a gap of 500.
            MachineTestSupport.check(Math.abs(energy[0] - energy[1]) <= energy[1] / 100,
                    "Resonance changed FE: " + energy[0] + " vs " + energy[1]);
            helper.succeed();
        });
    }

    /**
     * A resonance of 0 means the rotor stack gets no resonance component at all.
     */
    private static CavitationGeneratorBlockEntity steelGenerator(
            GameTestHelper helper, BlockPos pos) {
        return steelGenerator(helper, pos, 0);
    }

    private static CavitationGeneratorBlockEntity steelGenerator(
            GameTestHelper helper, BlockPos pos, int resonance) {
        // Each generator gets a steel rotor in gear slot 0, a steel collapse nozzle in slot 1 and
        // 4000 mB of water in its input tank.
        CavitationGeneratorBlockEntity generator = MachineTestSupport.place(helper, pos,
                ModBlocks.CAVITATION_GENERATOR.get(), CavitationGeneratorBlockEntity.class);
        ItemStack rotor = new ItemStack(
                ModItems.CAVITATION_ROTORS.get(CavitationRotorMaterial.STEEL).get());
        // The component is set only for positive resonance, so 0 leaves the stack identical to a
        // plain steel rotor.
        if (resonance > 0) {
            rotor.set(ModDataComponents.CAVITATION_ROTOR_RESONANCE.get(), resonance);
        }
        generator.getGearInventory().setStackInSlot(0, rotor);
        generator.getGearInventory().setStackInSlot(1, new ItemStack(
                ModItems.COLLAPSE_NOZZLES.get(CollapseNozzleMaterial.STEEL).get()));
        generator.getInputTank().fill(new FluidStack(Fluids.WATER, 4000),
                IFluidHandler.FluidAction.EXECUTE);
        return generator;
    }

    /**
     * Snapshots the current energy total and tick count so rate can later measure only what came
     * after.
     */
    private static void mark(long[] mark, long[] generated, int[] ticks) {
        mark[0] = generated[0];
        mark[1] = ticks[0];
    }

    /**
     * Average FE per tick since the last mark; the max of 1 avoids dividing by zero when no tick
     * has passed. For example, 5000 generated against a mark of 3000, at tick 140 against a mark
     * of 100, gives 2000 / 40 = 50.
     */
    private static double rate(long[] mark, long[] generated, int[] ticks) {
        return (double) (generated[0] - mark[0]) / Math.max(1L, ticks[0] - mark[1]);
    }
}
