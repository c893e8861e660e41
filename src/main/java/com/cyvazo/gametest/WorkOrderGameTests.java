/*
 * Runs in-world game tests of Work Orders, mostly on a Steel Crusher and once on every Work Order
 * machine family. They cover loading Job Chips into drive bays through the Crusher menu,
 * activating, rushing, pausing, abandoning and pulling chips, finishing an order into a Completed
 * Job Chip, and redeeming that chip for rewards. Most tests place a machine with steelCrusher,
 * build chips with order and open the menu on its Orders tab with ordersMenu. They then move chips
 * with shiftIntoBay, bay clicks or WorkOrderOperations.perform string commands, and check
 * workOrders() after each step. Other tests read the lamp block state, the synced menu data,
 * recipe-derived eligibility lists and loot-table JSON.
 */
package com.cyvazo.gametest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.block.WorkOrderMachineBlock;
import com.cyvazo.content.blockentity.AlloyFurnaceBlockEntity;
import com.cyvazo.content.blockentity.BaseMachineBlockEntity;
import com.cyvazo.content.blockentity.BatteryAssemblerBlockEntity;
import com.cyvazo.content.blockentity.ComponentRecyclerBlockEntity;
import com.cyvazo.content.blockentity.CrusherBlockEntity;
import com.cyvazo.content.blockentity.FurnaceBlockEntity;
import com.cyvazo.content.blockentity.IdentifierBlockEntity;
import com.cyvazo.content.blockentity.MelterBlockEntity;
import com.cyvazo.content.blockentity.MetalPressBlockEntity;
import com.cyvazo.content.blockentity.ResonanceCalibratorBlockEntity;
import com.cyvazo.content.calibration.ResonanceCalibratorChassis;
import com.cyvazo.content.item.CompletedJobChipItem;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.loot.ChallengeContext;
import com.cyvazo.content.loot.ChallengeLoot;
import com.cyvazo.content.machine.AlloyFurnaceChassisMaterial;
import com.cyvazo.content.machine.CrushHeadMaterial;
import com.cyvazo.content.machine.CrusherChassisMaterial;
import com.cyvazo.content.machine.FurnaceChassisMaterial;
import com.cyvazo.content.menu.CrusherMenu;
import com.cyvazo.content.menu.DriveBaySlot;
import com.cyvazo.content.menu.MasteryMenuSupport;
import com.cyvazo.content.menu.WorkOrderMenuSupport;
import com.cyvazo.content.recycling.ComponentRecyclerChassis;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModRecipes;
import com.cyvazo.content.workorder.WorkOrderEligibility;
import com.cyvazo.content.workorder.WorkOrderOperations;
import com.cyvazo.content.workorder.WorkOrderRewards;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.ModifierOperation;
import com.cyvazo.rpg.ModifierSlot;
import com.cyvazo.rpg.Rarity;
import com.cyvazo.rpg.workorder.FulfilledWorkOrder;
import com.cyvazo.rpg.workorder.LoadedWorkOrder;
import com.cyvazo.rpg.workorder.MachineWorkOrders;
import com.cyvazo.rpg.workorder.WorkFilter;
import com.cyvazo.rpg.workorder.WorkObjective;
import com.cyvazo.rpg.workorder.WorkObjectiveType;
import com.cyvazo.rpg.workorder.WorkOrder;
import com.cyvazo.rpg.workorder.WorkOrderConditions;
import com.cyvazo.rpg.workorder.WorkOrderHost;
import com.cyvazo.rpg.workorder.WorkOrderProgress;
import com.cyvazo.rpg.workorder.WorkOrderRules;
import com.cyvazo.rpg.workorder.WorkPart;
import com.cyvazo.rpg.workorder.WorkReport;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.RegistryOps;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** The Work Order's arc, from loading a chip to redeeming it, and the bay rules around it. */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class WorkOrderGameTests {
    /** The coordinate most tests place their Crusher at. */
    private static final int LEFT = 2;

    /**
     * Holds only static tests and helpers, so the private constructor keeps it from being
     * instantiated.
     */
    private WorkOrderGameTests() {
    }

    /** A chip is loaded after five refusals, activated, finishes, yields a Completed Job Chip, and pays out. */
    @GameTest(template = "gametest_empty", timeoutTicks = 2_400)
    public static void crusherFulfilsAWorkOrder(GameTestHelper helper) {
        // LEFT is 2, so the Crusher stands at (2, 1, 2) relative to the test structure, and the
        // item search box later is centred there.
        var pos = new BlockPos(LEFT, 1, LEFT);
        var crusher = steelCrusher(helper, pos);
        // Puts a Steel crush head into inventory slot 2 before any crushing, so the raw iron and
        // nickel fed into slot 0 later can be processed.
        crusher.getInventory().setStackInSlot(2, new ItemStack(ModItems.crushHead(CrushHeadMaterial.STEEL).get()));
        // A survival mock player supplies the inventory slots that shiftIntoBay moves chips out
        // of, and the hand that later redeems the finished chip.
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Five items the Crusher must refuse, then the one chip that fits.
        player.getInventory().setItem(0, new ItemStack(Items.PAPER));
        // The helper order(family, tier, minStage, minMasteryLevel) makes each refused chip differ
        // from the accepted chip in slot 5 by one argument: stage 5 here, the furnace family next,
        // mastery 60 after that.
        player.getInventory().setItem(1, order("crusher", 2, 5, 0)); // needs Stage 5
        player.getInventory().setItem(2, order("furnace", 1, 4, 0)); // not a crusher's job
        player.getInventory().setItem(3, order("crusher", 1, 4, 60)); // awaits a Mastery level 1 lacks
        player.getInventory().setItem(4, new ItemStack(ModItems.JOB_CHIP.get())); // a blank chip
        player.getInventory().setItem(5, order("crusher", 1, 4, 0)); // a Tier I chip
        // The menu is opened only after the inventory is filled. The numbers 0 to 5 passed to
        // shiftIntoBay are player inventory container slots, not menu indices.
        var menu = ordersMenu(crusher, player);
        // Each refusal goes through shiftIntoBay, which reports false unless a bay gains an item
        // and the source slot empties. All five refusals run before the one accepted chip, so a
        // wrong acceptance would already show here.
        MachineTestSupport.check(!shiftIntoBay(menu, player, 0), "Loaded paper as a Job Chip");
        MachineTestSupport.check(!shiftIntoBay(menu, player, 1), "A Stage 4 Crusher loaded a Stage 5 chip");
        MachineTestSupport.check(!shiftIntoBay(menu, player, 2), "A Crusher loaded a Furnace chip");
        MachineTestSupport.check(!shiftIntoBay(menu, player, 3), "A level 1 Crusher loaded a chip that needs level 60");
        MachineTestSupport.check(!shiftIntoBay(menu, player, 4), "A Crusher loaded a blank chip");
        // Confirms that the refusals left no order loaded at all, not just that the inventory
        // slots stayed full.
        MachineTestSupport.check(crusher.workOrders().isEmpty(), "A refused chip loaded: " + crusher.workOrders());
        // Slot 5 holds order("crusher", 1, 4, 0): tier 1, stage 4 and mastery 0. That fits the
        // Stage 4, level 1 Crusher the refusal messages describe.
        MachineTestSupport.check(shiftIntoBay(menu, player, 5), "A level 1 Crusher refused a chip with no Mastery requirement");
        // Loading alone starts nothing: the chip waits for an explicit Activate.
        MachineTestSupport.check(crusher.workOrders().active() == -1,
                "A loaded chip started on its own");
        // perform takes the command and the bay as strings, and "0" names the first loaded bay.
        // active() reads -1 when no chip is active, which the check just above expects.
        MachineTestSupport.check(WorkOrderOperations.perform(player, crusher, "activate", "0"),
                "The Crusher refused to activate its chip");
        // A slot that is no number is refused and leaves the chip active.
        MachineTestSupport.check(!WorkOrderOperations.perform(player, crusher, "activate", "x")
                        && crusher.workOrders().active() == 0,
                "Activating no slot paused the chip");
        // activeOrder() returns the LoadedWorkOrder in the active bay. The expected tier 1 and
        // minimum 3 are what order() writes into its single WorkPart.
        var loaded = crusher.workOrders().activeOrder();
        MachineTestSupport.check(loaded != null
                        && loaded.order().tier() == 1
                        && loaded.order().objective().parts().getFirst().minimum() == 3,
                "The Crusher did not activate the order: " + loaded);
        // Two short of the target, so the raw nickel below finishes the order.
        crusher.setWorkOrders(crusher.workOrders().withReplaced(0, loaded.withPartProgress(0,
                loaded.order().objective().totalTarget() - 2)));
        // Two raw nickel, kept as a template and copied when fed in, so this stack itself is never
        // consumed.
        var rawNickel = new ItemStack(BuiltInRegistries.ITEM.get(CyvaZo.id("raw_nickel")), 2);
        // Raw iron goes in first. The sequence expects it not to count toward this STAGE job with
        // minimum 3, and checks that before the nickel is fed.
        crusher.getInventory().setStackInSlot(0, new ItemStack(Items.RAW_IRON, 2));
        // Hands the Crusher's energy storage, read with a null side, to MachineTestSupport's
        // per-tick powering for the rest of the test.
        MachineTestSupport.powerEachTick(helper, crusher.getEnergyStorage(null));
        // A box reaching two blocks in every direction around the Crusher's absolute position. It
        // is used later to look for a Completed Job Chip dropped as an item entity.
        var above = new AABB(helper.absolutePos(pos)).inflate(2);
        // Each thenWaitUntil step retries its check every tick until the check stops throwing or
        // the 2,400-tick timeout expires. Each thenExecute step runs once.
        helper.startSequence()
                .thenWaitUntil(() -> MachineTestSupport
                        .check(crusher.getInventory().getStackInSlot(0).isEmpty(), "Crushing raw iron"))
                .thenExecute(() -> {
                    // Progress must still be exactly target - 2 after the raw iron is gone, which
                    // shows that the iron added nothing to the order.
                    var running = crusher.workOrders().activeOrder();
                    MachineTestSupport.check(running != null
                                    && running.totalProgress()
                                    == running.order().objective().totalTarget() - 2,
                            "Raw iron counted toward the order");
                    // Empties slot 3, then puts a copy of the nickel into slot 0, the slot the
                    // first wait watched empty out.
                    crusher.getInventory().setStackInSlot(3, ItemStack.EMPTY);
                    crusher.getInventory().setStackInSlot(0, rawNickel.copy());
                })
                .thenWaitUntil(() -> MachineTestSupport.check(!crusher.workOrders().isEmpty()
                                && crusher.workOrders().orders().getFirst().fulfilled(),
                        "Waiting for the job to finish: " + crusher.workOrders() + "; "
                                + MachineTestSupport.describe(crusher)))
                // The finished order stays in its bay until taken out.
                .thenExecute(() -> {
                    // A fulfilled order leaves the active index at -1, but the order stays loaded
                    // in bay 0 until it is taken out.
                    MachineTestSupport.check(crusher.workOrders().active()
                            == -1, "The finished chip is still active");
                    // A finished chip cannot be activated again.
                    MachineTestSupport.check(!WorkOrderOperations.perform(player, crusher,
                            "activate", "0"), "The finished chip became active again");
                    // Only item entities inside the box that hold a Completed Job Chip count; any
                    // other drops are ignored.
                    var drops = helper.getLevel().getEntitiesOfClass(ItemEntity.class, above,
                            entity -> entity.getItem().is(ModItems.COMPLETED_JOB_CHIP.get()));
                    MachineTestSupport.check(drops.isEmpty(), "The Crusher dropped the Completed Job Chip instead"
                            + " of keeping it in its bay");
                    // A left PICKUP click on bay 0 puts its content on the menu cursor. The cursor
                    // stack is copied and then cleared, so the menu no longer holds the chip.
                    menu.clicked(bay(menu, 0), 0, ClickType.PICKUP, player);
                    var fulfilled = menu.getCarried().copy();
                    menu.setCarried(ItemStack.EMPTY);
                    // Taking the chip out must also unload the finished order, leaving
                    // workOrders() empty.
                    MachineTestSupport.check(fulfilled.is(ModItems.COMPLETED_JOB_CHIP.get())
                                    && crusher.workOrders().isEmpty(),
                            "Taking the finished chip out did not give a Completed Job Chip: "
                                    + fulfilled + "; " + crusher.workOrders());
                    // The Completed Job Chip keeps the order's tier, family and bounty: 1,
                    // "crusher" and 100, as written by order().
                    var data = CompletedJobChipItem.data(fulfilled);
                    MachineTestSupport.check(data.tier() == 1
                                    && data.family().equals("crusher")
                                    && data.bounty() == 100,
                            "The Completed Job Chip did not keep its job: " + data);
                    // Using the Completed Job Chip redeems it.
                    player.getInventory().clearContent();
                    // The inventory was cleared first, so the reward scan below sees only what
                    // redemption paid. The chip is then put into the main hand for use.
                    player.setItemInHand(InteractionHand.MAIN_HAND, fulfilled);
                    // Using the chip on the server level redeems it, and the main hand must end up
                    // empty.
                    fulfilled.use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
                    MachineTestSupport.check(player.getMainHandItem().isEmpty(),
                            "Opening the order did not use it up");
                    // With no listed rewards, the chip pays exactly one kind of reward.
                    var kinds = new HashSet<Item>();
                    // Collects the distinct item types across the whole container and ignores
                    // stack counts. Three stacks of one item still count as one kind, so the check
                    // tests variety, not amount.
                    for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                        var reward = player.getInventory().getItem(i);
                        if (!reward.isEmpty()) {
                            kinds.add(reward.getItem());
                        }
                    }
                    // The order built by order() lists no rewards, so exactly one reward kind must
                    // appear.
                    MachineTestSupport.check(kinds.size() == 1, "Redeeming the chip paid " + kinds.size()
                            + " reward kinds; expected exactly one: " + kinds);
                })
                .thenSucceed();
    }

    /** Abandoning an order returns nothing: the chip is burned and its progress goes with it. */
    @GameTest(template = "gametest_empty")
    public static void abandoningAnOrderReturnsNothing(GameTestHelper helper) {
        // A fresh Crusher with no crush head and no power; this test only moves chips around and
        // never processes anything.
        var crusher = steelCrusher(helper, new BlockPos(LEFT, 1, LEFT));
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.getInventory().setItem(0, order("crusher", 1, 4, 0));
        // Abandon is tried first while nothing is loaded and must report false.
        MachineTestSupport.check(!WorkOrderOperations.perform(player, crusher, "abandon", "0"),
                "Abandoned an order that was not there");
        // The && short-circuits, so activate runs only if loading succeeded.
        MachineTestSupport.check(shiftIntoBay(ordersMenu(crusher, player), player, 0)
                        && WorkOrderOperations.perform(player, crusher, "activate", "0"),
                "The Crusher refused a Tier I chip");
        // The Orders tab syncs the active order.
        var active = synced(crusher).activeSlot();
        MachineTestSupport.check(active != null
                        && active.tier() == 1
                        && active.objective().parts().getFirst().type().equals(WorkObjectiveType.CRUSH.id())
                        && active.objective().parts().getFirst().minimum() == 3
                        && active.totalTarget() == 256
                        && active.totalProgress() == 0
                        && active.bounty() == 100,
                "The Orders tab did not sync the active order: " + active);
        // Abandoning bay 0 removes the chip rather than giving it back.
        MachineTestSupport.check(WorkOrderOperations.perform(player, crusher, "abandon", "0"),
                "The Crusher kept its order");
        // Both the block entity and the synced view must show no slots afterward.
        MachineTestSupport.check(crusher.workOrders().isEmpty() && synced(crusher).slots().isEmpty(),
                "The order is still loaded or synced");
        // Starts true and ANDs in each slot's emptiness, so any single non-empty slot makes it
        // false. The chip left the inventory when it was loaded, so any item found here came from
        // abandoning.
        var stored = true;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            stored &= player.getInventory().getItem(i).isEmpty();
        }
        // Nothing may come back to the player, neither the chip nor a partial reward.
        MachineTestSupport.check(stored, "Abandoning returned an item");
        helper.succeed();
    }

    /** The loaded orders survive the machine being broken and placed again. */
    @GameTest(template = "gametest_empty")
    public static void loadedOrdersDropWithTheMachine(GameTestHelper helper) {
        // This Crusher sits at x = 1 so that the second Crusher at LEFT + 1, which is x = 3, does
        // not share its position.
        var pos = new BlockPos(1, 1, LEFT);
        var crusher = steelCrusher(helper, pos);
        // Two loaded orders with progress 40 and 7, with the second one (index 1) active. This is
        // a state no default value matches, so a lossy save would change it.
        var orders = MachineWorkOrders.EMPTY
                .withLoaded(new LoadedWorkOrder(JobChipItem.data(order("crusher", 1, 4, 0)), MachineTraits.EMPTY)
                        .withPartProgress(0, 40L))
                .withLoaded(new LoadedWorkOrder(JobChipItem.data(order("crusher", 2, 4, 0)), MachineTraits.EMPTY)
                        .withPartProgress(0, 7L))
                .withActive(1);
        crusher.setWorkOrders(orders);
        // Block.getDrops runs the block's drops with this block entity supplied, so components
        // taken from the entity can appear on the dropped stack.
        var drops = Block.getDrops(helper.getBlockState(pos), helper.getLevel(),
                helper.absolutePos(pos), crusher);
        // Takes the first drop that carries WORK_ORDERS, or EMPTY if none does. EMPTY has no such
        // component, so the equals check below then fails.
        var dropped = drops.stream()
                .filter(stack -> stack.has(ModDataComponents.WORK_ORDERS.get()))
                .findFirst().orElse(ItemStack.EMPTY);
        // equals compares the whole MachineWorkOrders value: both orders, both progress values and
        // the active index 1.
        MachineTestSupport.check(orders.equals(dropped.get(ModDataComponents.WORK_ORDERS.get())),
                "The dropped Crusher lost its orders: " + drops);
        // Placing the dropped item puts them back: the same bays, mid-job, with the same chip active.
        var placed = steelCrusher(helper, new BlockPos(LEFT + 1, 1, LEFT));
        // applyComponentsFromItemStack reads the dropped stack's components onto the new entity,
        // as placing that item would.
        placed.applyComponentsFromItemStack(dropped);
        MachineTestSupport.check(orders.equals(placed.workOrders()),
                "The placed Crusher did not get its orders back: " + placed.workOrders());
        helper.succeed();
    }

    /** Loaded chips can be switched, pulled, put back, and shifted out without losing progress. */
    @GameTest(template = "gametest_empty")
    public static void switchingAndPullingChipsKeepProgress(GameTestHelper helper) {
        var crusher = steelCrusher(helper, new BlockPos(LEFT, 1, LEFT));
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.getInventory().setItem(0, order("crusher", 1, 4, 0));
        player.getInventory().setItem(1, order("crusher", 2, 4, 0));
        var menu = ordersMenu(crusher, player);
        MachineTestSupport.check(shiftIntoBay(menu, player, 0) && shiftIntoBay(menu, player, 1),
                "The Crusher refused two chips");
        // Loading does not activate; Activate picks among the loaded ones.
        MachineTestSupport.check(crusher.workOrders().active() == -1
                        && WorkOrderOperations.perform(player, crusher, "activate", "0")
                        && crusher.workOrders().active() == 0,
                "Loading started a chip, or Activate did not");
        // Reports CRUSH work with an amount of 30 to the active chip in bay 0; the later check
        // expects exactly 30 there.
        crusher.workOrderWork(new WorkReport(WorkObjectiveType.CRUSH, 6, 0, "", 30L));
        // Rush only starts a chip that has no progress yet.
        MachineTestSupport.check(!WorkOrderOperations.perform(player, crusher, "rush", "0"),
                "Rush started a chip that already had progress");
        // Activating bay 1 switches the active chip while bay 0 keeps its 30.
        MachineTestSupport.check(WorkOrderOperations.perform(player, crusher, "activate", "1"),
                "The Crusher refused to switch chips");
        // This report of 4 goes only to bay 1, which is now active.
        crusher.workOrderWork(new WorkReport(WorkObjectiveType.CRUSH, 6, 0, "", 4L));
        MachineTestSupport.check(crusher.workOrders().orders().get(0).totalProgress() == 30
                        && crusher.workOrders().orders().get(1).totalProgress() == 4,
                "Switching lost progress: " + crusher.workOrders());
        // Pulling the active chip carries its progress on the item and leaves no chip active.
        menu.clicked(bay(menu, 1), 0, ClickType.PICKUP, player);
        // The cursor stack carries its progress in the WORK_ORDER_PROGRESS component, and its
        // first part must read 4.
        var pulled = menu.getCarried().get(ModDataComponents.WORK_ORDER_PROGRESS.get());
        MachineTestSupport.check(JobChipItem.isWorkOrder(menu.getCarried()) && pulled != null
                        && pulled.progress().getFirst() == 4,
                "The pulled chip lost its progress: " + pulled);
        // One order is left, and because the active chip left, active() is -1 rather than pointing
        // at the remaining order.
        MachineTestSupport.check(crusher.workOrders().orders().size() == 1
                        && crusher.workOrders().active() == -1,
                "Pulling the active chip left one active: " + crusher.workOrders());
        // Put it back on an empty bay: it loads again, inactive, with its progress intact.
        menu.clicked(bay(menu, 2), 0, ClickType.PICKUP, player);
        // The cursor empties and the order list grows back to two. The checks read the returned
        // chip at list index 1 even though bay index 2 was clicked.
        MachineTestSupport.check(menu.getCarried().isEmpty()
                        && crusher.workOrders().orders().size() == 2
                        && crusher.workOrders().orders().get(1).totalProgress() == 4,
                "Putting the chip back did not load it with its progress: " + crusher.workOrders());
        // Shift-clicking the first bay moves its chip into the inventory and the next chip up.
        menu.quickMoveStack(player, bay(menu, 0));
        // Scans for the first Job Chip in the inventory. landed stays -1 until a match, and the
        // loop condition stops at the first hit. Both other chips are in bays, so only the shifted
        // chip can match.
        int landed = -1;
        for (int i = 0; i < player.getInventory().getContainerSize() && landed < 0; i++) {
            landed = JobChipItem.isWorkOrder(player.getInventory().getItem(i)) ? i : -1;
        }
        MachineTestSupport.check(landed >= 0, "Shift-clicking the bay did not move its chip into the inventory");
        var unloaded = player.getInventory().getItem(landed);
        var kept = unloaded.get(ModDataComponents.WORK_ORDER_PROGRESS.get());
        MachineTestSupport.check(JobChipItem.isWorkOrder(unloaded) && kept != null
                        && kept.progress().getFirst() == 30,
                "The shift-clicked chip lost its progress: " + kept);
        // The chip with 4 progress now sits first in the list, so removing an order shifts the
        // later ones up.
        MachineTestSupport.check(crusher.workOrders().orders().size() == 1
                        && crusher.workOrders().orders().getFirst().totalProgress() == 4,
                "Taking out a chip did not move the next one up: " + crusher.workOrders());
        // And it loads back into the bay with all of its progress intact.
        MachineTestSupport.check(shiftIntoBay(menu, player, landed),
                "The Crusher refused the chip it gave back");
        // Reloading appends the chip, so its 30 shows at list index 1 after the chip with 4.
        MachineTestSupport.check(crusher.workOrders().orders().get(1).totalProgress() == 30,
                "Loading the chip again did not resume it: " + crusher.workOrders());
        // Deactivate leaves no chip active.
        MachineTestSupport.check(WorkOrderOperations.perform(player, crusher, "deactivate", "")
                        && crusher.workOrders().activeOrder() == null,
                "Pause left a chip active");
        helper.succeed();
    }

    /** The machine's lamp shows one thing: a job chip is in its drive, and it is being worked. */
    @GameTest(template = "gametest_empty", timeoutTicks = 100)
    public static void jobChipLampFollowsTheActiveChip(GameTestHelper helper) {
        var pos = new BlockPos(LEFT, 1, LEFT);
        var crusher = steelCrusher(helper, pos);
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        var order = order("crusher", 1, 4, 0);
        player.getInventory().setItem(0, order);
        var menu = ordersMenu(crusher, player);
        // lampLit reads the WORK_ORDER block-state property at the position, so these checks watch
        // the block state, not the entity.
        MachineTestSupport.check(!lampLit(helper, pos), "The lamp was lit with no chip");
        // A loaded but inactive chip leaves the lamp off.
        MachineTestSupport.check(shiftIntoBay(menu, player, 0) && !lampLit(helper, pos),
                "Loading a chip lit the lamp before it was activated");
        // Only Activate turns the lamp on; loading did not.
        MachineTestSupport.check(WorkOrderOperations.perform(player, crusher, "activate", "0")
                        && lampLit(helper, pos),
                "Activating a loaded chip did not light the lamp");
        // Pausing turns the lamp off, and a running-state change from the earlier state does not relight it.
        var tickStart = helper.getBlockState(pos);
        MachineTestSupport.check(WorkOrderOperations.perform(player, crusher, "deactivate", "")
                        && !lampLit(helper, pos),
                "Pausing the chip left the lamp lit");
        // Writes ACTIVE flipped from the captured state. That state still has WORK_ORDER set, so
        // the check that follows expects setActive not to bring back its stale lamp value.
        BaseMachineBlock.setActive(helper.getLevel(), helper.absolutePos(pos), tickStart,
                !tickStart.getValue(BaseMachineBlock.ACTIVE));
        MachineTestSupport.check(!lampLit(helper, pos),
                "A running-state change from the tick's start relit the lamp");
        // Activating bay 0 again after the pause must relight the lamp. The placed Crusher below
        // copies this active state.
        MachineTestSupport.check(WorkOrderOperations.perform(player, crusher, "activate", "0")
                        && lampLit(helper, pos),
                "Activating the chip did not light the lamp");
        // A Crusher placed with an active chip starts with an unlit lamp.
        var placedPos = new BlockPos(LEFT + 2, 1, LEFT);
        // Placed two blocks along x so it does not share a position with the first Crusher.
        var placed = steelCrusher(helper, placedPos);
        // A Steel Crusher item given the first Crusher's current workOrders as its WORK_ORDERS
        // component, with bay 0 active.
        var machine = new ItemStack(ModBlocks.crusherChassis(CrusherChassisMaterial.STEEL).get());
        machine.set(ModDataComponents.WORK_ORDERS.get(), crusher.workOrders());
        placed.applyComponentsFromItemStack(machine);
        // Right after the components are applied, the entity is expected to have an active order
        // while the block state still shows the lamp off.
        MachineTestSupport.check(placed.workOrders().activeOrder() != null && !lampLit(helper, placedPos),
                "The placed Crusher did not start with an unlit active chip");
        // The lamp then lights once the placed Crusher ticks.
        helper.succeedWhen(() -> MachineTestSupport.check(lampLit(helper, placedPos),
                "A Crusher placed with an active chip never lit its lamp"));
    }

    /**
     * True when the block at pos has WORK_ORDER set. getValue throws if the state lacks that
     * property, so this suits only blocks that declare it.
     */
    private static boolean lampLit(GameTestHelper helper, BlockPos pos) {
        return helper.getBlockState(pos).getValue(WorkOrderMachineBlock.WORK_ORDER);
    }

    /** A Crusher bay refuses a chip of another family. */
    @GameTest(template = "gametest_empty")
    public static void driveBaysRefuseAnotherFamily(GameTestHelper helper) {
        var crusher = steelCrusher(helper, new BlockPos(LEFT, 1, LEFT));
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        var menu = ordersMenu(crusher, player);
        // A Furnace chip clicked onto a Crusher bay stays on the cursor.
        menu.setCarried(order("furnace", 1, 4, 0));
        menu.clicked(bay(menu, 0), 0, ClickType.PICKUP, player);
        // Both conditions must hold: no order loaded, and the Job Chip still on the cursor.
        MachineTestSupport.check(crusher.workOrders().isEmpty() && JobChipItem.isWorkOrder(menu.getCarried()),
                "A Crusher bay took a Furnace chip: " + crusher.workOrders());
        helper.succeed();
    }

    /** A Completed Job Chip with listed rewards pays exactly those. */
    @GameTest(template = "gametest_empty")
    public static void listedRewardsPayExactly(GameTestHelper helper) {
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        // A Completed Job Chip built directly rather than earned: tier 2, family crusher, bounty
        // 150, prestige 0 and a listed reward container.
        var fulfilled = new ItemStack(ModItems.COMPLETED_JOB_CHIP.get());
        var crystals = new ItemStack(ModItems.CHAOS_CRYSTAL.get(), 3);
        // The listed rewards are three Chaos Crystals and one Requisition, the exact amounts the
        // scan below expects.
        fulfilled.set(ModDataComponents.FULFILLED_WORK_ORDER.get(),
                new FulfilledWorkOrder(2, "crusher", "", 150, 0,
                        ItemContainerContents.fromItems(
                                List.of(crystals, new ItemStack(ModItems.REQUISITION.get())))));
        player.setItemInHand(InteractionHand.MAIN_HAND, fulfilled);
        fulfilled.use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
        // Sums counts for the two listed kinds. Any other non-empty stack counts as unexpected, so
        // a bounty payout on top of the listed items would fail the check.
        int crystalCount = 0;
        int requisitionCount = 0;
        int unexpected = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            var stack = player.getInventory().getItem(i);
            if (stack.is(ModItems.CHAOS_CRYSTAL.get())) {
                crystalCount += stack.getCount();
            } else if (stack.is(ModItems.REQUISITION.get())) {
                requisitionCount += stack.getCount();
            } else if (!stack.isEmpty()) {
                unexpected++;
            }
        }
        MachineTestSupport.check(crystalCount == 3 && requisitionCount == 1 && unexpected == 0,
                "The order paid " + crystalCount + " Chaos Crystals, " + requisitionCount
                        + " Requisitions, and " + unexpected + " other stacks");
        helper.succeed();
    }

    /**
     * Places a Steel Crusher chassis at pos through MachineTestSupport.place and returns its
     * CrusherBlockEntity. Each call places a separate machine, so callers choose distinct
     * positions.
     */
    private static CrusherBlockEntity steelCrusher(GameTestHelper helper, BlockPos pos) {
        return MachineTestSupport.place(helper, pos,
                ModBlocks.crusherChassis(CrusherChassisMaterial.STEEL).get(), CrusherBlockEntity.class);
    }

    /**
     * Builds a Job Chip for a one-part objective named family + "_test". The part is CRUSH for
     * "crusher" and SMELT for every other family, with a STAGE filter, minimum 3 and target 256.
     * The WorkOrder takes the given family, tier, stage and mastery, a bounty of 100, and no
     * traits. For example, order("furnace", 1, 4, 0) is a SMELT chip.
     */
    private static ItemStack order(String family, int tier, int minStage, int minMasteryLevel) {
        var objective = new WorkObjective(CyvaZo.id(family + "_test"), new WorkPart(
                family.equals("crusher") ? WorkObjectiveType.CRUSH : WorkObjectiveType.SMELT,
                WorkFilter.STAGE, 3, "", 256));
        return JobChipItem.of(ModItems.JOB_CHIP.get(), new WorkOrder(family, tier, objective, minStage,
                minMasteryLevel, 100, 0), MachineTraits.EMPTY);
    }

    /** The Shift lists of stage jobs match what the recipes let count toward them. */
    @GameTest(template = "gametest_empty")
    public static void stageJobsListWhatCounts(GameTestHelper helper) {
        var recipes = helper.getLevel().getRecipeManager();
        var crush = new WorkPart(WorkObjectiveType.CRUSH, WorkFilter.STAGE, 6, "", 100);
        // items lists the inputs that a CRUSH STAGE job with minimum 6 counts.
        var crushed = WorkOrderEligibility.items(recipes, crush);
        MachineTestSupport.check(!crushed.isEmpty(), "No Crusher input counts toward Processing Level 6+");
        // Every Crusher recipe whose requiredProcessingLevel is 6 or more must have each
        // ingredient item in the list. Lower recipes are not checked here, apart from raw iron
        // below.
        for (var holder : recipes.getAllRecipesFor(ModRecipes.CRUSHER_TYPE.get())) {
            for (var input : holder.value().ingredient().getItems()) {
                boolean counts = holder.value().requiredProcessingLevel() >= 6;
                MachineTestSupport.check(!counts || crushed.contains(input.getItem()),
                        "The list misses " + input + " from " + holder.id());
            }
        }
        // Raw iron, which did not count toward the minimum-3 job in the first test, must not be
        // listed for level 6 either.
        MachineTestSupport.check(!crushed.contains(Items.RAW_IRON),
                "Raw iron is listed for Processing Level 6+");
        // For smelting, the list is by material rather than by item.
        var smelt = new WorkPart(WorkObjectiveType.SMELT, WorkFilter.STAGE, 5, "", 100);
        var materials = WorkOrderEligibility.materials(recipes, smelt);
        // materials and names must have equal sizes, one name for each material.
        MachineTestSupport.check(!materials.isEmpty()
                        && materials.size() == WorkOrderEligibility.names(recipes, smelt).size(),
                "No material counts toward Stage 5+");
        for (var holder : recipes.getAllRecipesFor(ModRecipes.FURNACE_TYPE.get())) {
            boolean counts = WorkOrderEligibility.smeltStage(holder.value()) >= 5;
            // Each Furnace recipe's material must be listed exactly when its smeltStage is 5 or
            // more. The check fails in both directions, for a missing material and for an extra
            // one.
            MachineTestSupport.check(counts == materials.contains(WorkOrderEligibility.material(holder.value())),
                    "The material list disagrees with " + holder.id() + " at stage "
                            + WorkOrderEligibility.smeltStage(holder.value()));
        }
        // Heat-setting and any-work jobs have no list.
        MachineTestSupport.check(!WorkOrderEligibility.lists(
                        new WorkPart(WorkObjectiveType.SMELT, WorkFilter.SETTING, 60, "", 100))
                        && !WorkOrderEligibility.lists(new WorkPart(WorkObjectiveType.SMELT, WorkFilter.ANY, 0, "", 100)),
                "A heat or any-work job has a Shift list");
        // Forestry and Recycler stage jobs have no list; a Calibrator stage job lists its own items.
        MachineTestSupport.check(!WorkOrderEligibility.lists(
                        new WorkPart(WorkObjectiveType.HARVEST, WorkFilter.STAGE, 2, "", 100))
                        && !WorkOrderEligibility.lists(
                        new WorkPart(WorkObjectiveType.RECYCLE, WorkFilter.STAGE, 2, "", 100)),
                "A Forestry or Recycler stage job lists items it does not take");
        // A Calibrator STAGE job with minimum 5 must have a list, one name per entry, and no item
        // shared with the Crusher's level-6 list.
        var calibrated = new WorkPart(WorkObjectiveType.CALIBRATE, WorkFilter.STAGE, 5, "", 100);
        var calibrations = WorkOrderEligibility.calibrations(recipes, calibrated);
        MachineTestSupport.check(WorkOrderEligibility.lists(calibrated)
                        && !calibrations.isEmpty()
                        && calibrations.size() == WorkOrderEligibility.names(recipes, calibrated).size()
                        && calibrations.stream().noneMatch(crushed::contains),
                "A Calibrator stage job lists the Crusher's inputs: " + calibrations);
        helper.succeed();
    }

    /** Rush activates a fresh chip with a deadline, raises its reward by half, and the chip expires past it. */
    @GameTest(template = "gametest_empty")
    public static void rushRaisesTheRewardAndExpires(GameTestHelper helper) {
        var crusher = steelCrusher(helper, new BlockPos(LEFT, 1, LEFT));
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        // A listed reward of four Chaos Crystals.
        var listed = JobChipItem.data(order("crusher", 1, 4, 0))
                .withRewards(ItemContainerContents.fromItems(
                        List.of(new ItemStack(ModItems.CHAOS_CRYSTAL.get(), 4))));
        // Slot 0 holds the chip with listed rewards, and slot 1 holds a plain tier 2 chip with
        // only its bounty.
        player.getInventory().setItem(0, JobChipItem.of(ModItems.JOB_CHIP.get(), listed, MachineTraits.EMPTY));
        player.getInventory().setItem(1, order("crusher", 2, 4, 0));
        var menu = ordersMenu(crusher, player);
        MachineTestSupport.check(shiftIntoBay(menu, player, 0)
                        && shiftIntoBay(menu, player, 1),
                "The Crusher refused the chips");
        // Rush activates the chip and sets its deadline.
        long now = helper.getLevel().getGameTime();
        MachineTestSupport.check(WorkOrderOperations.perform(player, crusher, "rush", "1"),
                "The Crusher refused Rush");
        var rushed = crusher.workOrders().orders().get(1);
        // rushTicks works out the clock length from the order and its traits, so the expected
        // deadline follows whatever that rule gives.
        long clock = WorkOrderRules.rushTicks(rushed.order(), rushed.traits());
        MachineTestSupport.check(crusher.workOrders().active() == 1
                        && rushed.rushed()
                        && rushed.rushDeadline() >= now + clock
                        && rushed.rushDeadline() <= now + clock + 5,
                "Rush did not activate the chip with its deadline: " + crusher.workOrders());
        // A chip is rushed only once.
        MachineTestSupport.check(!WorkOrderOperations.perform(player, crusher, "rush", "1"),
                "Rush ran twice on one chip");
        // Rush raises a listed reward by half, and an unlisted chip's Bounty likewise.
        MachineTestSupport.check(WorkOrderOperations.perform(player, crusher, "rush", "0"),
                "The Crusher refused Rush on the listed chip");
        // items unpacks the listed rewards of bay 0's order after its Rush. Half of 4 is 2, so six
        // Chaos Crystals are expected.
        var boosted = WorkOrderRewards.items(crusher.workOrders().orders().get(0).order().rewards());
        MachineTestSupport.check(boosted.size() == 1 && boosted.getFirst().getCount() == 6,
                "Rush did not raise the listed reward by half: " + boosted);
        // The unlisted chip's bounty must equal WorkOrder.rushAmount(100), the Rush rule applied
        // to order()'s bounty of 100.
        MachineTestSupport.check(crusher.workOrders().orders().get(1).order().bounty()
                        == WorkOrder.rushAmount(100),
                "Rush did not raise an unlisted chip's Bounty by half");
        // A chip past its deadline leaves its bay.
        crusher.setWorkOrders(crusher.workOrders().withReplaced(1, rushed.withRush(now - 1)));
        // A single workOrderTick must remove the expired chip. The order left is bay 0's, which
        // was also rushed.
        crusher.workOrderTick();
        MachineTestSupport.check(crusher.workOrders().orders().size() == 1
                        && crusher.workOrders().orders().getFirst().rushed(),
                "The expired chip stayed in its bay: " + crusher.workOrders());
        // An expired Rush chip will not load into a bay.
        var late = order("crusher", 1, 4, 0);
        // A chip given a WORK_ORDER_PROGRESS of 5 with a deadline of now - 1 stands for a Rush
        // chip whose time ran out while it was out of a bay.
        late.set(ModDataComponents.WORK_ORDER_PROGRESS.get(),
                new WorkOrderProgress(List.of(5L), 5L, now - 1));
        player.getInventory().setItem(2, late);
        MachineTestSupport.check(!shiftIntoBay(menu, player, 2), "A bay took an expired Rush chip");
        // An expired chip leaves the inventory as it ticks.
        helper.startSequence()
                .thenWaitUntil(() -> {
                    // inventoryTick is called by hand on each attempt so that the chip's own
                    // expiry runs. The wait ends when the stack in slot 2 becomes empty.
                    var held = player.getInventory().getItem(2);
                    held.inventoryTick(helper.getLevel(), player, 2, false);
                    MachineTestSupport.check(held.isEmpty(),
                            "Waiting for the expired chip to leave the inventory");
                })
                .thenSucceed();
    }

    /** A chip's conditions cost its machine only while the chip is active. */
    @GameTest(template = "gametest_empty")
    public static void conditionsCostTheMachineWhileActive(GameTestHelper helper) {
        var crusher = steelCrusher(helper, new BlockPos(LEFT, 1, LEFT));
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Seed 2 makes the rolled condition values repeat from run to run, so the fixed speed
        // window checked below holds.
        var random = RandomSource.create(2L);
        // Rolls starved_feed at level 3 and then jammed_line at level 1 from the same random
        // source. Both draw from it, so their order affects the values.
        var traits = new MachineTraits(Rarity.MAGIC, 0, List.of(
                WorkOrderConditions.get("starved_feed").definition().roll(3, random),
                WorkOrderConditions.get("jammed_line").definition().roll(1, random)), List.of());
        // Baseline speed, read while no chip is loaded.
        double speed = crusher.effectiveStats().value(MachineStat.PROCESSING_SPEED);
        player.getInventory().setItem(0, JobChipItem.of(ModItems.JOB_CHIP.get(),
                JobChipItem.data(order("crusher", 1, 4, 0)), traits));
        // A second, plain chip with no conditions, used later to switch away from the first.
        player.getInventory().setItem(1, order("crusher", 1, 4, 0));
        var menu = ordersMenu(crusher, player);
        MachineTestSupport.check(shiftIntoBay(menu, player, 0)
                        && shiftIntoBay(menu, player, 1)
                        && WorkOrderOperations.perform(player, crusher, "activate", "0"),
                "The Crusher refused the chips");
        // The rolled conditions travel from the chip onto the bay.
        MachineTestSupport.check(crusher.workOrders().orders().getFirst().traits().equals(traits),
                "The bay lost the chip's conditions");
        // Starved Feed slows the Crusher while its chip is active.
        double starved = crusher.effectiveStats().value(MachineStat.PROCESSING_SPEED);
        // The speed must fall to between 69% and 76% of the baseline: for a baseline of 1.0,
        // starved must lie between 0.69 and 0.76.
        MachineTestSupport.check(starved < speed * 0.76 && starved > speed * 0.69,
                "Starved Feed did not slow the Crusher: " + speed + " -> " + starved);
        // Only a setback the chip carries resets its progress.
        crusher.workOrderWork(new WorkReport(WorkObjectiveType.CRUSH, 6, 0, "", 40));
        // brittle_lining is not among this chip's conditions, so progress must stay at 40.
        crusher.workOrderSetback("brittle_lining");
        MachineTestSupport.check(crusher.workOrders().activeOrder().totalProgress() == 40,
                "A setback the chip does not carry reset it");
        // jammed_line is carried by the chip, so this setback must drop progress to 0.
        crusher.workOrderSetback("jammed_line");
        MachineTestSupport.check(crusher.workOrders().activeOrder().totalProgress() == 0,
                "Jammed Line did not reset the job on a jam");
        // Once another chip is active, the first chip's condition no longer applies.
        MachineTestSupport.check(WorkOrderOperations.perform(player, crusher, "activate", "1"),
                "The Crusher refused to switch chips");
        // After switching to the plain chip, speed must return to the baseline within 1e-6.
        MachineTestSupport.check(Math.abs(crusher.effectiveStats().value(MachineStat.PROCESSING_SPEED) - speed) < 1e-6,
                "The inactive chip's condition still slowed the Crusher");
        helper.succeed();
    }

    /** Hand Feeding stops Instant Process on every machine family that rolls it, but only while active. */
    @GameTest(template = "gametest_empty")
    public static void handFeedingStopsInstantProcessOnEveryMachine(GameTestHelper helper) {
        // Nine machines, one per block, each of which hosts Work Orders; the final check ties this
        // set to the families that roll Instant Process.
        List<Block> blocks = List.of(ModBlocks.crusherChassis(CrusherChassisMaterial.STEEL).get(),
                ModBlocks.furnaceChassis(FurnaceChassisMaterial.LEAD).get(),
                ModBlocks.alloyFurnaceChassis(AlloyFurnaceChassisMaterial.TITANIUM).get(),
                ModBlocks.CRUDE_METAL_PRESS.get(), ModBlocks.MELTER.get(),
                ModBlocks.resonanceCalibrator(ResonanceCalibratorChassis.IRON).get(),
                ModBlocks.BATTERY_ASSEMBLER.get(),
                ModBlocks.componentRecycler(ComponentRecyclerChassis.IRON).get(),
                ModBlocks.IDENTIFIER.get());
        // A flat +25 Instant Process Chance prefix gives every machine a nonzero chance for Hand
        // Feeding to stop.
        var instant = new MachineTraits(Rarity.MAGIC, 0, List.of(new MachineModifier(ModifierSlot.PREFIX,
                MachineStat.INSTANT_PROCESS_CHANCE, ModifierOperation.ADD, 25.0)));
        // Hand Feeding rolled at level 1 with seed 5, shared by every machine.
        var feeding = new MachineTraits(Rarity.MAGIC, 0, List.of(
                WorkOrderConditions.get("hand_feeding").definition().roll(1, RandomSource.create(5L))), List.of());
        Set<String> families = new HashSet<>();
        for (int index = 0; index < blocks.size(); index++) {
            // Three machines a row, two blocks apart.
            var pos = new BlockPos(index % 3 * 2, 1 + index / 3 * 2, 0);
            var machine = MachineTestSupport.place(helper, pos, blocks.get(index), BaseMachineBlockEntity.class);
            // The family comes from the host itself, so each chip matches the machine it is loaded
            // into.
            var family = ((WorkOrderHost) machine).workOrderFamily();
            families.add(family);
            machine.setMachineTraits(instant);
            double before = instantChance(machine);
            MachineTestSupport.check(before > 0.0, family + " has no Instant Process Chance to stop: " + before);
            // A CRUSH part with the ANY filter is used for every family; only the chip's condition
            // matters here, not its objective.
            var order = new WorkOrder(family, 1, new WorkObjective(CyvaZo.id(family + "_any"),
                    new WorkPart(WorkObjectiveType.CRUSH, WorkFilter.ANY, 0, "", 100)), 0, 0, 100, 0);
            // withActive(0) makes the single Hand Feeding chip active.
            machine.setWorkOrders(MachineWorkOrders.EMPTY.withLoaded(new LoadedWorkOrder(order, feeding)).withActive(0));
            // The chance must be exactly 0.0 while the chip is active.
            MachineTestSupport.check(instantChance(machine) == 0.0,
                    "of Hand Feeding left " + family + " an Instant Process Chance of " + instantChance(machine));
            // The same chip loaded but not active.
            machine.setWorkOrders(MachineWorkOrders.EMPTY.withLoaded(new LoadedWorkOrder(order, feeding)));
            // Compared with ==, so the inactive chip must leave the value exactly unchanged.
            MachineTestSupport.check(instantChance(machine) == before,
                    "An inactive chip of Hand Feeding still stopped Instant Process on " + family);
        }
        // The families reached must equal WorkOrderConditions.INSTANT_PROCESS. A family added
        // there without a block in this list, or the reverse, fails the check.
        MachineTestSupport.check(families.equals(WorkOrderConditions.INSTANT_PROCESS),
                "The machines tested are not the families that roll Instant Process: " + families);
        helper.succeed();
    }

    /**
     * Each block entity class has its own effectiveStats, so a type switch reaches it. Any other
     * machine throws IllegalArgumentException.
     */
    private static double instantChance(BaseMachineBlockEntity machine) {
        MachineStatAccumulator stats = switch (machine) {
            case CrusherBlockEntity crusher -> crusher.effectiveStats();
            case FurnaceBlockEntity furnace -> furnace.effectiveStats();
            case AlloyFurnaceBlockEntity alloyFurnace -> alloyFurnace.effectiveStats();
            case MetalPressBlockEntity press -> press.effectiveStats();
            case MelterBlockEntity melter -> melter.effectiveStats();
            case ResonanceCalibratorBlockEntity calibrator -> calibrator.effectiveStats();
            case BatteryAssemblerBlockEntity assembler -> assembler.effectiveStats();
            case ComponentRecyclerBlockEntity recycler -> recycler.effectiveStats();
            case IdentifierBlockEntity identifier -> identifier.effectiveStats();
            default -> throw new IllegalArgumentException("No Work Order machine: " + machine);
        };
        return stats.value(MachineStat.INSTANT_PROCESS_CHANCE);
    }

    /** Each Prestige rolls one Unique entry, and a family entry favours only the machines its part fits. */
    @GameTest(template = "gametest_empty")
    public static void uniqueRewardsFavourTheJobsMachine(GameTestHelper helper) {
        var server = helper.getLevel().getServer();
        // Registry-aware JSON ops are needed to decode loot conditions that refer to registry
        // entries.
        RegistryOps<JsonElement> ops = server.registryAccess().createSerializationContext(JsonOps.INSTANCE);
        // Ten family ids that are checked against every catalog entry.
        var families = List.of("crusher", "furnace", "alloy_furnace", "metal_press", "melter",
                "resonance_calibrator", "forestry", "component_assembler", "component_recycler", "identifier");
        Set<Integer> bands = new HashSet<>();
        // In the work_order challenge table, only entries of type minecraft:loot_table are treated
        // as Unique entries. Each one is decoded and tried at Prestige 0 to 4 for a melter job.
        for (var element : entries(helper, "loot_table/challenges/work_order.json")) {
            JsonObject entry = element.getAsJsonObject();
            if (!entry.get("type").getAsString().equals("minecraft:loot_table")) {
                continue;
            }
            List<LootItemCondition> conditions = LootItemCondition.DIRECT_CODEC.listOf()
                    .parse(ops, entry.get("conditions")).getOrThrow();
            for (int prestige = 0; prestige <= 4; prestige++) {
                if (passes(helper, conditions, "melter", prestige)) {
                    // bands.add returns false for a repeated Prestige, so two entries passing at
                    // the same Prestige fail here.
                    MachineTestSupport.check(bands.add(prestige), "Two Unique entries roll at Prestige " + prestige);
                }
            }
        }
        // Together with the check above, each Prestige from 0 to 4 must be covered by exactly one
        // entry.
        MachineTestSupport.check(bands.equals(Set.of(0, 1, 2, 3, 4)),
                "The Unique entries do not cover every Prestige once: " + bands);
        // Entries gated on a machine family are favoured; the rest roll from the whole catalog.
        Map<String, Set<String>> favoured = new HashMap<>();
        Set<String> catalog = new HashSet<>();
        for (var element : entries(helper, "loot_table/work_orders/unique_reward.json")) {
            JsonObject entry = element.getAsJsonObject();
            // The entry's name is the Unique item id used as the key in favoured.
            var unique = entry.get("name").getAsString();
            List<LootItemCondition> conditions = LootItemCondition.DIRECT_CODEC.listOf()
                    .parse(ops, entry.get("conditions")).getOrThrow();
            // An entry counts as a family entry when its raw conditions JSON contains
            // cyvazo:machine_family. This is a text match on the serialized conditions, not a
            // decoded check.
            boolean familyEntry = String.valueOf(entry.get("conditions")).contains("cyvazo:machine_family");
            for (var family : families) {
                // An entry without a family gate must pass for every family; only a family entry
                // may fail for some.
                if (!passes(helper, conditions, family, 0)) {
                    MachineTestSupport.check(familyEntry,
                            unique + "'s catalog entry did not roll for a " + family + " job");
                    continue;
                }
                // Records which families a family entry passes for, with Prestige fixed at 0.
                if (familyEntry) {
                    favoured.computeIfAbsent(unique, key -> new HashSet<>()).add(family);
                }
            }
            // Entries without a family gate make up the whole catalog.
            if (!familyEntry) {
                catalog.add(unique);
            }
        }
        // Exactly 11 entries carry no family gate.
        MachineTestSupport.check(catalog.size() == 11, "Not every Unique rolls from the whole catalog: " + catalog);
        // Shared by two entries below whose parts fit the same four heat machines.
        var heat = Set.of("furnace", "alloy_furnace", "metal_press", "melter");
        // The map must match exactly, so one family too many or too few on any entry fails.
        MachineTestSupport.check(favoured.equals(Map.of(
                        "cyvazo:mineshaft_worn_pick_jaw", Set.of("crusher", "melter"),
                        "cyvazo:fortress_heater_element", heat,
                        "cyvazo:igloo_basement_thermostat", heat,
                        "cyvazo:crying_crucible", Set.of("alloy_furnace"),
                        "cyvazo:trial_vault_escapement", Set.of("alloy_furnace", "metal_press", "melter", "identifier"),
                        "cyvazo:witch_bottle_reflux_pump", Set.of("melter", "forestry", "identifier"),
                        "cyvazo:ancient_echo_control_board", Set.of("resonance_calibrator"),
                        "cyvazo:trial_vault_tempered_pawl", Set.of("component_recycler"))),
                "A Unique is favoured on machines its part does not fit: " + favoured);
        // fixedAmount is false for a Chaos Crystal and true for a Unique item such as
        // crying_crucible.
        MachineTestSupport.check(!WorkOrderRewards.fixedAmount(new ItemStack(ModItems.CHAOS_CRYSTAL.get()))
                        && WorkOrderRewards.fixedAmount(
                        new ItemStack(BuiltInRegistries.ITEM.get(CyvaZo.id("crying_crucible")))),
                "Bounty, Rush, and refinement must scale every reward but a Unique");
        helper.succeed();
    }

    /** The entries of a loot table's first pool. */
    private static List<JsonElement> entries(GameTestHelper helper, String path) {
        // Reads the resource at the given path under the cyvazo namespace through the server
        // resource manager. The reader is closed either way, and an IOException becomes a test
        // assertion failure.
        try (Reader reader = helper.getLevel().getServer().getResourceManager().openAsReader(CyvaZo.id(path))) {
            return JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("pools").get(0)
                    .getAsJsonObject().getAsJsonArray("entries").asList();
        } catch (IOException exception) {
            // Failing as an assertion names the path in the test report.
            throw new GameTestAssertException("Cannot read " + path + ": " + exception);
        }
    }

    /** Whether every condition passes for a finished job of this family and Prestige. */
    private static boolean passes(GameTestHelper helper, List<LootItemCondition> conditions, String family,
            int prestige) {
        // A fulfilled tier 5 order with bounty 100 for the given family and Prestige, wrapped with
        // a second argument of 0, feeds the loot context.
        var challenge = ChallengeContext.of(new FulfilledWorkOrder(5, family, "", 100, prestige, null), 0);
        // The context carries only ORIGIN at zero and the challenge parameter, built against
        // ChallengeLoot.PARAM_SET with no random sequence id.
        var context = new LootContext.Builder(new LootParams.Builder(helper.getLevel())
                .withParameter(LootContextParams.ORIGIN, Vec3.ZERO)
                .withParameter(ChallengeLoot.CONTEXT, challenge)
                .create(ChallengeLoot.PARAM_SET)).create(Optional.empty());
        // allMatch is true on an empty list, so an entry with no conditions passes for every
        // family and Prestige.
        return conditions.stream().allMatch(condition -> condition.test(context));
    }

    /** A stat goal reads the machine's stat and is met once the stat reaches it. */
    @GameTest(template = "gametest_empty")
    public static void statGoalsReadTheMachine(GameTestHelper helper) {
        var crusher = steelCrusher(helper, new BlockPos(LEFT, 1, LEFT));
        // workOrderStat is read by its string id and must agree exactly with effectiveStats.
        double speed = crusher.workOrderStat("processing_speed");
        // The speed in hundredths, rounded. For example, a speed of 1.25 gives 125.
        long current = Math.round(speed * 100.0);
        MachineTestSupport.check(speed > 0.0 && speed == crusher.effectiveStats().value(MachineStat.PROCESSING_SPEED),
                "The Crusher did not report its Processing Speed");
        // One goal above the Crusher's speed, one below it.
        var high = new WorkOrder("crusher", 1, new WorkObjective(CyvaZo.id("goal_high"),
                new WorkPart(WorkObjectiveType.CRUSH, WorkFilter.STAT, 0, "processing_speed", current + 50)),
                4, 0, 100, 0);
        var low = new WorkOrder("crusher", 1, new WorkObjective(CyvaZo.id("goal_low"),
                new WorkPart(WorkObjectiveType.CRUSH, WorkFilter.STAT, 0, "processing_speed",
                        Math.max(1L, current - 10))),
                4, 0, 100, 0);
        // high is loaded first and made active, so the first report goes to the unreachable goal.
        crusher.setWorkOrders(MachineWorkOrders.EMPTY
                .withLoaded(new LoadedWorkOrder(high, MachineTraits.EMPTY))
                .withLoaded(new LoadedWorkOrder(low, MachineTraits.EMPTY))
                .withActive(0));
        // A single CRUSH report of raw iron with an amount of 1 refreshes a STAT goal. Its
        // progress becomes the stat reading, not a count of work.
        crusher.workOrderWork(new WorkReport(WorkObjectiveType.CRUSH, 1, 0, "minecraft:raw_iron", 1L));
        var reading = crusher.workOrders().orders().get(0);
        // Progress equals current and the goal stays unfulfilled below its target.
        MachineTestSupport.check(reading.totalProgress() == current && !reading.fulfilled(),
                "The goal did not show the Crusher's speed below its target: " + reading.progress());
        // A fresh mock player is enough, since perform is given the Crusher directly.
        MachineTestSupport.check(WorkOrderOperations.perform(helper.makeMockPlayer(GameType.SURVIVAL), crusher,
                        "activate", "1"),
                "The Crusher refused to switch goals");
        // At this job the low goal reads current, which is at or above its target, so it is
        // fulfilled and the active index drops to -1.
        crusher.workOrderWork(new WorkReport(WorkObjectiveType.CRUSH, 1, 0, "minecraft:raw_iron", 1L));
        MachineTestSupport.check(crusher.workOrders().orders().get(1).fulfilled()
                        && crusher.workOrders().active() == -1,
                "A goal under the Crusher's speed was not met at the next job: " + crusher.workOrders());
        helper.succeed();
    }

    /** Opens the Crusher's menu on its Orders tab. */
    private static CrusherMenu ordersMenu(CrusherBlockEntity crusher, Player player) {
        // Creates the server-side menu with container id 1 and casts it to CrusherMenu.
        var menu = (CrusherMenu) crusher.createMenu(1, player.getInventory(), player);
        // The button id the screen sends for the Orders tab.
        MachineTestSupport.check(menu.clickMenuButton(player, 1000005) && menu.selectedTab() == 5,
                "The server menu did not follow the screen to the Orders tab");
        return menu;
    }

    /** The menu index of a drive bay, counted from the first. */
    private static int bay(CrusherMenu menu, int bay) {
        // Finds the first DriveBaySlot and offsets from it, so bay numbers assume the bays sit in
        // consecutive menu slots. For example, if the first bay were at menu index 40, bay 2 would
        // be index 42.
        for (int index = 0; index < menu.slots.size(); index++) {
            if (menu.getSlot(index) instanceof DriveBaySlot) {
                return index + bay;
            }
        }
        // Reached only when no slot is a DriveBaySlot; every helper that indexes bays fails
        // through it then.
        throw new IllegalStateException("The Crusher menu has no drive bays");
    }

    /** Shift-clicks a player inventory slot and reports whether it filled a bay and emptied the slot. */
    private static boolean shiftIntoBay(CrusherMenu menu, Player player, int slot) {
        // Counts filled bays before the move, so the result shows a bay newly filled.
        long before = loadedBays(menu);
        // Only menu slots before the first bay are searched. The one backed by the player's
        // inventory at the given container slot is shift-clicked.
        for (int index = 0; index < bay(menu, 0); index++) {
            Slot candidate = menu.getSlot(index);
            if (candidate.container == player.getInventory() && candidate.getContainerSlot() == slot) {
                menu.quickMoveStack(player, index);
            }
        }
        // Both conditions are needed: a refused stack could move elsewhere and empty the slot
        // without loading, or a bay could fill while the slot keeps items.
        return loadedBays(menu) > before && player.getInventory().getItem(slot).isEmpty();
    }

    private static long loadedBays(CrusherMenu menu) {
        // Counts occupied slots among the three menu slots starting at the first bay, calling bay
        // once for the start and once for the end.
        return menu.slots.subList(bay(menu, 0), bay(menu, 0) + 3).stream().filter(Slot::hasItem).count();
    }

    /** The Orders view a client would decode from the Crusher's synced data. */
    private static WorkOrderMenuSupport.View synced(CrusherBlockEntity crusher) {
        // Fills 345 data fields from MasteryMenuSupport.get for the Crusher, passing its
        // effectiveStats, as the menu would sync them.
        var data = new SimpleContainerData(345);
        for (int field = 0; field < 345; field++) {
            data.set(field, MasteryMenuSupport.get(crusher, field, crusher::effectiveStats));
        }
        // Decodes the Orders view starting at offset 0 of the filled data.
        return MasteryMenuSupport.workOrders(data, 0);
    }
}
