// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeSerializer (the game is not available here).
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** Reads and writes one kind of recipe: from data files and over the network. */
public interface RecipeSerializer<T extends Recipe<?>> {
    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = register("crafting_shaped", new ShapedRecipe.Serializer());
    RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = register("crafting_shapeless", new ShapelessRecipe.Serializer());

    /** A vanilla serializer, registered under {@code minecraft:<name>}. */
    static <S extends RecipeSerializer<T>, T extends Recipe<?>> S register(String name, S serializer) {
        return net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.RECIPE_SERIALIZER,
                net.minecraft.resources.ResourceLocation.withDefaultNamespace(name), serializer);
    }

    MapCodec<T> codec();

    StreamCodec<RegistryFriendlyByteBuf, T> streamCodec();
}
