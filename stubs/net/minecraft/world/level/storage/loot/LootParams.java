// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootParams (the game is not available here).
package net.minecraft.world.level.storage.loot;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

/** The level and parameters of one loot roll, checked against a parameter set. */
public final class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;

    private LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params) {
        this.level = level;
        this.params = params;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public boolean hasParam(LootContextParam<?> param) {
        return params.containsKey(param);
    }

    @SuppressWarnings("unchecked")
    public <T> T getParamOrNull(LootContextParam<T> param) {
        return (T) params.get(param);
    }

    /** Gathers parameters; {@link #create} rejects missing required and unknown ones, as the game does. */
    public static final class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new IdentityHashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder withParameter(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        /** Sets the parameter only when there is a value; a null leaves it unset. */
        public <T> Builder withOptionalParameter(LootContextParam<T> param, T value) {
            return value == null ? this : withParameter(param, value);
        }

        public LootParams create(LootContextParamSet set) {
            for (LootContextParam<?> param : params.keySet()) {
                if (!set.isAllowed(param)) {
                    throw new IllegalArgumentException("Parameters not allowed in this parameter set: " + param);
                }
            }
            for (LootContextParam<?> param : set.getRequired()) {
                if (!params.containsKey(param)) {
                    throw new IllegalArgumentException("Missing required parameters: " + param);
                }
            }
            return new LootParams(level, new IdentityHashMap<>(params));
        }
    }
}
