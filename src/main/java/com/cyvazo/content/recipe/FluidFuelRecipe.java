package com.cyvazo.content.recipe;

import com.cyvazo.content.energy.FluidFuelForm;
import com.cyvazo.content.registry.ModRecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.crafting.FluidIngredient;

/**
 * A fluid fuel a Fuel Tank feeds the Solid Fuel Burner: its tier (the lowest heat-core stage that
 * burns it), its form (which tank takes it) and the FE one mB gives. JEI lists these; the values
 * must stay in step with the burner's own fuel table.
 */
public record FluidFuelRecipe(FluidIngredient fuel, int tier, FluidFuelForm form, int energy)
        implements ItemlessRecipe<FluidFuelRecipeInput> {

    @Override
    public boolean matches(FluidFuelRecipeInput input, Level level) {
        return !input.fluid().isEmpty() && fuel.test(input.fluid());
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.FLUID_FUEL_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.FLUID_FUEL_TYPE.get();
    }

    /** Reads {@code cyvazo:fluid_fuel} recipe files. */
    public static class Serializer extends CodecRecipeSerializer<FluidFuelRecipe> {
        private static final MapCodec<FluidFuelRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                FluidIngredient.CODEC.fieldOf("fuel").forGetter(FluidFuelRecipe::fuel),
                Codec.intRange(1, Integer.MAX_VALUE).fieldOf("tier").forGetter(FluidFuelRecipe::tier),
                FluidFuelForm.CODEC.fieldOf("form").forGetter(FluidFuelRecipe::form),
                Codec.intRange(1, Integer.MAX_VALUE).fieldOf("energy").forGetter(FluidFuelRecipe::energy))
                .apply(instance, FluidFuelRecipe::new));

        public Serializer() {
            super(CODEC);
        }
    }
}
