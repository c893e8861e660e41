/*
 * Game tests for the Syngas combustor, a GasChemistryBlockEntity given 4000 mB of Syngas through
 * its upper fluid handler. One test adds a Servo and a Battery Cell and, after 80 ticks, decodes
 * the client update tag into CombustorVisualState to check fuel, shaft speed, Gear and charge. The
 * other tests pull all FE out through the north energy storage every tick and wait until 1000 mB
 * of Syngas has burned. They then compare the ticks, FE per tick and exhaust against
 * CombustionMixture's factors applied to the reference cycle constants.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.blockentity.CombustorVisualState;
import com.cyvazo.content.blockentity.GasChemistryBlockEntity;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.energy.CombustionMixture;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.content.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Syngas burns in the combustor to make FE. */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class SyngasCombustorGameTests {
    /**
     * Used by the single-combustor tests; RICH and LEAN sit on either side of it for the paired
     * test.
     */
    private static final BlockPos COMBUSTOR = new BlockPos(2, 1, 2);

    // Fluid amounts in mB.
    private static final int SYNGAS = 4000;
    /**
     * Not read by the tests shown.
     */
    private static final int TANK = 8000;

    // One combustor running rich (140%) and one running lean (70%).
    private static final BlockPos RICH = new BlockPos(1, 1, 2);
    private static final BlockPos LEAN = new BlockPos(3, 1, 2);

    // Reference cycle figures the expected values are derived from.
    private static final int CYCLE_TICKS = 240;
    /**
     * Expected FE rate is FE_PER_TICK times CombustionMixture.power for the mixture.
     */
    private static final double FE_PER_TICK = 240.0;
    /**
     * A cycle counts as done once the input tank holds no more than SYNGAS minus this, i.e. 3000
     * mB.
     */
    private static final int FUEL_PER_CYCLE = 1000;
    private static final int EXHAUST_PER_CYCLE = 500;

    /**
     * Never instantiated; the tests are static methods.
     */
    private SyngasCombustorGameTests() {
    }

    /** The combustor's synced visual state shows its fuel, its shaft speed and the Gear in it. */
    @GameTest(template = "gametest_empty", timeoutTicks = 120)
    public static void firingCombustorSyncsFuelSpeedAndGear(final GameTestHelper helper) {
        final GasChemistryBlockEntity combustor = MachineTestSupport.place(helper, COMBUSTOR,
                ModBlocks.SYNGAS_COMBUSTOR.get(), GasChemistryBlockEntity.class);
        combustor.getFluidHandler(Direction.UP)
                .fill(new FluidStack(ModFluids.SYNGAS_SOURCE.get(), SYNGAS), IFluidHandler.FluidAction.EXECUTE);
        // Slot 2 takes the Servo and slot 1 the Battery Cell; the visual state is expected to
        // report these as "steel" and "sparksteel".
        combustor.getGearInventory().insertItem(2, new ItemStack(ModItems.STEEL_SERVO.get()), false);
        combustor.getGearInventory()
                .insertItem(1, new ItemStack(ModItems.batteryCell(BatteryCellMaterial.SPARKSTEEL).get()), false);

        // A shape that occludes would hide adjacent faces, so the combustor's block state must
        // not.
        MachineTestSupport.check(!combustor.getBlockState().canOcclude(),
                "The shaped combustor should not occlude its neighbours");
        // A null update packet would mean clients never get the visual state decoded below.
        MachineTestSupport.check(combustor.getUpdatePacket() != null,
                "The combustor should send its visual state to clients");

        // Nothing drains this combustor, so a positive charge by tick 80 shows FE spilling into
        // the Battery Cell.
        helper.runAtTickTime(80L, () -> {
            final CombustorVisualState state =
                    CombustorVisualState.load(combustor.getUpdateTag(helper.getLevel().registryAccess()));
            MachineTestSupport.check(state.firing(),
                    "The combustor should be firing: " + MachineTestSupport.describe(combustor));
            MachineTestSupport.check(state.fuelFluid() == ModFluids.SYNGAS_SOURCE.get(),
                    "The fuel sight glass should show Syngas, was " + state.fuelFluid());
            // After 80 ticks some Syngas has burned, but no more than half of it should be left.
            MachineTestSupport.check(state.fuel() > 0.0f && state.fuel() <= 0.5f,
                    "The fuel level should show the Syngas left, was " + state.fuel());
            // A speed above 1.05 rules out a shaft running at its plain rate.
            MachineTestSupport.check(state.speed() > 1.05f,
                    "A Steel Servo should speed the shaft up, was " + state.speed());
            MachineTestSupport.check("steel".equals(state.servo()),
                    "The Servo should sync as steel, was '" + state.servo() + "'");
            MachineTestSupport.check("sparksteel".equals(state.cell()),
                    "The Battery Cell should sync as sparksteel, was '" + state.cell() + "'");
            MachineTestSupport.check(state.charge() > 0.0f,
                    "Generated FE should overflow into the Battery Cell, was " + state.charge());
            helper.succeed();
        });
    }

    /**
     * The mixture sets the burn rate, the power and the exhaust made from the same amount of Syngas;
     * a lean cycle makes more FE than a rich one.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 420)
    public static void mixtureTradesFuelAndExhaustForPower(final GameTestHelper helper) {
        // Parallel arrays indexed 0 for rich and 1 for lean; a finished value of -1 marks a
        // combustor still mid-cycle.
        final int[] mixtures = {140, 70};
        final BlockPos[] positions = {RICH, LEAN};
        final GasChemistryBlockEntity[] combustors = new GasChemistryBlockEntity[2];
        final long[] energy = new long[2];
        final long[] finished = {-1L, -1L};
        final int[] exhaust = new int[2];
        final long[] cycleEnergy = new long[2];

        for (int i = 0; i < 2; i++) {
            combustors[i] = fueledCombustor(helper, positions[i]);
            combustors[i].setMixture(mixtures[i]);
        }

        helper.onEachTick(() -> {
            for (int i = 0; i < 2; i++) {
                // Energy is summed every tick, so at the cycle's end energy holds all FE made
                // since tick 0.
                energy[i] += drain(combustors[i]);
                // The first tick the input reaches 3000 mB or less fixes that combustor's finish
                // tick, exhaust and energy; later ticks keep draining but no longer overwrite
                // them.
                if (finished[i] < 0 && combustors[i].getInputFluid().getAmount() <= SYNGAS - FUEL_PER_CYCLE) {
                    finished[i] = helper.getTick();
                    exhaust[i] = combustors[i].getOutputFluid().getAmount();
                    cycleEnergy[i] = energy[i];
                }
            }
            // Checks wait until both combustors finish, since the final comparison needs both
            // cycles.
            if (finished[0] < 0 || finished[1] < 0) {
                return;
            }
            for (int i = 0; i < 2; i++) {
                final int mixture = mixtures[i];
                // A faster burn shortens the cycle: with a fuel rate of 1.2, ceil(240 / 1.2) gives
                // 200 ticks, and two ticks of slack are allowed.
                final long expectedTicks = (long) Math.ceil(CYCLE_TICKS / CombustionMixture.fuelRate(mixture));
                MachineTestSupport.check(Math.abs(finished[i] - expectedTicks) <= 2,
                        mixture + "% burned a cycle in " + finished[i] + " ticks, expected " + expectedTicks);

                // Average FE per tick over the cycle; dividing by the finish tick assumes the
                // count starts at tick 0.
                final double feRate = (double) cycleEnergy[i] / finished[i];
                final double expectedRate = FE_PER_TICK * CombustionMixture.power(mixture);
                MachineTestSupport.check(Math.abs(feRate - expectedRate) < expectedRate * 0.01,
                        mixture + "% made " + feRate + " FE/t, expected " + expectedRate);

                // Allows for integer rounding of the exhaust
                final int expectedExhaust = CombustionMixture.exhaustAmount(EXHAUST_PER_CYCLE, mixture);
                // Tolerance is 1% plus 1 mB: for 500 mB expected, up to 6 mB either way passes.
                MachineTestSupport.check(Math.abs(exhaust[i] - expectedExhaust) <= expectedExhaust * 0.01 + 1.0,
                        mixture + "% left " + exhaust[i] + " mB of exhaust, expected about " + expectedExhaust);
            }
            // Both cycles burned the same 1000 mB, so comparing total energy compares FE per unit
            // of fuel.
            MachineTestSupport.check(cycleEnergy[1] > cycleEnergy[0],
                    "A lean cycle should make more FE from the same fuel than a rich one");
            helper.succeed();
        });
    }

    /**
     * Switching from rich to lean part way through a cycle: the Syngas burned while rich is charged at the rich
     * exhaust rate and the rest at the lean one.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 360)
    public static void switchingLeanLateStillChargesTheRichExhaust(final GameTestHelper helper) {
        final GasChemistryBlockEntity combustor = fueledCombustor(helper, COMBUSTOR);
        combustor.setMixture(140);
        // The rich phase runs for this many ticks; the expected exhaust below uses the same
        // figure.
        final int richTicks = 86;

        // Draining each tick keeps the stored FE from filling up while the cycle runs.
        helper.onEachTick(() -> drain(combustor));
        helper.runAtTickTime(richTicks, () -> combustor.setMixture(70));
        // Waits for the same 3000 mB threshold as the paired test before checking.
        helper.onEachTick(() -> {
            if (combustor.getInputFluid().getAmount() > SYNGAS - FUEL_PER_CYCLE) {
                return;
            }
            // The share of the cycle's fuel burned while rich is the rich ticks times the rich
            // fuel rate over CYCLE_TICKS; the remaining share is charged at the lean exhaust rate.
            final double richShare = richTicks * CombustionMixture.fuelRate(140) / CYCLE_TICKS;
            final double expected = EXHAUST_PER_CYCLE
                    * (richShare * CombustionMixture.exhaustPerFuel(140)
                    + (1.0 - richShare) * CombustionMixture.exhaustPerFuel(70));
            final int exhaust = combustor.getOutputFluid().getAmount();
            // A fixed 3 mB of slack covers rounding in the exhaust.
            MachineTestSupport.check(Math.abs(exhaust - expected) <= 3,
                    "A half-rich cycle left " + exhaust + " mB of exhaust, expected about " + expected);
            helper.succeed();
        });
    }

    /**
     * Fills the tank with SYNGAS through the upper side and leaves the mixture unset; callers set
     * it.
     */
    private static GasChemistryBlockEntity fueledCombustor(final GameTestHelper helper, final BlockPos pos) {
        final GasChemistryBlockEntity combustor = MachineTestSupport.place(helper, pos,
                ModBlocks.SYNGAS_COMBUSTOR.get(), GasChemistryBlockEntity.class);
        combustor.getFluidHandler(Direction.UP)
                .fill(new FluidStack(ModFluids.SYNGAS_SOURCE.get(), SYNGAS), IFluidHandler.FluidAction.EXECUTE);
        return combustor;
    }

    /**
     * extractEnergy with simulate set to false actually removes the FE, and the returned amount is
     * what the paired test adds up.
     */
    private static int drain(final GasChemistryBlockEntity combustor) {
        // Pulls all stored FE out, as a connected consumer would
        return combustor.getEnergyStorage(Direction.NORTH).extractEnergy(Integer.MAX_VALUE, false);
    }
}
