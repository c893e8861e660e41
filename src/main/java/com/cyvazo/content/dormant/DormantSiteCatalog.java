/*
 * Holds dormant site definitions parsed from JSON files under the dormant_machine data directory,
 * reloaded through a listener added on AddReloadListenerEvent. Each reload parses every file into
 * a fresh map and swaps it in at once, so get and all see either the whole old set or the whole
 * new one.
 */
package com.cyvazo.content.dormant;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.cyvazo.CyvaZo;
import com.cyvazo.rpg.dormant.DormantSite;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

public final class DormantSiteCatalog {
	public static final ResourceLocation DEFAULT_SITE = CyvaZo.id("collapsed_workshop");

	/**
	 * Volatile so a reload's replacement map becomes visible to other threads; it starts empty
	 * until the first reload.
	 */
	private static volatile Map<ResourceLocation, DormantSite> sites = Map.of();

	private DormantSiteCatalog() { }

	public static DormantSite get(ResourceLocation id) {
		// Null ids and unknown ids both return null.
		return id == null ? null : sites.get(id);
	}

	public static Map<ResourceLocation, DormantSite> all() {
		return sites;
	}

	public static void onAddReloadListeners(AddReloadListenerEvent event) {
		event.addListener(new Listener());
	}

	private static final class Listener extends SimpleJsonResourceReloadListener {
		private Listener() {
			super(new Gson(), "dormant_machine");
		}

		/**
		 * A file that fails to parse is logged and skipped, so one bad definition does not drop
		 * the others.
		 */
		@Override
		protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager, ProfilerFiller profiler) {
			var loaded = new LinkedHashMap<ResourceLocation, DormantSite>();
			files.forEach((id, json) -> {
				try {
					loaded.put(id, DormantSite.parse(id.toString(), json.getAsJsonObject()));
				} catch (RuntimeException exception) {
					CyvaZo.LOGGER.error("Skipping invalid Dormant Machine site {}", id, exception);
				}
			});
			// Copied into an immutable map before publishing, so callers of all cannot modify the
			// catalog.
			sites = Map.copyOf(loaded);
		}
	}
}
