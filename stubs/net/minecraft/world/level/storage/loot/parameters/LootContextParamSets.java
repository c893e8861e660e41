// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.parameters.LootContextParamSets (the game is not available here).
package net.minecraft.world.level.storage.loot.parameters;

/** The game's parameter sets; here only the one a broken block's loot roll uses. */
public final class LootContextParamSets {
    /** A broken block: its state, position and the tool, and its block entity if it has one. */
    public static final LootContextParamSet BLOCK = LootContextParamSet.builder()
            .required(LootContextParams.BLOCK_STATE)
            .required(LootContextParams.ORIGIN)
            .required(LootContextParams.TOOL)
            .optional(LootContextParams.BLOCK_ENTITY)
            .build();

    private LootContextParamSets() {
    }
}
