/*
 * Keeps the work order objectives parsed from work_orders/objectives JSON in server data,
 * replacing the whole list on each data reload through the listener added by onAddReloadListeners.
 * Readers get the current list from all, or a map built from it by byId.
 */
package com.cyvazo.content.workorder;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.cyvazo.CyvaZo;
import com.cyvazo.rpg.workorder.WorkObjectiveEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

/**
 * Server-side catalogue of Work Order objectives, loaded from
 * {@code data/<ns>/work_orders/objectives/*.json}. Files that fail to parse are logged and skipped.
 */
public final class WorkObjectiveCatalog {
    /**
     * Volatile so other threads see a new list as soon as a reload assigns it; the lists stored
     * here are unmodifiable.
     */
    private static volatile List<WorkObjectiveEntry> entries = List.of();

    private WorkObjectiveCatalog() {
    }

    /** All parsed objectives. Empty until the first data reload. */
    public static List<WorkObjectiveEntry> all() {
        return entries;
    }

    /** All parsed objectives keyed by file id. */
    public static Map<ResourceLocation, WorkObjectiveEntry> byId() {
        // A new map is built on each call; if two entries share an id, the later one in the list
        // wins.
        Map<ResourceLocation, WorkObjectiveEntry> byId = new HashMap<>();
        entries.forEach(entry -> byId.put(entry.id(), entry));
        return byId;
    }

    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new Listener());
    }

    private static final class Listener extends SimpleJsonResourceReloadListener {
        private Listener() {
            super(new Gson(), "work_orders/objectives");
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager,
                             ProfilerFiller profiler) {
            List<WorkObjectiveEntry> loaded = new ArrayList<>();
            files.forEach((id, json) -> {
                try {
                    // A file whose root is not a JSON object also lands in the catch, since Gson's
                    // getAsJsonObject throws IllegalStateException.
                    loaded.add(WorkObjectiveEntry.parse(id, json.getAsJsonObject()));
                } catch (RuntimeException exception) {
                    CyvaZo.LOGGER.error("Skipping invalid Work Order objective {}", id, exception);
                }
            });
            // Published only after every file is tried, so readers never see a half-filled list; a
            // reload with no valid files leaves it empty.
            entries = List.copyOf(loaded);
        }
    }
}
