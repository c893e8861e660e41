// Stand-in for NeoForge's net.neoforged.fml.config.ModConfig (the loader is not available here).
package net.neoforged.fml.config;

import net.neoforged.fml.ModContainer;

/** A registered config of a mod. */
public final class ModConfig {
    private final Type type;
    private final IConfigSpec spec;
    private final ModContainer container;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
        this.container = container;
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    public String getFileName() {
        return container.getModId() + "-" + type.name().toLowerCase(java.util.Locale.ROOT) + ".toml";
    }

    /** Where a config applies. */
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP
    }
}
