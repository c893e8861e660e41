// Stand-in for Minecraft's net.minecraft.world.item.Items (the game is not available here).
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.block.Block;

/** The vanilla items that the mod names. */
public final class Items {
    /**
     * This stub registers only the items named here, unlike Minecraft, which registers every
     * vanilla item; air is a plain Item here rather than Minecraft's AirItem.
     */
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    /**
     * Every tool here mines its blocks at speed 1.0 whatever its tier, unlike Minecraft, where
     * higher tiers mine faster (diamond at 8.0); the durabilities and drop rules match
     * Minecraft's.
     */
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", tool(59, BlockTags.MINEABLE_WITH_PICKAXE, BlockTags.INCORRECT_FOR_WOODEN_TOOL));
    public static final Item STONE_PICKAXE = register("stone_pickaxe", tool(131, BlockTags.MINEABLE_WITH_PICKAXE, BlockTags.INCORRECT_FOR_STONE_TOOL));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", tool(250, BlockTags.MINEABLE_WITH_PICKAXE, BlockTags.INCORRECT_FOR_IRON_TOOL));
    public static final Item GOLDEN_PICKAXE = register("golden_pickaxe", tool(32, BlockTags.MINEABLE_WITH_PICKAXE, BlockTags.INCORRECT_FOR_GOLD_TOOL));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", tool(1561, BlockTags.MINEABLE_WITH_PICKAXE, BlockTags.INCORRECT_FOR_DIAMOND_TOOL));
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", tool(2031, BlockTags.MINEABLE_WITH_PICKAXE, BlockTags.INCORRECT_FOR_NETHERITE_TOOL));
    public static final Item DIAMOND_SHOVEL = register("diamond_shovel", tool(1561, BlockTags.MINEABLE_WITH_SHOVEL, BlockTags.INCORRECT_FOR_DIAMOND_TOOL));
    public static final Item IRON_HOE = register("iron_hoe", tool(250, BlockTags.MINEABLE_WITH_HOE, BlockTags.INCORRECT_FOR_IRON_TOOL));
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
    /**
     * Stone, the ores, gravel, dirt and similar blocks are plain Items in this stub, where
     * Minecraft makes them BlockItems that place their block; only cobblestone, oak planks, coal
     * block and oak log are BlockItems here.
     */
    public static final Item STONE = register("stone", new Item(new Item.Properties()));
    public static final Item BLAZE_POWDER = register("blaze_powder", new Item(new Item.Properties()));
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item HONEY_BOTTLE = register("honey_bottle", new Item(new Item.Properties().craftingRemainder(GLASS_BOTTLE).stacksTo(16)));

    // The Crusher's vanilla inputs and outputs.
    public static final Item RAW_IRON = register("raw_iron", new Item(new Item.Properties()));
    public static final Item RAW_GOLD = register("raw_gold", new Item(new Item.Properties()));
    public static final Item IRON_ORE = register("iron_ore", new Item(new Item.Properties()));
    public static final Item DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new Item(new Item.Properties()));
    public static final Item GOLD_ORE = register("gold_ore", new Item(new Item.Properties()));
    public static final Item DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", new Item(new Item.Properties()));
    public static final Item NETHER_GOLD_ORE = register("nether_gold_ore", new Item(new Item.Properties()));
    public static final Item GRAVEL = register("gravel", new Item(new Item.Properties()));
    public static final Item REDSTONE = register("redstone", new Item(new Item.Properties()));
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item(new Item.Properties()));
    public static final Item QUARTZ = register("quartz", new Item(new Item.Properties()));
    public static final Item COBBLESTONE = register("cobblestone", new BlockItem(net.minecraft.world.level.block.Blocks.COBBLESTONE, new Item.Properties()));

    // The Furnace's vanilla smelts and fuels.
    public static final Item POTATO = register("potato", new Item(new Item.Properties()));
    public static final Item BAKED_POTATO = register("baked_potato", new Item(new Item.Properties()));
    public static final Item BEEF = register("beef", new Item(new Item.Properties()));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item RAW_COPPER = register("raw_copper", new Item(new Item.Properties()));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item CHARCOAL = register("charcoal", new Item(new Item.Properties()));
    // Burner fuels: buckets of lava and water, and planks.
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item(new Item.Properties().craftingRemainder(BUCKET).stacksTo(1)));
    public static final Item WATER_BUCKET = register("water_bucket", new Item(new Item.Properties().craftingRemainder(BUCKET).stacksTo(1)));
    public static final Item OAK_PLANKS = register("oak_planks",
            new BlockItem(net.minecraft.world.level.block.Blocks.OAK_PLANKS, new Item.Properties()));
    public static final Item FLINT = register("flint", new Item(new Item.Properties()));

    // What dyes and washes a Battery Chassis band.
    public static final Item RED_DYE = register("red_dye", new DyeItem(DyeColor.RED, new Item.Properties()));
    public static final Item POTION = register("potion", new Item(new Item.Properties().stacksTo(1)));
    // The Wooden Composter's compost and catalyst.
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new Item(new Item.Properties()));
    public static final Item BONE_MEAL = register("bone_meal", new BoneMealItem(new Item.Properties()));
    // A furnace fuel the Solid Fuel Burner takes for its burn time.
    public static final Item COAL_BLOCK = register("coal_block",
            new BlockItem(net.minecraft.world.level.block.Blocks.COAL_BLOCK, new Item.Properties()));

    // Rock a Miner's Companion chews, and dirt, which it leaves alone.
    public static final Item COBBLED_DEEPSLATE = register("cobbled_deepslate", new Item(new Item.Properties()));
    public static final Item NETHERRACK = register("netherrack", new Item(new Item.Properties()));
    public static final Item RED_SAND = register("red_sand", new Item(new Item.Properties()));
    public static final Item DIRT = register("dirt", new Item(new Item.Properties()));
    // What a Forestry Cart cuts.
    public static final Item OAK_LOG = register("oak_log",
            new BlockItem(net.minecraft.world.level.block.Blocks.OAK_LOG, new Item.Properties()));

    // What the automation and work-order game tests feed the machines.
    public static final Item SUGAR = register("sugar", new Item(new Item.Properties()));
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    public static final Item SLIME_BALL = register("slime_ball", new Item(new Item.Properties()));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    public static final Item GLOWSTONE_DUST = register("glowstone_dust", new Item(new Item.Properties()));
    public static final Item NETHER_STAR = register("nether_star", new Item(new Item.Properties()));

    private Items() {
    }

    /** A digging tool: its tier's incorrect blocks never drop, the rest of what it mines does. */
    private static Item tool(int durability, TagKey<Block> mineable, TagKey<Block> incorrect) {
        return new Item(new Item.Properties().durability(durability).component(DataComponents.TOOL, new Tool(
                List.of(Tool.Rule.deniesDrops(incorrect), Tool.Rule.minesAndDrops(mineable, 1.0F)), 1.0F, 1)));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
