// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.parameters.LootContextParams (the game is not available here).
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** The game's loot parameters that the mod uses. */
public final class LootContextParams {
    public static final LootContextParam<Vec3> ORIGIN = new LootContextParam<>(ResourceLocation.withDefaultNamespace("origin"));

    private LootContextParams() {
    }
}
