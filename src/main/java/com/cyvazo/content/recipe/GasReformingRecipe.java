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
 * A Steam Methane Reformer recipe: over {@code catalyst} (never used up), {@code gas} and
 * {@code water} become {@code output} and {@code secondary}. Methane reforms to Hydrogen and
 * Carbon Monoxide; the water-gas shift turns Carbon Monoxide into Hydrogen and Carbon Exhaust.
 *
 * @param processingTime ticks a job takes before stats
 * @param energy         FE a job draws per tick
 */
public record GasReformingRecipe(String group, Ingredient catalyst, SizedFluidIngredient gas, SizedFluidIngredient water,
        FluidStack output, FluidStack secondary, int processingTime, int energy)
        implements ItemlessRecipe<GasReformingRecipeInput> {

    @Override
    public boolean matches(GasReformingRecipeInput input, Level level) {
        return catalyst.test(input.catalyst()) && gas.test(input.gas()) && water.test(input.water());
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        NonNullList<Ingredient> list = NonNullList.create();
        list.add(catalyst);
        return list;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.GAS_REFORMING_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.GAS_REFORMING_TYPE.get();
    }

    /** Reads {@code cyvazo:gas_reforming} recipe files; the secondary product may be left out. */
    public static class Serializer extends CodecRecipeSerializer<GasReformingRecipe> {
        private static final MapCodec<GasReformingRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.STRING.optionalFieldOf("group", "").forGetter(GasReformingRecipe::group),
                Ingredient.CODEC_NONEMPTY.fieldOf("catalyst").forGetter(GasReformingRecipe::catalyst),
                SizedFluidIngredient.NESTED_CODEC.fieldOf("gas").forGetter(GasReformingRecipe::gas),
                SizedFluidIngredient.NESTED_CODEC.fieldOf("water").forGetter(GasReformingRecipe::water),
                FluidStack.CODEC.fieldOf("output").forGetter(GasReformingRecipe::output),
                FluidStack.CODEC.optionalFieldOf("secondary", FluidStack.EMPTY)
                        .forGetter(GasReformingRecipe::secondary),
                Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("processing_time", 100)
                        .forGetter(GasReformingRecipe::processingTime),
                Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("energy", 0).forGetter(GasReformingRecipe::energy))
                .apply(instance, GasReformingRecipe::new));

        public Serializer() {
            super(CODEC);
        }
    }
}
