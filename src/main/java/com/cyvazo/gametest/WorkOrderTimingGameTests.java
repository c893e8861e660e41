/*
 * Each test places one machine at a fixed spot, fits its gear slots and passes it to meter. meter
 * gives the machine a single work order and powers it. On every tick it tops up the input slots,
 * empties the output slots and records how much work has been counted. At tick END it logs several
 * rate figures for each tier. It then checks that the steady rate after warmup, scaled by the
 * setup's ratio, lands within TOLERANCE of WorkOrderFamilies.jobSpeed for every listed tier, and
 * only then does the test succeed.
 */
package com.cyvazo.gametest;

import com.mojang.logging.LogUtils;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.blockentity.AlloyFurnaceBlockEntity;
import com.cyvazo.content.blockentity.BaseMachineBlockEntity;
import com.cyvazo.content.blockentity.BatteryAssemblerBlockEntity;
import com.cyvazo.content.blockentity.ComponentRecyclerBlockEntity;
import com.cyvazo.content.blockentity.IdentifierBlockEntity;
import com.cyvazo.content.blockentity.MachineInfoProvider;
import com.cyvazo.content.blockentity.MetalPressBlockEntity;
import com.cyvazo.content.blockentity.ResonanceCalibratorBlockEntity;
import com.cyvazo.content.calibration.CalibrationFamily;
import com.cyvazo.content.calibration.CalibrationGearMaterial;
import com.cyvazo.content.calibration.ResonanceCalibratorChassis;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.item.CraftedTraitOutputs;
import com.cyvazo.content.machine.AlloyCrucibleMaterial;
import com.cyvazo.content.machine.AlloyFurnaceChassisMaterial;
import com.cyvazo.content.machine.FluidPumpMaterial;
import com.cyvazo.content.machine.ServoMaterial;
import com.cyvazo.content.recycling.ComponentRecyclerChassis;
import com.cyvazo.content.recycling.DisassemblyHeadMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.workorder.LoadedWorkOrder;
import com.cyvazo.rpg.workorder.MachineWorkOrders;
import com.cyvazo.rpg.workorder.WorkFilter;
import com.cyvazo.rpg.workorder.WorkObjective;
import com.cyvazo.rpg.workorder.WorkObjectiveType;
import com.cyvazo.rpg.workorder.WorkOrder;
import com.cyvazo.rpg.workorder.WorkOrderFamilies;
import com.cyvazo.rpg.workorder.WorkPart;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.slf4j.Logger;

/**
 * Game tests that measure how fast each machine advances a work order after warmup
 * and compare that steady rate against the JOB_SPEED table.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class WorkOrderTimingGameTests {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Every test here shares this batch, so the framework runs them as one group.
     */
    private static final String BATCH = "wo_timing";

    /**
     * Position is relative to the test structure; every harness places its machine here and reads
     * it back through the returned block entity.
     */
    private static final BlockPos MACHINE = new BlockPos(2, 1, 2);

    /**
     * Ticks ignored before the steady-rate window opens, so the machine's startup does not drag
     * the measured rate down.
     */
    private static final int WARMUP = 1200;
    /**
     * Tick at which the final measurement and assertions run; it must stay below TIMEOUT or the
     * framework times the test out first.
     */
    private static final int END = 7200;
    private static final int TIMEOUT = 8000;

    /** Factor from the measured rate to JOB_SPEED for machines with a heat core. */
    private static final double HEATED = 1.5;
    /** Factor from the measured rate to JOB_SPEED for machines without a heat core. */
    private static final double UNHEATED = 4.0;
    /**
     * Relative band around the table value; for a table value of 400 the scaled rate must fall
     * between 340 and 460.
     */
    private static final double TOLERANCE = 0.15;

    /**
     * Holds only static test methods and is never instantiated.
     */
    private WorkOrderTimingGameTests() {
    }

    // === Alloy Furnace ===

    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT, batch = BATCH)
    public static void alloySteel(GameTestHelper helper) {
        // The int array lists the tiers whose JOB_SPEED entries are checked, and both are compared
        // against the same single measurement; the feeds fill process slots 0 and 1.
        alloy(helper, AlloyFurnaceChassisMaterial.STEEL, HeatCoreMaterial.STEEL, AlloyCrucibleMaterial.STEEL,
                BatteryCellMaterial.INVAR, "invar", new int[] {1, 2},
                feed(0, Items.IRON_INGOT), feed(1, item("nickel_ingot")));
    }

    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT, batch = BATCH)
    public static void alloyTitanium(GameTestHelper helper) {
        // Three inputs fill process slots 0 to 2, and each of the three tiers is checked against
        // one run.
        alloy(helper, AlloyFurnaceChassisMaterial.TITANIUM, HeatCoreMaterial.TITANIUM, AlloyCrucibleMaterial.TITANIUM,
                BatteryCellMaterial.ARCLITE, "aethergold", new int[] {3, 4, 5},
                feed(0, item("tin_ingot")), feed(1, item("silver_ingot")),
                feed(2, Items.GLOWSTONE_DUST));
    }

    // === Metal Press ===

    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT, batch = BATCH)
    public static void pressSteel(GameTestHelper helper) {
        // press always checks tiers 1 through 5 against this one build.
        press(helper, HeatCoreMaterial.STEEL, BatteryCellMaterial.INVAR, "iron_plate", Items.IRON_INGOT);
    }

    // === Resonance Calibrator ===
    // Each chassis covers only part of the tier ladder.

    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT, batch = BATCH)
    public static void calibratorLead(GameTestHelper helper) {
        // The int is the stage; in stageOf a nonzero value only marks the machine as staged, and
        // the logged stage is worked out from the tier.
        calibrator(helper, ResonanceCalibratorChassis.LEAD, CalibrationGearMaterial.STEEL,
                BatteryCellMaterial.INVAR, 4, new int[] {1, 2});
    }

    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT, batch = BATCH)
    public static void calibratorTitanium(GameTestHelper helper) {
        calibrator(helper, ResonanceCalibratorChassis.TITANIUM, CalibrationGearMaterial.TITANIUM,
                BatteryCellMaterial.ARCLITE, 6, new int[] {3});
    }

    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT, batch = BATCH)
    public static void calibratorNullite(GameTestHelper helper) {
        calibrator(helper, ResonanceCalibratorChassis.NULLITE, CalibrationGearMaterial.NULLITE,
                BatteryCellMaterial.NULLITE, 7, new int[] {4, 5});
    }

    // === Component Assembler ===

    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT, batch = BATCH)
    public static void assembler(GameTestHelper helper) {
        // Calls the private assembler overload, which takes the cell; a null cell would leave gear
        // slot 0 empty.
        assembler(helper, BatteryCellMaterial.INVAR);
    }

    // === Component Recycler ===

    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT, batch = BATCH)
    public static void recyclerSteel(GameTestHelper helper) {
        // The input path serves both as the item fed into slot 0 and as the recipe text in the
        // log.
        recycler(helper, ComponentRecyclerChassis.STEEL, DisassemblyHeadMaterial.STEEL, "metal_press", 4,
                new int[] {1});
    }

    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT, batch = BATCH)
    public static void recyclerAluminum(GameTestHelper helper) {
        recycler(helper, ComponentRecyclerChassis.ALUMINUM, DisassemblyHeadMaterial.ALUMINUM,
                "aluminum_crusher_chassis", 5, new int[] {2});
    }

    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT, batch = BATCH)
    public static void recyclerTitanium(GameTestHelper helper) {
        recycler(helper, ComponentRecyclerChassis.TITANIUM, DisassemblyHeadMaterial.TITANIUM, "melter",
                6, new int[] {3, 4});
    }

    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT, batch = BATCH)
    public static void recyclerExotic(GameTestHelper helper) {
        recycler(helper, ComponentRecyclerChassis.EXOTIC, DisassemblyHeadMaterial.EXOTIC,
                "exotic_crusher_chassis", 8, new int[] {5});
    }

    // === Identifier ===
    // Identifies unidentified exotic servos, with the servo material varied per test.

    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT, batch = BATCH)
    public static void identifierSteel(GameTestHelper helper) {
        identifier(helper, ServoMaterial.STEEL, FluidPumpMaterial.OSMIUM, BatteryCellMaterial.INVAR,
                new int[] {1, 2});
    }

    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT, batch = BATCH)
    public static void identifierTitanium(GameTestHelper helper) {
        identifier(helper, ServoMaterial.TITANIUM, FluidPumpMaterial.TITANIUM, BatteryCellMaterial.ARCLITE,
                new int[] {3});
    }

    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT, batch = BATCH)
    public static void identifierTungstensteel(GameTestHelper helper) {
        identifier(helper, ServoMaterial.TUNGSTENSTEEL, FluidPumpMaterial.TUNGSTENSTEEL, BatteryCellMaterial.NULLITE,
                new int[] {4});
    }

    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT, batch = BATCH)
    public static void identifierExotic(GameTestHelper helper) {
        identifier(helper, ServoMaterial.EXOTIC, FluidPumpMaterial.EXOTIC, BatteryCellMaterial.EXOTIC,
                new int[] {5});
    }

    private static void identifier(GameTestHelper helper, ServoMaterial servo, FluidPumpMaterial pump,
            BatteryCellMaterial cell, int[] tiers) {
        // The identifier is fitted directly here instead of through a shared harness: servo in
        // gear slot 2, pump in slot 1, cell in slot 0.
        IdentifierBlockEntity identifier = MachineTestSupport.place(helper, MACHINE,
                ModBlocks.IDENTIFIER.get(), IdentifierBlockEntity.class);
        identifier.getGearInventory().setStackInSlot(2, new ItemStack(ModItems.servo(servo).get()));
        identifier.getGearInventory().setStackInSlot(1, new ItemStack(ModItems.fluidPump(pump).get()));
        identifier.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.batteryCell(cell).get()));
        // Keep the tank topped up every tick so fluid never limits the rate.
        helper.onEachTick(() -> identifier.getTank().fill(
                new FluidStack(ModFluids.IDENTIFYING_FLUID_SOURCE.get(), 8000), IFluidHandler.FluidAction.EXECUTE));
        // The single feed is flagged unidentified, so topUp fills slot 0 with the unidentified
        // variant of the exotic servo, and output slot 1 is cleared each tick; the 4.0 ratio
        // matches UNHEATED.
        meter(helper,
                new Setup("identifier", WorkObjectiveType.IDENTIFY, tiers, 8, "identifier",
                        "servo:" + name(servo) + cellText(cell), "exotic_servo", 4.0),
                identifier, identifier::effectiveStats,
                identifier.getEnergyStorage(null), identifier.getProcessInventory(),
                new Feed[] {new Feed(0, ModItems.servo(ServoMaterial.EXOTIC).get(), true)}, 1);
    }

    // === Harness ===

    private static void alloy(GameTestHelper helper, AlloyFurnaceChassisMaterial chassis, HeatCoreMaterial core,
            AlloyCrucibleMaterial crucible, BatteryCellMaterial cell, String recipe, int[] tiers, Feed... feeds) {
        // The cell is optional: null leaves gear slot 2 empty and logs cell:none. The chassis
        // supplies the stage, and process slot 4 is treated as the output.
        AlloyFurnaceBlockEntity furnace = MachineTestSupport.place(helper, MACHINE,
                ModBlocks.alloyFurnaceChassis(chassis).get(), AlloyFurnaceBlockEntity.class);
        ItemStackHandler gear = furnace.getGearInventory();
        gear.setStackInSlot(0, new ItemStack(ModItems.heatCore(core).get()));
        gear.setStackInSlot(1, new ItemStack(ModItems.alloyCrucible(crucible).get()));
        if (cell != null) {
            gear.setStackInSlot(2, new ItemStack(ModItems.batteryCell(cell).get()));
        }
        String gearText = "core:" + name(core) + ",crucible:" + name(crucible) + cellText(cell);
        meter(helper,
                new Setup("alloy_furnace", WorkObjectiveType.ALLOY, tiers, chassis.stage(),
                        name(chassis), gearText, recipe, HEATED),
                furnace, furnace::effectiveStats, furnace.getEnergyStorage(null),
                furnace.getProcessInventory(), feeds, 4);
    }

    /**
     * Gear layout is heat core in slot 0, a fixed steel servo in 1, plate mold in 2 and the
     * optional cell in 7; the single input feeds slot 0 and slot 1 is cleared as the output.
     */
    private static void press(GameTestHelper helper, HeatCoreMaterial core, BatteryCellMaterial cell,
            String recipe, Item input) {
        MetalPressBlockEntity press = MachineTestSupport.place(helper, MACHINE,
                ModBlocks.METAL_PRESS.get(), MetalPressBlockEntity.class);
        ItemStackHandler gear = press.getGearInventory();
        gear.setStackInSlot(0, new ItemStack(ModItems.heatCore(core).get()));
        gear.setStackInSlot(1, new ItemStack(ModItems.servo(ServoMaterial.STEEL).get()));
        gear.setStackInSlot(2, new ItemStack(ModItems.PLATE_MOLD.get()));
        if (cell != null) {
            gear.setStackInSlot(7, new ItemStack(ModItems.batteryCell(cell).get()));
        }
        String gearText = "core:" + name(core) + ",servo:steel,mold:plate" + cellText(cell);
        meter(helper,
                new Setup("metal_press", WorkObjectiveType.PRESS, new int[] {1, 2, 3, 4, 5}, 4,
                        "metal_press", gearText, recipe, HEATED),
                press, press::effectiveStats, press.getEnergyStorage(null),
                press.getProcessInventory(), new Feed[] {feed(0, input)}, 1);
    }

    /**
     * Unlike the alloy furnace, the cell goes in gear slot 0 and the structural pattern in slot 4.
     * Process slots 0, 2 and 3 are fed, and slot 4 is emptied as the output.
     */
    private static void calibrator(GameTestHelper helper, ResonanceCalibratorChassis chassis,
            CalibrationGearMaterial gearMaterial, BatteryCellMaterial cell, int stage, int[] tiers) {
        ResonanceCalibratorBlockEntity calibrator = MachineTestSupport.place(helper, MACHINE,
                ModBlocks.resonanceCalibrator(chassis).get(), ResonanceCalibratorBlockEntity.class);
        ItemStackHandler gear = calibrator.getGearInventory();
        gear.setStackInSlot(1, new ItemStack(ModItems.resonanceCoil(gearMaterial).get()));
        gear.setStackInSlot(2, new ItemStack(ModItems.controlBoard(gearMaterial).get()));
        gear.setStackInSlot(4, new ItemStack(ModItems.calibrationPattern(CalibrationFamily.STRUCTURAL).get()));
        if (cell != null) {
            gear.setStackInSlot(0, new ItemStack(ModItems.batteryCell(cell).get()));
        }
        String gearText = "coil:" + name(gearMaterial) + ",board:" + name(gearMaterial) + ",pattern:structural" + cellText(cell);
        meter(helper,
                new Setup("resonance_calibrator", WorkObjectiveType.CALIBRATE, tiers, stage,
                        name(chassis), gearText, "resonant_structural_iron_plate", UNHEATED),
                calibrator, calibrator::effectiveStats, calibrator.getEnergyStorage(null),
                calibrator.getProcessInventory(),
                new Feed[] {feed(0, item("iron_plate")), feed(2, item("matrix")),
                        feed(3, item("stabilization_catalyst"))},
                4);
    }

    /**
     * Passing stage 0 makes stageOf log stage 0 for every tier.
     */
    private static void assembler(GameTestHelper helper, BatteryCellMaterial cell) {
        BatteryAssemblerBlockEntity assembler = MachineTestSupport.place(helper, MACHINE,
                ModBlocks.BATTERY_ASSEMBLER.get(), BatteryAssemblerBlockEntity.class);
        if (cell != null) {
            assembler.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.batteryCell(cell).get()));
        }
        // Outputs land in slots 5-8, which are cleared every tick.
        meter(helper,
                new Setup("component_assembler", WorkObjectiveType.ASSEMBLE, new int[] {1, 2, 3, 4, 5}, 0,
                        "assembler", "none" + cellText(cell), "copper_battery_cell", UNHEATED),
                assembler, assembler::effectiveStats, assembler.getEnergyStorage(null),
                assembler.getProcessInventory(),
                new Feed[] {feed(0, item("battery_cell")), feed(1, item("copper_plate")),
                        feed(2, Items.COPPER_INGOT), feed(3, Items.REDSTONE)},
                5, 6, 7, 8);
    }

    /**
     * No battery cell slot is filled; only the disassembly head goes in gear slot 1. Process slots
     * 1 to 3 are emptied as outputs.
     */
    private static void recycler(GameTestHelper helper, ComponentRecyclerChassis chassis,
            DisassemblyHeadMaterial head, String input, int stage, int[] tiers) {
        ComponentRecyclerBlockEntity recycler = MachineTestSupport.place(helper, MACHINE,
                ModBlocks.componentRecycler(chassis).get(), ComponentRecyclerBlockEntity.class);
        recycler.getGearInventory().setStackInSlot(1, new ItemStack(ModItems.disassemblyHead(head).get()));
        meter(helper,
                new Setup("component_recycler", WorkObjectiveType.RECYCLE, tiers, stage,
                        name(chassis), "head:" + name(head), input, UNHEATED),
                recycler, recycler::effectiveStats, recycler.getEnergyStorage(null),
                recycler.getProcessInventory(), new Feed[] {feed(0, item(input))}, 1, 2, 3);
    }

    // === Measurement engine ===

    private static <T extends BaseMachineBlockEntity & MachineInfoProvider> void meter(GameTestHelper helper,
            Setup setup, T machine, Supplier<MachineStatAccumulator> stats, IEnergyStorage energy,
            ItemStackHandler process, Feed[] feeds, int... outputs) {
        // The order is built at the first listed tier only; every other tier in the list is judged
        // against the same measured rate.
        WorkOrder order = new WorkOrder(setup.family(), setup.tiers()[0],
                new WorkObjective(CyvaZo.id("meter"),
                        new WorkPart(setup.type(), WorkFilter.ANY, 0, "", 1_000_000L)),
                0, 0, 100, 0);
        // Exactly one loaded order with no traits, made active at index 0, so work can read it as
        // the first entry.
        machine.setWorkOrders(MachineWorkOrders.EMPTY
                .withLoaded(new LoadedWorkOrder(order, MachineTraits.EMPTY)).withActive(0));

        // Inputs are filled once before any tick runs so the machine has material from the first
        // tick onward.
        for (Feed feed : feeds) {
            topUp(process, feed);
        }
        MachineTestSupport.powerEachTick(helper, energy);

        Meter meter = new Meter();
        // Inputs are refilled and outputs emptied before sampling on each tick, so neither an
        // empty input nor a full output can stall the machine.
        helper.onEachTick(() -> {
            for (Feed feed : feeds) {
                topUp(process, feed);
            }
            for (int slot : outputs) {
                if (!process.getStackInSlot(slot).isEmpty()) {
                    process.setStackInSlot(slot, ItemStack.EMPTY);
                }
            }
            // The sample is taken after the slots are adjusted, using the same work value that the
            // END check reads.
            meter.sample(helper.getTick(), work(machine, setup.family()));
        });

        helper.runAtTickTime(END, () -> {
            long value = work(machine, setup.family());
            long tick = helper.getTick();
            MachineStatAccumulator current = stats.get();
            // Work per 100 ticks since warmup, or -1 if no sample reached WARMUP. Example: 6000 at
            // tick 1200 and 30000 at tick 7200 gives 24000*100/6000 = 400.
            double windowed = meter.warmValue < 0 ? -1
                    : (value - meter.warmValue) * 100.0 / (tick - meter.warmTick);
            // Measures only between the first and last ticks after warmup on which work rose, so a
            // half-finished step at either edge does not skew it; -1 if fewer than two such ticks.
            double span = meter.spanLast > meter.spanFirst
                    ? (meter.spanLastValue - meter.spanFirstValue) * 100.0 / (meter.spanLast - meter.spanFirst)
                    : -1;
            // Whole-run rate including warmup; tick is END at this point, so the division is never
            // by zero.
            double average = (double) value * 100 / tick;

            // One log line per tier. tableBare divides the table by the ratio to give the raw rate
            // a build should reach, and the gear stats are read once at END.
            for (int tier : setup.tiers()) {
                int table = WorkOrderFamilies.jobSpeed(setup.family(), tier);
                LOGGER.info("WO-TIMING family={} tier={} stage={} chassis={} gear={} recipe={}"
                                + " steady={} span={} warmupTicks={} average={} table={} tableBare={}"
                                + " completions={} ticks={} ps={} tc={} batch={} overhead={} maxTemp={} transfer={} state=[{}]",
                        setup.family(), tier, stageOf(setup, tier), setup.chassis(), setup.gear(),
                        setup.recipe(),
                        String.format(Locale.ROOT, "%.0f", windowed),
                        String.format(Locale.ROOT, "%.0f", span), meter.firstTick,
                        String.format(Locale.ROOT, "%.0f", average), table,
                        String.format(Locale.ROOT, "%.0f", table / setup.ratio()),
                        meter.completions, tick,
                        String.format(Locale.ROOT, "%.3f", current.value(MachineStat.PROCESSING_SPEED)),
                        String.format(Locale.ROOT, "%.3f", current.value(MachineStat.THERMAL_CONDUCTIVITY)),
                        String.format(Locale.ROOT, "%.0f", current.value(MachineStat.BATCH_SIZE)),
                        String.format(Locale.ROOT, "%.0f", current.value(MachineStat.BATCH_OVERHEAD)),
                        String.format(Locale.ROOT, "%.0f", current.value(MachineStat.MAX_TEMPERATURE)),
                        String.format(Locale.ROOT, "%.0f", current.value(MachineStat.ENERGY_TRANSFER)),
                        MachineTestSupport.describe(machine));
            }

            // A span of -1 also fails here, so a machine that never advanced after warmup is
            // reported as doing no work.
            if (value <= 0 || span <= 0) {
                throw new GameTestAssertException("No work counted for " + setup + ": "
                        + MachineTestSupport.describe(machine));
            }
            for (int tier : setup.tiers()) {
                int table = WorkOrderFamilies.jobSpeed(setup.family(), tier);
                // Scales the raw span rate up to table units; a span of 100 with ratio 4.0 gives
                // 400, which passes against a table value of 400.
                double good = span * setup.ratio();
                if (Math.abs(good - table) > table * TOLERANCE) {
                    throw new GameTestAssertException(String.format(Locale.ROOT,
                            "%s Tier %d: a good build runs at about %.0f, but JOB_SPEED says %d",
                            setup, tier, good, table));
                }
            }
            // Reached only after every listed tier is within tolerance.
            helper.succeed();
        });
    }

    /**
     * The stage logged for a tier: tier + 3, capped at the family's top stage, or 0 for machines without stages.
     */
    private static int stageOf(Setup setup, int tier) {
        // Machines given stage 0 log stage 0 whatever the tier.
        if (setup.stage() == 0) {
            return 0;
        }
        // Example: tier 5 with a top stage of 7 gives min(8, 7) = 7.
        return Math.min(tier + 3, WorkOrderFamilies.topStage(setup.family()));
    }

    /**
     * Work is counted in ticks, not orders: if workTicks were 200, a progress of 3 with a carry of
     * 50 would give 650. It returns 0 when the machine holds no order.
     */
    private static long work(BaseMachineBlockEntity machine, String family) {
        List<LoadedWorkOrder> orders = machine.workOrders().orders();
        if (orders.isEmpty()) {
            return 0;
        }
        LoadedWorkOrder job = orders.getFirst();
        return job.totalProgress() * WorkOrderFamilies.workTicks(family) + job.workCarry();
    }

    /**
     * Refills to a full stack only when the slot is empty or holds less than half a stack, so for
     * a 64 stack it refills below 32.
     */
    private static void topUp(ItemStackHandler process, Feed feed) {
        ItemStack held = process.getStackInSlot(feed.slot());
        // The limit comes from the item's default stack size, not from the stack already in the
        // slot.
        int max = feed.item().getDefaultMaxStackSize();
        if (held.isEmpty() || held.getCount() < max / 2) {
            // Feeds marked unidentified get the unidentified variant of the item.
            ItemStack fresh = feed.unidentified()
                    ? CraftedTraitOutputs.unidentifiedVariant(new ItemStack(feed.item()))
                    : new ItemStack(feed.item());
            // copyWithCount keeps the unidentified variant's data while setting the count.
            process.setStackInSlot(feed.slot(), fresh.copyWithCount(max));
        }
    }

    /**
     * Shorthand for an ordinary feed that is not unidentified.
     */
    private static Feed feed(int slot, Item item) {
        return new Feed(slot, item);
    }

    private static Item item(String path) {
        // The item registry falls back to air for an unknown id, so air is treated as a missing
        // item, and the failure names the path.
        Item item = BuiltInRegistries.ITEM.get(CyvaZo.id(path));
        if (item == Items.AIR) {
            throw new GameTestAssertException("Unknown item cyvazo:" + path);
        }
        return item;
    }

    private static String cellText(BatteryCellMaterial cell) {
        // The leading comma lets the result be appended directly to the rest of the gear text.
        return cell == null ? ",cell:none" : ",cell:" + name(cell);
    }

    private static String name(Enum<?> value) {
        // Locale.ROOT keeps the lowercase names the same whatever the server's default locale is.
        return value.name().toLowerCase(Locale.ROOT);
    }

    /**
     * One input slot to keep filled; unidentified selects the unidentified variant of the item in
     * topUp.
     */
    private record Feed(int slot, Item item, boolean unidentified) {
        private Feed(int slot, Item item) {
            this(slot, item, false);
        }
    }

    /**
     * Rolling state for one test run, updated only from the per-tick callback in meter and read at
     * END.
     */
    private static final class Meter {
        /**
         * Starts at 0, so the first positive work value counts as progress.
         */
        private long previous;
        /**
         * Counts ticks on which the work value rose, not finished orders; it is logged as
         * completions.
         */
        private int completions;
        /**
         * Tick of the very first rise, logged as warmupTicks; it stays -1 if work never rose.
         */
        private long firstTick = -1;
        private long warmTick = -1;
        private long warmValue = -1;
        private long spanFirst = -1;
        private long spanFirstValue;
        private long spanLast = -1;
        private long spanLastValue;

        void sample(long tick, long value) {
            // Remember the work counted when warmup ends.
            if (warmValue < 0 && tick >= WARMUP) {
                // Set once, on the first sample at or after WARMUP, whether or not work rose on
                // that tick.
                warmTick = tick;
                warmValue = value;
            }
            // A repeated or lower value is skipped, so previous only ever grows.
            if (value <= previous) {
                return;
            }
            previous = value;
            completions++;
            if (firstTick < 0) {
                firstTick = tick;
            }
            // Track the first and last progress step after warmup for the steady span.
            if (tick >= WARMUP) {
                // The first rise after warmup fixes the start of the span, and each later rise
                // moves its end.
                if (spanFirst < 0) {
                    spanFirst = tick;
                    spanFirstValue = value;
                }
                spanLast = tick;
                spanLastValue = value;
            }
        }
    }

    /**
     * The ratio converts the measured raw rate into JOB_SPEED units, and the stage only marks
     * whether the machine has stages.
     */
    private record Setup(String family, WorkObjectiveType type, int[] tiers, int stage,
                         String chassis, String gear, String recipe, double ratio) {
        @Override
        public String toString() {
            // Used in failure messages; Arrays.toString prints the tier values, where the default
            // record text would only show the array's identity.
            return family + " " + chassis + " " + gear + " " + recipe + " tiers " + Arrays.toString(tiers);
        }
    }
}
