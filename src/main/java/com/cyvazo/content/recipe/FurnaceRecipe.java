package com.cyvazo.content.recipe;

import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModRecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

/**
 * A Furnace smelt: one ingredient item becomes the result once a lane has done
 * {@code processingTicks} of work at {@code temperature}. Above {@code safeMaximum} (scaled by the
 * machine's overheat tolerance) the smelt burns into a Malformed Ingot. The material ids
 * (MaterialCatalog) name what the failure and malformed outputs are made of; work orders read them.
 *
 * @param heat heat units the work absorbs per tick at full rate
 */
public record FurnaceRecipe(Ingredient ingredient, ItemStack result, int temperature, int safeMaximum,
                            int processingTicks, int heat, String failureMaterial, String malformedMaterial)
        implements FixedResultRecipe<SingleRecipeInput> {
    /** Heat per tick a smelt absorbs when its file names none. */
    public static final int DEFAULT_HEAT = 2;

    public FurnaceRecipe {
        // The safe maximum never sits under the working temperature.
        safeMaximum = Math.max(temperature, safeMaximum);
        processingTicks = Math.max(1, processingTicks);
        heat = Math.max(0, heat);
    }

    /** Whether an overheated lane ruins this smelt (only smelts with a malformed material can). */
    public boolean canFail() {
        return !malformedMaterial.isEmpty();
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return ingredient.test(input.item());
    }

    @Override
    public ItemStack getToastSymbol() {
        return new ItemStack(ModItems.FURNACE.get());
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.FURNACE_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.FURNACE_TYPE.get();
    }

    /** Reads {@code cyvazo:furnace} files and syncs the recipe to clients. */
    public static class Serializer extends CodecRecipeSerializer<FurnaceRecipe> {
        private static final MapCodec<FurnaceRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(FurnaceRecipe::ingredient),
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(FurnaceRecipe::result),
                Codec.intRange(21, Integer.MAX_VALUE).fieldOf("temperature").forGetter(FurnaceRecipe::temperature),
                Codec.INT.fieldOf("safe_maximum").forGetter(FurnaceRecipe::safeMaximum),
                Codec.intRange(1, Integer.MAX_VALUE).fieldOf("processing_ticks").orElse(200)
                        .forGetter(FurnaceRecipe::processingTicks),
                Codec.intRange(0, Integer.MAX_VALUE).fieldOf("heat").orElse(DEFAULT_HEAT).forGetter(FurnaceRecipe::heat),
                Codec.STRING.fieldOf("failure_material").orElse("").forGetter(FurnaceRecipe::failureMaterial),
                Codec.STRING.fieldOf("malformed_material").orElse("").forGetter(FurnaceRecipe::malformedMaterial))
                .apply(instance, FurnaceRecipe::new));
        private static final StreamCodec<RegistryFriendlyByteBuf, FurnaceRecipe> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public FurnaceRecipe decode(RegistryFriendlyByteBuf buffer) {
                return new FurnaceRecipe(Ingredient.CONTENTS_STREAM_CODEC.decode(buffer),
                        ItemStack.STREAM_CODEC.decode(buffer), buffer.readVarInt(), buffer.readVarInt(),
                        buffer.readVarInt(), buffer.readVarInt(), buffer.readUtf(), buffer.readUtf());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, FurnaceRecipe recipe) {
                Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, recipe.ingredient());
                ItemStack.STREAM_CODEC.encode(buffer, recipe.result());
                buffer.writeVarInt(recipe.temperature());
                buffer.writeVarInt(recipe.safeMaximum());
                buffer.writeVarInt(recipe.processingTicks());
                buffer.writeVarInt(recipe.heat());
                buffer.writeUtf(recipe.failureMaterial());
                buffer.writeUtf(recipe.malformedMaterial());
            }
        };

        public Serializer() {
            super(CODEC, STREAM_CODEC);
        }
    }
}
