// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks (the game is not available here).
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The vanilla blocks that the mod and the host name. */
public final class Blocks {
    /**
     * A plain Block in this stub, where the game makes air an AirBlock with no collision and no
     * loot table.
     */
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().air()));
    /**
     * Only noOcclusion is set here; the game's wheat has no collision, breaks instantly and ticks
     * randomly to grow.
     */
    public static final Block WHEAT = register("wheat", new CropBlock(BlockBehaviour.Properties.of().noOcclusion()));
    /**
     * Needs no correct tool for drops here, unlike the game's dispenser.
     */
    public static final Block DISPENSER = register("dispenser", new DispenserBlock(BlockBehaviour.Properties.of().strength(3.5F)));
    /** A plain 27-slot container; NeoForge exposes its items as an item handler. */
    public static final Block CHEST = register("chest", new ChestBlock(BlockBehaviour.Properties.of().strength(2.5F)));
    /** Gives signal 15 on every side. */
    public static final Block REDSTONE_BLOCK =
            register("redstone_block", new PoweredBlock(BlockBehaviour.Properties.of().strength(5.0F, 6.0F)));
    public static final Block GLOWSTONE = register("glowstone", new Block(BlockBehaviour.Properties.of().strength(0.3F).lightLevel(state -> 15)));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));

    // The vanilla ores that ore hardness and the Crusher name.
    public static final Block IRON_ORE = register("iron_ore", new Block(BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_IRON_ORE =
            register("deepslate_iron_ore", new Block(BlockBehaviour.Properties.of().strength(4.5F, 3.0F).requiresCorrectToolForDrops()));
    public static final Block GOLD_ORE = register("gold_ore", new Block(BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_GOLD_ORE =
            register("deepslate_gold_ore", new Block(BlockBehaviour.Properties.of().strength(4.5F, 3.0F).requiresCorrectToolForDrops()));
    /**
     * A plain Block here, so it drops no experience, unlike the game's nether gold ore.
     */
    public static final Block NETHER_GOLD_ORE =
            register("nether_gold_ore", new Block(BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops()));

    // The vanilla blocks a dormant site is built from.
    public static final Block CAVE_AIR = register("cave_air", new Block(BlockBehaviour.Properties.of().air()));
    public static final Block COBBLESTONE =
            register("cobblestone", new Block(BlockBehaviour.Properties.of().strength(2.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block MOSSY_COBBLESTONE =
            register("mossy_cobblestone", new Block(BlockBehaviour.Properties.of().strength(2.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block STONE_BRICKS =
            register("stone_bricks", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block CRACKED_STONE_BRICKS =
            register("cracked_stone_bricks", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block MOSSY_STONE_BRICKS =
            register("mossy_stone_bricks", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block BRICKS =
            register("bricks", new Block(BlockBehaviour.Properties.of().strength(2.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block MUD_BRICKS =
            register("mud_bricks", new Block(BlockBehaviour.Properties.of().strength(1.5F, 3.0F).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_TILES =
            register("deepslate_tiles", new Block(BlockBehaviour.Properties.of().strength(3.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block CRACKED_DEEPSLATE_TILES =
            register("cracked_deepslate_tiles", new Block(BlockBehaviour.Properties.of().strength(3.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block POLISHED_DEEPSLATE =
            register("polished_deepslate", new Block(BlockBehaviour.Properties.of().strength(3.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block BLACKSTONE =
            register("blackstone", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block POLISHED_BLACKSTONE_BRICKS =
            register("polished_blackstone_bricks", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block CRACKED_POLISHED_BLACKSTONE_BRICKS =
            register("cracked_polished_blackstone_bricks", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    /**
     * Gives no light here, where the game's magma block gives light 3 and hurts entities standing
     * on it.
     */
    public static final Block MAGMA_BLOCK =
            register("magma_block", new Block(BlockBehaviour.Properties.of().strength(0.5F, 0.5F).requiresCorrectToolForDrops()));
    public static final Block END_STONE =
            register("end_stone", new Block(BlockBehaviour.Properties.of().strength(3.0F, 9.0F).requiresCorrectToolForDrops()));
    public static final Block END_STONE_BRICKS =
            register("end_stone_bricks", new Block(BlockBehaviour.Properties.of().strength(3.0F, 9.0F).requiresCorrectToolForDrops()));
    public static final Block OBSIDIAN =
            register("obsidian", new Block(BlockBehaviour.Properties.of().strength(50.0F, 1200.0F).requiresCorrectToolForDrops()));
    /**
     * Gives no light here, unlike the game's crying obsidian, which gives light 10.
     */
    public static final Block CRYING_OBSIDIAN =
            register("crying_obsidian", new Block(BlockBehaviour.Properties.of().strength(50.0F, 1200.0F).requiresCorrectToolForDrops()));
    public static final Block PURPUR_BLOCK =
            register("purpur_block", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    /**
     * A plain Block here with no lit state and no menu, unlike the game's blast furnace.
     */
    public static final Block BLAST_FURNACE =
            register("blast_furnace", new Block(BlockBehaviour.Properties.of().strength(3.5F, 3.5F).requiresCorrectToolForDrops()));
    public static final Block CAULDRON =
            register("cauldron", new Block(BlockBehaviour.Properties.of().strength(2.0F, 2.0F).requiresCorrectToolForDrops()));
    public static final Block LAVA_CAULDRON =
            register("lava_cauldron", new Block(BlockBehaviour.Properties.of().strength(2.0F, 2.0F).requiresCorrectToolForDrops()));
    public static final Block IRON_BARS =
            register("iron_bars", new Block(BlockBehaviour.Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block DAMAGED_ANVIL =
            register("damaged_anvil", new Block(BlockBehaviour.Properties.of().strength(5.0F, 1200.0F).requiresCorrectToolForDrops()));
    public static final Block AMETHYST_CLUSTER =
            register("amethyst_cluster", new Block(BlockBehaviour.Properties.of().strength(1.5F, 1.5F).requiresCorrectToolForDrops()));
    /**
     * A plain Block here, so it does not fall as the game's gravel does.
     */
    public static final Block GRAVEL = register("gravel", new Block(BlockBehaviour.Properties.of().strength(0.6F, 0.6F)));
    public static final Block COARSE_DIRT =
            register("coarse_dirt", new Block(BlockBehaviour.Properties.of().strength(0.5F, 0.5F)));
    public static final Block PACKED_MUD = register("packed_mud", new Block(BlockBehaviour.Properties.of().strength(1.0F, 3.0F)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(BlockBehaviour.Properties.of()
            .mapColor(net.minecraft.world.level.material.MapColor.WOOD).strength(2.0F, 3.0F)));
    public static final Block OAK_FENCE = register("oak_fence", new Block(BlockBehaviour.Properties.of().strength(2.0F, 3.0F)));
    /**
     * Occludes here, unlike the game's glass, which sets noOcclusion.
     */
    public static final Block GLASS = register("glass", new Block(BlockBehaviour.Properties.of().strength(0.3F, 0.3F)));
    public static final Block SMALL_AMETHYST_BUD =
            register("small_amethyst_bud", new Block(BlockBehaviour.Properties.of().strength(1.5F, 1.5F)));
    /**
     * Has collision here, where the game's cobweb has none and slows entities inside it.
     */
    public static final Block COBWEB = register("cobweb", new Block(BlockBehaviour.Properties.of().strength(4.0F).noOcclusion()));
    public static final Block OAK_LOG =
            register("oak_log", new RotatedPillarBlock(BlockBehaviour.Properties.of().strength(2.0F)));
    public static final Block PURPUR_PILLAR =
            register("purpur_pillar", new RotatedPillarBlock(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block CHAIN =
            register("chain", new ChainBlock(BlockBehaviour.Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops().noOcclusion()));
    public static final Block OAK_SLAB = register("oak_slab", new SlabBlock(BlockBehaviour.Properties.of().strength(2.0F, 3.0F)));
    public static final Block POLISHED_DEEPSLATE_SLAB =
            register("polished_deepslate_slab", new SlabBlock(BlockBehaviour.Properties.of().strength(3.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block POLISHED_BLACKSTONE_BRICK_SLAB =
            register("polished_blackstone_brick_slab", new SlabBlock(BlockBehaviour.Properties.of().strength(2.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block RAIL = register("rail", new RailBlock(BlockBehaviour.Properties.of().strength(0.7F).noOcclusion()));
    public static final Block SOUL_LANTERN =
            register("soul_lantern", new LanternBlock(BlockBehaviour.Properties.of().strength(3.5F).requiresCorrectToolForDrops().lightLevel(state -> 10).noOcclusion()));
    public static final Block END_ROD =
            register("end_rod", new EndRodBlock(BlockBehaviour.Properties.of().strength(0.0F).lightLevel(state -> 14).noOcclusion()));
    public static final Block COAL_BLOCK = register("coal_block", new Block(BlockBehaviour.Properties.of()
            .mapColor(net.minecraft.world.level.material.MapColor.COLOR_BLACK).strength(5.0F, 6.0F).requiresCorrectToolForDrops()));
    /** Moves items from the container above it into the one it faces, one every 8 ticks. */
    public static final Block HOPPER = register("hopper", new HopperBlock(BlockBehaviour.Properties.of().strength(3.0F, 4.8F).noOcclusion()));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
