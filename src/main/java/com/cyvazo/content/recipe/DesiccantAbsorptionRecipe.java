/*
 * Describes a Silica Gel Dehumidifier recipe, tests it against one lane's dry desiccant, and reads
 * it and sends it to clients. Result handling comes from FixedResultRecipe, so each craft gets a
 * copy of the stored result. The Serializer's map codec reads the files, and its composite stream
 * codec sends the same three fields to clients.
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

/**
 * A Silica Gel Dehumidifier recipe: one dry desiccant item in a lane draws moisture from the air
 * for {@code ticks} and leaves as its saturated result.
 *
 * <p>JSON: {@code {"type": "cyvazo:desiccant_absorption", "ingredient": ..., "result": stack,
 * "ticks": n}}.
 */
public record DesiccantAbsorptionRecipe(Ingredient ingredient, ItemStack result, int ticks)
        implements FixedResultRecipe<DesiccantAbsorptionRecipeInput> {
    @Override
    public boolean matches(DesiccantAbsorptionRecipeInput input, Level level) {
        // Only the item is checked, not the stack's count, so a lane holding any amount of a
        // matching item qualifies.
        return ingredient.test(input.dryInput());
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        // Lists just the one ingredient, the dry desiccant. The result is not part of it.
        NonNullList<Ingredient> ingredients = NonNullList.create();
        ingredients.add(ingredient);
        return ingredients;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.DESICCANT_ABSORPTION_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.DESICCANT_ABSORPTION_TYPE.get();
    }

    /** Reads absorption recipes from JSON and sends them to clients. */
    public static class Serializer extends CodecRecipeSerializer<DesiccantAbsorptionRecipe> {
        /**
         * The ticks field has no default and must lie from 1 to 72,000, so a file that leaves it
         * out or goes past either bound fails to load.
         */
        private static final MapCodec<DesiccantAbsorptionRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(DesiccantAbsorptionRecipe::ingredient),
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(DesiccantAbsorptionRecipe::result),
                Codec.intRange(1, 72_000).fieldOf("ticks").forGetter(DesiccantAbsorptionRecipe::ticks))
                .apply(instance, DesiccantAbsorptionRecipe::new));
        /**
         * The three fields go onto the buffer in record order and are passed straight to the
         * constructor on decode, so this order must match the record's components.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, DesiccantAbsorptionRecipe> STREAM_CODEC = StreamCodec.composite(
                Ingredient.CONTENTS_STREAM_CODEC, DesiccantAbsorptionRecipe::ingredient,
                ItemStack.STREAM_CODEC, DesiccantAbsorptionRecipe::result,
                ByteBufCodecs.VAR_INT, DesiccantAbsorptionRecipe::ticks,
                DesiccantAbsorptionRecipe::new);

        public Serializer() {
            // Passes its own stream codec rather than one derived from the map codec.
            super(CODEC, STREAM_CODEC);
        }
    }
}
