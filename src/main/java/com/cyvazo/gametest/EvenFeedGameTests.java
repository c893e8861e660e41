/*
 * Checks how items pushed through a Lead Furnace's top face are placed into its four lanes, with
 * and without the Even Feed passive allocated. leadFurnace places the machine and, when asked,
 * grants every passive node on the path to Even Feed. feed pushes a stack through the top-face
 * handler slot by slot, the way a simple inserter would. lanes reads each lane's count back from
 * the unsided handler. Each test does all its work and checks in one pass and then calls succeed,
 * so nothing waits on machine ticks.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.blockentity.FurnaceBlockEntity;
import com.cyvazo.content.machine.FurnaceChassisMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.rpg.progression.MachineMasteryFamily;
import com.cyvazo.rpg.progression.MachineProgressionState;
import com.cyvazo.rpg.progression.MegaPassiveNode;
import com.cyvazo.rpg.progression.MegaPassiveTree;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Even Feed: items fed through the Furnace's top spread across its lanes, without mixing item
 * types inside a lane.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class EvenFeedGameTests {
    /** Number of items fed one at a time. */
    private static final int TRICKLE = 30;

    /**
     * Holds only static test methods and is never instantiated.
     */
    private EvenFeedGameTests() {
    }

    /**
     * Even Feed on a Lead Furnace: items fed one at a time end up spread evenly across the lanes.
     */
    @GameTest(template = "gametest_empty")
    public static void evenFeedSpreadsATrickleAcrossLeadFurnaceLanes(GameTestHelper helper) {
        FurnaceBlockEntity furnace = leadFurnace(helper, true);
        IItemHandler top = furnace.getItemHandler(net.minecraft.core.Direction.UP);

        // Each potato goes in as its own one-item stack, so placement is decided 30 separate times
        // rather than once for a bulk stack.
        for (int i = 0; i < TRICKLE; i++) {
            MachineTestSupport.check(feed(top, new ItemStack(Items.POTATO)).isEmpty(),
                    "The furnace refused item " + (i + 1) + "; lanes " + java.util.Arrays.toString(lanes(furnace)));
        }

        int[] counts = lanes(furnace);
        // A total of exactly 30 shows that every accepted potato landed in a lane slot and none
        // went anywhere else.
        MachineTestSupport.check(java.util.Arrays.stream(counts).sum() == TRICKLE,
                "Lanes hold " + java.util.Arrays.toString(counts) + ", expected " + TRICKLE + " items");
        // For 30 items over 4 lanes the only spread that passes is two lanes of 8 and two of 7,
        // because the largest and smallest lane may differ by at most one.
        MachineTestSupport.check(
                java.util.Arrays.stream(counts).max().orElseThrow() - java.util.Arrays.stream(counts).min().orElseThrow() <= 1,
                "Even Feed left uneven lanes " + java.util.Arrays.toString(counts));
        helper.succeed();
    }

    /**
     * A bulk stack spreads across the lanes, simulation does not change the slots, and items the
     * machine cannot smelt are still refused.
     */
    @GameTest(template = "gametest_empty")
    public static void evenFeedSpreadsABulkStackAndKeepsTheFilter(GameTestHelper helper) {
        FurnaceBlockEntity furnace = leadFurnace(helper, true);
        IItemHandler top = furnace.getItemHandler(net.minecraft.core.Direction.UP);

        // Passing true simulates the insert, so all 64 must be reported as accepted while every
        // lane still reads 0.
        ItemStack simulated = top.insertItem(0, new ItemStack(Items.POTATO, 64), true);
        MachineTestSupport.check(simulated.isEmpty() && java.util.Arrays.stream(lanes(furnace)).sum() == 0,
                "Simulating changed the lanes or refused items: " + simulated);

        // The real insert targets slot 0 only, so any spreading comes from the furnace itself: 64
        // split over 4 lanes gives 16 each.
        MachineTestSupport.check(top.insertItem(0, new ItemStack(Items.POTATO, 64), false).isEmpty(),
                "The furnace refused part of a stack");
        MachineTestSupport.check(java.util.Arrays.equals(lanes(furnace), new int[] {16, 16, 16, 16}),
                "A stack landed as " + java.util.Arrays.toString(lanes(furnace)));

        ItemStack stick = new ItemStack(Items.STICK);
        // A stick has no smelting recipe, so it must fail isItemValid and also come back from feed
        // with its count of 1 after every slot has refused it.
        MachineTestSupport.check(!top.isItemValid(0, stick) && feed(top, stick).getCount() == 1,
                "Even Feed accepted an item with no smelting recipe");
        helper.succeed();
    }

    /**
     * One item type per lane: alternating potatoes and beef never share a lane, and no lane is
     * left empty.
     */
    @GameTest(template = "gametest_empty")
    public static void evenFeedNeverMixesItemsInALane(GameTestHelper helper) {
        FurnaceBlockEntity furnace = leadFurnace(helper, true);
        IItemHandler top = furnace.getItemHandler(net.minecraft.core.Direction.UP);

        // Even i gives a potato and odd i gives beef, so the loop feeds three of each in turn.
        for (int i = 0; i < 6; i++) {
            feed(top, new ItemStack(i % 2 == 0 ? Items.POTATO : Items.BEEF));
        }

        int potatoLanes = 0;
        int beefLanes = 0;
        // Sums potatoes and beef across the lane slots; each slot holds a single stack, so one
        // lane can only ever contain one item type.
        for (int lane = 0; lane < furnace.activeProcessingSlots(); lane++) {
            ItemStack stack = furnace.getItemHandler(null).getStackInSlot(0 + lane);
            potatoLanes += stack.is(Items.POTATO) ? stack.getCount() : 0;
            beefLanes += stack.is(Items.BEEF) ? stack.getCount() : 0;
        }
        MachineTestSupport.check(potatoLanes == 3 && beefLanes == 3,
                "Lanes hold " + potatoLanes + " potatoes and " + beefLanes + " beef, expected 3 of each");
        // With three of each item and no empty lane, the six items fill all four lanes, for
        // instance potatoes split 2 and 1 and beef split 2 and 1.
        MachineTestSupport.check(
                java.util.Arrays.stream(lanes(furnace)).allMatch(count -> count > 0),
                "Two items left a lane empty: " + java.util.Arrays.toString(lanes(furnace)));
        helper.succeed();
    }

    /** Without Even Feed, the ordered fill packs lane one before touching lane two. */
    @GameTest(template = "gametest_empty")
    public static void withoutEvenFeedLaneOneFillsFirst(GameTestHelper helper) {
        // No passive is allocated here, and feed always tries slot 0 first, so all 30 potatoes
        // stack into lane one and the result must be {30, 0, 0, 0}.
        FurnaceBlockEntity furnace = leadFurnace(helper, false);
        IItemHandler top = furnace.getItemHandler(net.minecraft.core.Direction.UP);

        for (int i = 0; i < TRICKLE; i++) {
            feed(top, new ItemStack(Items.POTATO));
        }
        MachineTestSupport.check(java.util.Arrays.equals(lanes(furnace), new int[] {30, 0, 0, 0}),
                "Ordered fill changed: " + java.util.Arrays.toString(lanes(furnace)));
        helper.succeed();
    }

    /**
     * Places a Lead Furnace chassis at (2, 1, 2) and, if evenFeed is true, sets its progression so
     * that Even Feed is allocated before any item is fed.
     */
    private static FurnaceBlockEntity leadFurnace(GameTestHelper helper, boolean evenFeed) {
        FurnaceBlockEntity furnace = MachineTestSupport.place(
                helper,
                new BlockPos(2, 1, 2),
                ModBlocks.furnaceChassis(FurnaceChassisMaterial.LEAD).get(),
                FurnaceBlockEntity.class);
        if (evenFeed) {
            // Allocate every node on the path from the Furnace start to Even Feed.
            String start = MachineMasteryFamily.FURNACE.startNodeId();
            // The predicate treats only the Furnace start node as already owned, so the path
            // covers every node needed to reach even_feed; an empty result means no route exists.
            java.util.List<String> path = MegaPassiveTree
                    .allocationPath(node -> node.id().equals(start), MegaPassiveTree.node("even_feed"))
                    .stream()
                    .map(MegaPassiveNode::id)
                    .toList();
            MachineTestSupport.check(!path.isEmpty(), "Even Feed is unreachable from the Furnace start");
            // Uses the XP for level 100, with the path ids and the start id, so the whole chain
            // counts as allocated.
            furnace.setMachineProgression(new MachineProgressionState(
                    MachineProgressionState.xpForLevel(100), 0, 100, path, start, java.util.List.of(), false));
        }
        // Every expected array in these tests has four entries, so a different lane count would
        // make their checks meaningless.
        MachineTestSupport.check(furnace.activeProcessingSlots() == 4,
                "A Lead Furnace should have 4 lanes, found " + furnace.activeProcessingSlots());
        return furnace;
    }

    /**
     * Offers the stack to each slot in turn and passes the leftover on, stopping once nothing
     * remains; the return value is whatever no slot would take.
     */
    private static ItemStack feed(IItemHandler handler, ItemStack stack) {
        ItemStack remaining = stack;
        for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
            remaining = handler.insertItem(slot, remaining, false);
        }
        return remaining;
    }

    /**
     * Reads the first activeProcessingSlots slots of the handler fetched with a null side,
     * treating slot n as lane n + 1.
     */
    private static int[] lanes(FurnaceBlockEntity furnace) {
        int[] counts = new int[furnace.activeProcessingSlots()];
        for (int lane = 0; lane < counts.length; lane++) {
            counts[lane] = furnace.getItemHandler(null).getStackInSlot(0 + lane).getCount();
        }
        return counts;
    }
}
