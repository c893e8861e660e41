// Stand-in for Minecraft's net.minecraft.world.item.Items (the game is not available here).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla items that the mod names. */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", new Item(new Item.Properties().durability(59)));
    public static final Item STONE_PICKAXE = register("stone_pickaxe", new Item(new Item.Properties().durability(131)));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item(new Item.Properties().durability(250)));
    public static final Item GOLDEN_PICKAXE = register("golden_pickaxe", new Item(new Item.Properties().durability(32)));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item(new Item.Properties().durability(1561)));
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", new Item(new Item.Properties().durability(2031)));
    public static final Item DIAMOND_SHOVEL = register("diamond_shovel", new Item(new Item.Properties().durability(1561)));
    public static final Item IRON_HOE = register("iron_hoe", new Item(new Item.Properties().durability(250)));
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item STONE = register("stone", new Item(new Item.Properties()));
    public static final Item BLAZE_POWDER = register("blaze_powder", new Item(new Item.Properties()));
    public static final Item HONEY_BOTTLE = register("honey_bottle", new Item(new Item.Properties().stacksTo(16)));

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
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item(new Item.Properties().stacksTo(1)));
    public static final Item WATER_BUCKET = register("water_bucket", new Item(new Item.Properties().stacksTo(1)));
    public static final Item OAK_PLANKS = register("oak_planks",
            new BlockItem(net.minecraft.world.level.block.Blocks.OAK_PLANKS, new Item.Properties()));
    public static final Item FLINT = register("flint", new Item(new Item.Properties()));

    // What dyes and washes a Battery Chassis band.
    public static final Item RED_DYE = register("red_dye", new DyeItem(DyeColor.RED, new Item.Properties()));
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item POTION = register("potion", new Item(new Item.Properties().stacksTo(1)));

    private Items() {
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
