// Part of the stand-in host: loads the data packs on the classpath into the server, as the game's reload does (the game is not available here).
package net.neoforged.fml.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import org.slf4j.Logger;

/**
 * Reads item, block and fluid tags, {@code data/<ns>/recipe/**.json} and {@code data/<ns>/loot_table/**.json} from every
 * classpath directory, then runs the reload listeners the mods add on {@code AddReloadListenerEvent}.
 * A file whose {@code neoforge:conditions} fail is left out; a file that does
 * not decode (an unknown recipe type, say) is logged and skipped, as the game does.
 */
public final class StandInDataLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The game's own data the stand-in needs (the vanilla blocks' tags), kept apart from {@code data}
     * so that a mod's file of the same name (a mod adding to {@code minecraft:mineable/pickaxe})
     * doesn't overwrite it on the classpath.
     */
    private static final String VANILLA = "vanilla/data";

    private StandInDataLoader() {
    }

    /** Loads tags into the registries, recipes into the recipe manager and loot tables into the reloadable registries. */
    public static void load(MinecraftServer server) throws IOException {
        loadTags(BuiltInRegistries.ITEM, "item");
        loadTags(BuiltInRegistries.BLOCK, "block");
        loadTags(BuiltInRegistries.FLUID, "fluid");
        for (net.neoforged.neoforge.registries.datamaps.DataMapType<?, ?> type
                : net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent.types()) {
            loadDataMap(type);
        }
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        read("recipe", Recipe.CODEC, (id, recipe) -> recipes.add(new RecipeHolder<>(id, recipe)));
        server.getRecipeManager().replaceRecipes(recipes);
        Map<ResourceLocation, LootTable> tables = new LinkedHashMap<>();
        read("loot_table", LootTable.DIRECT_CODEC, tables::put);
        server.reloadableRegistries().replaceLootTables(tables);
        loadStructures();
        // World-generation features and biome modifiers are read and checked as the game's data-pack registries are; nothing generates.
        loadFeatures();
        // The mods' own reload listeners read the same files, as the server starts.
        ResourceManager resources = (path, filter) -> {
            Map<ResourceLocation, Resource> found = new LinkedHashMap<>();
            try {
                files(path).forEach((id, file) -> {
                    ResourceLocation full = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), path + "/" + id.getPath() + ".json");
                    if (filter.test(full)) {
                        found.put(full, new Resource(file));
                    }
                });
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            return found;
        };
        server.setResourceManager(resources);
        NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners().forEach(listener -> listener.reload(resources));
    }

    /** Configured features, then the placed features that name them, then the biome modifiers that add those. */
    private static void loadFeatures() throws IOException {
        StandInFeatures.clear();
        read("worldgen/configured_feature", StandInFeatures.CONFIGURED_FEATURE,
                StandInFeatures.into("worldgen/configured_feature", StandInFeatures.CONFIGURED));
        read("worldgen/placed_feature", StandInFeatures.PLACED_FEATURE, StandInFeatures.into("worldgen/placed_feature", StandInFeatures.PLACED));
        read("neoforge/biome_modifier", StandInFeatures.BIOME_MODIFIER,
                StandInFeatures.into("neoforge/biome_modifier", StandInFeatures.BIOME_MODIFIERS));
    }

    /**
     * Reads {@code data/<ns>/tags/<kind>/**.json}: {@code values} lists ids and {@code #tags}. A tag
     * naming a missing required entry fails to load, as in the game; {@code required: false}
     * entries may be missing.
     */
    private static <T> void loadTags(Registry<T> registry, String kind) throws IOException {
        Map<ResourceLocation, List<JsonElement>> raw = new LinkedHashMap<>();
        // The game's own pack first; the mods' files of a tag add to it, as packs' tags merge.
        Map<ResourceLocation, Path> vanilla = files(VANILLA, "tags/" + kind);
        for (Map.Entry<ResourceLocation, Path> file : vanilla.entrySet()) {
            try (Reader reader = Files.newBufferedReader(file.getValue())) {
                raw.put(file.getKey(), new ArrayList<>(JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values").asList()));
            }
        }
        for (Map.Entry<ResourceLocation, Path> file : files("tags/" + kind).entrySet()) {
            try (Reader reader = Files.newBufferedReader(file.getValue())) {
                raw.merge(file.getKey(), JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values").asList(),
                        (base, added) -> java.util.stream.Stream.concat(base.stream(), added.stream()).toList());
            } catch (RuntimeException e) {
                LOGGER.error("Couldn't parse tag {} {}: {}", kind, file.getKey(), e.getMessage());
            }
        }
        Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();
        for (ResourceLocation id : raw.keySet()) {
            List<Holder<T>> members = resolve(registry, raw, id, new java.util.HashSet<>());
            if (members == null) {
                LOGGER.error("Couldn't load tag {} {}: a required entry is missing", kind, id);
            } else {
                tags.put(TagKey.create(registry.key(), id), members);
            }
        }
        registry.bindTags(tags);
    }

    /**
     * Reads {@code data/<ns>/data_maps/<registry>/<path>.json} for the type's id: {@code values} maps
     * entry ids to values. An entry that does not decode, or names no registered entry, is logged and
     * skipped.
     */
    @SuppressWarnings("unchecked")
    private static <R, A> void loadDataMap(net.neoforged.neoforge.registries.datamaps.DataMapType<R, A> type) throws IOException {
        Registry<R> registry = (Registry<R>) Registry.all().stream()
                .filter(candidate -> candidate.key().equals(type.registryKey())).findFirst().orElse(null);
        if (registry == null) {
            return;
        }
        Map<net.minecraft.resources.ResourceKey<R>, A> values = new LinkedHashMap<>();
        Path file = files("data_maps/" + type.registryKey().location().getPath()).get(type.id());
        if (file != null) {
            try (Reader reader = Files.newBufferedReader(file)) {
                JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("values").entrySet().forEach(entry -> {
                    ResourceLocation id = ResourceLocation.parse(entry.getKey());
                    DataResult<A> value = type.codec().parse(JsonOps.INSTANCE, entry.getValue());
                    if (value.result().isEmpty() || registry.getHolder(id).isEmpty()) {
                        LOGGER.error("Couldn't load data map {} entry {}: {}", type.id(), id,
                                value.error().map(error -> error.message()).orElse("no such entry"));
                    } else {
                        values.put(net.minecraft.resources.ResourceKey.create(type.registryKey(), id), value.result().get());
                    }
                });
            } catch (RuntimeException e) {
                LOGGER.error("Couldn't parse data map {}: {}", type.id(), e.getMessage());
            }
        }
        registry.bindDataMap(type, values);
    }

    private static <T> List<Holder<T>> resolve(Registry<T> registry, Map<ResourceLocation, List<JsonElement>> raw, ResourceLocation id,
            java.util.Set<ResourceLocation> visiting) {
        if (!raw.containsKey(id) || !visiting.add(id)) {
            return null;
        }
        List<Holder<T>> members = new ArrayList<>();
        for (JsonElement value : raw.get(id)) {
            boolean required = !value.isJsonObject() || !value.getAsJsonObject().has("required")
                    || value.getAsJsonObject().get("required").getAsBoolean();
            String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            List<Holder<T>> found = entry.startsWith("#")
                    ? resolve(registry, raw, ResourceLocation.parse(entry.substring(1)), visiting)
                    : registry.getHolder(ResourceLocation.parse(entry)).<List<Holder<T>>>map(List::of).orElse(null);
            if (found == null && required) {
                return null;
            }
            if (found != null) {
                found.stream().filter(holder -> !members.contains(holder)).forEach(members::add);
            }
        }
        visiting.remove(id);
        return members;
    }

    private static <T> void read(String kind, Codec<T> codec, BiConsumer<ResourceLocation, T> loaded) throws IOException {
        for (Map.Entry<ResourceLocation, Path> file : files(kind).entrySet()) {
            JsonElement json;
            try (Reader reader = Files.newBufferedReader(file.getValue())) {
                json = JsonParser.parseReader(reader);
            } catch (RuntimeException e) {
                LOGGER.error("Couldn't parse {} {}: {}", kind, file.getKey(), e.getMessage());
                continue;
            }
            if (!ICondition.conditionsMatched(json, ICondition.IContext.EMPTY)) {
                LOGGER.debug("Skipping {} {}: its conditions are not met", kind, file.getKey());
                continue;
            }
            DataResult<T> result = codec.parse(JsonOps.INSTANCE, json);
            result.error().ifPresent(error -> LOGGER.error("Couldn't load {} {}: {}", kind, file.getKey(), error.message()));
            result.result().ifPresent(value -> loaded.accept(file.getKey(), value));
        }
    }

    /** Every {@code data/<ns>/<kind>/**.json} by id; the first classpath root that has an id wins. */
    private static Map<ResourceLocation, Path> files(String kind) throws IOException {
        return files("data", kind);
    }

    /** The same under another root: {@code data}, or the stand-in's copy of the game's own pack ({@link #VANILLA}). */
    private static Map<ResourceLocation, Path> files(String dataRoot, String kind) throws IOException {
        Map<ResourceLocation, Path> files = new LinkedHashMap<>();
        for (URL url : Collections.list(StandInDataLoader.class.getClassLoader().getResources(dataRoot))) {
            if (!url.getProtocol().equals("file")) {
                continue;
            }
            Path data;
            try {
                data = Path.of(url.toURI());
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path namespace : namespaces.sorted().toList()) {
                    Path root = namespace.resolve(kind);
                    if (!Files.isDirectory(root)) {
                        continue;
                    }
                    try (Stream<Path> walk = Files.walk(root)) {
                        for (Path file : walk.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                            String path = root.relativize(file).toString().replace(java.io.File.separatorChar, '/');
                            ResourceLocation id = ResourceLocation.tryParse(namespace.getFileName() + ":" + path.substring(0, path.length() - 5));
                            if (id != null) {
                                files.putIfAbsent(id, file);
                            }
                        }
                    }
                }
            }
        }
        return files;
    }

    // World-generation structures (the dormant sites): read and checked, never generated.

    /** The structures, structure sets and biome tags that loaded, by data folder, for the start to list. */
    public static final Map<String, List<ResourceLocation>> STRUCTURE_DATA = new LinkedHashMap<>();

    /** A tag file's {@code values}: each an id or {@code #tag}, alone or as {@code {"id": ...}}. */
    private static final Codec<List<String>> TAG_VALUES = Codec.either(Codec.STRING, Codec.STRING.fieldOf("id").codec())
            .<String>xmap(entry -> entry.map(id -> id, id -> id), com.mojang.datafixers.util.Either::left)
            .listOf().fieldOf("values").codec();

    /**
     * Reads {@code worldgen/structure}, {@code worldgen/structure_set} and {@code tags/worldgen/biome}
     * as the game's registry load does: conditions first, then the codecs; a set naming a structure
     * that did not load is refused. The biomes themselves are the game's world data, not here, so a
     * biome tag's entries are checked as ids only.
     */
    private static void loadStructures() throws IOException {
        Map<ResourceLocation, net.minecraft.world.level.levelgen.structure.Structure> structures = new LinkedHashMap<>();
        read("worldgen/structure", net.minecraft.world.level.levelgen.structure.Structure.DIRECT_CODEC, structures::put);
        List<ResourceLocation> sets = new ArrayList<>();
        read("worldgen/structure_set", net.minecraft.world.level.levelgen.structure.StructureSet.DIRECT_CODEC, (id, set) -> {
            List<ResourceLocation> unbound = set.structures().stream().map(entry -> entry.structure())
                    .filter(structure -> !structures.containsKey(structure)).toList();
            if (unbound.isEmpty()) {
                sets.add(id);
            } else {
                LOGGER.error("Couldn't load worldgen/structure_set {}: unbound structures {}", id, unbound);
            }
        });
        List<ResourceLocation> biomeTags = new ArrayList<>();
        read("tags/worldgen/biome", TAG_VALUES, (id, values) -> {
            List<String> bad = values.stream().filter(value -> ResourceLocation.tryParse(value.startsWith("#") ? value.substring(1) : value) == null).toList();
            if (bad.isEmpty()) {
                biomeTags.add(id);
            } else {
                LOGGER.error("Couldn't load tag worldgen/biome {}: bad entries {}", id, bad);
            }
        });
        STRUCTURE_DATA.clear();
        STRUCTURE_DATA.put("worldgen/structure", List.copyOf(structures.keySet()));
        STRUCTURE_DATA.put("worldgen/structure_set", List.copyOf(sets));
        STRUCTURE_DATA.put("tags/worldgen/biome", List.copyOf(biomeTags));
    }
}
