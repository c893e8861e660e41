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
}
