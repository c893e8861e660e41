/*
 * Game tests for when a Metal Press menu shows the Orders tab to a player, as reported by
 * workOrdersShown() on a freshly built menu. A mock survival player starts without the tab. Any of
 * three things shows it: carrying a Job Chip, opening a Dispatch Terminal's menu, or opening a
 * press that holds a loaded work order. WorkOrderDiscovery.found(player) holds the per-player
 * flag. The first test shows that once the flag is set it stays set after the chip leaves the
 * inventory.
 */
package com.cyvazo.gametest;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.blockentity.DispatchTerminalBlockEntity;
import com.cyvazo.content.blockentity.MetalPressBlockEntity;
import com.cyvazo.content.menu.MetalPressMenu;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.workorder.WorkOrderDiscovery;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.workorder.LoadedWorkOrder;
import com.cyvazo.rpg.workorder.MachineWorkOrders;
import com.cyvazo.rpg.workorder.WorkFilter;
import com.cyvazo.rpg.workorder.WorkObjective;
import com.cyvazo.rpg.workorder.WorkObjectiveType;
import com.cyvazo.rpg.workorder.WorkOrder;
import com.cyvazo.rpg.workorder.WorkPart;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** When a machine menu shows the Orders tab to a player. */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class WorkOrderDiscoveryGameTests {
    /**
     * The press and the terminal are two blocks apart along x, so both can be placed in one test.
     */
    private static final BlockPos MACHINE = new BlockPos(2, 1, 2);
    private static final BlockPos TERMINAL = new BlockPos(4, 1, 2);

    private WorkOrderDiscoveryGameTests() {}

    @GameTest(template = "gametest_empty")
    public static void carryingAChipShowsTheTab(GameTestHelper helper) {
        MetalPressBlockEntity press = MachineTestSupport.place(helper, MACHINE, ModBlocks.CRUDE_METAL_PRESS.get(), MetalPressBlockEntity.class);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The assertion is negated: a new player with an empty inventory must not see the tab yet.
        MachineTestSupport.check(!menu(press, player).workOrdersShown(), "A new player sees the Orders tab");

        player.getInventory().setItem(0, new ItemStack(ModItems.JOB_CHIP.get()));
        // A new menu is built for each check, so the result shows the player's state at that
        // moment.
        MachineTestSupport.check(menu(press, player).workOrdersShown(), "Carrying a Job Chip did not show the Orders tab");
        // Once shown, the tab stays even after the chip is gone.
        player.getInventory().clearContent();
        // After clearContent the inventory is empty again, yet a new menu must still show the tab.
        // This proves that discovery is remembered per player.
        MachineTestSupport.check(menu(press, player).workOrdersShown(), "The Orders tab hid again once the chip left the inventory");
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void openingTheTerminalShowsTheTab(GameTestHelper helper) {
        MetalPressBlockEntity press = MachineTestSupport.place(helper, MACHINE, ModBlocks.CRUDE_METAL_PRESS.get(), MetalPressBlockEntity.class);
        DispatchTerminalBlockEntity terminal = MachineTestSupport.place(helper, TERMINAL, ModBlocks.DISPATCH_TERMINAL.get(), DispatchTerminalBlockEntity.class);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        // Opening the terminal's menu counts as finding work orders.
        terminal.createMenu(1, player.getInventory(), player);

        // The && checks found(player) before any press menu is built, so creating the terminal's
        // menu by itself must have set the flag.
        MachineTestSupport.check(WorkOrderDiscovery.found(player) && menu(press, player).workOrdersShown(), "Opening a Dispatch Terminal did not show the Orders tab");
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void aLoadedChipShowsTheTab(GameTestHelper helper) {
        MetalPressBlockEntity press = MachineTestSupport.place(helper, MACHINE, ModBlocks.CRUDE_METAL_PRESS.get(), MetalPressBlockEntity.class);
        // A plates order for the metal press, built with its objective and numeric settings as
        // given. It is loaded with no machine traits, so only the order's presence matters here.
        WorkOrder plates = new WorkOrder("metal_press", 1, new WorkObjective(CyvaZo.id("plates"), new WorkPart(WorkObjectiveType.PRESS, WorkFilter.GROUP, 0, "plate", 2L)), 3, 0, 100, 0);
        press.setWorkOrders(MachineWorkOrders.EMPTY.withLoaded(new LoadedWorkOrder(plates, MachineTraits.EMPTY)));

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The press menu is built before found(player) is checked, so opening a press with a
        // loaded order must both show the tab and record the discovery.
        MachineTestSupport.check(menu(press, player).workOrdersShown() && WorkOrderDiscovery.found(player), "A machine with a loaded chip hid its Orders tab");
        helper.succeed();
    }

    /**
     * Builds a new Metal Press menu for the player with container id 1. The cast relies on the
     * press returning a MetalPressMenu.
     */
    private static MetalPressMenu menu(MetalPressBlockEntity press, Player player) {
        return (MetalPressMenu)press.createMenu(1, player.getInventory(), player);
    }
}
