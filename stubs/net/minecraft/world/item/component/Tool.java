// Stand-in for Minecraft's net.minecraft.world.item.component.Tool (the game is not available here).
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * What a tool mines and which blocks it harvests: the first rule naming a block decides.
 */
public record Tool(List<Rule> rules, float defaultMiningSpeed, int damagePerBlock) {
    /** One rule: the blocks it covers, an optional speed, and whether they drop. */
    public record Rule(HolderSet<Block> blocks, Optional<Float> speed, Optional<Boolean> correctForDrops) {
        /** Blocks in the tag never drop for this tool. */
        public static Rule deniesDrops(TagKey<Block> blocks) {
            return new Rule(BuiltInRegistries.BLOCK.getOrCreateTag(blocks), Optional.empty(), Optional.of(false));
        }

        /** Blocks in the tag mine at {@code speed} and drop. */
        public static Rule minesAndDrops(TagKey<Block> blocks, float speed) {
            return new Rule(BuiltInRegistries.BLOCK.getOrCreateTag(blocks), Optional.of(speed), Optional.of(true));
        }
    }
}
