// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.predicates.LootItemConditionType (the game is not available here).
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.MapCodec;

/** A registered kind of loot condition, with the codec of its fields. */
public record LootItemConditionType(MapCodec<? extends LootItemCondition> codec) {
}
