/*
 * Game tests that check what a Resonance Calibrator's visual state reports for its parts, the
 * pins, the monitor, the scope, the meter and the output tray. Each test places the machine at a
 * fixed spot and loads its gear and process inventories; `equipped` supplies iron coil, iron
 * board, Structural pattern, plates and lapis. Some tests then power it every tick. The checks
 * read currentVisualState, and they also round-trip that state through save and load. Running
 * tests poll with succeedWhen until the machine has progressed, while the static ones check after
 * a set delay.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.blockentity.ResonanceCalibratorBlockEntity;
import com.cyvazo.content.blockentity.ResonanceCalibratorVisualState;
import com.cyvazo.content.calibration.CalibrationFamily;
import com.cyvazo.content.calibration.CalibrationGearMaterial;
import com.cyvazo.content.calibration.ResonanceCalibratorChassis;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.ItemStackHandler;

@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class ResonanceCalibratorVisualGameTests {
    /**
     * Position of the machine in the test structure, shared by every test.
     */
    private static final BlockPos MACHINE = new BlockPos(2, 1, 2);

    private ResonanceCalibratorVisualGameTests() {
    }

    @GameTest(template = "gametest_empty", timeoutTicks = 200)
    public static void calibratorShowsItsGearPatternAndCycle(final GameTestHelper helper) {
        // Sixteen plates on the iron chassis fill one pin, as the lane check below expects.
        final ResonanceCalibratorBlockEntity calibrator = equipped(helper, ResonanceCalibratorChassis.IRON, 16);
        // Gear slot 3 takes the stabilizer matrix and slot 0 the battery cell; the other slots are
        // filled by equipped.
        calibrator.getGearInventory().setStackInSlot(3, new ItemStack(ModItems.stabilizerMatrix(CalibrationGearMaterial.COPPER).get()));
        calibrator.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.batteryCell(BatteryCellMaterial.IRON).get()));
        // Energy is topped up every tick so the machine can run a cycle without a power source
        // block.
        MachineTestSupport.powerEachTick(helper, calibrator.getEnergyStorage(null));

        // succeedWhen reruns these checks each tick until none throws, so they may fail while the
        // machine warms up and the test still passes before the 200-tick timeout.
        helper.succeedWhen(() -> {
            final ResonanceCalibratorVisualState state = calibrator.currentVisualState();
            MachineTestSupport.check(
                state.coil().equals("iron") && state.board().equals("iron") && state.matrix().equals("copper") && state.cell().equals("iron"),
                "Wrong parts shown: " + state.key()
            );
            MachineTestSupport.check(state.lanes() == 1 && state.input() == item("iron_plate"), "The pin should hold an Iron Plate: " + state.key());
            MachineTestSupport.check(
                state.pattern() == ModItems.calibrationPattern(CalibrationFamily.STRUCTURAL).get(),
                "The monitor should show the pattern: " + state.key()
            );
            MachineTestSupport.check(state.working() && state.cycleTicks() > 0 && state.progress() > 0.0F, "The scope should show a running cycle: " + state.key());
            MachineTestSupport.check(
                state.stabilityMin() > 0 && state.stabilityMax() >= state.stabilityMin(),
                "The scope should show the stability range: " + state.key()
            );
            // A charge of 0 or more means a cell is present; a negative charge is the no-cell
            // value the bare calibrator test checks for.
            MachineTestSupport.check(
                state.charge() >= 0.0F && state.streakCap() == 0,
                "A cell lights the meter, and there is no streak without the Harmonist: " + state.key()
            );
            // Saving and loading must give back the same key, since the key is what the checks
            // print and compare for the visual state.
            MachineTestSupport.check(
                ResonanceCalibratorVisualState.load(state.save()).key().equals(state.key()),
                "The visual state should survive syncing: " + state.key()
            );
        });
    }

    @GameTest(template = "gametest_empty", timeoutTicks = 600)
    public static void finishedCalibrationShowsItsRoll(final GameTestHelper helper) {
        final ResonanceCalibratorBlockEntity calibrator = equipped(helper, ResonanceCalibratorChassis.IRON, 16);
        MachineTestSupport.powerEachTick(helper, calibrator.getEnergyStorage(null));

        helper.succeedWhen(() -> {
            final ResonanceCalibratorVisualState state = calibrator.currentVisualState();
            MachineTestSupport.check(
                state.output() == ModItems.calibratedComponent(CalibrationFamily.STRUCTURAL).get(),
                "The tray should hold the component: " + state.key()
            );
            // The rolled Stability is reported in 0-100 once a roll has happened; a negative value
            // means nothing has been rolled yet.
            MachineTestSupport.check(state.lastStability() >= 0 && state.lastStability() <= 100, "The bar should mark the roll: " + state.key());
            MachineTestSupport.check(state.completions() > 0, "A finished calibration should step the flash counter: " + state.key());
        });
    }

    @GameTest(template = "gametest_empty", timeoutTicks = 100)
    public static void bulkCalibratorShowsEachLane(final GameTestHelper helper) {
        final ResonanceCalibratorBlockEntity calibrator = equipped(helper, ResonanceCalibratorChassis.TUNGSTENSTEEL, 2);
        // One tick after placing, and unpowered, the lanes reflect only how many plates are
        // loaded.
        helper.runAfterDelay(1, () -> {
            MachineTestSupport.check(calibrator.currentVisualState().lanes() == 2, "Two plates fill two pins: " + calibrator.currentVisualState().key());
            // Replacing slot 0 with 16 plates and checking at once shows the lane count follows
            // the inventory in the same tick: 2 plates give 2 lanes on the tungstensteel chassis,
            // 16 give 3.
            calibrator.getProcessInventory().setStackInSlot(0, new ItemStack(item("iron_plate"), 16));
            MachineTestSupport.check(calibrator.currentVisualState().lanes() == 3, "A full stack fills all three pins: " + calibrator.currentVisualState().key());
            helper.succeed();
        });
    }

    @GameTest(template = "gametest_empty", timeoutTicks = 100)
    public static void bareCalibratorShowsEmptySaddles(final GameTestHelper helper) {
        // A steel chassis with no gear, no power and four plates, so every display except the pin
        // should report its empty value.
        final ResonanceCalibratorBlockEntity calibrator = MachineTestSupport.place(
            helper,
            MACHINE,
            ModBlocks.resonanceCalibrator(ResonanceCalibratorChassis.STEEL).get(),
            ResonanceCalibratorBlockEntity.class
        );
        calibrator.getProcessInventory().setStackInSlot(0, new ItemStack(item("iron_plate"), 4));

        // Ten ticks give the machine time to tick without ever having a pattern or energy to start
        // a cycle.
        helper.runAfterDelay(10, () -> {
            final ResonanceCalibratorVisualState state = calibrator.currentVisualState();
            MachineTestSupport.check(
                state.coil().isEmpty() && state.board().isEmpty() && state.matrix().isEmpty() && state.cell().isEmpty(),
                "A bare Calibrator shows no Gear: " + state.key()
            );
            MachineTestSupport.check(
                state.pattern() == Items.AIR && state.cycleTicks() == 0 && !state.working(),
                "Without a pattern the scope stays dark: " + state.key()
            );
            // Negative charge and negative last Stability are the values for no cell and no roll.
            MachineTestSupport.check(
                state.charge() < 0.0F && state.lastStability() < 0,
                "No cell lights the meter, and nothing has been rolled: " + state.key()
            );
            MachineTestSupport.check(state.lanes() == 1 && state.input() == item("iron_plate"), "The pin should still hold the plate: " + state.key());
            helper.succeed();
        });
    }

    /**
     * Places a calibrator of the given chassis and loads the gear every running test needs: iron
     * coil in gear slot 1, iron board in slot 2, the Structural pattern in slot 4. The count of
     * Iron Plates goes in process slot 0, sixteen lapis in slot 2, and callers add cells, matrices
     * or power.
     */
    private static ResonanceCalibratorBlockEntity equipped(
        final GameTestHelper helper,
        final ResonanceCalibratorChassis chassis,
        final int plates
    ) {
        final ResonanceCalibratorBlockEntity calibrator = MachineTestSupport.place(
            helper,
            MACHINE,
            ModBlocks.resonanceCalibrator(chassis).get(),
            ResonanceCalibratorBlockEntity.class
        );
        final ItemStackHandler gear = calibrator.getGearInventory();
        gear.setStackInSlot(1, new ItemStack(ModItems.resonanceCoil(CalibrationGearMaterial.IRON).get()));
        gear.setStackInSlot(2, new ItemStack(ModItems.controlBoard(CalibrationGearMaterial.IRON).get()));
        gear.setStackInSlot(4, new ItemStack(ModItems.calibrationPattern(CalibrationFamily.STRUCTURAL).get()));
        final ItemStackHandler process = calibrator.getProcessInventory();
        process.setStackInSlot(0, new ItemStack(item("iron_plate"), plates));
        process.setStackInSlot(2, new ItemStack(Items.LAPIS_LAZULI, 16));
        return calibrator;
    }

    private static Item item(final String path) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("cyvazo", path));
    }
}
