/*
 * Game tests for the Battery Assembler's work reports and its job-chip bays. The first test calls
 * the static assemblyReport for a battery cell and a servo and checks the type, stage, item and
 * amount. The second test gives a mock player a Stage 2 assembly chip carrying a rolled Starved
 * Feed condition, plus a Crusher chip. It shift-clicks both through the Orders tab, activates the
 * chip that loads and measures the change in processing speed. It then feeds reports, checks that
 * the block's drop keeps the loaded chips and takes the chip back out of its bay. shiftClick and
 * firstBay locate menu slots, treating the first drive bay as the end of the inventory slots.
 */
package com.cyvazo.gametest;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.blockentity.BatteryAssemblerBlockEntity;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.menu.BatteryAssemblerMenu;
import com.cyvazo.content.menu.DriveBaySlot;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.workorder.WorkOrderOperations;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.Rarity;
import com.cyvazo.rpg.workorder.WorkFilter;
import com.cyvazo.rpg.workorder.WorkObjective;
import com.cyvazo.rpg.workorder.WorkObjectiveType;
import com.cyvazo.rpg.workorder.WorkOrder;
import com.cyvazo.rpg.workorder.WorkOrderConditions;
import com.cyvazo.rpg.workorder.WorkPart;
import com.cyvazo.rpg.workorder.WorkReport;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The Battery Assembler and job chips: what it reports, and what happens to a
 * chip once it is in the bays.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class AssemblerWorkOrderGameTests {
    private AssemblerWorkOrderGameTests() {}

    /** What the Assembler reports for the things it makes. */
    @GameTest(template = "gametest_empty")
    public static void assembliesReportTheirOutput(GameTestHelper helper) {
        // One Copper Battery Cell, so the expected amount is 1.
        WorkReport cell = BatteryAssemblerBlockEntity.assemblyReport(new ItemStack(
                BuiltInRegistries.ITEM.get(CyvaZo.id("copper_battery_cell"))));
        // A stack of 2 servos; the amount should follow the stack count.
        WorkReport servo = BatteryAssemblerBlockEntity.assemblyReport(new ItemStack(
                BuiltInRegistries.ITEM.get(CyvaZo.id("titanium_servo")), 2));
        // All four fields are checked: type ASSEMBLE, stage 2, the registry id as a string, and
        // amount 1.
        MachineTestSupport.check(cell.type() == WorkObjectiveType.ASSEMBLE && cell.stage() == 2
                        && cell.item().equals("cyvazo:copper_battery_cell") && cell.amount() == 1,
                "A Copper Battery Cell did not report as a Stage 2 assembly: " + cell);
        // A servo reports no cell stage.
        MachineTestSupport.check(servo.stage() == 0 && servo.amount() == 2,
                "A servo reported a cell stage: " + servo);
        helper.succeed();
    }

    /**
     * A job chip loads into the Assembler's bays, counts the Battery Cells
     * it assembles, drops with the block and comes back out.
     */
    @GameTest(template = "gametest_empty")
    public static void assemblerRunsJobChips(GameTestHelper helper) {
        // Block position relative to the test structure.
        BlockPos pos = new BlockPos(2, 1, 2);
        BatteryAssemblerBlockEntity assembler = MachineTestSupport.place(helper, pos,
                ModBlocks.BATTERY_ASSEMBLER.get(), BatteryAssemblerBlockEntity.class);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Traits with one condition, "starved_feed", rolled at 3 from a random source seeded with
        // 4. The fixed seed gives the same roll on every run, so the speed check below is
        // repeatable.
        MachineTraits starved = new MachineTraits(Rarity.MAGIC, 0,
                List.of(WorkOrderConditions.get("starved_feed").definition().roll(3,
                        RandomSource.create(4L))), List.of());
        // A Stage 2 assembly order, and a Crusher order the Assembler must not
        // load.
        WorkOrder cells = new WorkOrder("component_assembler", 3, new WorkObjective(CyvaZo.id("cells"),
                new WorkPart(WorkObjectiveType.ASSEMBLE, WorkFilter.STAGE, 2, "", 3)),
                0, 0, 100, 0);
        // A "crusher" chip does not belong to the Assembler; it exists only to be refused.
        WorkOrder crusher = new WorkOrder("crusher", 1, new WorkObjective(CyvaZo.id("crush"),
                new WorkPart(WorkObjectiveType.CRUSH, WorkFilter.ANY, 0, "", 10)),
                4, 0, 100, 0);
        // The Crusher chip is shift-clicked first: it must load nothing.
        player.getInventory().setItem(0, JobChipItem.of(ModItems.JOB_CHIP.get(), cells, starved));
        // The Crusher chip goes in slot 1 and the assembly chip in slot 0.
        player.getInventory().setItem(1, JobChipItem.of(ModItems.JOB_CHIP.get(), crusher, MachineTraits.EMPTY));
        // Baseline speed, read before any chip and its condition are loaded.
        double speed = assembler.effectiveStats().value(MachineStat.PROCESSING_SPEED);

        BatteryAssemblerMenu menu = (BatteryAssemblerMenu) assembler.createMenu(
                1, player.getInventory(), player);
        // The button must be accepted and the menu must end on tab 4, the Orders tab here.
        MachineTestSupport.check(menu.clickMenuButton(player, 1000004)
                        && menu.selectedTab() == 4, "The Assembler menu did not open the Orders tab");

        // Shift-clicks slot 1, the Crusher chip.
        shiftClick(menu, player, 1);
        MachineTestSupport.check(assembler.workOrders().isEmpty(),
                "The Assembler loaded a Crusher chip");

        // A machine runs its own orders. No stage is required.
        shiftClick(menu, player, 0);
        // The chip loads inactive (-1); "activate" on index 0 makes it the active order.
        MachineTestSupport.check(assembler.workOrders().orders().size() == 1
                        && assembler.workOrders().active() == -1
                        && WorkOrderOperations.perform(player, assembler,
                                "activate", "0") && assembler.workOrders().active() == 0,
                "The Assembler did not load its own chip with no stage requirement: "
                        + assembler.workOrders());
        // The synced slot's tier must match the 3 that the order was built with.
        MachineTestSupport.check(menu.workOrderView().slots().size() == 1
                        && menu.workOrderView().slots().getFirst().tier() == 3,
                "The Assembler did not sync its chip to the Orders tab");
        // Read after activation, so the chip's Starved Feed condition now applies.
        double slowed = assembler.effectiveStats().value(MachineStat.PROCESSING_SPEED);
        // The slowed speed must fall below 76% of the baseline: a baseline of 1.0 must drop under
        // 0.76.
        MachineTestSupport.check(slowed < speed * 0.76,
                "Starved Feed did not slow the Assembler: " + speed + " -> " + slowed);

        // The active part gates assembly.
        assembler.workOrderWork(BatteryAssemblerBlockEntity.assemblyReport(new ItemStack(
                BuiltInRegistries.ITEM.get(CyvaZo.id("titanium_servo")))));
        // The servo reports stage 0 and fails the STAGE 2 filter. This report for 2 cells matches,
        // so progress is 2 of the part's 3.
        assembler.workOrderWork(BatteryAssemblerBlockEntity.assemblyReport(new ItemStack(
                BuiltInRegistries.ITEM.get(CyvaZo.id("copper_battery_cell")), 2)));
        MachineTestSupport.check(assembler.workOrders().activeOrder().totalProgress() == 2,
                "Only the Battery Cells should count: " + assembler.workOrders());

        // Break it: the loaded chips survive in the drop.
        List<ItemStack> drops = Block.getDrops(helper.getBlockState(pos),
                helper.getLevel(), helper.absolutePos(pos), assembler);
        // Block.getDrops computes the loot without breaking the block, so the assembler is still
        // there for the bay click that follows. The drop must carry a WORK_ORDERS component equal
        // to the loaded orders.
        MachineTestSupport.check(drops.stream().anyMatch(stack ->
                        assembler.workOrders().equals(stack.get(ModDataComponents.WORK_ORDERS.get()))),
                "The dropped Assembler lost its chips: " + drops);

        // And the chip comes back out of its bay.
        menu.clicked(firstBay(menu), 0, ClickType.PICKUP, player);
        // Picking the chip up must empty the orders and leave a job chip on the cursor.
        MachineTestSupport.check(assembler.workOrders().isEmpty()
                        && JobChipItem.isWorkOrder(menu.getCarried()),
                "The chip did not come back out of its bay");
        helper.succeed();
    }

    /**
     * Stops at the first drive bay, so only the slots before the bays are searched. Like the
     * furnace helper, it moves at most one stack and does nothing when no slot matches.
     */
    private static void shiftClick(BatteryAssemblerMenu menu, Player player, int inventorySlot) {
        for (int index = 0; index < firstBay(menu); index++) {
            Slot slot = menu.getSlot(index);
            if (slot.container == player.getInventory()
                    && slot.getContainerSlot() == inventorySlot) {
                menu.quickMoveStack(player, index);
                return;
            }
        }
    }

    /**
     * Index of the first DriveBaySlot in menu order; it throws if the menu has none.
     */
    private static int firstBay(BatteryAssemblerMenu menu) {
        for (int index = 0; index < menu.slots.size(); index++) {
            if (menu.getSlot(index) instanceof DriveBaySlot) {
                return index;
            }
        }
        throw new IllegalStateException("The menu has no drive bays");
    }
}
