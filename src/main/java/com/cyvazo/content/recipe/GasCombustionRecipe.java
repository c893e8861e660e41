package com.cyvazo.content.recipe;

import com.cyvazo.content.registry.ModRecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/**
 * A Syngas Combustor recipe: the reference cycle at the rated mixture. The cycle burns
 * {@code fuel}'s amount evenly over {@code cycleTicks}, makes {@code energy} FE per tick and
 * leaves {@code exhaust}; the mixture scales all three (see CombustionMixture).
 */
public record GasCombustionRecipe(String group, SizedFluidIngredient fuel, FluidStack exhaust, int cycleTicks,
        int energy) implements ItemlessRecipe<GasCombustionRecipeInput> {

    /** The fuel's gas, at any amount: a cycle burns the tank down a little every tick. */
    @Override
    public boolean matches(GasCombustionRecipeInput input, Level level) {
        return !input.gas().isEmpty() && Arrays.stream(fuel.getFluids())
                .anyMatch(candidate -> input.gas().getFluid().isSame(candidate.getFluid()));
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.GAS_COMBUSTION_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.GAS_COMBUSTION_TYPE.get();
    }

    /** Reads {@code cyvazo:gas_combustion} recipe files. */
    public static class Serializer extends CodecRecipeSerializer<GasCombustionRecipe> {
        private static final MapCodec<GasCombustionRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.STRING.optionalFieldOf("group", "").forGetter(GasCombustionRecipe::group),
                SizedFluidIngredient.NESTED_CODEC.fieldOf("fuel").forGetter(GasCombustionRecipe::fuel),
                FluidStack.CODEC.fieldOf("exhaust").forGetter(GasCombustionRecipe::exhaust),
                Codec.intRange(1, Integer.MAX_VALUE).fieldOf("cycle_ticks").forGetter(GasCombustionRecipe::cycleTicks),
                Codec.intRange(1, Integer.MAX_VALUE).fieldOf("energy").forGetter(GasCombustionRecipe::energy))
                .apply(instance, GasCombustionRecipe::new));

        public Serializer() {
            super(CODEC);
        }
    }
}
