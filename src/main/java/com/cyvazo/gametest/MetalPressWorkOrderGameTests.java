/*
 * Game tests for work orders on the Crude Metal Press. The first drives the full player path: a
 * Job Chip in the hotbar is shift-clicked into the press through its menu, activated through
 * WorkOrderOperations, and then fulfilled by real pressing over ticks. The second installs an
 * order state directly and calls the press's work-report and streak-break hooks synchronously.
 * Both read results back through workOrders(), whose orders list, active index and active order
 * hold the progress being checked.
 */
package com.cyvazo.gametest;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.blockentity.MetalPressBlockEntity;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.menu.MetalPressMenu;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.workorder.WorkOrderOperations;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.workorder.LoadedWorkOrder;
import com.cyvazo.rpg.workorder.MachineWorkOrders;
import com.cyvazo.rpg.workorder.WorkFilter;
import com.cyvazo.rpg.workorder.WorkObjective;
import com.cyvazo.rpg.workorder.WorkObjectiveType;
import com.cyvazo.rpg.workorder.WorkOrder;
import com.cyvazo.rpg.workorder.WorkPart;
import com.cyvazo.rpg.workorder.WorkReport;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class MetalPressWorkOrderGameTests {
    private static final BlockPos MACHINE = new BlockPos(2, 1, 2);

    private MetalPressWorkOrderGameTests() {}

    /** Plates pressed by a Crude press count toward its job, over real ticks. */
    @GameTest(template = "gametest_empty", timeoutTicks = 3000)
    public static void pressesCountTowardTheirJob(GameTestHelper helper) {
        // The Crude press takes a Heat Core and a Plate Mold
        MetalPressBlockEntity press = MachineTestSupport.place(helper, MACHINE, ModBlocks.CRUDE_METAL_PRESS.get(), MetalPressBlockEntity.class);
        // Slot 0 takes the Heat Core and slot 2 the Plate Mold, the same slots the visual tests
        // use for these parts.
        press.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.heatCore(HeatCoreMaterial.STEEL).get()));
        press.getGearInventory().setStackInSlot(2, new ItemStack(ModItems.PLATE_MOLD.get()));
        // A mock survival player supplies the inventory that the menu reads the chip from.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        // A job for two plates, held on a chip in the first hotbar slot
        WorkOrder plates = new WorkOrder("metal_press", 1,
            new WorkObjective(CyvaZo.id("plates"), new WorkPart(WorkObjectiveType.PRESS, WorkFilter.GROUP, 0, "plate", 2L)),
            3, 0, 100, 0);
        player.getInventory().setItem(0, JobChipItem.of(ModItems.JOB_CHIP.get(), plates, MachineTraits.EMPTY));

        // Open the Orders tab the way its button does
        MetalPressMenu menu = (MetalPressMenu) press.createMenu(1, player.getInventory(), player);
        // Both the click result and the selected tab index are checked, so a click that returns
        // true but lands on another tab still fails.
        MachineTestSupport.check(menu.clickMenuButton(player, 1000005) && menu.selectedTab() == 5,
            "The Metal Press menu did not open the Orders tab");
        // Shift-clicking the held chip loads it into the press
        for (int slot = 0; slot < menu.slots.size() - 3; slot++) {
            Slot candidate = menu.getSlot(slot);
            if (candidate.container == player.getInventory() && candidate.getContainerSlot() == 0) {
                menu.quickMoveStack(player, slot);
            }
        }
        // The conditions short-circuit in order. The chip must have loaded as the only order,
        // nothing may be active yet, and the activate operation on index 0 must report success.
        // Only then is the active index read again, expecting 0.
        MachineTestSupport.check(press.workOrders().orders().size() == 1
                && press.workOrders().active() == -1
                && WorkOrderOperations.perform(player, press, "activate", "0")
                && press.workOrders().active() == 0,
            "The crude press did not load its chip: " + press.workOrders());

        // Ingots and steady power to press the plates
        press.getProcessInventory().setStackInSlot(0, new ItemStack(Items.IRON_INGOT, 4));
        // Four ingots and power on every tick let the press work for up to 3000 ticks before the
        // timeout.
        MachineTestSupport.powerEachTick(helper, press.getEnergyStorage(null));
        helper.succeedWhen(() -> {
            // When the order list is empty, job is null and that poll fails the check instead of
            // throwing. getFirst is the Java 21 List method.
            LoadedWorkOrder job = press.workOrders().orders().isEmpty()
                ? null : press.workOrders().orders().getFirst();
            MachineTestSupport.check(job != null && job.fulfilled(),
                "Waiting for two plates to finish the job: " + press.workOrders()
                + "; " + MachineTestSupport.describe(press));
        });
    }

    /** A failure resets the streak but keeps the best one. */
    @GameTest(template = "gametest_empty")
    public static void failuresBreakStreaks(GameTestHelper helper) {
        // This press gets no gear and no power: the test never waits for ticks and feeds the
        // reports by hand.
        MetalPressBlockEntity press = MachineTestSupport.place(helper, MACHINE, ModBlocks.CRUDE_METAL_PRESS.get(), MetalPressBlockEntity.class);
        WorkOrder streak = new WorkOrder("metal_press", 1,
            new WorkObjective(CyvaZo.id("streak"), new WorkPart(WorkObjectiveType.PRESS, WorkFilter.STREAK, 0, "", 50L)),
            3, 0, 100, 0);
        // Skips the chip and the menu by installing an empty order set that has one loaded order,
        // with index 0 active.
        press.setWorkOrders(MachineWorkOrders.EMPTY.withLoaded(new LoadedWorkOrder(streak, MachineTraits.EMPTY)).withActive(0));
        // Reports 12 presses of iron plates in a single call. The STREAK objective must add all of
        // them to totalProgress, since the next check expects 12.
        press.workOrderWork(new WorkReport(WorkObjectiveType.PRESS, 1, 0, "cyvazo:iron_plate", 12L));
        MachineTestSupport.check(press.workOrders().activeOrder().totalProgress() == 12L,
            "The streak did not count the presses");
        // After the break, progress must drop to 0 while bestStreak keeps 12, the highest value
        // reached before the reset.
        press.workOrderStreakBroken();
        LoadedWorkOrder broken = press.workOrders().activeOrder();
        MachineTestSupport.check(broken.totalProgress() == 0L && broken.bestStreak() == 12L,
            "A failure did not break the streak and keep the best: " + broken);
        // Everything above ran synchronously, so the test succeeds at once.
        helper.succeed();
    }
}
