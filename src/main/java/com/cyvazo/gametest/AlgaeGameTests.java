package com.cyvazo.gametest;

import com.cyvazo.content.blockentity.AlgaeCultureDynamics;
import com.cyvazo.content.blockentity.AlgaePhotobioreactorBlockEntity;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModFluids;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Algae Photobioreactor culture dynamics.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class AlgaeGameTests {
    private static final BlockPos REACTOR = new BlockPos(2, 1, 2);
    /**
     * Rated cycle length in ticks once the culture is full.
     */
    private static final int CYCLE_TICKS = 600;
    private static final int CARBON_PER_HARVEST = 500;
    /**
     * Amount of each fluid filled at setup. Carbon used is measured as TANK minus what remains.
     */
    private static final int TANK = 4000;

    private AlgaeGameTests() {}

    /**
     * From seed the culture grows slowly, so the first harvest lands late, and every
     * later one runs at the recipe's rated rate. The run is long enough for the culture to
     * fill.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 2400)
    public static void freshCultureRampsUpThenHarvestsAtTheRecipeRate(GameTestHelper helper) {
        // The test only finishes after three harvests. If they never come, it fails at the
        // 2400-tick timeout.
        AlgaePhotobioreactorBlockEntity reactor = litReactor(helper);
        List<Long> harvests = recordHarvests(helper, reactor);

        helper.onEachTick(() -> {
            if (harvests.size() < 3) {
                return;
            }
            // The first harvest must land between 600 and 1200 ticks, later than a full-rate cycle
            // because the culture starts at seed.
            long first = harvests.get(0);
            // The gap between the second and third harvests measures the steady rate, with a
            // tolerance of ±1 tick.
            long steady = harvests.get(2) - harvests.get(1);
            MachineTestSupport.check(
                    first > CYCLE_TICKS && first < CYCLE_TICKS * 2,
                    "First harvest at tick " + first + " should wait for the culture");
            MachineTestSupport.check(
                    Math.abs(steady - CYCLE_TICKS) <= 1,
                    "A full culture harvested after " + steady + " ticks, expected "
                            + CYCLE_TICKS);
            // The feed runs at the rated draw per collected cycle.
            int used = TANK - reactor.getCarbonFluid().getAmount();
            // Three harvests at 500 mB each should use 1500 mB, within 1 mB.
            MachineTestSupport.check(
                    Math.abs(used - 3 * CARBON_PER_HARVEST) <= 1,
                    "Three rated harvests used " + used + " mB of carbon");
            MachineTestSupport.check(
                    reactor.cultureDensity() == 1.0,
                    "The culture should be full, was " + reactor.cultureDensity());
            helper.succeed();
        });
    }

    /**
     * Rich aeration changes the cycle length by the growth factor and the carbon spent
     * per harvest by the carbon-per-biomass factor.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 2400)
    public static void richAerationTradesCarbonForSpeed(GameTestHelper helper) {
        AlgaePhotobioreactorBlockEntity reactor = litReactor(helper);
        reactor.setAeration(100); // Rich aeration.
        List<Long> harvests = recordHarvests(helper, reactor);

        helper.onEachTick(() -> {
            if (harvests.size() < 3) {
                return;
            }
            long steady = harvests.get(2) - harvests.get(1);
            // Expected cycle is ceil(600 / growth(100)). For example, a growth of 1.5 gives 400
            // ticks.
            int expectedTicks = (int) Math.ceil(CYCLE_TICKS / AlgaeCultureDynamics.growth(100));
            MachineTestSupport.check(
                    Math.abs(steady - expectedTicks) <= 1,
                    "Rich aeration harvested after " + steady
                            + " ticks, expected " + expectedTicks);
            // Carbon used follows the carbon per biomass at this aeration.
            int used = TANK - reactor.getCarbonFluid().getAmount();
            // Expected use is 3 × 500 × carbonPerBiomass(100), rounded. For example, a factor of
            // 1.2 gives 1800 mB. The tolerance is 2 mB.
            int expected = (int) Math.round(3 * CARBON_PER_HARVEST * AlgaeCultureDynamics.carbonPerBiomass(100));
            MachineTestSupport.check(
                    Math.abs(used - expected) <= 2,
                    "Three rich harvests used " + used + " mB of carbon, expected about " + expected);
            helper.succeed();
        });
    }

    /**
     * A dark culture dies back, but the harvest progress waits instead of resetting.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 800)
    public static void darkCultureDiesBackWithoutLosingProgress(GameTestHelper helper) {
        AlgaePhotobioreactorBlockEntity reactor = litReactor(helper);
        // Let the culture grow in the light, then cover the light source.
        double[] grown = new double[2];
        helper.runAtTickTime(400, () -> {
            grown[0] = reactor.cultureDensity();
            grown[1] = reactor.machineInfo().progress();
            // Replacing the glowstone above the reactor with stone removes its light source.
            helper.setBlock(REACTOR.above(), Blocks.STONE);
        });
        helper.runAtTickTime(700, () -> {
            MachineTestSupport.check(
                    grown[0] > 0.05, "The culture should have grown in the light, was " + grown[0]);
            MachineTestSupport.check(
                    reactor.cultureDensity() < grown[0],
                    "The culture should die back in the dark: "
                            + reactor.cultureDensity() + " vs " + grown[0]);
            // Progress may drop by at most 1.0. A reset to zero would fail this check.
            MachineTestSupport.check(
                    reactor.machineInfo().progress() >= grown[1] - 1.0,
                    "Harvest progress should wait in the dark, not reset");
            helper.succeed();
        });
    }

    private static AlgaePhotobioreactorBlockEntity litReactor(GameTestHelper helper) {
        AlgaePhotobioreactorBlockEntity reactor = MachineTestSupport.place(
                helper, REACTOR, ModBlocks.ALGAE_PHOTOBIOREACTOR.get(), AlgaePhotobioreactorBlockEntity.class);
        // Glowstone directly above the reactor serves as its light source.
        helper.setBlock(REACTOR.above(), Blocks.GLOWSTONE);
        // Plenty of media: the culture is under test, not the inputs.
        IFluidHandler fluids = reactor.getFluidHandler(Direction.UP);
        // Both fluids go in through the UP handler, each filled to TANK.
        fluids.fill(new FluidStack(Fluids.WATER, TANK), IFluidHandler.FluidAction.EXECUTE);
        fluids.fill(new FluidStack(ModFluids.CARBON_MONOXIDE_SOURCE.get(), TANK), IFluidHandler.FluidAction.EXECUTE);
        return reactor;
    }

    /** Game ticks at which the stack in the output slot grew. */
    private static List<Long> recordHarvests(
            GameTestHelper helper, AlgaePhotobioreactorBlockEntity reactor) {
        List<Long> harvests = new ArrayList<>();
        // A one-element array, so the tick lambda can update the last seen count.
        int[] last = {0};
        helper.onEachTick(() -> {
            int count = reactor.getInventory().getStackInSlot(0).getCount();
            // Only a rise in count is recorded. A drop from extraction adds nothing, and a rise of
            // several items in one tick counts as one harvest.
            if (count > last[0]) {
                harvests.add(helper.getTick());
            }
            last[0] = count;
        });
        return harvests;
    }
}
