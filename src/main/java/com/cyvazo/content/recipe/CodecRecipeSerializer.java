package com.cyvazo.content.recipe;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;

/**
 * A recipe serializer that is nothing but its two codecs: the map codec that reads recipe files and
 * the stream codec that sends recipes to clients. Each recipe's {@code Serializer} passes its own.
 */
public class CodecRecipeSerializer<R extends Recipe<?>> implements RecipeSerializer<R> {
    private final MapCodec<R> codec;
    private final StreamCodec<RegistryFriendlyByteBuf, R> streamCodec;

    /** Sends recipes to clients in the same form as their files. */
    protected CodecRecipeSerializer(MapCodec<R> codec) {
        this(codec, ByteBufCodecs.fromCodecWithRegistries(codec.codec()));
    }

    protected CodecRecipeSerializer(MapCodec<R> codec, StreamCodec<RegistryFriendlyByteBuf, R> streamCodec) {
        this.codec = codec;
        this.streamCodec = streamCodec;
    }

    @Override
    public MapCodec<R> codec() {
        return codec;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, R> streamCodec() {
        return streamCodec;
    }
}
