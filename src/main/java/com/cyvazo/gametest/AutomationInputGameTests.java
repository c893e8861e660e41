/*
 * Places the mod's machines in an empty test template, feeds items through each machine's top-face
 * handler, and checks where they land, mostly by comparing a text rendering of the slots. Two
 * tests call a Melter recipe's matching methods directly, with no machine placed. The remainder
 * tests power a machine every tick, wait for a hopper count or an output, then check that no input
 * slot kept the remainder and that the top face still takes more input. Tests in the PACK_RECIPES
 * batch rely on addPackRecipes running first. It saves the recipe list in defaultRecipes and adds
 * the extra recipes, and restoreRecipes puts the saved list back after the batch.
 */
package com.cyvazo.gametest;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.blockentity.AlloyFurnaceBlockEntity;
import com.cyvazo.content.blockentity.BatteryAssemblerBlockEntity;
import com.cyvazo.content.blockentity.MelterBlockEntity;
import com.cyvazo.content.blockentity.RecipeCache;
import com.cyvazo.content.blockentity.ResonanceCalibratorBlockEntity;
import com.cyvazo.content.calibration.CalibrationFamily;
import com.cyvazo.content.calibration.ResonanceCalibratorChassis;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.machine.AlloyCrucibleMaterial;
import com.cyvazo.content.machine.AlloyFurnaceChassisMaterial;
import com.cyvazo.content.machine.CrushHeadMaterial;
import com.cyvazo.content.recipe.MelterRecipe;
import com.cyvazo.content.recipe.MelterRecipeInput;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.content.registry.ModItems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.AfterBatch;
import net.minecraft.gametest.framework.BeforeBatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Game tests for how machines spread automated input over their slots and where the crafting
 * remainders of their ingredients end up.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class AutomationInputGameTests {
    /**
     * Batch name shared by the two batch hooks and the tests that need the added pack recipes, so
     * those recipes exist only while that batch runs.
     */
    private static final String PACK_RECIPES = "automation_remainders";
    /**
     * Relative spot for machines in the remainder tests; a hopper goes at MACHINE.below(),
     * directly under the machine, and item entities are searched within 3 blocks of it.
     */
    private static final BlockPos MACHINE = new BlockPos(2, 2, 2);
    /**
     * 20 ticks per second times 120 gives 2400 ticks for a furnace or assembler craft to finish.
     */
    private static final int CRAFT_TIMEOUT = 20 * 120;
    /**
     * 20 times 150 gives 3000 ticks, a longer budget for the Melter tests.
     */
    private static final int MELT_TIMEOUT = 20 * 150;
    /**
     * Written by addPackRecipes before the batch and read back by restoreRecipes afterwards; the
     * empty list is only the value before the first batch runs.
     */
    private static List<RecipeHolder<?>> defaultRecipes = List.of();

    /**
     * Holds only static tests and helpers, so it is never instantiated.
     */
    private AutomationInputGameTests() {}

    /**
     * Two Melters side by side run the same check in both orders, so the reserved slot is not tied
     * to which item arrives first.
     */
    @GameTest(template = "gametest_empty")
    public static void melterKeepsASlotForTheOtherIngredient(GameTestHelper helper) {
        MelterBlockEntity sugarFirst = MachineTestSupport.place(helper, new BlockPos(1, 1, 2),
                ModBlocks.MELTER.get(), MelterBlockEntity.class);
        MelterBlockEntity redstoneFirst = MachineTestSupport.place(helper, new BlockPos(3, 1, 2),
                ModBlocks.MELTER.get(), MelterBlockEntity.class);

        // Three rounds offer 192 sugar, yet the expected result is exactly one full slot, so the
        // top face must refuse sugar in slot 1 even when slot 0 is full.
        flood(sugarFirst.getItemHandler(Direction.UP), new ItemStack(Items.SUGAR, 64), 3);
        MachineTestSupport.check(slots(sugarFirst.getItemHandler(Direction.UP)).equals("[64 sugar, 0 air]"),
                "Sugar took both slots: " + slots(sugarFirst.getItemHandler(Direction.UP)));
        // The redstone is offered from slot 0 up, so reaching slot 1 shows the handler kept that
        // slot free for a second ingredient.
        flood(sugarFirst.getItemHandler(Direction.UP), new ItemStack(Items.REDSTONE, 16), 1);
        // Checks the process inventory, not the top handler, so the redstone that went in through
        // the top must sit in process slot 1.
        MachineTestSupport.check(sugarFirst.getProcessInventory().getStackInSlot(1).is(Items.REDSTONE),
                "Redstone could not join the sugar: " + slots(sugarFirst.getItemHandler(Direction.UP)));

        // Same flood with redstone first; the expected string is the mirror of the sugar case.
        flood(redstoneFirst.getItemHandler(Direction.UP), new ItemStack(Items.REDSTONE, 64), 3);
        MachineTestSupport.check(slots(redstoneFirst.getItemHandler(Direction.UP)).equals("[64 redstone, 0 air]"),
                "Redstone took both slots: " + slots(redstoneFirst.getItemHandler(Direction.UP)));
        flood(redstoneFirst.getItemHandler(Direction.UP), new ItemStack(Items.SUGAR, 16), 1);
        MachineTestSupport.check(redstoneFirst.getProcessInventory().getStackInSlot(1).is(Items.SUGAR),
                "Sugar could not join the redstone: " + slots(redstoneFirst.getItemHandler(Direction.UP)));
        helper.succeed();
    }

    /**
     * Ender pearls stack to 16, so slot 0 fills after the first round. The other three rounds must
     * be refused rather than spill into the second slot.
     */
    @GameTest(template = "gametest_empty")
    public static void melterKeepsASlotForCollapseResidue(GameTestHelper helper) {
        MelterBlockEntity melter = MachineTestSupport.place(helper, new BlockPos(2, 1, 2),
                ModBlocks.MELTER.get(), MelterBlockEntity.class);
        IItemHandler top = melter.getItemHandler(Direction.UP);

        flood(top, new ItemStack(Items.ENDER_PEARL, 16), 4);
        MachineTestSupport.check(slots(top).equals("[16 ender_pearl, 0 air]"),
                "Ender Pearls took the residue's slot: " + slots(top));
        // Eight residue go into the slot the pearls left open, giving "[16 ender_pearl, 8
        // collapse_residue]".
        flood(top, item("cyvazo:collapse_residue", 8), 1);
        MachineTestSupport.check(slots(top).equals("[16 ender_pearl, 8 collapse_residue]"),
                "Collapse Residue could not join the pearls: " + slots(top));
        helper.succeed();
    }

    /**
     * Slot 1 takes a different item from slot 0 once slot 0 is filled, and the handler also rules
     * out certain items there.
     */
    @GameTest(template = "gametest_empty")
    public static void melterRejectsASecondItemForTheSameIngredient(GameTestHelper helper) {
        MelterBlockEntity melter = MachineTestSupport.place(helper, new BlockPos(2, 1, 2),
                ModBlocks.MELTER.get(), MelterBlockEntity.class);
        IItemHandler top = melter.getItemHandler(Direction.UP);

        // A real insert, so the resin stays in slot 0 and shapes what slot 1 may take.
        MachineTestSupport.check(top.insertItem(0, item("cyvazo:resin", 4), false).isEmpty(),
                "Resin was rejected from an empty Melter");
        // Simulated insert. Getting all 4 back means slot 1 refused the slime balls. Simulation
        // leaves the handler unchanged, so the next probe sees the same state.
        MachineTestSupport.check(top.insertItem(1, new ItemStack(Items.SLIME_BALL, 4), true).getCount() == 4,
                "A second lubricant base took the additive's slot");
        // A simulated insert that returns an empty stack means the whole stack of four would be
        // taken.
        MachineTestSupport.check(top.insertItem(1, item("cyvazo:organic_reagent", 4), true).isEmpty(),
                "The lubricant additive was rejected");
        helper.succeed();
    }

    /**
     * Calls consumed and matches on a recipe object that is never registered, so no machine or
     * recipe manager is involved.
     */
    @GameTest(template = "gametest_empty")
    public static void melterRecipesMatchShapeless(GameTestHelper helper) {
        // Both positions need a pearl, so one slot can serve both.
        MelterRecipe pearls = melterRecipe(Ingredient.of(Items.ENDER_PEARL), Ingredient.of(Items.ENDER_PEARL));
        FluidStack water = new FluidStack(Fluids.WATER, 1000);
        // With two pearls in slot 0 and slot 1 empty at a count argument of 1, the expected draw
        // is {2, 0}: both positions are taken from slot 0.
        MachineTestSupport.check(Arrays.equals(pearls.consumed(new MelterRecipeInput(
                        new ItemStack(Items.ENDER_PEARL, 2), ItemStack.EMPTY, water), 1), new int[]{2, 0}),
                "Two pearls in one slot did not match a pearl and pearl recipe");
        // A single pearl cannot fill two positions, and consumed signals no match with null
        // instead of an array.
        MachineTestSupport.check(pearls.consumed(new MelterRecipeInput(
                        new ItemStack(Items.ENDER_PEARL, 1), ItemStack.EMPTY, water), 1) == null,
                "One pearl matched a recipe that needs two");
        // With a count argument of 3 the recipe needs six pearls; with three in each slot the
        // expected draw is {3, 3}.
        MachineTestSupport.check(Arrays.equals(pearls.consumed(new MelterRecipeInput(
                        new ItemStack(Items.ENDER_PEARL, 3), new ItemStack(Items.ENDER_PEARL, 3), water), 3),
                new int[]{3, 3}), "Three batched melts could not draw from both slots");

        // Different items per position, used to show that matching ignores which slot holds which
        // ingredient.
        MelterRecipe mixed = melterRecipe(Ingredient.of(Items.SUGAR), Ingredient.of(Items.REDSTONE));
        // Redstone in slot 0 and sugar in slot 1 is the reverse of the recipe's order and must
        // still match.
        MachineTestSupport.check(mixed.matches(new MelterRecipeInput(new ItemStack(Items.REDSTONE),
                        new ItemStack(Items.SUGAR), water), helper.getLevel()),
                "Swapped ingredients did not match");
        // Two sugar would cover the count but not the redstone position, so matches must be false.
        MachineTestSupport.check(!mixed.matches(new MelterRecipeInput(new ItemStack(Items.SUGAR, 2),
                        ItemStack.EMPTY, water), helper.getLevel()),
                "Sugar alone matched a sugar and redstone recipe");
        helper.succeed();
    }

    /**
     * The slot count comes from the crucible in gear slot 1, and copper, tin and charcoal each
     * need a slot of their own.
     */
    @GameTest(template = "gametest_empty")
    public static void alloyFurnaceKeepsSlotsForMissingIngredients(GameTestHelper helper) {
        AlloyFurnaceBlockEntity furnace = MachineTestSupport.place(helper, new BlockPos(2, 1, 2),
                ModBlocks.alloyFurnaceChassis(AlloyFurnaceChassisMaterial.BRONZE).get(),
                AlloyFurnaceBlockEntity.class);
        furnace.getGearInventory().setStackInSlot(1,
                new ItemStack(ModItems.alloyCrucible(AlloyCrucibleMaterial.BRONZE).get()));
        IItemHandler top = furnace.getItemHandler(Direction.UP);

        // The top handler's size depends on the crucible; the check runs before any flood so a
        // wrong count is reported plainly.
        MachineTestSupport.check(top.getSlots() == 3, "Expected a Bronze Alloy Crucible to open 3 input slots, got "
                + top.getSlots());
        // 256 copper offered over four rounds must stop at one full slot, leaving the other two
        // open.
        flood(top, new ItemStack(Items.COPPER_INGOT, 64), 4);
        MachineTestSupport.check(slots(top).equals("[64 copper_ingot, 0 air, 0 air]"),
                "Copper took a slot the other ingredients need: " + slots(top));
        // Tin and charcoal each get one round, so each stays one stack in the next free slot.
        flood(top, item("cyvazo:tin_ingot", 16), 1);
        flood(top, new ItemStack(Items.CHARCOAL, 16), 1);
        MachineTestSupport.check(slots(top).equals("[64 copper_ingot, 16 tin_ingot, 16 charcoal]"),
                "Bronze ingredients did not all fit: " + slots(top));

        // Clears the three process slots directly. The top handler shows them empty afterwards, so
        // both views read the same slots.
        furnace.getProcessInventory().setStackInSlot(0, ItemStack.EMPTY);
        furnace.getProcessInventory().setStackInSlot(1, ItemStack.EMPTY);
        furnace.getProcessInventory().setStackInSlot(2, ItemStack.EMPTY);
        // Same check with charcoal arriving first, so the reservation does not depend on copper
        // being the first item.
        flood(top, new ItemStack(Items.CHARCOAL, 64), 4);
        MachineTestSupport.check(slots(top).equals("[64 charcoal, 0 air, 0 air]"),
                "Charcoal took a slot the other ingredients need: " + slots(top));
        helper.succeed();
    }

    /**
     * Slot 0 gets a real stack of redstone, then two simulated probes test what slot 1 accepts
     * given that redstone.
     */
    @GameTest(template = "gametest_empty")
    public static void assemblerSlotsFollowOneRecipe(GameTestHelper helper) {
        BatteryAssemblerBlockEntity assembler = MachineTestSupport.place(helper, new BlockPos(2, 1, 2),
                ModBlocks.BATTERY_ASSEMBLER.get(), BatteryAssemblerBlockEntity.class);
        IItemHandler top = assembler.getItemHandler(Direction.UP);
        MachineTestSupport.check(top.insertItem(0, new ItemStack(Items.REDSTONE, 64), false).isEmpty(),
                "A stack of redstone did not fit the first slot at once");
        // The whole plate coming back means slot 1 refused it.
        MachineTestSupport.check(top.insertItem(1, item("cyvazo:iron_plate", 1), true).getCount() == 1,
                "A Battery Cell's plate joined a Servo's redstone");
        // An empty remainder means slot 1 would take the two ingots.
        MachineTestSupport.check(top.insertItem(1, item("cyvazo:titanium_ingot", 2), true).isEmpty(),
                "The Servo's ingots were rejected after its redstone");
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void assemblerFillsRepeatedPositionsEvenly(GameTestHelper helper) {
        // Anode plates fill two recipe positions, so arriving plates should alternate between both.
        BatteryAssemblerBlockEntity assembler = MachineTestSupport.place(helper, new BlockPos(2, 1, 2),
                ModBlocks.BATTERY_ASSEMBLER.get(), BatteryAssemblerBlockEntity.class);
        IItemHandler top = assembler.getItemHandler(Direction.UP);

        // Forty arrivals of one plate each. flood always offers slot 0 first, so the even split
        // has to come from the handler sending plates elsewhere.
        for (int arrival = 0; arrival < 40; arrival++) {
            flood(top, item("cyvazo:aluminum_plate", 1), 1);
        }
        int first = assembler.getProcessInventory().getStackInSlot(0).getCount();
        int second = assembler.getProcessInventory().getStackInSlot(1).getCount();
        // 40 plates split at most one apart allows 20/20 or a 21/19 split either way; any plate
        // lost or placed elsewhere breaks the sum.
        MachineTestSupport.check(first + second == 40 && Math.abs(first - second) <= 1,
                "Anode plates filled unevenly: " + slots(top));
        // Slots 2 and 3 must stay empty, so plates may only go to the two positions that take
        // them.
        MachineTestSupport.check(assembler.getProcessInventory().getStackInSlot(2).isEmpty()
                        && assembler.getProcessInventory().getStackInSlot(3).isEmpty(),
                "Anode plates spilled into positions no recipe pairs with them: " + slots(top));
        helper.succeed();
    }

    /** Adds pack-style recipes whose ingredients leave crafting remainders behind. */
    @BeforeBatch(batch = PACK_RECIPES)
    public static void addPackRecipes(ServerLevel level) {
        // Works on the level's live recipe manager, so the swap affects every test in the batch.
        RecipeManager recipes = level.getRecipeManager();
        // An immutable snapshot is taken before any change, so restoreRecipes can put back exactly
        // the previous list.
        defaultRecipes = List.copyOf(recipes.getRecipes());
        // A mutable copy of the snapshot gets the extra recipes, leaving the snapshot itself
        // untouched.
        List<RecipeHolder<?>> withPackRecipes = new ArrayList<>(defaultRecipes);
        // Honey Bottle plus redstone gives sugar. The Glass Bottle the honey leaves behind is not
        // used by any added recipe, so it has to leave the furnace.
        withPackRecipes.add(packRecipe(level, "honey_alloy", alloyRecipe("minecraft:honey_bottle",
                "minecraft:redstone")));
        withPackRecipes.add(packRecipe(level, "water_alloy", alloyRecipe("minecraft:water_bucket",
                "minecraft:redstone")));
        // The Bucket left by the Water Bucket is itself an ingredient here, so the furnace keeps it.
        withPackRecipes.add(packRecipe(level, "bucket_alloy", alloyRecipe("minecraft:bucket",
                "minecraft:nether_star")));
        // The same honey and redstone pair as an assembler recipe, used by the assembler remainder
        // test.
        withPackRecipes.add(packRecipe(level, "honey_assembly", assemblyRecipe("minecraft:honey_bottle",
                "minecraft:redstone")));
        // The full list replaces the manager's contents in one call, the original recipes plus
        // four.
        recipes.replaceRecipes(withPackRecipes);
        // The cache is cleared after each swap, here and in restoreRecipes, so machines look
        // recipes up again against the current list.
        RecipeCache.invalidateAll();
    }

    @AfterBatch(batch = PACK_RECIPES)
    public static void restoreRecipes(ServerLevel level) {
        // Puts back the snapshot taken in addPackRecipes, so later batches see the original
        // recipes.
        level.getRecipeManager().replaceRecipes(defaultRecipes);
        RecipeCache.invalidateAll();
    }

    @GameTest(template = "gametest_empty", timeoutTicks = CRAFT_TIMEOUT, batch = PACK_RECIPES)
    public static void alloyFurnacePassesRemaindersToTheInventoryBelow(GameTestHelper helper) {
        // A vanilla hopper directly under the machine serves as the inventory below that should
        // receive remainders.
        helper.setBlock(MACHINE.below(), Blocks.HOPPER);
        HopperBlockEntity hopper = (HopperBlockEntity) helper.getBlockEntity(MACHINE.below());
        // Two honey bottles and two redstone give two crafts, so two Glass Bottles are expected in
        // the hopper.
        AlloyFurnaceBlockEntity furnace = alloyFurnace(helper, new ItemStack(Items.HONEY_BOTTLE, 2),
                new ItemStack(Items.REDSTONE, 2));

        // Waits until the hopper holds exactly 2 bottles. The failure message includes the
        // furnace's state for when the timeout is reached.
        helper.startSequence()
                .thenWaitUntil(() -> MachineTestSupport.check(count(hopper, Items.GLASS_BOTTLE) == 2,
                        "Expected 2 Glass Bottles in the hopper, found " + count(hopper, Items.GLASS_BOTTLE)
                                + "; " + MachineTestSupport.describe(furnace)))
                .thenExecute(() -> {
                    // Process slots 0 to 3 are the inputs. Slot 4 is where the other tests look
                    // for the sugar result, so it is left out.
                    assertNoInputHolds(furnace.getProcessInventory(), 4, Items.GLASS_BOTTLE);
                    // A simulated insert shows no bottle is still blocking the top face.
                    assertAccepts(furnace.getItemHandler(Direction.UP), new ItemStack(Items.HONEY_BOTTLE));
                }).thenSucceed();
    }

    @GameTest(template = "gametest_empty", timeoutTicks = CRAFT_TIMEOUT, batch = PACK_RECIPES)
    public static void alloyFurnaceDropsRemaindersWithNoInventoryBelow(GameTestHelper helper) {
        // One bottle and one redstone give one craft, with no hopper placed, so the bottle has
        // nowhere to go but the world.
        AlloyFurnaceBlockEntity furnace = alloyFurnace(helper, new ItemStack(Items.HONEY_BOTTLE),
                new ItemStack(Items.REDSTONE));

        // Seeing sugar in slot 4 shows the craft finished before the drop is checked.
        helper.startSequence()
                .thenWaitUntil(() -> MachineTestSupport.check(
                        furnace.getProcessInventory().getStackInSlot(4).is(Items.SUGAR),
                        "The Honey Bottle never alloyed; " + MachineTestSupport.describe(furnace)))
                .thenExecute(() -> {
                    // Searches for a Glass Bottle item entity within 3 blocks of the machine.
                    helper.assertItemEntityPresent(Items.GLASS_BOTTLE, MACHINE, 3.0);
                    assertNoInputHolds(furnace.getProcessInventory(), 4, Items.GLASS_BOTTLE);
                }).thenSucceed();
    }

    @GameTest(template = "gametest_empty", timeoutTicks = CRAFT_TIMEOUT, batch = PACK_RECIPES)
    public static void alloyFurnaceKeepsARemainderARecipeUses(GameTestHelper helper) {
        // The Water Bucket leaves a Bucket, and the pack's bucket_alloy recipe uses a Bucket as an
        // ingredient.
        AlloyFurnaceBlockEntity furnace = alloyFurnace(helper, new ItemStack(Items.WATER_BUCKET),
                new ItemStack(Items.REDSTONE));

        helper.startSequence()
                .thenWaitUntil(() -> MachineTestSupport.check(
                        furnace.getProcessInventory().getStackInSlot(4).is(Items.SUGAR),
                        "The Water Bucket never alloyed; " + MachineTestSupport.describe(furnace)))
                .thenExecute(() -> {
                    // Slot 0 is where the Water Bucket went in, and the expected result is the
                    // Bucket staying there.
                    ItemStack kept = furnace.getProcessInventory().getStackInSlot(0);
                    MachineTestSupport.check(kept.is(Items.BUCKET),
                            "Expected the Bucket back in its input slot, found " + kept);
                    // Also checks that no Bucket was dropped, so the remainder was kept rather
                    // than both kept and dropped.
                    helper.assertItemEntityNotPresent(Items.BUCKET, MACHINE, 3.0);
                }).thenSucceed();
    }

    @GameTest(template = "gametest_empty", timeoutTicks = CRAFT_TIMEOUT, batch = PACK_RECIPES)
    public static void batteryAssemblerPassesRemaindersToTheInventoryBelow(GameTestHelper helper) {
        helper.setBlock(MACHINE.below(), Blocks.HOPPER);
        HopperBlockEntity hopper = (HopperBlockEntity) helper.getBlockEntity(MACHINE.below());
        // Placed after the hopper at the same MACHINE spot the furnace tests use.
        BatteryAssemblerBlockEntity assembler = MachineTestSupport.place(helper, MACHINE,
                ModBlocks.BATTERY_ASSEMBLER.get(), BatteryAssemblerBlockEntity.class);
        IItemHandler top = assembler.getItemHandler(Direction.UP);
        insertAll(top, new ItemStack(Items.HONEY_BOTTLE, 2));
        insertAll(top, new ItemStack(Items.REDSTONE, 2));
        // Energy is supplied through the null-side storage on each tick for the length of the
        // test.
        MachineTestSupport.powerEachTick(helper, assembler.getEnergyStorage(null));

        helper.startSequence()
                .thenWaitUntil(() -> MachineTestSupport.check(count(hopper, Items.GLASS_BOTTLE) == 2,
                        "Expected 2 Glass Bottles in the hopper, found " + count(hopper, Items.GLASS_BOTTLE)
                                + "; " + MachineTestSupport.describe(assembler)))
                .thenExecute(() -> {
                    // The assembler's first four process slots are checked as its inputs.
                    assertNoInputHolds(assembler.getProcessInventory(), 4, Items.GLASS_BOTTLE);
                    assertAccepts(top, new ItemStack(Items.HONEY_BOTTLE));
                }).thenSucceed();
    }

    /**
     * Not in the pack batch, so it uses the Melter recipes already loaded with honey and plant
     * reagent.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = MELT_TIMEOUT)
    public static void melterPassesRemaindersToTheInventoryBelow(GameTestHelper helper) {
        helper.setBlock(MACHINE.below(), Blocks.HOPPER);
        HopperBlockEntity hopper = (HopperBlockEntity) helper.getBlockEntity(MACHINE.below());
        // Two honey bottles, so two Glass Bottles are expected in the hopper.
        MelterBlockEntity melter = lubricantMelter(helper, 2);

        helper.startSequence()
                .thenWaitUntil(() -> MachineTestSupport.check(count(hopper, Items.GLASS_BOTTLE) == 2,
                        "Expected 2 Glass Bottles in the hopper, found " + count(hopper, Items.GLASS_BOTTLE)
                                + "; " + MachineTestSupport.describe(melter)))
                .thenExecute(() -> {
                    // The Melter has two item inputs, so only slots 0 and 1 are checked.
                    assertNoInputHolds(melter.getProcessInventory(), 2, Items.GLASS_BOTTLE);
                    assertAccepts(melter.getItemHandler(Direction.UP), new ItemStack(Items.HONEY_BOTTLE));
                }).thenSucceed();
    }

    @GameTest(template = "gametest_empty", timeoutTicks = MELT_TIMEOUT)
    public static void melterDropsRemaindersWithNoInventoryBelow(GameTestHelper helper) {
        // One honey bottle and no hopper, so its bottle should end up as an item entity.
        MelterBlockEntity melter = lubricantMelter(helper, 1);

        // At least 1000 units in the output tank is taken as proof that one melt finished before
        // the drop is checked.
        helper.startSequence()
                .thenWaitUntil(() -> MachineTestSupport.check(melter.getOutputTank().getFluidAmount()
                        >= 1000, "The Honey Bottle never melted; " + MachineTestSupport.describe(melter)))
                .thenExecute(() -> {
                    helper.assertItemEntityPresent(Items.GLASS_BOTTLE, MACHINE, 3.0);
                    assertNoInputHolds(melter.getProcessInventory(), 2, Items.GLASS_BOTTLE);
                    assertAccepts(melter.getItemHandler(Direction.UP), new ItemStack(Items.HONEY_BOTTLE));
                }).thenSucceed();
    }

    /**
     * Uses a Kinetic and a Structural calibrator to check which top slots the catalyst and other
     * items may fill.
     */
    @GameTest(template = "gametest_empty")
    public static void calibratorKeepsTheCatalystSlotForTheFamilyCatalyst(GameTestHelper helper) {
        ResonanceCalibratorBlockEntity kinetic = calibrator(helper, new BlockPos(1, 1, 2),
                CalibrationFamily.KINETIC);
        IItemHandler top = kinetic.getItemHandler(Direction.UP);

        // 192 catalyst offered must settle only in slot 2, so slots 0 and 1 stay open.
        flood(top, item("cyvazo:stabilization_catalyst", 64), 3);
        MachineTestSupport.check(slots(top).equals("[0 air, 0 air, 64 stabilization_catalyst]"),
                "Stabilization Catalyst did not stay in the stabilizer slot: " + slots(top));
        // The Matrix goes into slot 1, the slot the failure message calls the catalyst slot.
        flood(top, item("cyvazo:matrix", 16), 1);
        MachineTestSupport.check(slots(top).equals("[0 air, 16 matrix, 64 stabilization_catalyst]"),
                "The Matrix could not join as the catalyst: " + slots(top));
        // The expected string is unchanged, meaning all 8 Iron Plates were refused by every slot.
        flood(top, item("cyvazo:iron_plate", 8), 1);
        MachineTestSupport.check(slots(top).equals("[0 air, 16 matrix, 64 stabilization_catalyst]"),
                "An Iron Plate entered a Kinetic Calibrator: " + slots(top));
        // The Iron Gear fills the one remaining slot, slot 0.
        flood(top, item("cyvazo:iron_gear", 8), 1);
        MachineTestSupport.check(slots(top).equals("[8 iron_gear, 16 matrix, 64 stabilization_catalyst]"),
                "The Iron Gear could not enter: " + slots(top));

        // For the Structural family the stabilizer is accepted in slot 2 as that family's catalyst.
        ResonanceCalibratorBlockEntity structural = calibrator(helper, new BlockPos(3, 1, 2),
                CalibrationFamily.STRUCTURAL);
        // A single round into a fresh Structural calibrator; process slot 2 must then hold all 16.
        flood(structural.getItemHandler(Direction.UP), item("cyvazo:stabilization_catalyst", 16), 1);
        MachineTestSupport.check(structural.getProcessInventory().getStackInSlot(2).getCount() == 16,
                "Stabilization Catalyst was refused as the Reinforced Iron Plate catalyst: "
                        + slots(structural.getItemHandler(Direction.UP)));
        helper.succeed();
    }

    /**
     * Builds an Iron calibrator whose family is set by the pattern placed in gear slot 4.
     */
    private static ResonanceCalibratorBlockEntity calibrator(GameTestHelper helper, BlockPos pos,
            CalibrationFamily family) {
        ResonanceCalibratorBlockEntity calibrator = MachineTestSupport.place(helper, pos,
                ModBlocks.resonanceCalibrator(ResonanceCalibratorChassis.IRON).get(),
                ResonanceCalibratorBlockEntity.class);
        calibrator.getGearInventory().setStackInSlot(4,
                new ItemStack(ModItems.calibrationPattern(family).get()));
        return calibrator;
    }

    /**
     * Simulates items arriving from automation. Each round offers a fresh copy of the full stack
     * over the slots in order, and any leftover is thrown away without failing. Tests then judge
     * the result from the slot contents alone.
     */
    private static void flood(IItemHandler handler, ItemStack stack, int rounds) {
        for (int round = 0; round < rounds; round++) {
            // The copy means every round starts from the same full stack, whatever became of the
            // previous one.
            ItemStack remaining = stack.copy();
            for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
                remaining = handler.insertItem(slot, remaining, false);
            }
        }
    }

    /**
     * Renders each slot as count and item path in slot order, for example "[64 copper_ingot, 16
     * tin_ingot, 16 charcoal]". The namespace is dropped, and an empty slot shows as "0 air"
     * because the empty stack has count 0 and item air.
     */
    private static String slots(IItemHandler handler) {
        StringBuilder text = new StringBuilder("[");
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            text.append(slot == 0 ? "" : ", ").append(stack.getCount())
                    .append(' ').append(BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath());
        }
        return text.append(']').toString();
    }

    /**
     * Builds a stack from an item id string, so items not exposed as constants can be named.
     */
    private static ItemStack item(String id, int count) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)), count);
    }

    /**
     * Prepares a Melter ready to run. It gets a titanium heat core in gear slot 0 and a titanium
     * crush head in gear slot 1. The input tank gets 4000 of water, then the honey bottles and 4
     * plant reagent go in through the top, and power is given each tick. insertAll fails the test
     * at once if the top face refuses any of it.
     */
    private static MelterBlockEntity lubricantMelter(GameTestHelper helper, int honeyBottles) {
        MelterBlockEntity melter = MachineTestSupport.place(helper, MACHINE, ModBlocks.MELTER.get(),
                MelterBlockEntity.class);
        melter.getGearInventory().setStackInSlot(0,
                new ItemStack(ModItems.heatCore(HeatCoreMaterial.TITANIUM).get()));
        melter.getGearInventory().setStackInSlot(1,
                new ItemStack(ModItems.crushHead(CrushHeadMaterial.TITANIUM).get()));
        melter.getInputTank().fill(new FluidStack(Fluids.WATER, 4000), IFluidHandler.FluidAction.EXECUTE);

        IItemHandler top = melter.getItemHandler(Direction.UP);
        insertAll(top, new ItemStack(Items.HONEY_BOTTLE, honeyBottles));
        insertAll(top, item("cyvazo:plant_reagent", 4));
        MachineTestSupport.powerEachTick(helper, melter.getEnergyStorage(null));
        return melter;
    }

    /**
     * Builds a recipe that is only used with consumed and matches. It takes 1000 water and gives
     * 1000 lubricant, and only the two item ingredients change between tests.
     */
    private static MelterRecipe melterRecipe(Ingredient primary, Ingredient secondary) {
        return new MelterRecipe("", primary, secondary, SizedFluidIngredient.of(Fluids.WATER, 1000),
                new FluidStack(ModFluids.LUBRICANT_SOURCE.get(), 1000), 100, 100, 0, 0, false, 0, 0);
    }

    /**
     * Prepares a Bronze furnace with a bronze heat core in gear slot 0 and a bronze crucible in
     * gear slot 1. Both stacks go in through the top, each in full or the test fails, and power is
     * given each tick.
     */
    private static AlloyFurnaceBlockEntity alloyFurnace(GameTestHelper helper, ItemStack first, ItemStack second) {
        AlloyFurnaceBlockEntity furnace = MachineTestSupport.place(helper, MACHINE,
                ModBlocks.alloyFurnaceChassis(AlloyFurnaceChassisMaterial.BRONZE).get(),
                AlloyFurnaceBlockEntity.class);
        furnace.getGearInventory().setStackInSlot(0,
                new ItemStack(ModItems.heatCore(HeatCoreMaterial.BRONZE).get()));
        furnace.getGearInventory().setStackInSlot(1,
                new ItemStack(ModItems.alloyCrucible(AlloyCrucibleMaterial.BRONZE).get()));
        IItemHandler top = furnace.getItemHandler(Direction.UP);
        insertAll(top, first);
        insertAll(top, second);
        MachineTestSupport.powerEachTick(helper, furnace.getEnergyStorage(null));
        return furnace;
    }

    /**
     * Fills two item ids into an alloy furnace recipe that always yields sugar. A sugar in output
     * slot 4 therefore shows that one of these recipes ran.
     */
    private static String alloyRecipe(String first, String second) {
        return """
                {"type": "cyvazo:alloy_furnace", "mode": "blend",
                 "ingredients": [{"ingredient": {"item": "%s"}}, {"ingredient": {"item": "%s"}}],
                 "result": {"id": "minecraft:sugar"}, "processing_ticks": 20, "energy": 200,
                 "minimum_component_stage": 1, "minimum_temperature": 100, "bonus_output": false}
                """.formatted(first, second);
    }

    /**
     * The assembler version, also yielding sugar, with its ingredients given as plain item
     * objects.
     */
    private static String assemblyRecipe(String first, String second) {
        return """
                {"type": "cyvazo:battery_assembly", "ingredients": [{"item": "%s"}, {"item": "%s"}],
                 "result": {"id": "minecraft:sugar"}, "processing_ticks": 20, "energy": 200}
                """.formatted(first, second);
    }

    /**
     * Decodes the JSON through the generic recipe codec with registry access. getOrThrow makes a
     * bad recipe fail the batch setup, and the name keeps each holder's id distinct.
     */
    private static RecipeHolder<?> packRecipe(ServerLevel level, String name, String json) {
        Recipe<?> recipe = Recipe.CODEC.parse(level.registryAccess().createSerializationContext(JsonOps.INSTANCE),
                JsonParser.parseString(json)).getOrThrow();
        return new RecipeHolder<>(CyvaZo.id("gametest/" + name), recipe);
    }

    /**
     * Makes one pass over the slots with the given stack and fails the test if anything is left,
     * unlike flood, which discards leftovers.
     */
    private static void insertAll(IItemHandler handler, ItemStack stack) {
        ItemStack rest = stack;
        for (int slot = 0; slot < handler.getSlots() && !rest.isEmpty(); slot++) {
            rest = handler.insertItem(slot, rest, false);
        }
        MachineTestSupport.check(rest.isEmpty(), "The top face rejected " + stack);
    }

    /**
     * Same slot walk as insertAll but simulated, so the handler is left as it was; it passes when
     * some slots together would take the whole stack.
     */
    private static void assertAccepts(IItemHandler handler, ItemStack stack) {
        ItemStack rest = stack;
        for (int slot = 0; slot < handler.getSlots() && !rest.isEmpty(); slot++) {
            rest = handler.insertItem(slot, rest, true);
        }
        MachineTestSupport.check(rest.isEmpty(), "The top face rejected another " + stack);
    }

    /**
     * Checks only the first inputSlots slots: 4 for the furnace and assembler, 2 for the Melter.
     */
    private static void assertNoInputHolds(IItemHandler inventory, int inputSlots, Item item) {
        for (int slot = 0; slot < inputSlots; slot++) {
            MachineTestSupport.check(!inventory.getStackInSlot(slot).is(item),
                    "Input slot " + slot + " kept " + inventory.getStackInSlot(slot));
        }
    }

    /**
     * Adds up matching stacks across every hopper slot, so bottles spread over several slots still
     * count toward the expected 2.
     */
    private static int count(HopperBlockEntity hopper, Item item) {
        int count = 0;
        for (int slot = 0; slot < hopper.getContainerSize(); slot++) {
            ItemStack stack = hopper.getItem(slot);
            if (stack.is(item)) {
                count += stack.getCount();
            }
        }
        return count;
    }
}
