// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlagSet (the game is not available here).
package net.minecraft.world.flag;

import java.util.Set;

/** A set of named feature flags; content that needs flags is enabled when the level has them all. */
public record FeatureFlagSet(Set<String> flags) {
    public static final FeatureFlagSet VANILLA = new FeatureFlagSet(Set.of("vanilla"));

    public boolean isSubsetOf(FeatureFlagSet other) {
        return other.flags.containsAll(flags);
    }
}
