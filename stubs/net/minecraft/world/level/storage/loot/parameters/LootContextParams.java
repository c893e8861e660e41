// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.parameters.LootContextParams (the game is not available here).
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** The game's loot parameters that the mod and the block drops use. */
public final class LootContextParams {
    public static final LootContextParam<Vec3> ORIGIN = new LootContextParam<>(ResourceLocation.withDefaultNamespace("origin"));
    public static final LootContextParam<net.minecraft.world.item.ItemStack> TOOL =
            new LootContextParam<>(ResourceLocation.withDefaultNamespace("tool"));
    public static final LootContextParam<net.minecraft.world.level.block.state.BlockState> BLOCK_STATE =
            new LootContextParam<>(ResourceLocation.withDefaultNamespace("block_state"));
    public static final LootContextParam<net.minecraft.world.level.block.entity.BlockEntity> BLOCK_ENTITY =
            new LootContextParam<>(ResourceLocation.withDefaultNamespace("block_entity"));

    private LootContextParams() {
    }
}
