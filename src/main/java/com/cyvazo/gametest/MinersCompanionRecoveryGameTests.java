/*
 * Game tests for which recovery recipes the Miner's Companion can use for a chewed block at a
 * given filterStage and stoneLevel. The results helper asks MinersCompanionRecoveryRecipes for the
 * eligible recipes in the test level and reduces them to the set of result items. Each test
 * compares those sets for cobblestone, cobbled deepslate, netherrack, red sand and dirt as the two
 * stages rise. Every check runs immediately in the test method, then the test succeeds.
 */
package com.cyvazo.gametest;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.minerscompanion.MinersCompanionRecoveryRecipes;
import com.cyvazo.content.recipe.MinersCompanionRecoveryRecipe;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class MinersCompanionRecoveryGameTests {
    private MinersCompanionRecoveryGameTests() {}

    /** Stone yields more raw metals as the Filter and Head stages rise. */
    @GameTest(template = "gametest_empty", timeoutTicks = 20)
    public static void stoneRecoveryFollowsMetalStage(GameTestHelper helper) {
        // One cobblestone stack is passed to every call below; only the two stage numbers change.
        ItemStack chewedCobblestone = new ItemStack(Items.COBBLESTONE);
        Set<Item> early = results(helper, chewedCobblestone, 1, 1);
        MachineTestSupport.check(early.equals(Set.of(Items.RAW_IRON)),
            "An Iron Filter and Flint Head should recover only Raw Iron, got " + early);

        Set<Item> bronze = results(helper, chewedCobblestone, 3, 3);
        MachineTestSupport.check(bronze.equals(Set.of(Items.RAW_IRON, Items.RAW_COPPER, item("raw_tin"), item("raw_zinc"))),
            "A Bronze Filter and Head should add copper, tin, and zinc, got " + bronze);
        // Raising filterStage to 4 while stoneLevel stays at 3 must still not add raw_lead.
        MachineTestSupport.check(!results(helper, chewedCobblestone, 4, 3).contains(item("raw_lead")),
            "A Bronze Head should not reach Stage 4 Raw Lead");
        helper.succeed();
    }

    @GameTest(template = "gametest_empty", timeoutTicks = 20)
    public static void deepslateNaquadahNeedsExoticHead(GameTestHelper helper) {
        ItemStack chewedDeepslate = new ItemStack(Items.COBBLED_DEEPSLATE);
        // StoneLevel 7 must stop short of raw_naquadah, while stoneLevel 8 at the same filterStage
        // must add it.
        MachineTestSupport.check(!results(helper, chewedDeepslate, 4, 7).contains(item("raw_naquadah")),
            "A Stage 7 Head should not recover Raw Naquadah");
        Set<Item> exotic = results(helper, chewedDeepslate, 4, 8);
        // Because results returns a Set, size 12 means exactly twelve distinct result items across
        // all eligible deepslate recipes.
        MachineTestSupport.check(exotic.contains(item("raw_naquadah")) && exotic.size() == 12,
            "A Steel Filter and Exotic Head should reach all 12 deepslate metals, got " + exotic);
        helper.succeed();
    }

    @GameTest(template = "gametest_empty", timeoutTicks = 20)
    public static void otherRocksAndDirt(GameTestHelper helper) {
        // Netherrack: Quartz at 1-1
        MachineTestSupport.check(results(helper, new ItemStack(Items.NETHERRACK), 1, 1).equals(Set.of(Items.QUARTZ)),
            "Netherrack should recover Nether Quartz with an Iron Filter");
        // Red sand: tin and gold
        MachineTestSupport.check(results(helper, new ItemStack(Items.RED_SAND), 3, 3).equals(Set.of(item("raw_tin"), Items.RAW_GOLD)),
            "Sand should recover tin and gold placers with a Bronze setup");
        // Dirt: no recipe at all
        MachineTestSupport.check(results(helper, new ItemStack(Items.DIRT), 4, 8).isEmpty(),
            "Dirt should have no recovery recipe");
        // Dirt was checked at 4 and 8, the highest stages used in these tests, so an empty result
        // there means no stage unlocks it.
        helper.succeed();
    }

    private static Set<Item> results(GameTestHelper helper, ItemStack chewed, int filterStage, int stoneLevel) {
        List<RecipeHolder<MinersCompanionRecoveryRecipe>> eligible = MinersCompanionRecoveryRecipes.eligibleRecipes(
            helper.getLevel(), chewed, filterStage, stoneLevel);
        // Results are collected into a Set, so duplicates across recipes and recipe order are
        // ignored, and the callers' equals checks test exact membership.
        return eligible.stream().map(recipe -> recipe.value().result().getItem()).collect(Collectors.toSet());
    }

    private static Item item(String path) {
        // Resolves the item through CyvaZo.id. For an unregistered path the defaulted registry
        // returns its default entry, so the contains and equals checks then simply fail.
        return BuiltInRegistries.ITEM.get(CyvaZo.id(path));
    }
}
