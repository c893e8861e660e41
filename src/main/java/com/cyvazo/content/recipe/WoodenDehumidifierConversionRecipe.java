/*
 * Defines a recipe that turns one matching item into a fixed result stack once enough water has
 * built up. The nested Serializer pairs a JSON map codec with a network stream codec, and both
 * build the record through its canonical constructor. getSerializer and getType read the
 * ModRecipes holders on each call, so they only work once those entries are registered.
 */
package com.cyvazo.content.recipe;

import com.cyvazo.content.registry.ModRecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;

/**
 * A Wooden Dehumidifier conversion: one input item soaks up {@code water} mB of the water the
 * formed cube has drawn from the air, over {@code ticks}, and becomes the result.
 *
 * <p>JSON: {@code {"type": "cyvazo:wooden_dehumidifier_conversion", "ingredient": ..., "water": mB,
 * "result": stack, "ticks": n}}.
 */
public record WoodenDehumidifierConversionRecipe(Ingredient ingredient, int water, ItemStack result, int ticks)
        implements FixedResultRecipe<WoodenDehumidifierConversionRecipeInput> {
    /** Matches the item while enough water is there. */
    @Override
    public boolean matches(WoodenDehumidifierConversionRecipeInput input, Level level) {
        // The ingredient is tested first and the check stops early if it fails. The fluid must be
        // water, and the stored amount only needs to reach the recipe's amount. For example, a 250
        // mB recipe fails with 200 mB stored and matches with 250 mB or more.
        return ingredient.test(input.input()) && input.water().is(Fluids.WATER) && input.water().getAmount() >= water;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        // Each call builds a new one-entry list, so a caller that edits the list leaves the recipe
        // unchanged.
        NonNullList<Ingredient> ingredients = NonNullList.create();
        ingredients.add(ingredient);
        return ingredients;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.WOODEN_DEHUMIDIFIER_CONVERSION_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.WOODEN_DEHUMIDIFIER_CONVERSION_TYPE.get();
    }

    /** Reads conversion recipes from JSON and sends them to clients. */
    public static class Serializer extends CodecRecipeSerializer<WoodenDehumidifierConversionRecipe> {
        /**
         * Parsing rejects an empty ingredient, water outside 1 to 16000 and ticks outside 1 to
         * 72000, so a JSON with "water": 0 fails to load.
         */
        private static final MapCodec<WoodenDehumidifierConversionRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(WoodenDehumidifierConversionRecipe::ingredient),
                Codec.intRange(1, 16_000).fieldOf("water").forGetter(WoodenDehumidifierConversionRecipe::water),
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(WoodenDehumidifierConversionRecipe::result),
                Codec.intRange(1, 72_000).fieldOf("ticks").forGetter(WoodenDehumidifierConversionRecipe::ticks))
                .apply(instance, WoodenDehumidifierConversionRecipe::new));
        /**
         * The pairs must follow the constructor's parameter order. Water and ticks are both
         * VAR_INT, so swapping them would still compile but would silently swap the two values.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, WoodenDehumidifierConversionRecipe> STREAM_CODEC = StreamCodec.composite(
                Ingredient.CONTENTS_STREAM_CODEC, WoodenDehumidifierConversionRecipe::ingredient,
                ByteBufCodecs.VAR_INT, WoodenDehumidifierConversionRecipe::water,
                ItemStack.STREAM_CODEC, WoodenDehumidifierConversionRecipe::result,
                ByteBufCodecs.VAR_INT, WoodenDehumidifierConversionRecipe::ticks,
                WoodenDehumidifierConversionRecipe::new);

        public Serializer() {
            super(CODEC, STREAM_CODEC);
        }
    }
}
