/*
 * Builds a running gas-processing machine at a fixed spot in an empty template, then checks what
 * it reports after a set number of ticks. Each test places the machine and fills its gear and
 * process slots and its tanks. It then powers the machine every tick through the shared support
 * helpers and schedules a single check. Three tests decode the client update tag into a
 * visual-state record and compare each synced field with the setup. The fourth test reads the
 * output fluid and the effective Processing Speed instead. All setup runs inside the test method,
 * before the scheduled check fires.
 */
package com.cyvazo.gametest;

import static com.cyvazo.gametest.MachineTestSupport.check;
import static com.cyvazo.gametest.MachineTestSupport.describe;
import static com.cyvazo.gametest.MachineTestSupport.place;
import static com.cyvazo.gametest.MachineTestSupport.powerEachTick;

import com.cyvazo.content.blockentity.AmmoniaSynthesizerBlockEntity;
import com.cyvazo.content.blockentity.AmmoniaSynthesizerVisualState;
import com.cyvazo.content.blockentity.GasChemistryBlockEntity;
import com.cyvazo.content.blockentity.GasProcessorVisualState;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.MachineBehavior;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.ModifierOperation;
import com.cyvazo.rpg.ModifierSlot;
import com.cyvazo.rpg.Rarity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests building a running Coal Gasifier, Steam Methane Reformer and Ammonia
 * Synthesizer, then checking the visual state they sync to clients: activity,
 * processing progress, fluid levels, the catalyst, and which Heat Core, Servo and
 * Battery Cell the slots hold. Also checks the gasifier's rolled traits.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class GasProcessorGameTests {

    /**
     * Template-relative spot every test in this class places its machine at.
     */
    private static final BlockPos MACHINE = new BlockPos(2, 1, 2);
    private static final int TANK = 8000;
    /**
     * Amount poured into each feed tank. At 4000 mB it is half of TANK's 8000, which matches the
     * 0.5 ceiling that the level checks below allow.
     */
    private static final int FILL = 4000;

    /**
     * Only holds static test methods, so no instances are made.
     */
    private GasProcessorGameTests() {}

    /**
     * The check runs at tick 60, which leaves 40 ticks of the 100-tick timeout as margin.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 100)
    public static void runningGasifierSyncsFeedTanksAndGear(GameTestHelper helper) {
        GasChemistryBlockEntity gasifier =
                place(helper, MACHINE, ModBlocks.COAL_GASIFIER.get(), GasChemistryBlockEntity.class);
        // Gear slot layout used in this class: 0 takes the Heat Core, 1 the Battery Cell and 2 the
        // Servo, and the reformer test also uses 3 for the catalyst bed. The false flag makes each
        // insert real rather than simulated.
        gasifier.getGearInventory().insertItem(0,
                new ItemStack(ModItems.heatCore(HeatCoreMaterial.ALUMINUM).get()), false);
        gasifier.getGearInventory().insertItem(2,
                new ItemStack(ModItems.STEEL_SERVO.get()), false);
        gasifier.getGearInventory().insertItem(1,
                new ItemStack(ModItems.batteryCell(BatteryCellMaterial.SPARKSTEEL).get()), false);
        // 32 Coal Dust leaves stock in the hopper at tick 60, so the feed() check has something to
        // see.
        gasifier.getProcessInventory().insertItem(0,
                new ItemStack(ModItems.materialItem("coal_dust").get(), 32), false);
        // One fill at half a tank, so the water level reads above zero only while the machine has
        // not used it all.
        gasifier.getFluidHandler(Direction.NORTH).fill(new FluidStack(Fluids.WATER, FILL), IFluidHandler.FluidAction.EXECUTE);
        // Tops up the energy storage every tick, so power never limits whether the machine runs.
        powerEachTick(helper, gasifier.getEnergyStorage(Direction.NORTH));

        // These checks run at setup time, before any tick, because the block state and the packet
        // do not depend on the machine running.
        check(!gasifier.getBlockState().canOcclude(), "The shaped gasifier should not occlude its neighbours");
        // The block entity must provide an update packet for client sync.
        check(gasifier.getUpdatePacket() != null, "The gasifier should send its visual state to clients");

        // Decodes the same update tag a client would get, so the test covers how the state is
        // written as well as the machine's progress.
        helper.runAtTickTime(60L, () -> {
            GasProcessorVisualState state =
                    GasProcessorVisualState.load(gasifier.getUpdateTag(helper.getLevel().registryAccess()));
            check(state.active(), "The gasifier should be running: " + describe(gasifier));
            check(state.progress() > 0.0F, "The cycle progress should advance, was " + state.progress());
            check(state.water() > 0.0F && state.water() <= 0.5F,
                    "The water level should show the water left, was " + state.water());
            check(state.feed() > 0.0F, "The hopper should show the Coal Dust, was " + state.feed());
            // Gear materials sync as lowercase names. An empty slot syncs as an empty string, as
            // the reformer test checks.
            check("aluminum".equals(state.heatCore()),
                    "The Heat Core should sync as aluminum, was '" + state.heatCore() + "'");
            check("steel".equals(state.servo()),
                    "The Servo should sync as steel, was '" + state.servo() + "'");
            check("sparksteel".equals(state.cell()),
                    "The Battery Cell should sync as sparksteel, was '" + state.cell() + "'");
            // Nothing goes into a catalyst slot here, so the flag must stay false.
            check(!state.catalyst(), "The gasifier has no catalyst slot");
            helper.succeed();
        });
    }

    /**
     * Tests rolled traits rather than client sync. The short 20-tick check only passes if the jobs
     * finish far faster than a normal cycle.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 100)
    public static void gasifierRollsInstantProcessAndBulkSpeed(GameTestHelper helper) {
        GasChemistryBlockEntity gasifier =
                place(helper, MACHINE, ModBlocks.COAL_GASIFIER.get(), GasChemistryBlockEntity.class);
        // Adds 100 to the instant-process chance. The check at tick 20 expects this to make every
        // one of the four jobs instant. Bulk Speed is the behavior expected to raise Processing
        // Speed as jobs finish.
        gasifier.setMachineTraits(new MachineTraits(Rarity.MAGIC, 0,
                List.of(new MachineModifier(ModifierSlot.SUFFIX, MachineStat.INSTANT_PROCESS_CHANCE,
                        ModifierOperation.ADD, 100.0D)),
                List.of(MachineBehavior.BULK_SPEED)));
        gasifier.getGearInventory().insertItem(0,
                new ItemStack(ModItems.heatCore(HeatCoreMaterial.ALUMINUM).get()), false);
        gasifier.getGearInventory().insertItem(1,
                new ItemStack(ModItems.batteryCell(BatteryCellMaterial.SPARKSTEEL).get()), false);
        // Four Coal Dust against the check for at least FILL, 4000 mB of syngas, means the four
        // jobs together must make at least 1000 mB each on average.
        gasifier.getProcessInventory().insertItem(0,
                new ItemStack(ModItems.materialItem("coal_dust").get(), 4), false);
        gasifier.getFluidHandler(Direction.NORTH)
                .fill(new FluidStack(Fluids.WATER, FILL), IFluidHandler.FluidAction.EXECUTE);
        powerEachTick(helper, gasifier.getEnergyStorage(Direction.NORTH));
        // Captured after setup but before any tick, so the value reflects the rolled traits before
        // any job has finished.
        double startSpeed = gasifier.effectiveStats().value(MachineStat.PROCESSING_SPEED);
        helper.runAtTickTime(20L, () -> {
            int syngas = gasifier.getOutputFluid().getAmount();
            // Uses at least rather than an exact amount, so extra syngas from any job still
            // passes.
            check(syngas >= FILL,
                    "Instant jobs should have used all four Coal Dust in 20 ticks, made "
                            + syngas + " mB: " + describe(gasifier));
            double speed = gasifier.effectiveStats().value(MachineStat.PROCESSING_SPEED);
            // Only requires a rise, not a set amount, so any Bulk Speed gain passes.
            check(speed > startSpeed, "Bulk Speed should raise Processing Speed after four jobs, was "
                    + speed + " from " + startSpeed);
            helper.succeed();
        });
    }

    /**
     * Same shape as the gasifier sync test, but with Methane feed, a titanium Heat Core and a
     * catalyst bed, and with the Servo and Battery Cell slots left empty.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 100)
    public static void runningReformerSyncsFeedGasAndCatalyst(GameTestHelper helper) {
        GasChemistryBlockEntity reformer =
                place(helper, MACHINE, ModBlocks.STEAM_METHANE_REFORMER.get(), GasChemistryBlockEntity.class);
        reformer.getGearInventory().insertItem(0,
                new ItemStack(ModItems.heatCore(HeatCoreMaterial.TITANIUM).get()), false);
        reformer.getGearInventory().insertItem(3,
                new ItemStack(ModItems.REFORMING_CATALYST_BED.get()), false);
        // Water and Methane go through one handler from the north side. The checks below show each
        // ends up in its own tank.
        IFluidHandler fluids = reformer.getFluidHandler(Direction.NORTH);
        fluids.fill(new FluidStack(Fluids.WATER, FILL), IFluidHandler.FluidAction.EXECUTE);
        fluids.fill(new FluidStack(ModFluids.METHANE_SOURCE.get(), FILL), IFluidHandler.FluidAction.EXECUTE);
        powerEachTick(helper, reformer.getEnergyStorage(Direction.NORTH));

        check(!reformer.getBlockState().canOcclude(), "The shaped reformer should not occlude its neighbours");
        check(reformer.getUpdatePacket() != null, "The reformer should send its visual state to clients");

        helper.runAtTickTime(60L, () -> {
            GasProcessorVisualState state =
                    GasProcessorVisualState.load(reformer.getUpdateTag(helper.getLevel().registryAccess()));
            check(state.active(), "The reformer should be running: " + describe(reformer));
            // Compares the synced fluid by identity with the registered Methane fluid.
            check(state.inputFluid() == ModFluids.METHANE_SOURCE.get(),
                    "The feed sight glass should show Methane, was " + state.inputFluid());
            // Methane started at half a tank, so a reading in (0, 0.5] shows it is being used and
            // is not yet gone.
            check(state.input() > 0.0F && state.input() <= 0.5F,
                    "The feed level should show the Methane left, was " + state.input());
            check(state.water() > 0.0F,
                    "The steam drum should show water, was " + state.water());
            check(state.catalyst(), "The Reforming Catalyst Bed should sync as installed");
            check("titanium".equals(state.heatCore()),
                    "The Heat Core should sync as titanium, was '" + state.heatCore() + "'");
            // Slots that were never filled sync as empty strings rather than as a material name.
            check(state.servo().isEmpty() && state.cell().isEmpty(),
                    "Empty Servo and Battery Cell slots should sync as empty");
            helper.succeed();
        });
    }

    /**
     * The Ammonia Synthesizer syncs its own visual-state record, with separate Nitrogen and
     * Hydrogen levels instead of water and feed.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 100)
    public static void runningSynthesizerSyncsGasesAndCatalyst(GameTestHelper helper) {
        AmmoniaSynthesizerBlockEntity synthesizer = place(helper, MACHINE,
                ModBlocks.AMMONIA_SYNTHESIZER.get(), AmmoniaSynthesizerBlockEntity.class);
        // In the synthesizer, gear slot 0 holds the Ammonia Catalyst Bed.
        synthesizer.getGearInventory().insertItem(0,
                new ItemStack(ModItems.AMMONIA_CATALYST_BED.get()), false);
        IFluidHandler fluids = synthesizer.getFluidHandler(Direction.NORTH);
        // Both gases start at half a tank, which is the upper bound the level checks below allow.
        fluids.fill(new FluidStack(ModFluids.NITROGEN_SOURCE.get(), FILL), IFluidHandler.FluidAction.EXECUTE);
        fluids.fill(new FluidStack(ModFluids.HYDROGEN_SOURCE.get(), FILL), IFluidHandler.FluidAction.EXECUTE);
        powerEachTick(helper, synthesizer.getEnergyStorage(Direction.NORTH));

        check(!synthesizer.getBlockState().canOcclude(), "The shaped synthesizer should not occlude its neighbours");
        check(synthesizer.getUpdatePacket() != null, "The synthesizer should send its visual state to clients");

        helper.runAtTickTime(60L, () -> {
            // Decoded with AmmoniaSynthesizerVisualState rather than the gas-processor record,
            // because this block entity writes a different tag.
            AmmoniaSynthesizerVisualState state =
                    AmmoniaSynthesizerVisualState.load(synthesizer.getUpdateTag(helper.getLevel().registryAccess()));
            check(state.active(), "The synthesizer should be running: " + describe(synthesizer));
            check(state.catalyst(), "The Ammonia Catalyst Bed should sync as installed");
            check(state.progress() > 0.0F,
                    "The cycle progress should advance, was " + state.progress());
            check(state.nitrogen() > 0.0F && state.nitrogen() <= 0.5F,
                    "The Nitrogen level should show, was " + state.nitrogen());
            check(state.hydrogen() > 0.0F && state.hydrogen() <= 0.5F,
                    "The Hydrogen level should show, was " + state.hydrogen());
            helper.succeed();
        });
    }
}
