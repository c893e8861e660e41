/*
 * Keeps the work-order templates parsed from data packs, keyed by resource id, and swaps in a
 * fresh set on each resource reload. The listener, registered through onAddReloadListeners, parses
 * every JSON file under work_orders/templates. It drops any template that fails to parse or names
 * an unregistered reward item. Readers such as the job roller see whichever snapshot was published
 * last.
 */
package com.cyvazo.content.workorder;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.cyvazo.CyvaZo;
import com.cyvazo.rpg.workorder.WorkOrderTemplate;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

/** JSON templates for generated machine contracts, reloaded with data packs. */
public final class WorkOrderTemplateCatalog {
    /**
     * Empty until the first reload. It is volatile so that threads calling all() or get() see the
     * whole replacement map once it is assigned.
     */
    private static volatile Map<ResourceLocation, WorkOrderTemplate> templates = Map.of();

    private WorkOrderTemplateCatalog() {}

    public static Collection<WorkOrderTemplate> all() { return templates.values(); }
    public static WorkOrderTemplate get(ResourceLocation id) { return id == null ? null : templates.get(id); }

    public static void onAddReloadListeners(AddReloadListenerEvent event) { event.addListener(new Listener()); }

    private static final class Listener extends SimpleJsonResourceReloadListener {
        private Listener() { super(new Gson(), "work_orders/templates"); }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager resourceManager, ProfilerFiller profiler) {
            Map<ResourceLocation, WorkOrderTemplate> loaded = new LinkedHashMap<>();
            objects.forEach((id, element) -> {
                try {
                    // getAsJsonObject throws for a non-object file, and parsing or the reward
                    // checks may also throw. Any RuntimeException skips only that template, and
                    // the rest still load.
                    WorkOrderTemplate template = WorkOrderTemplate.parse(id, element.getAsJsonObject());
                    for (WorkOrderTemplate.Reward reward : template.rewards())
                        if (!BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(reward.item())))
                            throw new IllegalArgumentException(id + ": unknown reward item " + reward.item());
                    loaded.put(id, template);
                } catch (RuntimeException error) {
                    CyvaZo.LOGGER.error("Skipping invalid Work Order template {}", id, error);
                }
            });
            // Published as an immutable copy in one assignment, so readers never see a partly
            // built map.
            templates = Map.copyOf(loaded);
        }
    }
}
