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
    /** Rules name their blocks by tag ({@code "#minecraft:mineable/pickaxe"}); a tag is the only block set here. */
    private static final com.mojang.serialization.Codec<HolderSet<Block>> BLOCKS = TagKey.hashedCodec(
            net.minecraft.core.registries.Registries.BLOCK).xmap(tag -> BuiltInRegistries.BLOCK.getOrCreateTag(tag), set -> ((HolderSet.Named<Block>) set).key());
    public static final com.mojang.serialization.Codec<Tool> CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(
            instance -> instance.group(
                    Rule.CODEC.listOf().fieldOf("rules").forGetter(Tool::rules),
                    com.mojang.serialization.Codec.FLOAT.optionalFieldOf("default_mining_speed", 1.0F).forGetter(Tool::defaultMiningSpeed),
                    com.mojang.serialization.Codec.INT.optionalFieldOf("damage_per_block", 1).forGetter(Tool::damagePerBlock))
                    .apply(instance, Tool::new));
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, Tool> STREAM_CODEC =
            net.minecraft.network.codec.ByteBufCodecs.fromCodecWithRegistries(CODEC);

    /** The speed of the first rule naming the block that sets one, else the default. */
    public float getMiningSpeed(net.minecraft.world.level.block.state.BlockState state) {
        return rules.stream().filter(rule -> rule.speed().isPresent() && rule.covers(state)).findFirst()
                .map(rule -> rule.speed().get()).orElse(defaultMiningSpeed);
    }

    /** Whether the block drops for this tool: the first rule naming it that decides says so; no rule, no. */
    public boolean isCorrectForDrops(net.minecraft.world.level.block.state.BlockState state) {
        return rules.stream().filter(rule -> rule.correctForDrops().isPresent() && rule.covers(state)).findFirst()
                .map(rule -> rule.correctForDrops().get()).orElse(false);
    }

    /** One rule: the blocks it covers, an optional speed, and whether they drop. */
    public record Rule(HolderSet<Block> blocks, Optional<Float> speed, Optional<Boolean> correctForDrops) {
        static final com.mojang.serialization.Codec<Rule> CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(
                instance -> instance.group(
                        BLOCKS.fieldOf("blocks").forGetter(Rule::blocks),
                        com.mojang.serialization.Codec.FLOAT.optionalFieldOf("speed").forGetter(Rule::speed),
                        com.mojang.serialization.Codec.BOOL.optionalFieldOf("correct_for_drops").forGetter(Rule::correctForDrops))
                        .apply(instance, Rule::new));

        /** Blocks in the tag never drop for this tool. */
        public static Rule deniesDrops(TagKey<Block> blocks) {
            return new Rule(BuiltInRegistries.BLOCK.getOrCreateTag(blocks), Optional.empty(), Optional.of(false));
        }

        /** Blocks in the tag mine at {@code speed} and drop. */
        public static Rule minesAndDrops(TagKey<Block> blocks, float speed) {
            return new Rule(BuiltInRegistries.BLOCK.getOrCreateTag(blocks), Optional.of(speed), Optional.of(true));
        }

        boolean covers(net.minecraft.world.level.block.state.BlockState state) {
            return blocks.contains(BuiltInRegistries.BLOCK.wrapAsHolder(state.getBlock()));
        }
    }
}
