/*
 * Game tests that check Gear installed in a Tool Bench, whether moved by shift-click in its menu
 * or set straight into its inventory, shows up at once in the bench inventory and in the
 * block-state flags HAS_TINY_ANVIL and HAS_ENERGY_CONNECTOR. Each test places a bench at BENCH,
 * reads its block entity and checks the state right after each change, with no ticks in between.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.block.ToolBenchBlock;
import com.cyvazo.content.blockentity.ToolBenchBlockEntity;
import com.cyvazo.content.cable.EnergyConnectorTier;
import com.cyvazo.content.menu.ToolBenchMenu;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Game tests for the Tool Bench. */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class ToolBenchGameTests {
    private static final BlockPos BENCH = new BlockPos(2, 2, 2);
    /**
     * Menu slot index that this test treats as player hotbar slot 0, with +1 as hotbar slot 1; it
     * has to match ToolBenchMenu's slot layout, or the shift-clicks would move other slots.
     */
    private static final int FIRST_HOTBAR_SLOT = 38;

    private ToolBenchGameTests() {}

    @GameTest(template = "gametest_empty")
    public static void gearShiftClicksFromBuildTab(GameTestHelper helper) {
        // Setting the block creates its block entity, which the cast below expects to be a
        // ToolBenchBlockEntity.
        helper.setBlock(BENCH, ModBlocks.TOOL_BENCH.get());
        var bench = (ToolBenchBlockEntity) helper.getBlockEntity(BENCH);
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.getInventory().setItem(0, new ItemStack(ModItems.TINY_ANVIL.get()));
        player.getInventory().setItem(1, new ItemStack(ModItems.energyConnector(EnergyConnectorTier.BASIC).get()));
        // The menu is built directly with container id 0 on the player's inventory and this bench,
        // with no screen opened.
        var menu = new ToolBenchMenu(0, player.getInventory(), bench);

        // Tab 0 is the Build tab; the shift-clicks below must install Gear while that tab is
        // selected.
        MachineTestSupport.check(menu.selectedTab() == 0, "The menu should open on the Build tab");
        // Each shift-click moves one hotbar slot: the Tiny Anvil from hotbar 0, then the Energy
        // Connector from hotbar 1.
        menu.quickMoveStack(player, FIRST_HOTBAR_SLOT);
        menu.quickMoveStack(player, FIRST_HOTBAR_SLOT + 1);
        // Bench slot 4 must receive the anvil and slot 7 the connector, the same slot the second
        // test sets directly.
        MachineTestSupport.check(bench.getInventory().getStackInSlot(4).is(ModItems.TINY_ANVIL.get()),
                "A shift-clicked Tiny Anvil should install from the Build tab");
        MachineTestSupport.check(!bench.getInventory().getStackInSlot(7).isEmpty(),
                "A shift-clicked Energy Connector should install from the Build tab");
        MachineTestSupport.check(player.getInventory().getItem(0).isEmpty()
                && player.getInventory().getItem(1).isEmpty(),
                "Installed Gear should leave the player's hotbar");
        // Both flags are read right after quickMoveStack, so installing through the menu must
        // update the block state at once.
        MachineTestSupport.check(helper.getBlockState(BENCH).getValue(ToolBenchBlock.HAS_TINY_ANVIL),
                "The bench should show the installed anvil");
        MachineTestSupport.check(helper.getBlockState(BENCH).getValue(ToolBenchBlock.HAS_ENERGY_CONNECTOR),
                "The bench should show the cable port");
        helper.succeed();
    }

    /** The HAS_ENERGY_CONNECTOR state must follow the stored connector exactly. */
    @GameTest(template = "gametest_empty")
    public static void cablePortFollowsConnector(GameTestHelper helper) {
        helper.setBlock(BENCH, ModBlocks.TOOL_BENCH.get());
        var bench = (ToolBenchBlockEntity) helper.getBlockEntity(BENCH);
        // A freshly set bench starts with the connector flag off.
        MachineTestSupport.check(!helper.getBlockState(BENCH).getValue(ToolBenchBlock.HAS_ENERGY_CONNECTOR),
                "A new bench should have no cable port");

        // Writing slot 7 directly, with no menu involved, must also switch the flag on at once.
        bench.getInventory().setStackInSlot(7,
                new ItemStack(ModItems.energyConnector(EnergyConnectorTier.BASIC).get()));
        MachineTestSupport.check(helper.getBlockState(BENCH).getValue(ToolBenchBlock.HAS_ENERGY_CONNECTOR),
                "An installed connector should show the port");
        // Emptying slot 7 must switch the flag back off, so the flag follows the stored connector
        // both ways.
        bench.getInventory().setStackInSlot(7, ItemStack.EMPTY);
        MachineTestSupport.check(!helper.getBlockState(BENCH).getValue(ToolBenchBlock.HAS_ENERGY_CONNECTOR),
                "Removing the connector should hide the port");
        helper.succeed();
    }
}
