// Stand-in for Minecraft's net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener (the game is not available here).
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.neoforge.common.conditions.ICondition;
import org.slf4j.Logger;

/**
 * Reads every {@code data/<ns>/<directory>/**.json} into a map by id ({@code <ns>:<path without
 * .json>}). As NeoForge does, a file whose {@code neoforge:conditions} fail is left out; a file
 * that is not JSON is logged and skipped.
 */
public abstract class SimpleJsonResourceReloadListener extends SimplePreparableReloadListener<Map<ResourceLocation, JsonElement>> {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String SUFFIX = ".json";
    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    @Override
    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> files = new HashMap<>();
        resourceManager.listResources(directory, id -> id.getPath().endsWith(SUFFIX)).forEach((file, resource) -> {
            String path = file.getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(directory.length() + 1, path.length() - SUFFIX.length()));
            try (Reader reader = resource.openAsReader()) {
                JsonElement json = gson.fromJson(reader, JsonElement.class);
                if (ICondition.conditionsMatched(json, ICondition.IContext.EMPTY)) {
                    files.put(id, json);
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't parse data file {} from {}", id, file, e);
            }
        });
        LOGGER.info("Read {} data files from {}", files.size(), directory);
        return files;
    }
}
