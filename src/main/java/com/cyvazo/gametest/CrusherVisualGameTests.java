/*
 * Reads the Crusher's animation state in three game tests, each placing a Crusher at the same spot
 * through the crusher helper, filling slots and then inspecting currentVisualState. The bare test
 * reads after two ticks. The running test relies on a charged battery cell in slot 1 for power and
 * retries until the first output appears. The jam test injects a jam counter through a save and
 * reload before supplying power each tick.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.blockentity.CrusherBlockEntity;
import com.cyvazo.content.blockentity.CrusherVisualState;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.machine.CrushHeadMaterial;
import com.cyvazo.content.machine.CrusherChassisMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Checks the visual state the Crusher reports for its animation: the Gear it
 * shows, its work, and whether it is jammed.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class CrusherVisualGameTests {
	private CrusherVisualGameTests() {
	}

	/**
	 * A bare Crusher shows no Gear and no work.
	 */
	@GameTest(template = "gametest_empty")
	public static void bareCrusherShowsNoGear(GameTestHelper helper) {
		CrusherBlockEntity crusher = crusher(helper, CrusherChassisMaterial.WOODEN);

		// Reads after two ticks, so the state comes from a Crusher that has already run rather
		// than one just placed.
		helper.runAfterDelay(2, () -> {
			CrusherVisualState state = crusher.currentVisualState();
			// With no cell installed, the expected charge is below zero rather than zero, which
			// keeps an empty slot apart from a drained cell.
			MachineTestSupport.check(state.head().isEmpty() && state.cell().isEmpty() && state.charge() < 0.0F,
					"A bare Crusher shows no Gear: " + state);
			MachineTestSupport.check(state.inputPile() == 0 && state.outputPile() == 0 && !state.running(),
					"A bare Crusher shows no work: " + state);
			helper.succeed();
		});
	}

	/**
	 * A fed Crusher with a head and a charged cell shows its Gear, its input and
	 * turning rolls, and the state survives a save and load.
	 */
	@GameTest(template = "gametest_empty", timeoutTicks = 400)
	public static void runningCrusherShowsGearAndWork(GameTestHelper helper) {
		CrusherBlockEntity crusher = crusher(helper, CrusherChassisMaterial.STEEL);
		crusher.getInventory().setStackInSlot(2, new ItemStack(ModItems.crushHead(CrushHeadMaterial.STEEL).get()));
		// No powerEachTick call here, so the charged cell in slot 1 is the only energy this test
		// supplies.
		crusher.getInventory().setStackInSlot(1, chargedCell(BatteryCellMaterial.IRON));
		crusher.getInventory().setStackInSlot(0, new ItemStack(Items.RAW_IRON, 64));

		// succeedWhen repeats the whole block until every check passes or the 400-tick timeout
		// ends the test. The output check comes first, so the remaining checks only count once a
		// craft has finished.
		helper.succeedWhen(() -> {
			CrusherVisualState state = crusher.currentVisualState();
			MachineTestSupport.check(state.outputPile() > 0, "Waiting for the first craft: " + state);
			MachineTestSupport.check(state.head().equals("steel"), "The Steel head should show as rolls: " + state);
			MachineTestSupport.check(state.cell().equals("iron") && state.charge() > 0.0F, "The charged Iron cell should show: " + state);
			// A stack of 64 Raw Iron is expected to read as an input pile of 3.
			MachineTestSupport.check(state.input().is(Items.RAW_IRON) && state.inputPile() == 3, "A full hopper should show: " + state);
			MachineTestSupport.check(state.running() && state.craftTicks() > 0, "The rolls should turn: " + state);

			// The state should come back unchanged from the sync round trip.
			HolderLookup.Provider registries = helper.getLevel().registryAccess();
			// Saves and reloads the state through the registry-aware form used for syncing, then
			// compares only the key, not the record itself.
			MachineTestSupport.check(CrusherVisualState.load(state.save(registries), registries).key().equals(state.key()),
					"The visual state should survive syncing: " + state);
		});
	}

	/**
	 * A jammed Crusher stops its rolls but keeps its head and feed in view.
	 */
	@GameTest(template = "gametest_empty")
	public static void jammedCrusherStopsItsRolls(GameTestHelper helper) {
		CrusherBlockEntity crusher = crusher(helper, CrusherChassisMaterial.IRON);
		crusher.getInventory().setStackInSlot(2, new ItemStack(ModItems.crushHead(CrushHeadMaterial.IRON).get()));
		crusher.getInventory().setStackInSlot(0, new ItemStack(Items.IRON_ORE, 4));

		// Force a jam through the saved data.
		HolderLookup.Provider registries = helper.getLevel().registryAccess();
		// Writes the entity to a tag, sets JawJamTicks to 100 and loads it back, so the jam
		// arrives through the same path as loaded data. The 100 is far longer than the 5-tick wait
		// below.
		CompoundTag tag = crusher.saveWithoutMetadata(registries);
		tag.putInt("JawJamTicks", 100);
		crusher.loadWithComponents(tag, registries);
		// Power is supplied after the jam is set, so stopped rolls point to the jam and not to
		// missing FE.
		MachineTestSupport.powerEachTick(helper, crusher.getEnergyStorage(null));

		helper.runAfterDelay(5, () -> {
			CrusherVisualState state = crusher.currentVisualState();
			MachineTestSupport.check(state.jammed() && !state.running() && state.craftTicks() == 0, "A jam should stop the rolls: " + state);
			MachineTestSupport.check(state.head().equals("iron") && state.input().is(Items.IRON_ORE), "A jam keeps the head and the feed in view: " + state);
			helper.succeed();
		});
	}

	private static CrusherBlockEntity crusher(GameTestHelper helper, CrusherChassisMaterial material) {
		return MachineTestSupport.place(helper, new BlockPos(2, 1, 2), ModBlocks.crusherChassis(material).get(), CrusherBlockEntity.class);
	}

	private static ItemStack chargedCell(BatteryCellMaterial material) {
		ItemStack cell = new ItemStack(ModItems.batteryCell(material).get());
		int capacity = BatteryCellItem.energyCapacity(cell);
		// Fills the cell to its own capacity, so the charge reported for it is above zero.
		BatteryCellItem.setEnergy(cell, capacity, capacity);
		return cell;
	}
}
