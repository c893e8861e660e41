// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.LootItemFunctionType (the game is not available here).
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.MapCodec;

/** A registered kind of loot function, with the codec of its fields. */
public record LootItemFunctionType<T extends LootItemFunction>(MapCodec<T> codec) {
}
