// Part of the stand-in host: the game's formats for the world-generation features a data pack ships
// (worldgen/configured_feature, worldgen/placed_feature) and NeoForge's biome modifiers
// (neoforge/biome_modifier), decoded as the game's data-pack registries do. Only the kinds the mod's
// data uses are known; nothing generates (the game is not available here).
package net.neoforged.fml.loading;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * The loaded features and biome modifiers, by id. A placed feature must name a loaded configured
 * feature, and a biome modifier loaded placed features, as the game resolves their references.
 */
public final class StandInFeatures {
    /** A world-generation value of a kind told apart by its type id. */
    public interface Typed {
        ResourceLocation type();
    }

    /** {@code minecraft:ore}: replaces the blocks its targets match with their states, in veins of {@code size}. */
    public record OreFeature(List<Target> targets, int size, float discardChanceOnAirExposure) implements Typed {
        public ResourceLocation type() {
            return ResourceLocation.withDefaultNamespace("ore");
        }
    }

    /** One target of an ore vein: the blocks it replaces and the block it places. */
    public record Target(Typed target, Block state) {
    }

    /** {@code minecraft:tag_match}: a rule test matching the blocks in a tag. */
    public record TagMatch(TagKey<Block> tag) implements Typed {
        public ResourceLocation type() {
            return ResourceLocation.withDefaultNamespace("tag_match");
        }
    }

    /** A placement step with no settings ({@code minecraft:in_square}, {@code minecraft:biome}). */
    public record Marker(ResourceLocation type) implements Typed {
    }

    /** {@code minecraft:count}: tries the feature this many times a chunk. */
    public record Count(int count) implements Typed {
        public ResourceLocation type() {
            return ResourceLocation.withDefaultNamespace("count");
        }
    }

    /** {@code minecraft:height_range}: a height drawn from its provider. */
    public record HeightRange(Typed height) implements Typed {
        public ResourceLocation type() {
            return ResourceLocation.withDefaultNamespace("height_range");
        }
    }

    /** {@code minecraft:uniform}: any height between two anchors. */
    public record UniformHeight(Map<String, Integer> minInclusive, Map<String, Integer> maxInclusive) implements Typed {
        public ResourceLocation type() {
            return ResourceLocation.withDefaultNamespace("uniform");
        }
    }

    /** A placed feature: the configured feature it places and the placement steps. */
    public record PlacedFeature(ResourceLocation feature, List<Typed> placement) {
    }

    /** {@code neoforge:add_features}: adds placed features to the biomes at a generation step. */
    public record AddFeatures(String biomes, List<ResourceLocation> features, String step) implements Typed {
        public ResourceLocation type() {
            return ResourceLocation.fromNamespaceAndPath("neoforge", "add_features");
        }
    }

    /** The steps of a chunk's decoration, as the game names them. */
    private static final Set<String> STEPS = Set.of("raw_generation", "lakes", "local_modifications", "underground_structures",
            "surface_structures", "strongholds", "underground_ores", "underground_decoration", "fluid_springs",
            "vegetal_decoration", "top_layer_modification");
    /** A vertical anchor is one of these keys with a height. */
    private static final Set<String> ANCHORS = Set.of("absolute", "above_bottom", "below_top");
    private static final Codec<Map<String, Integer>> ANCHOR = Codec.unboundedMap(Codec.STRING, Codec.INT).flatXmap(
            anchor -> anchor.size() == 1 && ANCHORS.contains(anchor.keySet().iterator().next()) ? DataResult.success(anchor)
                    : DataResult.error(() -> "Not a vertical anchor: " + anchor), DataResult::success);
    private static final Codec<Block> BLOCK_STATE = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.BLOCK.byNameCodec().fieldOf("Name").forGetter(Function.identity())).apply(instance, Function.identity()));
    private static final Codec<Typed> RULE_TEST = typed("predicate_type", Map.of("minecraft:tag_match",
            one(TagKey.codec(Registries.BLOCK).fieldOf("tag"), TagMatch::new, TagMatch::tag)));
    private static final Codec<Target> TARGET = RecordCodecBuilder.create(instance -> instance.group(
            RULE_TEST.fieldOf("target").forGetter(Target::target),
            BLOCK_STATE.fieldOf("state").forGetter(Target::state)).apply(instance, Target::new));
    /** {@code type} names the feature and {@code config} holds its settings. */
    static final Codec<Typed> CONFIGURED_FEATURE = typed("type", Map.of("minecraft:ore", RecordCodecBuilder.<OreFeature>mapCodec(
            instance -> instance.group(
                    TARGET.listOf().fieldOf("targets").forGetter(OreFeature::targets),
                    Codec.intRange(0, 64).fieldOf("size").forGetter(OreFeature::size),
                    Codec.FLOAT.flatXmap(StandInFeatures::chance, StandInFeatures::chance).fieldOf("discard_chance_on_air_exposure")
                            .forGetter(OreFeature::discardChanceOnAirExposure)).apply(instance, OreFeature::new))
            .codec().fieldOf("config")));
    private static final Codec<Typed> HEIGHT = typed("type", Map.of("minecraft:uniform", RecordCodecBuilder.<UniformHeight>mapCodec(
            instance -> instance.group(
                    ANCHOR.fieldOf("min_inclusive").forGetter(UniformHeight::minInclusive),
                    ANCHOR.fieldOf("max_inclusive").forGetter(UniformHeight::maxInclusive)).apply(instance, UniformHeight::new))));
    private static final Codec<Typed> PLACEMENT = typed("type", Map.of(
            "minecraft:count", one(Codec.intRange(0, 256).fieldOf("count"), Count::new, Count::count),
            "minecraft:in_square", MapCodec.unit(new Marker(ResourceLocation.withDefaultNamespace("in_square"))),
            "minecraft:biome", MapCodec.unit(new Marker(ResourceLocation.withDefaultNamespace("biome"))),
            "minecraft:height_range", one(HEIGHT.fieldOf("height"), HeightRange::new, HeightRange::height)));
    static final Codec<PlacedFeature> PLACED_FEATURE = RecordCodecBuilder.create(instance -> instance.group(
            ResourceLocation.CODEC.fieldOf("feature").forGetter(PlacedFeature::feature),
            PLACEMENT.listOf().fieldOf("placement").forGetter(PlacedFeature::placement)).apply(instance, PlacedFeature::new));
    /** A holder set is a {@code #tag}, one id or a list of ids. */
    private static final Codec<List<ResourceLocation>> IDS = Codec.either(ResourceLocation.CODEC, ResourceLocation.CODEC.listOf())
            .xmap(either -> either.map(List::of, Function.identity()), ids -> com.mojang.datafixers.util.Either.right(ids));
    static final Codec<Typed> BIOME_MODIFIER = typed("type", Map.of("neoforge:add_features", RecordCodecBuilder.<AddFeatures>mapCodec(
            instance -> instance.group(
                    Codec.STRING.flatXmap(StandInFeatures::biomes, DataResult::success).fieldOf("biomes").forGetter(AddFeatures::biomes),
                    IDS.fieldOf("features").forGetter(AddFeatures::features),
                    Codec.STRING.flatXmap(StandInFeatures::step, DataResult::success).fieldOf("step").forGetter(AddFeatures::step))
                    .apply(instance, AddFeatures::new))));

    static final Map<ResourceLocation, Typed> CONFIGURED = new LinkedHashMap<>();
    static final Map<ResourceLocation, PlacedFeature> PLACED = new LinkedHashMap<>();
    static final Map<ResourceLocation, Typed> BIOME_MODIFIERS = new LinkedHashMap<>();

    private StandInFeatures() {
    }

    public static Map<ResourceLocation, Typed> configuredFeatures() {
        return CONFIGURED;
    }

    public static Map<ResourceLocation, PlacedFeature> placedFeatures() {
        return PLACED;
    }

    public static Map<ResourceLocation, Typed> biomeModifiers() {
        return BIOME_MODIFIERS;
    }

    /** Clears what a previous load left, as a reload replaces the registries. */
    static void clear() {
        CONFIGURED.clear();
        PLACED.clear();
        BIOME_MODIFIERS.clear();
    }

    /**
     * Keeps each value whose references resolve; one naming a feature that isn't loaded (left out by
     * its conditions, say) is logged and left out, as the game refuses it.
     */
    static <T> BiConsumer<ResourceLocation, T> into(String kind, Map<ResourceLocation, T> loaded) {
        return (id, value) -> {
            List<ResourceLocation> references = value instanceof PlacedFeature placed ? List.of(placed.feature())
                    : value instanceof AddFeatures add ? add.features() : List.of();
            Map<ResourceLocation, ?> targets = value instanceof PlacedFeature ? CONFIGURED : PLACED;
            references.stream().filter(reference -> !targets.containsKey(reference)).findFirst().ifPresentOrElse(
                    missing -> com.mojang.logging.LogUtils.getLogger().error("Couldn't load {} {}: unknown feature {}", kind, id, missing),
                    () -> loaded.put(id, value));
        };
    }

    /** Values told apart by {@code key}, of the kinds in {@code kinds} by type id. */
    private static Codec<Typed> typed(String key, Map<String, MapCodec<? extends Typed>> kinds) {
        return ResourceLocation.CODEC.comapFlatMap(id -> kinds.containsKey(id.toString()) ? DataResult.success(id)
                : DataResult.error(() -> "Unknown type " + id), Function.identity()).dispatch(key, Typed::type, id -> kinds.get(id.toString()));
    }

    /** A kind with one field. */
    private static <A, R extends Typed> MapCodec<R> one(MapCodec<A> field, Function<A, R> make, Function<R, A> get) {
        return RecordCodecBuilder.mapCodec(instance -> instance.group(field.forGetter(get)).apply(instance, make));
    }

    private static DataResult<Float> chance(Float value) {
        return value >= 0.0F && value <= 1.0F ? DataResult.success(value) : DataResult.error(() -> "Value " + value + " outside of range [0:1]");
    }

    private static DataResult<String> biomes(String biomes) {
        return ResourceLocation.tryParse(biomes.startsWith("#") ? biomes.substring(1) : biomes) != null ? DataResult.success(biomes)
                : DataResult.error(() -> "Not a biome or biome tag: " + biomes);
    }

    private static DataResult<String> step(String step) {
        return STEPS.contains(step) ? DataResult.success(step) : DataResult.error(() -> "Unknown step " + step);
    }
}
