// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager (the game is not available here).
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

/** The data packs' files. */
public interface ResourceManager {
    /**
     * The files under {@code data/<ns>/<path>/} whose ids pass the filter, by full id (for example
     * {@code cyvazo:dormant_machine/end_relay.json}).
     */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    /** Opens one file by its full id (for example {@code cyvazo:loot_table/challenges/work_order.json}). */
    default java.io.BufferedReader openAsReader(ResourceLocation id) throws java.io.IOException {
        String path = id.getPath();
        Resource resource = listResources(path.substring(0, Math.max(0, path.indexOf('/'))), id::equals).get(id);
        if (resource == null) {
            throw new java.io.FileNotFoundException(id.toString());
        }
        return resource.openAsReader();
    }
}
