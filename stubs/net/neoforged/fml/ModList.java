// Stand-in for NeoForge's net.neoforged.fml.ModList (the loader is not available here).
package net.neoforged.fml;

import java.util.Set;

/** The mods that are loaded: here only the game, the loader and the mods the launcher booted. */
public final class ModList {
    private static ModList instance;
    private final Set<String> mods;

    private ModList(Set<String> mods) {
        this.mods = Set.copyOf(mods);
    }

    /** Called by the launcher once it knows which mods it runs. */
    public static void of(Set<String> mods) {
        instance = new ModList(mods);
    }

    public static ModList get() {
        return instance;
    }

    public boolean isLoaded(String modId) {
        return mods.contains(modId);
    }
}
