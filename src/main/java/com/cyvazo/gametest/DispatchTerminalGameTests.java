/*
 * Game tests that check the dispatch terminal's offer of six job chips from several sides: when it
 * gets filled, taking and rerolling orders through its menu, the lamp count in the block state,
 * and keeping the offer when the block is dropped. Each test places a fresh terminal in the empty
 * template through MachineTestSupport.place and asserts each step with MachineTestSupport.check.
 * The helper.succeed call comes last, so any failed check ends the test before it passes.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.block.DispatchTerminalBlock;
import com.cyvazo.content.blockentity.DispatchTerminalBlockEntity;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.menu.DispatchTerminalMenu;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.workorder.WorkOrderRewards;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * With template prefixing turned off, the template name "gametest_empty" is used as written rather
 * than being joined to the class name.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class DispatchTerminalGameTests {
    /**
     * The class only holds static test methods, so it is never instantiated.
     */
    private DispatchTerminalGameTests() {
    }

    @GameTest(template = "gametest_empty")
    public static void terminalListsDownloadsAndRefreshes(final GameTestHelper helper) {
        final var terminal = MachineTestSupport.place(helper, new BlockPos(2, 1, 2),
                ModBlocks.DISPATCH_TERMINAL.get(), DispatchTerminalBlockEntity.class);
        // A placed terminal has no offer until something asks for one.
        MachineTestSupport.check(!terminal.filled(), "A new terminal started filled");

        final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Opening a menu is one trigger that rolls the offer, so the filled check directly after
        // it depends on this call.
        final var menu = (DispatchTerminalMenu) terminal.createMenu(1, player.getInventory(), player);
        MachineTestSupport.check(terminal.filled(), "Opening a new terminal did not fill its offer");
        // The offer has six slots, and each must hold a stack that JobChipItem.data can parse.
        for (int slot = 0; slot < 6; slot++) {
            MachineTestSupport.check(
                    JobChipItem.data(terminal.offers().getStackInSlot(slot)) != null,
                    "Offer " + slot + " is not a readable order");
        }
        // Menu slot 0 mirrors offer slot 0. It refuses both placing and pickup, so an order can
        // leave only through the take button.
        MachineTestSupport.check(
                !menu.getSlot(0).mayPlace(new ItemStack(ModItems.JOB_CHIP.get()))
                        && !menu.getSlot(0).mayPickup(player),
                "An offer slot accepted a placed order or a direct pickup");

        // Copied before the take so the later comparison uses the order as it was offered.
        final ItemStack offered = terminal.offers().getStackInSlot(0).copy();
        MachineTestSupport.check(!WorkOrderRewards.items(
                        JobChipItem.data(offered).rewards()).isEmpty(),
                "An offered order lists no rewards");

        // Button 1 takes the selected order
        MachineTestSupport.check(
                menu.clickMenuButton(player, 1),
                "Take failed");
        // The selection is still on slot 0, which is now empty, so a second take must fail.
        MachineTestSupport.check(
                !menu.clickMenuButton(player, 1),
                "Take worked on an empty slot");
        MachineTestSupport.check(terminal.offers().getStackInSlot(0).isEmpty(),
                "Taking an order did not empty its slot");
        MachineTestSupport.check(
                ItemStack.isSameItemSameComponents(firstOrder(player), offered),
                "Taking an order did not put it in the inventory");

        // Being filled means an offer was rolled, not that all six slots are full, so ensureFilled
        // leaves the gap from the take alone.
        terminal.ensureFilled();
        MachineTestSupport.check(terminal.offers().getStackInSlot(0).isEmpty(),
                "A filled terminal refilled a taken slot on its own");
        // Button 0 rerolls the offer
        MachineTestSupport.check(
                !menu.clickMenuButton(player, 0),
                "Reroll worked without a Requisition");
        MachineTestSupport.check(terminal.offers().getStackInSlot(0).isEmpty(),
                "A refused Reroll changed the offer");

        // Two Requisitions are given so that exactly one remaining proves a single one was spent.
        player.getInventory().add(new ItemStack(ModItems.REQUISITION.get(), 2));
        // Snapshot of slot 1, used to tell whether the reroll replaced the existing orders and not
        // only the gap.
        final ItemStack before = terminal.offers().getStackInSlot(1).copy();
        MachineTestSupport.check(
                menu.clickMenuButton(player, 0),
                "Reroll failed with a Requisition");
        MachineTestSupport.check(
                !terminal.offers().getStackInSlot(0).isEmpty(),
                "Reroll did not refill the taken slot");
        MachineTestSupport.check(DispatchTerminalMenu
                        .requisitionSlot(player.getInventory()) >= 0
                && player.getInventory().getItem(DispatchTerminalMenu
                        .requisitionSlot(player.getInventory())).getCount() == 1,
                "Reroll did not spend exactly one Requisition");
        // Passes if slot 1 differs from its snapshot or the refilled slot 0 differs from slot 1.
        // Either one shows that a new roll happened.
        MachineTestSupport.check(
                !ItemStack.isSameItemSameComponents(before, terminal.offers().getStackInSlot(1))
                        || !ItemStack.isSameItemSameComponents(terminal.offers().getStackInSlot(0),
                                terminal.offers().getStackInSlot(1)),
                "Reroll left the offer unchanged");
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void lampsFollowTheListing(final GameTestHelper helper) {
        final BlockPos pos = new BlockPos(2, 1, 2);
        final var terminal = MachineTestSupport.place(helper, pos,
                ModBlocks.DISPATCH_TERMINAL.get(), DispatchTerminalBlockEntity.class);
        // LISTINGS counts the lit lamps, one for each occupied offer slot.
        MachineTestSupport.check(
                helper.getBlockState(pos).getValue(DispatchTerminalBlock.LISTINGS) == 0,
                "A new terminal lights lamps");

        MachineTestSupport.check(terminal.ensureFilled(), "The terminal could not roll an offer");
        MachineTestSupport.check(
                helper.getBlockState(pos).getValue(DispatchTerminalBlock.LISTINGS)
                        == 6,
                "A full terminal does not light six lamps");
        // Simulate is false, so the order is really removed. The block state should drop from 6 to
        // 5 without any menu involved.
        terminal.offers().extractItem(4, 1, false);
        MachineTestSupport.check(
                helper.getBlockState(pos).getValue(DispatchTerminalBlock.LISTINGS)
                        == 5,
                "Downloading a job left its lamp lit");
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void droppedTerminalKeepsItsListing(final GameTestHelper helper) {
        final BlockPos pos = new BlockPos(1, 1, 2);
        final var terminal = MachineTestSupport.place(helper, pos,
                ModBlocks.DISPATCH_TERMINAL.get(), DispatchTerminalBlockEntity.class);
        MachineTestSupport.check(terminal.ensureFilled(), "The terminal could not roll an offer");
        // Slot 2 is emptied before the drop, so the test can check that a gap survives the item
        // round trip.
        terminal.offers().extractItem(2, 1, false);

        // The block entity is passed so the drops can carry its data into the item.
        final List<ItemStack> drops = Block.getDrops(helper.getBlockState(pos),
                helper.getLevel(), helper.absolutePos(pos), terminal);
        final ItemStack dropped = drops.stream()
                .filter(stack -> stack.is(ModItems.DISPATCH_TERMINAL.get()))
                .findFirst().orElse(ItemStack.EMPTY);
        // The offer travels on the dropped item as its container component.
        MachineTestSupport.check(dropped.has(DataComponents.CONTAINER),
                "The dropped terminal lost its offer");

        // A second terminal at another position receives the item's data, as if the dropped item
        // had been placed again.
        final var placed = MachineTestSupport.place(helper, new BlockPos(3, 1, 2),
                ModBlocks.DISPATCH_TERMINAL.get(), DispatchTerminalBlockEntity.class);
        placed.applyComponentsFromItemStack(dropped);
        // After loading, the terminal must count as filled so that nothing rerolls slot 2.
        MachineTestSupport.check(placed.filled() && placed.offers().getStackInSlot(2).isEmpty(),
                "The placed terminal refilled its taken slot");
        // Every slot, the empty one included, must match the source terminal.
        for (int slot = 0; slot < 6; slot++) {
            MachineTestSupport.check(ItemStack.isSameItemSameComponents(
                            placed.offers().getStackInSlot(slot),
                            terminal.offers().getStackInSlot(slot)),
                    "The placed terminal changed offer " + slot);
        }
        helper.succeed();
    }

    /**
     * Returns the first work-order stack in inventory order, or EMPTY. It returns the inventory's
     * own stack rather than a copy.
     */
    private static ItemStack firstOrder(final Player player) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (JobChipItem.isWorkOrder(player.getInventory().getItem(slot))) {
                return player.getInventory().getItem(slot);
            }
        }
        return ItemStack.EMPTY;
    }
}
