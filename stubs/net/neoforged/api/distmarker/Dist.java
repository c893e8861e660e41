// Stand-in for NeoForge's net.neoforged.api.distmarker.Dist (the loader is not available here).
package net.neoforged.api.distmarker;

/** The side the game runs as. */
public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
