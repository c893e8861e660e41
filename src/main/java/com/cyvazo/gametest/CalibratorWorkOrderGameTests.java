/*
 * Runs one game test in which an iron-chassis Resonance Calibrator takes in a job chip holding a
 * calibration work order, activates that order and keeps working until the order reports itself
 * fulfilled. The steps must run in order: fit the gear, give a mock survival player the chip, open
 * the menu's Orders tab, shift-click the chip into the machine, activate order "0", and only then
 * supply input items and power. After that, tick callbacks keep the machine running, and
 * succeedWhen polls the loaded order each tick until it is fulfilled or the test times out.
 */
package com.cyvazo.gametest;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.blockentity.ResonanceCalibratorBlockEntity;
import com.cyvazo.content.calibration.CalibrationFamily;
import com.cyvazo.content.calibration.CalibrationGearMaterial;
import com.cyvazo.content.calibration.ResonanceCalibratorChassis;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.menu.ResonanceCalibratorMenu;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.workorder.WorkOrderOperations;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.workorder.LoadedWorkOrder;
import com.cyvazo.rpg.workorder.WorkFilter;
import com.cyvazo.rpg.workorder.WorkObjective;
import com.cyvazo.rpg.workorder.WorkObjectiveType;
import com.cyvazo.rpg.workorder.WorkOrder;
import com.cyvazo.rpg.workorder.WorkPart;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.ItemStackHandler;

/** The Calibrator's machine capability executing a calibration work order. */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class CalibratorWorkOrderGameTests {
    /**
     * Calibrator position inside the empty template; the test places its single machine here.
     */
    private static final BlockPos MACHINE = new BlockPos(2, 1, 2);

    private CalibratorWorkOrderGameTests() {
    }

    /**
     * The 3000-tick timeout leaves room for the two calibrations the order asks for, including
     * spin-up.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 3000)
    public static void calibrationsCountTowardTheirJob(GameTestHelper helper) {
        ResonanceCalibratorBlockEntity calibrator = MachineTestSupport.place(helper, MACHINE,
                ModBlocks.resonanceCalibrator(ResonanceCalibratorChassis.IRON).get(),
                ResonanceCalibratorBlockEntity.class);
        // Fills gear slots 1, 2 and 4 directly through the handler, without going through the
        // menu.
        ItemStackHandler gear = calibrator.getGearInventory();
        gear.setStackInSlot(1, new ItemStack(ModItems.resonanceCoil(CalibrationGearMaterial.IRON).get()));
        gear.setStackInSlot(2, new ItemStack(ModItems.controlBoard(CalibrationGearMaterial.IRON).get()));
        gear.setStackInSlot(4, new ItemStack(ModItems.calibrationPattern(CalibrationFamily.STRUCTURAL).get()));

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // One objective of type CALIBRATE with a GROUP filter on "structural"; the trailing 2 is
        // the count the failure message below waits for ("two calibrations").
        WorkOrder calibrate = new WorkOrder("resonance_calibrator", 1, new WorkObjective(
                CyvaZo.id("calibrate"),
                new WorkPart(WorkObjectiveType.CALIBRATE, WorkFilter.GROUP, 0, "structural", 2)),
                0, 0, 100, 0);
        // The chip goes into player inventory slot 0, which is the slot the quick-move loop below
        // looks for.
        player.getInventory().setItem(0, JobChipItem.of(
                ModItems.JOB_CHIP.get(), calibrate, MachineTraits.EMPTY));
        ResonanceCalibratorMenu menu = (ResonanceCalibratorMenu) calibrator.createMenu(
                1, player.getInventory(), player);
        // Button id 1_000_005 has to both return true and leave the menu on tab 5 before the chip
        // transfer is tried.
        MachineTestSupport.check(menu.clickMenuButton(player, 1_000_005)
                        && menu.selectedTab() == 5,
                "The Calibrator menu did not open the Orders tab");
        // The loop stops three short of the slot count, so the last three menu slots are never
        // shift-clicked. It shift-clicks only the slot backed by player inventory slot 0, which
        // moves the chip into the machine.
        for (int index = 0; index < menu.slots.size() - 3; index++) {
            Slot slot = menu.getSlot(index);
            if (slot.container == player.getInventory() && slot.getContainerSlot() == 0) {
                menu.quickMoveStack(player, index);
            }
        }
        // The && chain short-circuits, so activation runs only after exactly one order is loaded
        // and none is active (active index -1). A successful "activate" of "0" must then leave
        // index 0 active.
        MachineTestSupport.check(calibrator.workOrders().orders().size() == 1
                        && calibrator.workOrders().active() == -1
                        && WorkOrderOperations.perform(player, calibrator, "activate", "0")
                        && calibrator.workOrders().active() == 0,
                "The Calibrator did not load its chip: " + calibrator.workOrders());

        ItemStackHandler process = calibrator.getProcessInventory();
        // Four iron plates go into process slot 0 and sixteen lapis lazuli into slot 2, enough
        // input for more than the two required calibrations.
        process.setStackInSlot(0, new ItemStack(BuiltInRegistries.ITEM.get(CyvaZo.id("iron_plate")), 4));
        process.setStackInSlot(2, new ItemStack(Items.LAPIS_LAZULI, 16));
        MachineTestSupport.powerEachTick(helper, calibrator.getEnergyStorage(null));
        // Process slot 4 is emptied every tick, so nothing left there carries over into the next
        // tick.
        helper.onEachTick(() -> process.setStackInSlot(4, ItemStack.EMPTY));
        helper.succeedWhen(() -> {
            // The empty-list guard keeps getFirst from throwing; a null job then fails the check,
            // and succeedWhen simply retries on the next tick.
            LoadedWorkOrder job = calibrator.workOrders().orders().isEmpty()
                    ? null : calibrator.workOrders().orders().getFirst();
            MachineTestSupport.check(job != null && job.fulfilled(),
                    "Waiting for two calibrations: " + calibrator.workOrders()
                            + "; " + MachineTestSupport.describe(calibrator));
        });
    }

}
