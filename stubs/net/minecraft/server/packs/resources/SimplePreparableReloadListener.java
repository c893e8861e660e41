// Stand-in for Minecraft's net.minecraft.server.packs.resources.SimplePreparableReloadListener (the game is not available here).
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

/** A reload listener that first reads its data, then applies what it read. */
public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    @Override
    public final void reload(ResourceManager resourceManager) {
        apply(prepare(resourceManager, ProfilerFiller.EMPTY), resourceManager, ProfilerFiller.EMPTY);
    }

    protected abstract T prepare(ResourceManager resourceManager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager resourceManager, ProfilerFiller profiler);
}
