/*
 * Game tests for the Wooden Composter that fill its slots directly, drive it with direct
 * server-tick calls, and then read the output (slot 24), catalyst (slot 27) and input (slot 0)
 * stacks. Each test places a fresh composter through composter(), runs whole batches with
 * runBatches(), and checks the stacks after each run. Two tests write an older slot layout into
 * the saved "Inventory" tag through load(). They then check that the stacks land in today's 28
 * slots or drop into the world. Every test ends with helper.succeed() once its checks pass, so the
 * whole test finishes within one game tick.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.blockentity.WoodenComposterBlockEntity;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Wooden Composter tests: catalyst batches, automation access and loading older saves.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class WoodenComposterGameTests {
    /**
     * Template-relative spot where every composter in these tests is placed.
     */
    private static final BlockPos POS = new BlockPos(2, 1, 2);
    /**
     * Compost used from slot 0 per batch, as these checks expect. With 17 seeds, one batch should
     * leave 9.
     */
    private static final int UNITS_PER_BATCH = 8;

    private WoodenComposterGameTests() {}

    /**
     * Bone Meal in the catalyst slot turns a batch into Rich Biomass.
     */
    @GameTest(template = "gametest_empty")
    public static void boneMealMakesRichBiomass(GameTestHelper helper) {
        // 17 seeds cover two batches of 8 with one to spare, so the input is not what limits this
        // test.
        WoodenComposterBlockEntity composter = composter(helper, 17);
        // Two Bone Meal let the test tell one catalyst used per batch (count 1 left) from the
        // whole stack being used.
        composter.getInventory().setStackInSlot(27, new ItemStack(Items.BONE_MEAL, 2));

        runBatches(helper, composter, 1);

        MachineTestSupport.check(output(composter).is(ModItems.RICH_BIOMASS.get()) && output(composter).getCount() == 1, "Expected 1 Rich Biomass: " + output(composter));
        MachineTestSupport.check(catalyst(composter).getCount() == 1, "One Bone Meal should pay for one batch: " + catalyst(composter));
        MachineTestSupport.check(composter.getInventory().getStackInSlot(0).getCount() == 17 - UNITS_PER_BATCH, "The batch should use the usual compost");

        helper.succeed();
    }

    /**
     * One Urea pays for four batches; after that the Composter waits.
     */
    @GameTest(template = "gametest_empty")
    public static void ureaPaysForFourBatchesThenWaits(GameTestHelper helper) {
        // 48 seeds cover six batches, so the compost never runs out before the catalyst does.
        WoodenComposterBlockEntity composter = composter(helper, 48);
        composter.getInventory().setStackInSlot(27, new ItemStack(ModItems.UREA.get()));

        // After the first batch, the single Urea has left slot 27, yet three more Rich Biomass
        // batches follow. This shows that the four-batch credit is held inside the composter, not
        // in the slot.
        runBatches(helper, composter, 1);
        MachineTestSupport.check(catalyst(composter).isEmpty(), "The first batch should take the Urea: " + catalyst(composter));

        runBatches(helper, composter, 3);
        MachineTestSupport.check(
            output(composter).is(ModItems.RICH_BIOMASS.get()) && output(composter).getCount() == 4,
            "Expected 4 Rich Biomass: " + output(composter)
        );

        // With no catalyst left and Rich Biomass in the output, a fifth batch cannot run.
        int compostLeft = composter.getInventory().getStackInSlot(0).getCount();
        runBatches(helper, composter, 1);
        MachineTestSupport.check(output(composter).getCount() == 4, "A fifth batch has no catalyst and cannot stack on Rich Biomass: " + output(composter));
        MachineTestSupport.check(composter.getInventory().getStackInSlot(0).getCount() == compostLeft, "A stopped Composter should keep its compost");
        // Menu data index 5 carries the status code. The value 4 is the one this test expects for
        // a stop on output mismatch.
        MachineTestSupport.check(composter.getMenuData().get(5) == 4, "The status should say why it stopped");

        // Emptying the output lets it run again, now making Composted Biomass.
        composter.getInventory().setStackInSlot(24, ItemStack.EMPTY);
        runBatches(helper, composter, 1);
        MachineTestSupport.check(output(composter).is(ModItems.COMPOSTED_BIOMASS.get()), "An empty output with no catalyst should get Composted Biomass: " + output(composter));

        helper.succeed();
    }

    /**
     * Composted Biomass already in the output keeps the catalyst unspent until the output is emptied.
     */
    @GameTest(template = "gametest_empty")
    public static void compostedOutputKeepsTheCatalyst(GameTestHelper helper) {
        // 16 seeds are exactly two batches, one before and one after the output is emptied.
        WoodenComposterBlockEntity composter = composter(helper, 16);
        // One Composted Biomass already sits in the output, so a Rich Biomass result would not
        // stack onto it.
        composter.getInventory().setStackInSlot(24, new ItemStack(ModItems.COMPOSTED_BIOMASS.get()));
        composter.getInventory().setStackInSlot(27, new ItemStack(Items.BONE_MEAL));

        // The batch still runs but makes Composted Biomass (1 + 1 = 2). The Bone Meal stays at 1
        // because a Rich result could not go in.
        runBatches(helper, composter, 1);
        MachineTestSupport.check(output(composter).is(ModItems.COMPOSTED_BIOMASS.get()) && output(composter).getCount() == 2, "Expected 2 Composted Biomass: " + output(composter));
        MachineTestSupport.check(catalyst(composter).getCount() == 1, "The catalyst should wait: " + catalyst(composter));

        // With the output emptied, the catalyst is spent on Rich Biomass.
        composter.getInventory().setStackInSlot(24, ItemStack.EMPTY);
        runBatches(helper, composter, 1);
        MachineTestSupport.check(output(composter).is(ModItems.RICH_BIOMASS.get()), "An empty output should take Rich Biomass: " + output(composter));
        MachineTestSupport.check(catalyst(composter).isEmpty(), "The catalyst should now be spent: " + catalyst(composter));

        helper.succeed();
    }

    /**
     * Items inserted from above reach the catalyst slot, and nothing is extracted from below.
     */
    @GameTest(template = "gametest_empty")
    public static void automationFeedsTheCatalystSlot(GameTestHelper helper) {
        // Zero seeds leaves the inputs empty, so the only stack the bottom face could offer is the
        // catalyst.
        WoodenComposterBlockEntity composter = composter(helper, 0);
        IItemHandler top = composter.getItemHandler(Direction.UP);

        // 96 Bone Meal is one and a half stacks. 64 should fill slot 27 and 32 come back, which
        // shows that the catalyst holds a single stack and that Bone Meal did not spill into the
        // compost inputs.
        ItemStack left = ItemHandlerHelper.insertItem(top, new ItemStack(Items.BONE_MEAL, 96), false);
        MachineTestSupport.check(catalyst(composter).getCount() == 64 && left.getCount() == 32, "Bone Meal should stop at one full stack, left " + left);

        // Seeds are inserted after the catalyst is full to show that compost still routes to the
        // input slots through the same top handler.
        MachineTestSupport.check(ItemHandlerHelper.insertItem(top, new ItemStack(Items.WHEAT_SEEDS), false).isEmpty(), "Compost should still fit");

        // The bottom face extracts nothing here, the catalyst included.
        IItemHandler bottom = composter.getItemHandler(Direction.DOWN);
        // extractItem is called with simulate set to true, so these checks never change the
        // inventory even if a slot did give something up.
        for (int slot = 0; slot < bottom.getSlots(); slot++) {
            MachineTestSupport.check(bottom.extractItem(slot, 1, true).isEmpty(), "The bottom should not extract the catalyst, slot " + slot);
        }

        helper.succeed();
    }

    /**
     * A save from before the catalyst slot loads with its stacks moved to today's slots.
     */
    @GameTest(template = "gametest_empty")
    public static void saveWithoutCatalystSlotMoves(GameTestHelper helper) {
        // The composter starts empty, so every stack after loading comes from the legacy handler.
        WoodenComposterBlockEntity composter = composter(helper, 0);

        // A 30-slot layout from before the catalyst existed. Slots 0 to 26 are inputs, 27 the
        // output, 28 the water bucket and 29 the empty buckets.
        ItemStackHandler legacy = new ItemStackHandler(30);
        legacy.setStackInSlot(0, new ItemStack(Items.WHEAT_SEEDS, 10));
        // Slot 25 lies past today's inputs, which end before the output at 24. Its 5 seeds are
        // expected to merge into slot 0, giving 10 + 5 = 15.
        legacy.setStackInSlot(25, new ItemStack(Items.WHEAT_SEEDS, 5));
        legacy.setStackInSlot(27, new ItemStack(ModItems.COMPOSTED_BIOMASS.get(), 3));
        legacy.setStackInSlot(28, new ItemStack(Items.WATER_BUCKET));
        legacy.setStackInSlot(29, new ItemStack(Items.BUCKET, 2));
        load(helper, composter, legacy);

        // 28 slots: today's output at 24, water at 25, empty buckets at 26 and the catalyst at 27.
        MachineTestSupport.check(composter.getInventory().getSlots() == 28, "Expected today's slot count: " + composter.getInventory().getSlots());
        MachineTestSupport.check(composter.getInventory().getStackInSlot(0).getCount() == 15, "The stack past the new inputs should merge: " + composter.getInventory().getStackInSlot(0));
        MachineTestSupport.check(
            output(composter).is(ModItems.COMPOSTED_BIOMASS.get()) && output(composter).getCount() == 3,
            "The output should move: " + output(composter)
        );
        MachineTestSupport.check(composter.getInventory().getStackInSlot(25).is(Items.WATER_BUCKET), "The water bucket should move");
        MachineTestSupport.check(composter.getInventory().getStackInSlot(26).getCount() == 2, "The empty buckets should move");

        // insertItem with simulate false really places the Bone Meal. An empty remainder proves
        // that slot 27 accepts it after the migration.
        MachineTestSupport.check(
            composter.getInventory().insertItem(27, new ItemStack(Items.BONE_MEAL), false).isEmpty(),
            "The catalyst slot should work"
        );

        helper.succeed();
    }

    /**
     * Stacks from an old save that no longer fit are dropped into the world.
     */
    @GameTest(template = "gametest_empty")
    public static void saveWithFullInputsDropsWhatNoLongerFits(GameTestHelper helper) {
        WoodenComposterBlockEntity composter = composter(helper, 0);

        // An old save with every input slot full.
        ItemStackHandler legacy = new ItemStackHandler(31);
        for (int slot = 0; slot < 27; slot++) {
            legacy.setStackInSlot(slot, new ItemStack(Items.WHEAT_SEEDS, 64));
        }
        legacy.setStackInSlot(30, new ItemStack(Items.BONE_MEAL, 7));
        // Only the 27 − 3 stacks that fit today's inputs should stay. The three extra stacks are
        // expected to drop on the next server tick, not at load time.
        load(helper, composter, legacy);

        // The catalyst moves from old slot 30 to today's slot 27 with its count of 7 unchanged.
        MachineTestSupport.check(catalyst(composter).is(Items.BONE_MEAL) && catalyst(composter).getCount() == 7, "The catalyst should move: " + catalyst(composter));

        // One tick runs here so the composter can drop the leftovers that loading kept aside.
        WoodenComposterBlockEntity.serverTick(helper.getLevel(), composter.getBlockPos(), composter.getBlockState(), composter);

        // Only wheat-seed item entities within 3 blocks of the composter's block box are counted.
        // The counts are summed so that split stacks still add up.
        int dropped = helper.getLevel().getEntitiesOfClass(ItemEntity.class, new AABB(composter.getBlockPos()).inflate(3.0), entity -> entity.getItem().is(Items.WHEAT_SEEDS)).stream().mapToInt(entity -> entity.getItem().getCount()).sum();
        // 27 old input stacks minus today's inputs leaves 3 full stacks, so 3 × 64 = 192 seeds.
        MachineTestSupport.check(dropped == 64 * 3, "Three stacks should drop, got " + dropped);

        helper.succeed();
    }

    /**
     * Takes the composter's current save, replaces only its "Inventory" tag with the legacy
     * handler's, and loads it back. Every other saved field keeps its current value, so only the
     * slot migration is under test.
     */
    private static void load(GameTestHelper helper, WoodenComposterBlockEntity composter, ItemStackHandler legacy) {
        CompoundTag saved = composter.saveWithoutMetadata(helper.getLevel().registryAccess());
        saved.put("Inventory", legacy.serializeNBT(helper.getLevel().registryAccess()));
        composter.loadWithComponents(saved, helper.getLevel().registryAccess());
    }

    /**
     * Places a new composter and puts the given number of wheat seeds in input slot 0. With zero,
     * slot 0 is left untouched.
     */
    private static WoodenComposterBlockEntity composter(GameTestHelper helper, int seeds) {
        WoodenComposterBlockEntity composter = MachineTestSupport.place(helper, POS, ModBlocks.WOODEN_COMPOSTER.get(), WoodenComposterBlockEntity.class);
        if (seeds > 0) {
            composter.getInventory().setStackInSlot(0, new ItemStack(Items.WHEAT_SEEDS, seeds));
        }
        return composter;
    }

    /**
     * Calls serverTick directly 2400 times per batch instead of waiting for game ticks, so whole
     * batches finish at once. The batch counts in the checks assume that one batch completes
     * within 2400 ticks.
     */
    private static void runBatches(GameTestHelper helper, WoodenComposterBlockEntity composter, int batches) {
        for (int tick = 0; tick < batches * 2400; tick++) {
            WoodenComposterBlockEntity.serverTick(helper.getLevel(), composter.getBlockPos(), composter.getBlockState(), composter);
        }
    }

    /**
     * Slot 24 holds the output in today's layout.
     */
    private static ItemStack output(WoodenComposterBlockEntity composter) {
        return composter.getInventory().getStackInSlot(24);
    }

    /**
     * Slot 27 holds the catalyst in today's layout.
     */
    private static ItemStack catalyst(WoodenComposterBlockEntity composter) {
        return composter.getInventory().getStackInSlot(27);
    }
}
