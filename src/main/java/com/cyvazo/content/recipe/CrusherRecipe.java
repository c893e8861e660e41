package com.cyvazo.content.recipe;

import com.cyvazo.content.registry.ModRecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

/**
 * A Crusher recipe: one input item crushed into a result, which is either an exact stack or
 * resolved from an item tag ({@link TaggedRecipeOutput}). The Crusher needs at least the recipe's
 * Processing Level; below it the feed jams the rolls.
 *
 * <p>JSON: {@code {"type": "cyvazo:crusher", "ingredient": ..., "result": stack or {"tag", "count"},
 * "processing_level": n}}; the level defaults to 0.
 */
public record CrusherRecipe(Ingredient ingredient, TaggedRecipeOutput output, int requiredProcessingLevel)
        implements FixedResultRecipe<SingleRecipeInput> {
    /** The resolved result; empty while its tag has no items. */
    public ItemStack result() {
        return output.stack();
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return ingredient.test(input.item());
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        NonNullList<Ingredient> ingredients = NonNullList.create();
        ingredients.add(ingredient);
        return ingredients;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.CRUSHER_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.CRUSHER_TYPE.get();
    }

    /** Reads crusher recipes from JSON and sends them to clients. */
    public static class Serializer extends CodecRecipeSerializer<CrusherRecipe> {
        private static final MapCodec<CrusherRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(CrusherRecipe::ingredient),
                TaggedRecipeOutput.CODEC.fieldOf("result").forGetter(CrusherRecipe::output),
                Codec.intRange(0, 8).optionalFieldOf("processing_level", 0).forGetter(CrusherRecipe::requiredProcessingLevel))
                .apply(instance, CrusherRecipe::new));
        /** Clients get the result as resolved on the server, so both sides show the same item. */
        private static final StreamCodec<RegistryFriendlyByteBuf, CrusherRecipe> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public CrusherRecipe decode(RegistryFriendlyByteBuf buffer) {
                Ingredient ingredient = Ingredient.CONTENTS_STREAM_CODEC.decode(buffer);
                ItemStack result = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
                int level = buffer.readVarInt();
                return new CrusherRecipe(ingredient, TaggedRecipeOutput.of(result), level);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, CrusherRecipe recipe) {
                Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, recipe.ingredient());
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, recipe.result());
                buffer.writeVarInt(recipe.requiredProcessingLevel());
            }
        };

        public Serializer() {
            super(CODEC, STREAM_CODEC);
        }
    }
}
