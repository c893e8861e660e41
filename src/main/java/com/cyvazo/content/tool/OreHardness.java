package com.cyvazo.content.tool;

import com.cyvazo.CyvaZo;
import com.cyvazo.CyvaZoConfig;
import com.cyvazo.content.item.ModularToolItem;
import com.cyvazo.content.registry.ModDataMaps;

import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Ore progression: each listed ore has a hardness from 0 to 8 (block tags
 * {@code cyvazo:ore_hardness/level_N}), and a tool reaches ores up to its ore reach: its
 * {@code cyvazo:ore_reach} data map entry, and under the tier-ladder policy its vanilla pickaxe tier.
 */
public final class OreHardness {
    /** Hardness runs 1..MAX; 0 means "not a listed ore". */
    public static final int MAX = 8;
    /** Ore reach of vanilla pickaxe tiers 0..4 under the tier ladder. */
    private static final int[] TIER_LADDER = {0, 1, 3, 6, 8};
    /** A pickaxe's tier, by the blocks its tier may not harvest. */
    private static final Map<TagKey<Block>, Integer> TIER_BY_INCORRECT_BLOCKS = Map.of(
            BlockTags.INCORRECT_FOR_WOODEN_TOOL, 0,
            BlockTags.INCORRECT_FOR_GOLD_TOOL, 0,
            BlockTags.INCORRECT_FOR_STONE_TOOL, 1,
            BlockTags.INCORRECT_FOR_IRON_TOOL, 2,
            BlockTags.INCORRECT_FOR_DIAMOND_TOOL, 3,
            BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 4);
    private static final List<TagKey<Block>> LEVELS = levels("ore_hardness/level_");
    /** The same levels fed from the common {@code c:ores/*} tags, read only when the config asks. */
    private static final List<TagKey<Block>> COMMON_LEVELS = levels("ore_hardness/common/level_");

    private OreHardness() {
    }

    /** The ore's hardness, or 0 for a block that is not a listed ore. The highest level wins. */
    public static int level(BlockState state) {
        int level = highestLevel(state, LEVELS);
        if (level == 0 && CyvaZoConfig.ORE_COMMON_TAG_HARDNESS.get()) {
            level = highestLevel(state, COMMON_LEVELS);
        }
        return level;
    }

    /**
     * A pickaxe's tier (0 none or wood/gold, 1 stone, 2 iron, 3 diamond, 4 netherite), read from
     * its tool rules: it must harvest pickaxe blocks, and the blocks it is denied give the tier.
     * Anything else, a shovel included, reads 0.
     */
    public static int vanillaPickTier(ItemStack stack) {
        Tool tool = stack.get(DataComponents.TOOL);
        if (tool == null || tool.rules().stream().noneMatch(rule -> rule.correctForDrops().orElse(false)
                && BlockTags.MINEABLE_WITH_PICKAXE.equals(tagOf(rule)))) {
            return 0;
        }
        return tool.rules().stream()
                .filter(rule -> !rule.correctForDrops().orElse(true))
                .map(rule -> TIER_BY_INCORRECT_BLOCKS.get(tagOf(rule)))
                .filter(tier -> tier != null)
                .findFirst()
                .orElse(0);
    }

    /**
     * The hardest ore the tool can work. A useless restricted tool reaches nothing; under the tier
     * ladder a vanilla pickaxe reaches 1, 3, 6 or 8 by tier.
     */
    public static int oreReach(ItemStack stack) {
        if (stack.isEmpty() || RestrictedTools.useless(stack)) {
            return 0;
        }
        int reach = dataMapReach(stack);
        if (CyvaZoConfig.ORE_VANILLA_BRIDGE_POLICY.get() == CyvaZoConfig.VanillaOreBridgePolicy.TIER_LADDER) {
            reach = Math.max(reach, TIER_LADDER[vanillaPickTier(stack)]);
        }
        return reach;
    }

    /**
     * The item's {@code cyvazo:ore_reach} entry; a Modular Tool has none of its own and reaches
     * what its head does.
     */
    private static int dataMapReach(ItemStack stack) {
        ItemStack reacher = stack.getItem() instanceof ModularToolItem ? ModularToolItem.assembly(stack).head() : stack;
        if (reacher.isEmpty()) {
            return 0;
        }
        OreReach reach = reacher.getItem().builtInRegistryHolder().getData(ModDataMaps.ORE_REACH);
        return reach == null ? 0 : reach.level();
    }

    /**
     * Where the game asks whether a player harvests a block: a listed ore harder than the held
     * tool's ore reach drops nothing.
     */
    public static void onHarvestCheck(PlayerEvent.HarvestCheck event) {
        if (level(event.getTargetBlock()) > oreReach(event.getEntity().getMainHandItem())) {
            event.setCanHarvest(false);
        }
    }

    private static TagKey<Block> tagOf(Tool.Rule rule) {
        return rule.blocks() instanceof HolderSet.Named<Block> named ? named.key() : null;
    }

    private static int highestLevel(BlockState state, List<TagKey<Block>> levels) {
        for (int level = MAX; level >= 1; level--) {
            if (state.is(levels.get(level - 1))) {
                return level;
            }
        }
        return 0;
    }

    private static List<TagKey<Block>> levels(String prefix) {
        return IntStream.rangeClosed(1, MAX)
                .mapToObj(level -> TagKey.create(Registries.BLOCK, CyvaZo.id(prefix + level)))
                .toList();
    }
}
