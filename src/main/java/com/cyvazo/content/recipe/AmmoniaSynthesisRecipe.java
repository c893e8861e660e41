/*
 * Describes one Ammonia Synthesizer cycle as a recipe read from data files. The map codec reads
 * the catalyst, the two feed-gas ingredients, the fluid result, the energy and the duration.
 * matches then checks a synthesizer's catalyst stack and both gas tanks against them, and every
 * part must pass. Callers take the output through resultFluid, which hands out a copy rather than
 * the stored stack.
 */
package com.cyvazo.content.recipe;

import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModRecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/**
 * Ammonia Synthesizer recipe: nitrogen and hydrogen over a catalyst bed make a fluid (ammonia).
 * The fluid result goes to the synthesizer's ammonia tank; {@code energy} is the FE of one cycle.
 */
public record AmmoniaSynthesisRecipe(
        String group,
        Ingredient catalyst,
        SizedFluidIngredient nitrogenInput,
        SizedFluidIngredient hydrogenInput,
        FluidStack result,
        int energy,
        int processingTicks) implements ItemlessRecipe<AmmoniaSynthesisRecipeInput> {

    /** A copy, so callers cannot alter the stored result. */
    public FluidStack resultFluid() {
        // FluidStack is mutable, so handing out the stored one would let a caller that grows or
        // shrinks it change what every later cycle yields.
        return result.copy();
    }

    @Override
    public boolean matches(AmmoniaSynthesisRecipeInput input, Level level) {
        // The checks short-circuit in order: the catalyst item first, then each gas by kind and by
        // amount, since a SizedFluidIngredient needs at least its amount. With nitrogen_input at
        // 250 mB, a nitrogen tank holding 200 mB fails even when the catalyst fits.
        return catalyst.test(input.catalyst())
                && nitrogenInput.test(input.nitrogen())
                && hydrogenInput.test(input.hydrogen());
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        // Only the catalyst is listed; the gases and the fluid result are not item Ingredients.
        NonNullList<Ingredient> ingredients = NonNullList.create();
        ingredients.add(catalyst);
        return ingredients;
    }

    @Override
    public String getGroup() {
        return group;
    }

    @Override
    public ItemStack getToastSymbol() {
        // The result is a fluid, so the toast shows the synthesizer's own item.
        return new ItemStack(ModItems.AMMONIA_SYNTHESIZER.get());
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.AMMONIA_SYNTHESIS_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.AMMONIA_SYNTHESIS_TYPE.get();
    }

    /** Reads {@code cyvazo:ammonia_synthesis} files; group defaults to "", ticks to 200. */
    public static class Serializer extends CodecRecipeSerializer<AmmoniaSynthesisRecipe> {
        /**
         * energy has no default and must be at least 1, and the catalyst, both gas ingredients and
         * result are also required fields. Only group and processing_ticks may be left out.
         */
        private static final MapCodec<AmmoniaSynthesisRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.STRING.optionalFieldOf("group", "").forGetter(AmmoniaSynthesisRecipe::group),
                Ingredient.CODEC_NONEMPTY.fieldOf("catalyst").forGetter(AmmoniaSynthesisRecipe::catalyst),
                SizedFluidIngredient.NESTED_CODEC.fieldOf("nitrogen_input").forGetter(AmmoniaSynthesisRecipe::nitrogenInput),
                SizedFluidIngredient.NESTED_CODEC.fieldOf("hydrogen_input").forGetter(AmmoniaSynthesisRecipe::hydrogenInput),
                FluidStack.CODEC.fieldOf("result").forGetter(AmmoniaSynthesisRecipe::result),
                Codec.intRange(1, Integer.MAX_VALUE).fieldOf("energy").forGetter(AmmoniaSynthesisRecipe::energy),
                Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("processing_ticks", 200)
                        .forGetter(AmmoniaSynthesisRecipe::processingTicks))
                .apply(instance, AmmoniaSynthesisRecipe::new));

        /**
         * Only the map codec is passed here; there is no separate stream codec.
         */
        public Serializer() {
            super(CODEC);
        }
    }
}
