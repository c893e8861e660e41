/*
 * Game tests for the Silica Gel Dehumidifier column: a controller with two casings stacked above
 * it, whose first three inventory slots serve as bead lanes. Each test builds the column with
 * column(), then inserts beads either through the upper casing's item capability, the controller's
 * side handler or insertDryInput. It then reads the lane counts, the inventory slots or the
 * casings' ACTIVE state. lanes() reads slots 0 to 2 as the three lane counts. feed() pushes a
 * stack through every slot of a handler until it is used up.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.block.SilicaGelColumnCasingBlock;
import com.cyvazo.content.blockentity.SilicaGelDehumidifierBlockEntity;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Lanes of the Silica Gel Dehumidifier column:
 * <ul>
 *   <li>Casing inserts are a trickle that spreads evenly across the lanes.</li>
 *   <li>Side inserts spread a stack across the lanes and keep grades apart.</li>
 * </ul>
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class SilicaGelDehumidifierGameTests {
	/**
	 * The controller's relative position; the casings sit one and two blocks above it.
	 */
	private static final BlockPos CONTROLLER = new BlockPos(2, 1, 2);
	/**
	 * Shared timeout, in ticks, for all three tests.
	 */
	private static final int TIMEOUT = 100;

	private SilicaGelDehumidifierGameTests() {
	}

	/**
	 * Beads fed one at a time through the upper casing end up spread evenly,
	 * no lane more than one bead ahead of another.
	 */
	@GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT)
	public static void casingTrickleSpreadsAcrossLanes(GameTestHelper helper) {
		SilicaGelDehumidifierBlockEntity dehumidifier = column(helper);

		// The casing capability is looked up only after a 2-tick delay, not straight after the
		// blocks are placed.
		helper.runAfterDelay(2L, () -> {
			// The handler is queried on the upper casing's top face, as a hopper above the column
			// would see it.
			IItemHandler casing = helper.getLevel().getCapability(Capabilities.ItemHandler.BLOCK,
					helper.absolutePos(CONTROLLER.above(2)), Direction.UP);
			MachineTestSupport.check(casing != null, "The formed column's upper casing should take items");

			// Twenty single beads, each fed on its own, so the spreading is tested bead by bead
			// rather than on a whole stack. A refused bead fails the test and shows the lane
			// counts at that moment.
			for (int i = 0; i < 20; i++) {
				MachineTestSupport.check(feed(casing, beads(1)).isEmpty(),
						"The casing refused bead " + (i + 1) + "; lanes "
								+ java.util.Arrays.toString(lanes(dehumidifier)));
			}

			int[] counts = lanes(dehumidifier);
			// The beads must all be present, and the fullest lane may hold at most one more than
			// the emptiest: 7, 7, 6 passes, while 8, 6, 6 fails.
			MachineTestSupport.check(java.util.Arrays.stream(counts).sum() == 20
					&& java.util.Arrays.stream(counts).max().orElseThrow()
					- java.util.Arrays.stream(counts).min().orElseThrow() <= 1,
					"A trickle left uneven lanes " + java.util.Arrays.toString(counts));
			helper.succeed();
		});
	}

	/**
	 * A side insert spreads a stack across the lanes, refuses anything that is
	 * not a dry bead, never hands dry beads back out, and lets automation pull
	 * saturated beads.
	 */
	@GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT)
	public static void sideFaceSpreadsAStackAndKeepsLanesApart(GameTestHelper helper) {
		SilicaGelDehumidifierBlockEntity dehumidifier = column(helper);
		// The side handler is taken directly from the block entity, and this test uses it with no
		// tick delay.
		IItemHandler side = dehumidifier.getItemHandler(Direction.NORTH);

		// A simulated insert of 64 beads must be fully accepted yet leave all three lanes at 0.
		MachineTestSupport.check(side.insertItem(0, beads(64), true).isEmpty()
				&& java.util.Arrays.stream(lanes(dehumidifier)).sum() == 0,
				"Simulating changed the lanes or refused beads");

		// The stick comes back unchanged with count 1, so nothing was taken.
		MachineTestSupport.check(side.insertItem(0, new ItemStack(Items.STICK), false).getCount() == 1,
				"The dehumidifier took an item that is not a dry bead");

		// A single insert into slot 0 of 60 beads is expected to be split 20, 20, 20 across the
		// lanes, not piled into one slot.
		MachineTestSupport.check(side.insertItem(0, beads(60), false).isEmpty(),
				"The side refused part of a stack");
		MachineTestSupport.check(java.util.Arrays.equals(lanes(dehumidifier), new int[]{20, 20, 20}),
				"A stack landed as " + java.util.Arrays.toString(lanes(dehumidifier)));

		// Slot 0 holds 20 dry beads, but extraction returns nothing.
		MachineTestSupport.check(side.extractItem(0, 1, false).isEmpty(),
				"Automation pulled dry beads out of a lane");

		// Each grade lands in an empty lane - and alone there.
		dehumidifier.getInventory().setStackInSlot(2, ItemStack.EMPTY);
		// Lanes 0 and 1 still hold plain beads after lane 2 was cleared, so feed must place the
		// supercharged beads in lane 2 only.
		MachineTestSupport.check(feed(side, new ItemStack(ModItems.SUPERCHARGED_SILICA_GEL_BEADS.get(), 4)).isEmpty(),
				"The side refused supercharged beads");
		ItemStack third = dehumidifier.getInventory().getStackInSlot(2);
		MachineTestSupport.check(third.is(ModItems.SUPERCHARGED_SILICA_GEL_BEADS.get()) && third.getCount() == 4,
				"Supercharged beads should fill the empty lane alone, found " + third);

		// Slot 3 is set to saturated beads directly; it lies outside the three lanes that lanes()
		// reads.
		dehumidifier.getInventory().setStackInSlot(3, new ItemStack(ModItems.SATURATED_SILICA_GEL_BEADS.get(), 3));
		// Extraction from slot 3 is expected to hand back all three saturated beads.
		ItemStack pulled = side.extractItem(3, 64, false);
		MachineTestSupport.check(pulled.is(ModItems.SATURATED_SILICA_GEL_BEADS.get()) && pulled.getCount() == 3,
				"Automation should pull saturated beads, got " + pulled);
		helper.succeed();
	}

	/**
	 * Both casings light up while the column works and go dark once its
	 * lanes are emptied.
	 */
	@GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT)
	public static void workingColumnLightsItsCasings(GameTestHelper helper) {
		SilicaGelDehumidifierBlockEntity dehumidifier = column(helper);
		// Three dry beads are inserted directly, with no automation in between.
		dehumidifier.insertDryInput(beads(3), false);

		helper.runAfterDelay(5L, () -> {
			// Both casings must show ACTIVE five ticks after the beads go in.
			MachineTestSupport.check(casingsActive(helper), "A working column should show it on both casings");

			for (int lane = 0; lane < 3; lane++) {
				// Clearing slots 0 to 2 removes every bead from the lanes; the nested delay then
				// gives the column five more ticks to go dark.
				dehumidifier.getInventory().setStackInSlot(lane, ItemStack.EMPTY);
			}

			helper.runAfterDelay(5L, () -> {
				MachineTestSupport.check(!casingsActive(helper), "An idle column should go dark");
				helper.succeed();
			});
		});
	}

	/**
	 * The controller is placed before the casings, at one and two blocks above it; no casing
	 * capability is read until a later tick.
	 */
	private static SilicaGelDehumidifierBlockEntity column(GameTestHelper helper) {
		SilicaGelDehumidifierBlockEntity dehumidifier = MachineTestSupport.place(
				helper, CONTROLLER, ModBlocks.SILICA_GEL_DEHUMIDIFIER.get(),
				SilicaGelDehumidifierBlockEntity.class);
		helper.setBlock(CONTROLLER.above(1), ModBlocks.SILICA_GEL_COLUMN_CASING.get());
		helper.setBlock(CONTROLLER.above(2), ModBlocks.SILICA_GEL_COLUMN_CASING.get());
		return dehumidifier;
	}

	/**
	 * True only when both casings report ACTIVE, so one lit casing is not enough.
	 */
	private static boolean casingsActive(GameTestHelper helper) {
		return helper.getBlockState(CONTROLLER.above(1)).getValue(SilicaGelColumnCasingBlock.ACTIVE)
				&& helper.getBlockState(CONTROLLER.above(2)).getValue(SilicaGelColumnCasingBlock.ACTIVE);
	}

	private static ItemStack beads(int count) {
		return new ItemStack(ModItems.SILICA_GEL_BEADS.get(), count);
	}

	/**
	 * Tries each slot in turn with a real insert and stops once nothing is left. The returned
	 * stack is whatever no slot would take, and is empty when the handler took the whole stack.
	 */
	private static ItemStack feed(IItemHandler handler, ItemStack stack) {
		ItemStack remaining = stack;
		for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
			remaining = handler.insertItem(slot, remaining, false);
		}
		return remaining;
	}

	/**
	 * Only slots 0 to 2 are counted as lanes; an empty slot counts as 0.
	 */
	private static int[] lanes(SilicaGelDehumidifierBlockEntity dehumidifier) {
		int[] counts = new int[3];
		for (int lane = 0; lane < counts.length; lane++) {
			counts[lane] = dehumidifier.getInventory().getStackInSlot(lane).getCount();
		}
		return counts;
	}
}
