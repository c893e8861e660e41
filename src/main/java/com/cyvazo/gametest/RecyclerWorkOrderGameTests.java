/*
 * Game test for a component recycler working through a job chip. It places an iron-chassis
 * recycler with an iron disassembly head, gives a mock player chips of two stages, opens the menu
 * on the Orders tab and shift-clicks the chips in. The loadable chip is activated and input and
 * power are supplied. The test then polls until the job is fulfilled and the recycler's drops
 * carry its loaded orders.
 */
package com.cyvazo.gametest;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.blockentity.ComponentRecyclerBlockEntity;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.menu.ComponentRecyclerMenu;
import com.cyvazo.content.menu.DriveBaySlot;
import com.cyvazo.content.recycling.ComponentRecyclerChassis;
import com.cyvazo.content.recycling.DisassemblyHeadMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.workorder.WorkOrderOperations;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.workorder.LoadedWorkOrder;
import com.cyvazo.rpg.workorder.WorkFilter;
import com.cyvazo.rpg.workorder.WorkObjective;
import com.cyvazo.rpg.workorder.WorkObjectiveType;
import com.cyvazo.rpg.workorder.WorkOrder;
import com.cyvazo.rpg.workorder.WorkPart;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class RecyclerWorkOrderGameTests {
    private static final BlockPos MACHINE = new BlockPos(2, 1, 2);

    private RecyclerWorkOrderGameTests() {
    }

    /**
     * A recycler with a loaded, active job chip counts its recycles toward the job and
     * keeps its chips when broken.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 1200)
    public static void recyclingCountsTowardTheJob(final GameTestHelper helper) {
        final ComponentRecyclerBlockEntity recycler = MachineTestSupport.place(
                helper, MACHINE, ModBlocks.componentRecycler(ComponentRecyclerChassis.IRON).get(),
                ComponentRecyclerBlockEntity.class);
        recycler.getGearInventory().setStackInSlot(
                1, new ItemStack(ModItems.disassemblyHead(DisassemblyHeadMaterial.IRON).get()));

        final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Player inventory slot 0 holds the stage-4 chip and slot 1 the stage-1 chip; shiftClick
        // addresses them by these numbers.
        player.getInventory().setItem(0, chip(4));
        player.getInventory().setItem(1, chip(1));

        // The Orders tab opens from the menu.
        final ComponentRecyclerMenu menu =
                (ComponentRecyclerMenu) recycler.createMenu(1, player.getInventory(), player);
        // The button click must report success and leave tab 4 selected.
        MachineTestSupport.check(menu.clickMenuButton(player, 1000004)
                        && menu.selectedTab() == 4,
                "The recycler menu did not open the Orders tab");

        // Only the chip within the chassis's stage is loaded.
        shiftClick(menu, player, 0);
        MachineTestSupport.check(recycler.workOrders().isEmpty(), "A Stage 1 recycler loaded a Stage 4 chip");
        shiftClick(menu, player, 1);
        // Both the block entity's orders and the menu's work order view must show one chip, so the
        // load reaches the menu as well.
        MachineTestSupport.check(recycler.workOrders().orders().size() == 1
                        && menu.workOrderView().slots().size() == 1,
                "The recycler did not load and sync its chip: " + recycler.workOrders());

        // Activates the order at index 0, the only one loaded.
        MachineTestSupport.check(WorkOrderOperations.perform(player, recycler, "activate", "0"),
                "The recycler refused to activate its chip");

        // Two recycles make one item of work.
        recycler.getProcessInventory().setStackInSlot(
                0, new ItemStack(BuiltInRegistries.ITEM.get(CyvaZo.id("broken_circuit")), 2));
        // Energy is supplied every tick, through the storage returned for a null side.
        MachineTestSupport.powerEachTick(helper, recycler.getEnergyStorage(null));
        // succeedWhen reruns this block each tick until it completes without a failed check, so
        // each check here acts as a wait condition until the 1200-tick timeout.
        helper.succeedWhen(() -> {
            final LoadedWorkOrder job =
                    recycler.workOrders().orders().isEmpty() ? null : recycler.workOrders().orders().getFirst();
            MachineTestSupport.check(job != null && job.fulfilled(),
                    "Waiting for two recycles to make one item of work: " + recycler.workOrders()
                            + "; " + MachineTestSupport.describe(recycler));
            final List<ItemStack> drops = Block.getDrops(helper.getBlockState(MACHINE),
                    helper.getLevel(), helper.absolutePos(MACHINE), recycler);
            // Some drop must carry a WORK_ORDERS component equal to the recycler's live work
            // orders.
            MachineTestSupport.check(drops.stream().anyMatch(stack -> recycler.workOrders().equals(
                            stack.get(ModDataComponents.WORK_ORDERS.get()))),
                    "The dropped recycler lost its chips: " + drops);
        });
    }

    /**
     * Builds a chip holding one recycle objective with WorkFilter.ANY at the given stage; the
     * other constructor values stay fixed for every chip.
     */
    private static ItemStack chip(final int stage) {
        final WorkOrder order = new WorkOrder("component_recycler", 1,
                new WorkObjective(CyvaZo.id("recycle"), new WorkPart(
                        WorkObjectiveType.RECYCLE, WorkFilter.ANY, 0, "", 1L)),
                stage, 0, 100, 0);
        return JobChipItem.of(
                ModItems.JOB_CHIP.get(), order, MachineTraits.EMPTY);
    }

    /**
     * Finds the menu slot backed by the given player inventory slot and quick-moves it, as a
     * shift-click would. Only slots before the first drive bay are scanned, and if none matches
     * nothing happens.
     */
    private static void shiftClick(
            final ComponentRecyclerMenu menu, final Player player, final int inventorySlot) {
        for (int index = 0; index < firstBay(menu); index++) {
            final Slot slot = menu.getSlot(index);
            if (slot.container == player.getInventory() && slot.getContainerSlot() == inventorySlot) {
                menu.quickMoveStack(player, index);
                return;
            }
        }
    }

    /**
     * Index of the first DriveBaySlot in menu order; a menu with none throws
     * IllegalStateException.
     */
    private static int firstBay(final ComponentRecyclerMenu menu) {
        for (int index = 0; index < menu.slots.size(); index++) {
            if (menu.getSlot(index) instanceof DriveBaySlot) {
                return index;
            }
        }
        throw new IllegalStateException("The menu has no drive bays");
    }
}
