// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.LootItemFunction (the game is not available here).
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.Codec;
import java.util.function.BiFunction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootContextUser;

/** Changes a rolled stack, written as {@code {"function": "<type>", ...}}. */
public interface LootItemFunction extends LootContextUser, BiFunction<ItemStack, LootContext, ItemStack> {
    Codec<LootItemFunction> CODEC = Codec.lazyInitialized(() -> BuiltInRegistries.LOOT_FUNCTION_TYPE.byNameCodec()
            .dispatch("function", LootItemFunction::getType, LootItemFunctionType::codec));

    LootItemFunctionType<? extends LootItemFunction> getType();
}
