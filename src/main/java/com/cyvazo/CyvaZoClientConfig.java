/*
 * Defines the client config spec with one boolean for animated solar panels, and reads it through
 * a getter that answers true until the spec is loaded.
 */
package com.cyvazo;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class CyvaZoClientConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue ANIMATED_SOLAR_PANELS =
            BUILDER.comment(
                    "Whether Solar Panel decks turn smoothly with the sun. Each visible panel then redraws its deck every frame.",
                    "When false, panels use static models that tilt 22.5 degrees east or west in steps, which is cheaper for very large fields.",
                            "Takes effect after reloading resources (F3 + T).")
                    .define("solar.animatedPanels", true);

    /**
     * SPEC has to be built after every value is defined on BUILDER, because build() only includes
     * entries that were already added.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private CyvaZoClientConfig() {
    }

    /** Animated panels are the default until the config has been loaded. */
    public static boolean animatedSolarPanels() {
        // isLoaded() is checked first so that get() is never called before the config file has
        // been read.
        return !SPEC.isLoaded() || ANIMATED_SOLAR_PANELS.get();
    }
}
