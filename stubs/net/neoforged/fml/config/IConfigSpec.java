// Stand-in for NeoForge's net.neoforged.fml.config.IConfigSpec (the loader is not available here).
package net.neoforged.fml.config;

import java.util.Map;

/** A config specification that the loader fills with values. */
public interface IConfigSpec {
    /** Takes the values read for this config (path to value); paths not given keep their defaults. */
    void acceptConfig(Map<String, Object> values);

    boolean isLoaded();
}
