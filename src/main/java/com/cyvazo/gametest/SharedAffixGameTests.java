/*
 * Game tests that give machines one or two shared trait modifiers and check the effect through
 * each machine's outward behaviour: fluid tank sizes, mastery XP, block-state light, comparator
 * output and the client update tag. Each test places one machine at MACHINE in the empty template,
 * sets traits on it or on a gear item, and asserts with MachineTestSupport.check. Tests that need
 * the world to tick either wait for a fixed tick with runAtTickTime or poll with succeedWhen. The
 * XP and noise tests check straight away and succeed in the same call.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.blockentity.AmmoniaSynthesizerBlockEntity;
import com.cyvazo.content.blockentity.CavitationGeneratorBlockEntity;
import com.cyvazo.content.blockentity.CrusherBlockEntity;
import com.cyvazo.content.blockentity.FurnaceBlockEntity;
import com.cyvazo.content.blockentity.SolarPanelBlockEntity;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.energy.SolarPanelMaterial;
import com.cyvazo.content.machine.CrusherChassisMaterial;
import com.cyvazo.content.machine.FurnaceChassisMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.ModifierOperation;
import com.cyvazo.rpg.ModifierSlot;
import com.cyvazo.rpg.ModifierValueRange;
import com.cyvazo.rpg.Rarity;
import com.cyvazo.rpg.TelemetryReadout;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Cross-machine traits.  These shared affixes are checked on several
 * different machines (Ammonia Synthesizer, Cavitation Generator, Furnace,
 * Crusher and Solar Panel).
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class SharedAffixGameTests {
	/**
	 * Relative position inside the test structure; every test here places its single machine here,
	 * and signal converts it to an absolute position.
	 */
	private static final BlockPos MACHINE = new BlockPos(2, 1, 2);

	/**
	 * Only static test methods are used, so the holder is never instantiated.
	 */
	private SharedAffixGameTests() {
	}

	/**
	 * Deep Tanks grows the Ammonia Synthesizer's nitrogen tank to 15,000 mB,
	 * and the boosted tank then takes 12,000 mB of nitrogen in one fill.
	 */
	@GameTest(template = "gametest_empty", timeoutTicks = 40)
	public static void deepTanksResizeAmmoniaSynthesizerTanks(GameTestHelper helper) {
		AmmoniaSynthesizerBlockEntity synthesizer = MachineTestSupport.place(
				helper, MACHINE, ModBlocks.AMMONIA_SYNTHESIZER.get(), AmmoniaSynthesizerBlockEntity.class);
		// Both modifiers target the same stat, so the asserted 15,000 mB depends on how they
		// combine with the base tank size. For example, with an 8,000 mB base and the flat amount
		// applied before the percentage, (8,000 + 2,000) × 1.5 = 15,000.
		synthesizer.setMachineTraits(new MachineTraits(Rarity.MAGIC, 0, List.of(
				new MachineModifier(ModifierSlot.PREFIX, MachineStat.FLUID_CAPACITY,
						ModifierOperation.ADD, 2000D),
				new MachineModifier(ModifierSlot.SUFFIX, MachineStat.FLUID_CAPACITY,
						ModifierOperation.INCREASED_PERCENT, 50D))));

		// The capacity and fill checks run inside this callback at tick 2 rather than straight
		// after the traits are set.
		helper.runAtTickTime(2L, () -> {
			// The fluid handler is taken from the north face; tank 0 is the one the test treats as
			// the nitrogen tank.
			IFluidHandler fluids = synthesizer.getFluidHandler(Direction.NORTH);
			MachineTestSupport.check(fluids.getTankCapacity(0) == 15000,
					"The nitrogen tank should hold 15,000 mB, was " + fluids.getTankCapacity(0));

			// EXECUTE really fills the tank, so the 12,000 mB stays in the machine. The returned
			// amount is what was accepted, and anything short of 12,000 means the resized capacity
			// did not reach the fill logic.
			int filled = fluids.fill(new FluidStack(ModFluids.NITROGEN_SOURCE.get(), 12000),
					IFluidHandler.FluidAction.EXECUTE);
			MachineTestSupport.check(filled == 12000,
					"A boosted tank should take 12,000 mB of nitrogen, took " + filled);
			helper.succeed();
		});
	}

	/**
	 * A two-tank machine's ratio survives being resized: the output still
	 * holds exactly twice the input.
	 */
	@GameTest(template = "gametest_empty", timeoutTicks = 40)
	public static void deepTanksKeepCavitationOutputAtTwiceTheInput(GameTestHelper helper) {
		CavitationGeneratorBlockEntity generator = MachineTestSupport.place(
				helper, MACHINE, ModBlocks.CAVITATION_GENERATOR.get(), CavitationGeneratorBlockEntity.class);
		// Only a flat 4,000 mB is added, yet the two tanks are expected to reach 8,000 and 16,000,
		// so the output size must follow the input at a 2:1 ratio rather than gaining its own
		// 4,000.
		generator.setMachineTraits(new MachineTraits(Rarity.MAGIC, 0, List.of(
				new MachineModifier(ModifierSlot.PREFIX, MachineStat.FLUID_CAPACITY,
						ModifierOperation.ADD, 4000D))));

		helper.runAtTickTime(2L, () -> {
			IFluidHandler fluids = generator.getFluidHandler(Direction.NORTH);
			MachineTestSupport.check(fluids.getTankCapacity(0) == 8000,
					"The input tank should hold 8,000 mB, was " + fluids.getTankCapacity(0));
			// Tank 1 of the same north-face handler is the output tank.
			MachineTestSupport.check(fluids.getTankCapacity(1) == 16000,
					"The output tank should hold 16,000 mB, was " + fluids.getTankCapacity(1));
			helper.succeed();
		});
	}

	/**
	 * Studious Heat Cores worn on a Furnace speed up its mastery.
	 */
	@GameTest(template = "gametest_empty", timeoutTicks = 20)
	public static void studiousHeatCoreSpeedsFurnaceMastery(GameTestHelper helper) {
		FurnaceBlockEntity furnace = MachineTestSupport.place(helper, MACHINE,
				ModBlocks.furnaceChassis(FurnaceChassisMaterial.STEEL).get(), FurnaceBlockEntity.class);

		ItemStack core = new ItemStack(ModItems.heatCore(HeatCoreMaterial.STEEL).get());
		// The traits go on the heat core item through its data component, not on the furnace, so
		// the bonus must reach the furnace through its gear slot.
		core.set(ModDataComponents.MACHINE_TRAITS.get(), new MachineTraits(Rarity.MAGIC, 0, List.of(
				new MachineModifier(ModifierSlot.SUFFIX, MachineStat.MASTERY_XP_GAIN,
						ModifierOperation.INCREASED_PERCENT, 25D))));
		// Slot 0 of the gear inventory is where the core is worn; the check below reads the
		// multiplier straight after this call, with no tick in between.
		furnace.getGearInventory().setStackInSlot(0, core);

		// A 25% increase gives 1 + 0.25 = 1.25. The comparison uses a small tolerance because the
		// multiplier is a double.
		MachineTestSupport.check(Math.abs(furnace.masteryXpGain() - 1.25D) < 1.0E-9D,
				"The Furnace should gain XP 1.25x faster, was " + furnace.masteryXpGain());

		long before = furnace.machineProgression().xp();
		// The gain is measured as a difference in total XP, so any XP the furnace already had does
		// not affect the result: 100 × 1.25 = 125.
		furnace.grantMasteryXp(100L, 4);
		long gained = furnace.machineProgression().xp() - before;
		MachineTestSupport.check(gained == 125L,
				"A 100 XP grant should give 125 XP, gave " + gained);
		helper.succeed();
	}

	/**
	 * Glow is automatic light: a Crusher holding a charge shines.
	 */
	@GameTest(template = "gametest_empty", timeoutTicks = 100)
	public static void glowLightsChargedCrusher(GameTestHelper helper) {
		// glow(10) adds 10 to the light-level stat on a copper Crusher.
		CrusherBlockEntity crusher = placeCrusher(helper, glow(10));
		// Energy is fed each tick, so the buffer charges over the following ticks rather than at
		// once.
		MachineTestSupport.powerEachTick(helper, crusher.getEnergyStorage(null));

		// succeedWhen re-runs these checks each tick and passes on the first tick where both hold;
		// if they never hold, the test fails at its 100-tick timeout.
		helper.succeedWhen(() -> {
			BlockState state = helper.getBlockState(MACHINE);
			// The machine's GLOW state is expected at 3, and the block's light emission must equal
			// the Glow amount of 10.
			MachineTestSupport.check(state.getValue(BaseMachineBlock.GLOW) == 3,
					"A charged Glow 10 Crusher should light, glow was " + state.getValue(BaseMachineBlock.GLOW));
			MachineTestSupport.check(state.getLightEmission() == 10,
					"The Crusher should give light level 10, gave " + state.getLightEmission());
		});
	}

	/** A Glow Crusher without a charge stays dark. */
	@GameTest(template = "gametest_empty", timeoutTicks = 60)
	public static void glowStaysDarkWithoutCharge(GameTestHelper helper) {
		// No energy is supplied, so the Crusher's buffer is never charged.
		placeCrusher(helper, glow(13));

		// Checking once at tick 50 gives the block-state time to change if it were going to; a
		// GLOW other than 0 fails the test.
		helper.runAtTickTime(50L, () -> {
			MachineTestSupport.check(helper.getBlockState(MACHINE).getValue(BaseMachineBlock.GLOW) == 0,
					"An uncharged Glow Crusher should stay dark");
			helper.succeed();
		});
	}

	/**
	 * An energy readout trait makes the comparator signal climb as the
	 * Crusher's buffer fills: 0 when empty, 15 when full.
	 */
	@GameTest(template = "gametest_empty", timeoutTicks = 60)
	public static void telemetryReportsCrusherBuffer(GameTestHelper helper) {
		// The modifier is built with the full constructor so it carries the energy readout's affix
		// id and a fixed value of 1 for the comparator readout stat.
		CrusherBlockEntity crusher = placeCrusher(helper, new MachineModifier(
				TelemetryReadout.ENERGY.affixId(), "comparator_readout", ModifierSlot.SUFFIX,
				MachineStat.COMPARATOR_READOUT, ModifierOperation.ADD, 0,
				ModifierValueRange.fixed(1D), 1D, List.of()));

		// Checked before any power is supplied, so the buffer starts at 0.
		MachineTestSupport.check(signal(helper) == 0,
				"An empty buffer should read 0, read " + signal(helper));

		MachineTestSupport.powerEachTick(helper, crusher.getEnergyStorage(null));
		// Polled each tick until the charged buffer gives the top comparator value of 15, or the
		// 60-tick timeout fails the test.
		helper.succeedWhen(() -> MachineTestSupport.check(signal(helper) == 15,
				"A full buffer should read 15, read " + signal(helper)));
	}

	/**
	 * Discreet turns the panel's noise down without silencing it, and the
	 * lowered factor is carried in the update tag.
	 */
	@GameTest(template = "gametest_empty", timeoutTicks = 20)
	public static void discreetQuietsSolarPanel(GameTestHelper helper) {
		SolarPanelBlockEntity panel = MachineTestSupport.place(helper, MACHINE,
				ModBlocks.solarPanel(SolarPanelMaterial.COPPER).get(), SolarPanelBlockEntity.class);

		// Checked before any traits are set, so a plain panel's factor of 1 is the baseline.
		MachineTestSupport.check(panel.noiseFactor() == 1F, "A plain panel should play at full volume");

		panel.setMachineTraits(new MachineTraits(Rarity.MAGIC, 0, List.of(
				new MachineModifier(ModifierSlot.PREFIX, MachineStat.MACHINE_NOISE,
						ModifierOperation.DECREASED_PERCENT, 65D))));
		// A 65% decrease gives 1 − 0.65 = 0.35. The comparison uses a tolerance because the factor
		// is a float.
		MachineTestSupport.check(Math.abs(panel.noiseFactor() - 0.35F) < 1.0E-6D,
				"A Discreet 65% panel should play at 35%, was " + panel.noiseFactor());

		// The update tag is built directly here rather than synced, which shows the factor is
		// written into it.
		CompoundTag tag = panel.getUpdateTag(helper.getLevel().registryAccess());
		// CompoundTag.getFloat returns 0 for a missing key, so a tag without NoiseFactor fails
		// this check.
		MachineTestSupport.check(Math.abs(tag.getFloat("NoiseFactor") - 0.35F) < 1.0E-6D,
				"The update tag should carry the noise factor, had " + tag);
		helper.succeed();
	}

	/**
	 * Places a copper Crusher at MACHINE and gives it magic traits holding only the one modifier
	 * passed in.
	 */
	private static CrusherBlockEntity placeCrusher(GameTestHelper helper, MachineModifier modifier) {
		CrusherBlockEntity crusher = MachineTestSupport.place(helper, MACHINE,
				ModBlocks.crusherChassis(CrusherChassisMaterial.COPPER).get(), CrusherBlockEntity.class);
		crusher.setMachineTraits(new MachineTraits(Rarity.MAGIC, 0, List.of(modifier)));
		return crusher;
	}

	/**
	 * The int light level is passed as the modifier's value, added flat to the light-level stat.
	 */
	private static MachineModifier glow(int lightLevel) {
		return new MachineModifier(ModifierSlot.SUFFIX, MachineStat.LIGHT_LEVEL,
				ModifierOperation.ADD, lightLevel);
	}

	/**
	 * getAnalogOutputSignal works on world coordinates, so the relative MACHINE position is
	 * converted first, and the state is read from the level at that absolute position.
	 */
	private static int signal(GameTestHelper helper) {
		BlockPos pos = helper.absolutePos(MACHINE);
		return helper.getLevel().getBlockState(pos).getAnalogOutputSignal(helper.getLevel(), pos);
	}
}
