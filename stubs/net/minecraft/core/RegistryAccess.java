// Stand-in for Minecraft's net.minecraft.core.RegistryAccess (the game is not available here).
package net.minecraft.core;

/** The registries of a running game; the stand-in keeps one global set. */
public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
