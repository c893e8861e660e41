/*
 * Tests the Forestry Cart's work-order chips from start to finish. A cart entity and a mock
 * survival player are created directly in the level. Two Job Chips go into the player's first two
 * inventory slots: one holds a crusher order and the other a forestry order carrying a Starved
 * Feed condition. The test opens the cart menu, switches tabs, and shift-clicks each chip through
 * shiftClick. It then activates the order, checks the speed penalty, sends two work reports, and
 * round-trips the cart through NBT.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.entity.ForestryCartEntity;
import com.cyvazo.content.menu.ForestryCartMenu;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The Forestry Cart's Job Chips: loading a chip from the Orders tab, counting work reports, and
 * persisting through a save.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class ForestryWorkOrderGameTests {
    /**
     * Holds only static test methods and is never instantiated.
     */
    private ForestryWorkOrderGameTests() {
    }

    /**
     * Shift-click from the inventory loads a Forestry Job Chip but not a Crusher one, the chip's
     * conditions take effect, and scoped reports (logs + crops) advance the same order.
     */
    @GameTest(template = "gametest_empty")
    public static void cartRunsJobChips(GameTestHelper helper) {
        // Converts a point relative to the test structure into world coordinates, so the cart
        // spawns inside the test area.
        Vec3 at = helper.absoluteVec(new Vec3(2.5, 1.1, 2.5));
        ForestryCartEntity cart = new ForestryCartEntity(helper.getLevel(), at.x, at.y, at.z);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        // Rolls the starved_feed condition with the value 3 and a RandomSource seeded with 5, so
        // the rolled condition is the same on every run.
        com.cyvazo.rpg.MachineTraits starved = new com.cyvazo.rpg.MachineTraits(
                com.cyvazo.rpg.Rarity.MAGIC, 0,
                java.util.List.of(com.cyvazo.rpg.workorder.WorkOrderConditions.get("starved_feed")
                        .definition().roll(3, net.minecraft.util.RandomSource.create(5L))),
                java.util.List.of());
        // The forestry order has two HARVEST parts scoped by group: 20 logs and 4 crops. The
        // progress list checked later follows this part order.
        com.cyvazo.rpg.workorder.WorkOrder logs = new com.cyvazo.rpg.workorder.WorkOrder(
                "forestry", 2, new com.cyvazo.rpg.workorder.WorkObjective(
                        com.cyvazo.CyvaZo.id("logs"),
                        java.util.List.of(
                                new com.cyvazo.rpg.workorder.WorkPart(
                                        com.cyvazo.rpg.workorder.WorkObjectiveType.HARVEST,
                                        com.cyvazo.rpg.workorder.WorkFilter.GROUP,
                                        0, "logs", 20L),
                                new com.cyvazo.rpg.workorder.WorkPart(
                                        com.cyvazo.rpg.workorder.WorkObjectiveType.HARVEST,
                                        com.cyvazo.rpg.workorder.WorkFilter.GROUP,
                                        0, "crops", 4L)),
                        0),
                4, 0, 100, 0);
        // A single-part CRUSH order; the cart must refuse the chip that carries it.
        com.cyvazo.rpg.workorder.WorkOrder crusher = new com.cyvazo.rpg.workorder.WorkOrder(
                "crusher", 1, new com.cyvazo.rpg.workorder.WorkObjective(
                        com.cyvazo.CyvaZo.id("crush"),
                        new com.cyvazo.rpg.workorder.WorkPart(
                                com.cyvazo.rpg.workorder.WorkObjectiveType.CRUSH,
                                com.cyvazo.rpg.workorder.WorkFilter.ANY,
                                0, "", 10L)),
                4, 0, 100, 0);
        player.getInventory().setItem(0, com.cyvazo.content.item.JobChipItem.of(
                com.cyvazo.content.registry.ModItems.JOB_CHIP.get(), crusher, com.cyvazo.rpg.MachineTraits.EMPTY));
        player.getInventory().setItem(1, com.cyvazo.content.item.JobChipItem.of(
                com.cyvazo.content.registry.ModItems.JOB_CHIP.get(), logs, starved));
        // Records processing speed before any chip is loaded, to serve as the baseline for the
        // Starved Feed check.
        double speed = cart.effectiveStats().value(com.cyvazo.rpg.MachineStat.PROCESSING_SPEED);
        ForestryCartMenu menu = (ForestryCartMenu) cart.createMenu(1, player.getInventory(), player);
        // The button click must report success and leave tab 3 selected before any chip is
        // shift-clicked.
        MachineTestSupport.check(menu.clickMenuButton(player, 1000003) && menu.selectedTab() == 3,
                "The cart menu did not open the Orders tab");
        shiftClick(menu, player, 0);
        // The crusher chip in inventory slot 0 is offered first, and the cart's order list must
        // still be empty afterwards.
        MachineTestSupport.check(cart.workOrders().isEmpty(), "The cart loaded a Crusher chip");
        shiftClick(menu, player, 1);
        // A loaded chip starts inactive (active index -1), and only the "activate" operation with
        // index "0" makes it the active order.
        MachineTestSupport.check(cart.workOrders().orders().size() == 1
                        && cart.workOrders().active() == -1
                        && com.cyvazo.content.workorder.WorkOrderOperations.perform(
                                player, cart, "activate", "0")
                        && cart.workOrders().active() == 0,
                "The cart did not load its chip: " + cart.workOrders());
        // The check runs after activation; for example, a baseline speed of 1.0 must fall below
        // 0.76.
        MachineTestSupport.check(cart.effectiveStats().value(com.cyvazo.rpg.MachineStat.PROCESSING_SPEED)
                < speed * 0.76, "Starved Feed did not slow the cart");

        // One report for the logs group and one for the crops group.
        cart.workOrderWork(new com.cyvazo.rpg.workorder.WorkReport(
                com.cyvazo.rpg.workorder.WorkObjectiveType.HARVEST, 2, 0, "", 12L, "logs"));
        // This report names the crops group and wheat, so it should advance the second part only;
        // with the earlier report the progress becomes 12 of 20 logs and 1 of 4 crops.
        cart.workOrderWork(new com.cyvazo.rpg.workorder.WorkReport(
                com.cyvazo.rpg.workorder.WorkObjectiveType.HARVEST, 0, 0,
                "minecraft:wheat", 1L, "crops"));
        MachineTestSupport.check(cart.workOrders().activeOrder().progress().equals(java.util.List.of(12L, 1L)),
                "Logs and crops did not count: " + cart.workOrders());
        // Saves into a fresh tag and loads it into a second cart, so equality can only hold if the
        // chips and their progress come through serialization.
        net.minecraft.nbt.CompoundTag saved = cart.saveWithoutId(new net.minecraft.nbt.CompoundTag());
        ForestryCartEntity loaded = new ForestryCartEntity(helper.getLevel(), at.x, at.y, at.z);
        loaded.load(saved);
        MachineTestSupport.check(loaded.workOrders().equals(cart.workOrders()),
                "The cart lost its chips through a save: " + loaded.workOrders());
        helper.succeed();
    }

    /**
     * Makes no move and fails nothing when no menu slot maps to the requested inventory slot, so
     * the checks after the call must detect that case.
     */
    private static void shiftClick(ForestryCartMenu menu, Player player, int inventorySlot) {
        // Finds the menu slot showing the given player inventory slot; the last three slots are skipped.
        for (int index = 0; index < menu.slots.size() - 3; index++) {
            net.minecraft.world.inventory.Slot slot = menu.getSlot(index);
            if (slot.container == player.getInventory() && slot.getContainerSlot() == inventorySlot) {
                // Hands the slot to the menu's own shift-click routing, which decides whether the
                // chip is accepted.
                menu.quickMoveStack(player, index);
                return;
            }
        }
    }
}
