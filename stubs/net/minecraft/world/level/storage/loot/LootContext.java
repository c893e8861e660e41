// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootContext (the game is not available here).
package net.minecraft.world.level.storage.loot;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

/** One loot roll in progress: its parameters and random source. */
public final class LootContext {
    private final LootParams params;
    private final RandomSource random;

    private LootContext(LootParams params, RandomSource random) {
        this.params = params;
        this.random = random;
    }

    public ServerLevel getLevel() {
        return params.getLevel();
    }

    public RandomSource getRandom() {
        return random;
    }

    public boolean hasParam(LootContextParam<?> param) {
        return params.hasParam(param);
    }

    public <T> T getParamOrNull(LootContextParam<T> param) {
        return params.getParamOrNull(param);
    }

    /** Starts a roll from its parameters. */
    public static final class Builder {
        private final LootParams params;

        public Builder(LootParams params) {
            this.params = params;
        }

        /** The table id would seed a named random sequence in the game; here the level's random serves. */
        public LootContext create(Optional<ResourceLocation> sequence) {
            return new LootContext(params, params.getLevel().getRandom());
        }
    }
}
