// Stand-in for NeoForge's net.neoforged.fml.loading.FMLEnvironment (the loader is not available here).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** The running side; the launcher sets it before the mod is built. */
public final class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }
}
