/*
 * Game tests that query ore-hardness, pickaxe-tier and crusher-recipe data without running any
 * machine, each ending in helper.succeed() after its checks. Three tests change a CyvaZoConfig
 * value for the duration of the test: common-tag hardness, vanilla bridge policy and
 * restricted-tool mode. Each reads the current value first and puts it back in a finally block, so
 * later tests see the original setting. Crusher lookups go through checkSingleRecipe, which
 * filters the level's crusher recipes by ingredient.
 */
package com.cyvazo.gametest;

import static com.cyvazo.gametest.MachineTestSupport.check;

import com.cyvazo.CyvaZo;
import com.cyvazo.CyvaZoConfig;
import com.cyvazo.content.recipe.CrusherRecipe;
import com.cyvazo.content.registry.ModRecipes;
import com.cyvazo.content.tool.OreHardness;
import com.cyvazo.content.tool.RestrictedTools;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Happy paths: ore hardness, the crusher recipe set and the vanilla
 * pickaxe ladder. Pure data queries -- no machine steps.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class OreProgressionGameTests {
    private OreProgressionGameTests() {}

    /**
     * Expected levels are 2 for Nether Gold Ore, 1 for Deepslate Iron Ore and 0 for plain Stone.
     * No config value is set here, so these run under whatever common-tag setting is current.
     */
    @GameTest(template = "gametest_empty")
    public static void listedOresCarryHardness(GameTestHelper helper) {
        check(OreHardness.level(Blocks.NETHER_GOLD_ORE.defaultBlockState()) == 2,
                "Nether Gold Ore should share Gold's hardness 2");
        check(OreHardness.level(Blocks.DEEPSLATE_IRON_ORE.defaultBlockState()) == 1,
                "Deepslate Iron Ore should keep hardness 1");
        check(OreHardness.level(Blocks.STONE.defaultBlockState()) == 0,
                "Stone should have no ore hardness");
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void commonOreTagsCarryHardnessWhenEnabled(GameTestHelper helper) {
        // The tag key is built from the path ore_hardness/common/level_2. The membership check
        // below runs before the config is touched, so it tests tag data alone.
        TagKey<Block> commonGold = TagKey.create(Registries.BLOCK,
                CyvaZo.id("ore_hardness/common/level_2"));
        check(Blocks.NETHER_GOLD_ORE.defaultBlockState().is(commonGold),
                "Nether Gold Ore should reach the common level 2 tag through c:ores/gold");

        // The current value is captured so the finally block can restore it even if a check inside
        // the try throws.
        boolean previous = CyvaZoConfig.ORE_COMMON_TAG_HARDNESS.get();
        try {
            CyvaZoConfig.ORE_COMMON_TAG_HARDNESS.set(true);
            // With common-tag hardness on, the expected levels stay the same: Nether Gold Ore
            // keeps 2 and Stone keeps 0. So enabling the tags must neither change a listed ore nor
            // give hardness to a non-ore.
            check(OreHardness.level(Blocks.NETHER_GOLD_ORE.defaultBlockState()) == 2,
                    "Nether Gold Ore should keep hardness 2 with common tags on");
            check(OreHardness.level(Blocks.STONE.defaultBlockState()) == 0,
                    "Stone should have no ore hardness with common tags on");
        } finally {
            CyvaZoConfig.ORE_COMMON_TAG_HARDNESS.set(previous);
        }
        helper.succeed();
    }

    /** Each ore must match exactly one crusher recipe, matched by tag. */
    @GameTest(template = "gametest_empty")
    public static void crusherOreRecipesMatchByTag(GameTestHelper helper) {
        // Every recipe of the crusher type loaded in the test level; the list is filtered
        // separately for each ore below.
        List<RecipeHolder<CrusherRecipe>> recipes = helper.getLevel().getRecipeManager()
                .getAllRecipesFor(ModRecipes.CRUSHER_TYPE.get());
        // Iron and deepslate iron each expect their own recipe id, while Nether Gold Ore expects
        // the crusher/gold_ore recipe rather than one of its own.
        checkSingleRecipe(recipes, new ItemStack(Items.IRON_ORE), "crusher/iron_ore");
        checkSingleRecipe(recipes, new ItemStack(Items.DEEPSLATE_IRON_ORE), "crusher/deepslate_iron_ore");
        checkSingleRecipe(recipes, new ItemStack(Items.NETHER_GOLD_ORE), "crusher/gold_ore");
        helper.succeed();
    }

    /** The pickaxe tier is read from the harvestable blocks; exercised with vanilla tools here. */
    @GameTest(template = "gametest_empty")
    public static void pickaxeTierIsReadFromHarvestableBlocks(GameTestHelper helper) {
        // Expected tiers are 0 for wooden and golden, 1 for stone, 2 for iron, 3 for diamond and 4
        // for netherite. The diamond shovel is expected to read 0, so a non-pickaxe gives no tier
        // even at diamond grade.
        check(OreHardness.vanillaPickTier(new ItemStack(Items.WOODEN_PICKAXE)) == 0,
                "A Wooden Pickaxe should read as no tier");
        check(OreHardness.vanillaPickTier(new ItemStack(Items.GOLDEN_PICKAXE)) == 0,
                "A Golden Pickaxe should read as no tier");
        check(OreHardness.vanillaPickTier(new ItemStack(Items.STONE_PICKAXE)) == 1,
                "A Stone Pickaxe should read as stone tier");
        check(OreHardness.vanillaPickTier(new ItemStack(Items.IRON_PICKAXE)) == 2,
                "An Iron Pickaxe should read as iron tier");
        check(OreHardness.vanillaPickTier(new ItemStack(Items.DIAMOND_PICKAXE)) == 3,
                "A Diamond Pickaxe should read as diamond tier");
        check(OreHardness.vanillaPickTier(new ItemStack(Items.NETHERITE_PICKAXE)) == 4,
                "A Netherite Pickaxe should read as netherite tier");
        check(OreHardness.vanillaPickTier(new ItemStack(Items.DIAMOND_SHOVEL)) == 0,
                "A shovel should read as no tier");
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void tierLadderReachesEveryHardness(GameTestHelper helper) {
        CyvaZoConfig.VanillaOreBridgePolicy previous = CyvaZoConfig.ORE_VANILLA_BRIDGE_POLICY.get();
        try {
            // Under TIER_LADDER the expected reach is 1 for stone, 3 for iron, 6 for diamond and 8
            // for netherite; netherite's 8 is described as reaching every hardness.
            CyvaZoConfig.ORE_VANILLA_BRIDGE_POLICY.set(CyvaZoConfig.VanillaOreBridgePolicy.TIER_LADDER);
            // This test owns the setting for its whole ladder and restores it in finally.
            check(OreHardness.oreReach(new ItemStack(Items.STONE_PICKAXE)) == 1,
                    "A Stone Pickaxe should reach hardness 1");
            check(OreHardness.oreReach(new ItemStack(Items.IRON_PICKAXE)) == 3,
                    "An Iron Pickaxe should reach hardness 3");
            check(OreHardness.oreReach(new ItemStack(Items.DIAMOND_PICKAXE)) == 6,
                    "A Diamond Pickaxe should reach hardness 6");
            check(OreHardness.oreReach(new ItemStack(Items.NETHERITE_PICKAXE)) == 8,
                    "A Netherite Pickaxe should reach every hardness");
        } finally {
            CyvaZoConfig.ORE_VANILLA_BRIDGE_POLICY.set(previous);
        }
        helper.succeed();
    }

    /** With Restricted Tools set to useless, a restricted pickaxe reaches no ore at all,
     *  while hoes and wooden tools stay unrestricted by default. */
    @GameTest(template = "gametest_empty")
    public static void uselessRestrictedToolsReachNoOre(GameTestHelper helper) {
        // One stack is reused so the restriction check and the reach check look at the same item.
        ItemStack pickaxe = new ItemStack(Items.IRON_PICKAXE);
        CyvaZoConfig.RestrictedToolMode previous = CyvaZoConfig.RESTRICTED_TOOLS_MODE.get();
        try {
            // The hoe and wooden-pickaxe checks also run under USELESS, so a false result there
            // shows those items are outside the restricted set, not that the mode is off.
            CyvaZoConfig.RESTRICTED_TOOLS_MODE.set(CyvaZoConfig.RestrictedToolMode.USELESS);
            check(RestrictedTools.useless(pickaxe), "An Iron Pickaxe should be restricted by default");
            check(OreHardness.oreReach(pickaxe) == 0, "A useless restricted pickaxe should reach no ore");
            check(!RestrictedTools.useless(new ItemStack(Items.IRON_HOE)),
                    "Hoes should not be restricted by default");
            check(!RestrictedTools.useless(new ItemStack(Items.WOODEN_PICKAXE)),
                    "Wooden tools should not be restricted by default");
        } finally {
            CyvaZoConfig.RESTRICTED_TOOLS_MODE.set(previous);
        }
        helper.succeed();
    }

    /**
     * Collects the ids of every crusher recipe whose ingredient accepts the ore and compares them
     * with a one-element list.
     */
    private static void checkSingleRecipe(List<RecipeHolder<CrusherRecipe>> recipes, ItemStack ore,
                                          String expectedPath) {
        List<ResourceLocation> matches = recipes.stream()
                .filter(holder -> holder.value().ingredient().test(ore))
                .map(RecipeHolder::id)
                .toList();
        // Equality with a one-element list fails on no match, on a second matching recipe, or on a
        // single match with another id. For example, iron ore matching both crusher/iron_ore and
        // another recipe gives a two-id list and fails, and the message prints every matched id.
        check(matches.equals(List.of(CyvaZo.id(expectedPath))),
                ore.getItem() + " should match only " + expectedPath + ", matched " + matches);
    }
}
