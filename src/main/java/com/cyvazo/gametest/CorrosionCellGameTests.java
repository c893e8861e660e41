package com.cyvazo.gametest;

import com.cyvazo.content.blockentity.CorrosionCellBlockEntity;
import com.cyvazo.content.blockentity.CorrosionVisualState;
import com.cyvazo.content.blockentity.CrusherBlockEntity;
import com.cyvazo.content.energy.CorrosionCellLoad;
import com.cyvazo.content.machine.CrusherChassisMaterial;
import com.cyvazo.content.machine.FluidPumpMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.content.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Exercises the Corrosion Cell's load setting, its redstone pause and its
 * automation access on every face.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class CorrosionCellGameTests {
	/**
	 * The load is a percentage, with 100 as the rated load. At 50 the light cell should draw 0.5
	 * of full current, which the mid-cycle check compares against LIGHT_LOAD / 100.
	 */
	private static final int LIGHT_LOAD = 50;
	private static final String IRON_PLATE = "cyvazo:iron_plate";

	private CorrosionCellGameTests() {
	}

	/**
	 * A cell at half load takes longer per plate and gets more FE per plate. Two
	 * identical cells dissolve the same plate at different loads; the light one is
	 * sampled mid-cycle, then both runs are timed from the first tick the bath
	 * holds a plate.
	 */
	@GameTest(template = "gametest_empty", timeoutTicks = 700)
	public static void lightLoadTradesFePerTickForFePerFuel(GameTestHelper helper) {
		CorrosionCellBlockEntity rated = loadedCell(helper, new BlockPos(1, 1, 2), 100);
		CorrosionCellBlockEntity light = loadedCell(helper, new BlockPos(3, 1, 2), LIGHT_LOAD);

		Run ratedRun = new Run(rated);
		Run lightRun = new Run(light);

		// This is a one-element array because the tick lambda can only capture effectively final
		// locals. It ensures the sample is taken once.
		boolean[] sampledMidCycle = new boolean[1];
		helper.onEachTick(() -> {
			// Both runs advance once per game tick, so activeTicks counts game ticks and the two
			// cells can be compared directly.
			ratedRun.tick();
			lightRun.tick();

			// A third of a cycle in, the light bath should be mid-dissolve: drawing
			// half current, with roughly two thirds of the plate left.
			if (!sampledMidCycle[0] && lightRun.activeTicks == 100) {
				// The flag is set before the checks run. A failing check therefore does not cause
				// a resample on a later tick.
				sampledMidCycle[0] = true;
				CorrosionVisualState state = light.currentVisualState();
				MachineTestSupport.check(IRON_PLATE.equals(state.fuel()),
						"The bath should show the dissolving Iron Plate, got '" + state.fuel() + "'");
				MachineTestSupport.check(Math.abs(state.current() - LIGHT_LOAD / 100.0F) < 0.01F,
						"The light cell should draw half current, got " + state.current());
				MachineTestSupport.check(state.fuelLeft() > 0.5F && state.fuelLeft() < 0.8F,
						"A third of the way in, about two thirds of the plate should remain, got " + state.fuelLeft());
				MachineTestSupport.check(state.bath(),
						"A cell with a fuel in it shows a filled bath");
			}
		});

		// succeedWhen re-runs this block every tick until no check throws. The first check holds
		// back the rest until both cycles are done.
		helper.succeedWhen(() -> {
			MachineTestSupport.check(ratedRun.finished() && lightRun.finished(),
					"Waiting for both cycles: rated " + MachineTestSupport.describe(rated)
							+ "; light " + MachineTestSupport.describe(light));
			MachineTestSupport.check(sampledMidCycle[0],
					"The light cell was never sampled mid-cycle");

			// The rated cell should match the cycle length and FE/t read at the start.
			MachineTestSupport.check(Math.abs(ratedRun.activeTicks - ratedRun.expectedTicks) <= 1,
					"Rated load took " + ratedRun.activeTicks + " ticks, the recipe takes " + ratedRun.expectedTicks);
			// expectedPerTick was truncated to an int, so this allows up to 1 FE per active tick
			// of slack.
			MachineTestSupport.check(Math.abs(ratedRun.energy - (long) ratedRun.expectedPerTick * ratedRun.expectedTicks) <= ratedRun.expectedTicks,
					"Rated load made " + ratedRun.energy + " FE, expected " + ratedRun.expectedPerTick + " FE/t for " + ratedRun.expectedTicks + " ticks");

			// The ratios are light over rated. cycleLength and fePerFuel are treated as
			// multipliers relative to load 100.
			double tickRatio = (double) lightRun.activeTicks / ratedRun.activeTicks;
			double energyRatio = (double) lightRun.energy / ratedRun.energy;
			MachineTestSupport.check(Math.abs(tickRatio - CorrosionCellLoad.cycleLength(LIGHT_LOAD)) < 0.02,
					"Half load should take twice as long, took " + tickRatio + "x");
			MachineTestSupport.check(Math.abs(energyRatio - CorrosionCellLoad.fePerFuel(LIGHT_LOAD)) < 0.005,
					"Half load should get " + CorrosionCellLoad.fePerFuel(LIGHT_LOAD) + "x the FE per plate, got " + energyRatio + "x");

			// And the time the screen promised is the time it actually took.
			MachineTestSupport.check(Math.abs(lightRun.expectedTicks - lightRun.activeTicks) <= 1,
					"The screen promised " + lightRun.expectedTicks + " ticks at half load, the cycle took " + lightRun.activeTicks);
		});
	}

	/**
	 * A paused cell keeps its plate: a redstone signal stops it mid-dissolve, the
	 * current falls to zero, and once the signal is gone dissolving resumes from the
	 * same plate.
	 */
	@GameTest(template = "gametest_empty", timeoutTicks = 400)
	public static void pausedCellKeepsItsFuel(GameTestHelper helper) {
		BlockPos pos = new BlockPos(2, 1, 2);
		CorrosionCellBlockEntity cell = loadedCell(helper, pos, 100);

		// Drain the cell every tick so a full buffer never stalls it; only the
		// redstone signal should stop it.
		IEnergyStorage energy = cell.getEnergyStorage(Direction.NORTH);
		// Draining on every tick keeps the buffer from filling. A full buffer could otherwise stop
		// the cell and look like a pause.
		helper.onEachTick(() -> energy.extractEnergy(Integer.MAX_VALUE, false));
		// This is an array so the sequence steps can share the value through their lambdas.
		float[] pausedAt = new float[1];

		// After 40 ticks the plate is sampled and then paused for 20 ticks. It must not drift
		// while paused, and it must shrink by more than 0.05 after the signal is removed.
		helper.startSequence()
				.thenIdle(40)
				.thenExecute(() -> {
					pausedAt[0] = cell.currentVisualState().fuelLeft();
					MachineTestSupport.check(pausedAt[0] > 0.0F && pausedAt[0] < 1.0F,
							"The plate should be part-dissolved, " + pausedAt[0] + " left");
					// A redstone block above the cell pauses it.
					helper.setBlock(pos.above(), Blocks.REDSTONE_BLOCK);
				})
				.thenIdle(20)
				.thenExecute(() -> {
					CorrosionVisualState state = cell.currentVisualState();
					MachineTestSupport.check(state.current() == 0.0F,
							"A paused cell draws no current, got " + state.current());
					MachineTestSupport.check(Math.abs(state.fuelLeft() - pausedAt[0]) < 0.02F,
							"The paused plate kept dissolving: " + pausedAt[0] + " -> " + state.fuelLeft());
					helper.setBlock(pos.above(), Blocks.AIR);
				})
				.thenWaitUntil(() -> MachineTestSupport.check(
						cell.currentVisualState().fuelLeft() < pausedAt[0] - 0.05F,
						"The cell should resume the same plate; " + MachineTestSupport.describe(cell)))
				.thenSucceed();
	}

	/**
	 * Every face is wired up: with an Osmium Fluid Pump installed, FE, item and
	 * fluid handlers are present on all six sides, electrolyte fills through the top
	 * and the bottom, and the cell powers a machine standing on it.
	 */
	@GameTest(template = "gametest_empty", timeoutTicks = 200)
	public static void everyFaceTakesAutomation(GameTestHelper helper) {
		BlockPos pos = new BlockPos(2, 2, 2);
		CorrosionCellBlockEntity cell = loadedCell(helper, pos, 100);
		// Gear slot 1 holds the Fluid Pump. The fluid handler checks below depend on it being
		// installed.
		cell.getGearInventory().setStackInSlot(1,
				new ItemStack(ModItems.fluidPump(FluidPumpMaterial.OSMIUM).get()));

		// A Crusher on top should receive FE from the cell.
		CrusherBlockEntity above = MachineTestSupport.place(helper, pos.above(),
				ModBlocks.crusherChassis(CrusherChassisMaterial.COPPER).get(), CrusherBlockEntity.class);

		// Every face offers FE, fluid and item access.
		BlockPos absolute = helper.absolutePos(pos);
		// The loop covers all six faces. A null handler on any face fails here before anything
		// uses it.
		for (Direction side : Direction.values()) {
			IEnergyStorage energy = helper.getLevel().getCapability(Capabilities.EnergyStorage.BLOCK, absolute, side);
			MachineTestSupport.check(energy != null, "No FE access on the " + side + " face");

			IFluidHandler fluid = helper.getLevel().getCapability(Capabilities.FluidHandler.BLOCK, absolute, side);
			MachineTestSupport.check(fluid != null, "No fluid access on the " + side + " face with a Fluid Pump installed");

			MachineTestSupport.check(helper.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, absolute, side) != null,
					"No item access on the " + side + " face");
		}

		// Electrolyte fills through both the top and the bottom.
		for (Direction side : new Direction[] {Direction.UP, Direction.DOWN}) {
			// This is known to be non-null because the loop above already checked every face.
			IFluidHandler fluid = helper.getLevel().getCapability(Capabilities.FluidHandler.BLOCK, absolute, side);
			int filled = fluid.fill(new FluidStack(ModFluids.ELECTROLYTE_SOLUTION_SOURCE.get(), 100), IFluidHandler.FluidAction.EXECUTE);
			MachineTestSupport.check(filled > 0, "Electrolyte Solution did not fill through the " + side + " face");
		}

		helper.succeedWhen(() -> MachineTestSupport.check(above.machineInfo().energy() > 0L,
				"The machine on top got no FE from the cell; " + MachineTestSupport.describe(cell)));
	}

	/**
	 * Places a Corrosion Cell at {@code pos} at the given load, with one Iron Plate
	 * in the fuel slot and one Electrolyte in the next slot.
	 */
	private static CorrosionCellBlockEntity loadedCell(GameTestHelper helper, BlockPos pos, int load) {
		CorrosionCellBlockEntity cell = MachineTestSupport.place(helper, pos, ModBlocks.CORROSION_CELL.get(),
				CorrosionCellBlockEntity.class);
		cell.setLoad(load);
		// The item is looked up by id, so an unregistered id gives the registry's default item
		// instead of a plate. The cycle would then never start.
		ItemStack plate = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(IRON_PLATE)));
		// Slot 0 takes the fuel and slot 1 the electrolyte. Slot 2 is the output that Run watches.
		cell.getProcessInventory().setStackInSlot(0, plate);
		cell.getProcessInventory().setStackInSlot(1,
				new ItemStack(ModItems.materialItem("electrolyte").get()));
		return cell;
	}

	/**
	 * Tracks one cell across a whole cycle: how many game ticks it spent with a
	 * plate in the bath and how much FE was drained from it. Active time starts the
	 * first tick the bath holds a plate and ends once the output slot fills.
	 */
	private static final class Run {
		private final CorrosionCellBlockEntity cell;
		private final IEnergyStorage storage;
		private long energy;
		private int activeTicks;
		private int expectedTicks;
		private int expectedPerTick;
		private boolean done;

		private Run(CorrosionCellBlockEntity cell) {
			this.cell = cell;
			// Only one face is drained. Every face exposes FE, as everyFaceTakesAutomation checks.
			this.storage = cell.getEnergyStorage(Direction.NORTH);
		}

		private void tick() {
			// Draining happens even after done, so the buffer never fills. Any FE made after the
			// output appears still adds to energy.
			energy += storage.extractEnergy(Integer.MAX_VALUE, false);

			if (done) {
				return;
			}
			// A filled output slot ends the run. This is checked before counting, so the finishing
			// tick is not added to activeTicks.
			if (!cell.getProcessInventory().getStackInSlot(2).isEmpty()) {
				done = true;
				return;
			}
			// An empty fuel name means no plate is in the bath. Idle ticks before the plate enters
			// are not counted.
			if (!cell.currentVisualState().fuel().isEmpty()) {
				// This is captured only on the first active tick, so the values are the ones the
				// machine showed at the start of the cycle.
				if (activeTicks == 0) {
					// Record the cycle length and FE/t the machine reports at the start.
					expectedTicks = cell.machineInfo().progressMax();
					expectedPerTick = (int) cell.machineInfo().energyRate();
				}
				activeTicks++;
			}
		}

		private boolean finished() {
			return done;
		}
	}
}
