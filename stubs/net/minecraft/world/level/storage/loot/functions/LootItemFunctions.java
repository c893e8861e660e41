// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.LootItemFunctions (the game is not available here).
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The game's loot functions that the mod's tables use, registered as the game's bootstrap does. */
public final class LootItemFunctions {
    public static final LootItemFunctionType<CopyComponentsFunction> COPY_COMPONENTS =
            register("copy_components", CopyComponentsFunction.CODEC);

    private LootItemFunctions() {
    }

    private static <T extends LootItemFunction> LootItemFunctionType<T> register(String name, MapCodec<T> codec) {
        return Registry.register(BuiltInRegistries.LOOT_FUNCTION_TYPE, ResourceLocation.withDefaultNamespace(name),
                new LootItemFunctionType<>(codec));
    }
}
