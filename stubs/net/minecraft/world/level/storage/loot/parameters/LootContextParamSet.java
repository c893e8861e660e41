// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.parameters.LootContextParamSet (the game is not available here).
package net.minecraft.world.level.storage.loot.parameters;

import java.util.LinkedHashSet;
import java.util.Set;

/** Which parameters a kind of loot roll must and may have. */
public final class LootContextParamSet {
    private final Set<LootContextParam<?>> required;
    private final Set<LootContextParam<?>> all;

    private LootContextParamSet(Set<LootContextParam<?>> required, Set<LootContextParam<?>> all) {
        this.required = Set.copyOf(required);
        this.all = Set.copyOf(all);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Set<LootContextParam<?>> getRequired() {
        return required;
    }

    public Set<LootContextParam<?>> getAllowed() {
        return all;
    }

    public boolean isAllowed(LootContextParam<?> param) {
        return all.contains(param);
    }

    /** Collects required and optional parameters. */
    public static final class Builder {
        private final Set<LootContextParam<?>> required = new LinkedHashSet<>();
        private final Set<LootContextParam<?>> all = new LinkedHashSet<>();

        /**
         * Naming a parameter both required and optional is accepted in this stub, unlike the
         * game's builder, which throws IllegalArgumentException.
         */
        public Builder required(LootContextParam<?> param) {
            required.add(param);
            all.add(param);
            return this;
        }

        public Builder optional(LootContextParam<?> param) {
            all.add(param);
            return this;
        }

        public LootContextParamSet build() {
            return new LootContextParamSet(required, all);
        }
    }
}
