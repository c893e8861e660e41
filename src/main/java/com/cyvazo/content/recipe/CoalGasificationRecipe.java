/*
 * Describes a Coal Gasifier recipe, checks it against the gasifier's carbon stack and water, and
 * reads it from recipe files. The Serializer hands only its map codec to CodecRecipeSerializer, so
 * the stream codec that sends the recipe to clients is built from that same codec and carries the
 * same fields as the file.
 */
package com.cyvazo.content.recipe;

import com.cyvazo.content.registry.ModRecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/**
 * A Coal Gasifier recipe: one carbon item and {@code water}'s amount become {@code output}.
 *
 * @param processingTime ticks a job takes before stats
 * @param energy         FE a job draws per tick
 */
public record CoalGasificationRecipe(String group, Ingredient carbon, SizedFluidIngredient water, FluidStack output,
        int processingTime, int energy) implements ItemlessRecipe<CoalGasificationRecipeInput> {

    @Override
    public boolean matches(CoalGasificationRecipeInput input, Level level) {
        // Both checks must pass. The carbon item must match, and the water must be a matching
        // fluid of at least the recipe's amount, because a sized fluid ingredient also checks the
        // amount.
        return carbon.test(input.carbon()) && water.test(input.water());
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        // Only the carbon is listed, since the water is a fluid and has no Ingredient form.
        NonNullList<Ingredient> list = NonNullList.create();
        list.add(carbon);
        return list;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.COAL_GASIFICATION_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.COAL_GASIFICATION_TYPE.get();
    }

    /** Reads {@code cyvazo:coal_gasification} recipe files. */
    public static class Serializer extends CodecRecipeSerializer<CoalGasificationRecipe> {
        /**
         * Missing fields fall back to defaults: group to empty, processing_time to 100 ticks and
         * energy to 0 FE. A processing_time below 1 or a negative energy fails to parse.
         */
        private static final MapCodec<CoalGasificationRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.STRING.optionalFieldOf("group", "").forGetter(CoalGasificationRecipe::group),
                Ingredient.CODEC_NONEMPTY.fieldOf("carbon").forGetter(CoalGasificationRecipe::carbon),
                SizedFluidIngredient.NESTED_CODEC.fieldOf("water").forGetter(CoalGasificationRecipe::water),
                FluidStack.CODEC.fieldOf("output").forGetter(CoalGasificationRecipe::output),
                Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("processing_time", 100)
                        .forGetter(CoalGasificationRecipe::processingTime),
                Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("energy", 0).forGetter(CoalGasificationRecipe::energy))
                .apply(instance, CoalGasificationRecipe::new));

        public Serializer() {
            // With only the map codec given, the client stream codec is derived from it.
            super(CODEC);
        }
    }
}
