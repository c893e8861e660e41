// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.predicates.LootItemCondition (the game is not available here).
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootContextUser;

/** A test on a loot roll, written as {@code {"condition": "<type>", ...}}. */
public interface LootItemCondition extends LootContextUser, Predicate<LootContext> {
    Codec<LootItemCondition> DIRECT_CODEC = Codec.lazyInitialized(() -> BuiltInRegistries.LOOT_CONDITION_TYPE.byNameCodec()
            .dispatch("condition", LootItemCondition::getType, LootItemConditionType::codec));

    LootItemConditionType getType();
}
