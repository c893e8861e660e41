// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener (the game is not available here).
package net.minecraft.server.packs.resources;

/**
 * Something that reloads from the data packs. The game prepares off-thread and applies on the
 * server thread; the stand-in runs both steps at once, as the server starts.
 */
public interface PreparableReloadListener {
    void reload(ResourceManager resourceManager);
}
