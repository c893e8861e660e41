/*
 * Describes one Ammonia Fuel Cell power cycle as a recipe read from data files. The map codec
 * builds the record from a file, and matches pairs the cell's membrane stack with the fluid in its
 * tank. The serializer and type come from ModRecipes. Fuel is tested by kind and by amount, so a
 * tank must hold at least one cycle's fuel before any recipe matches.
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
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/**
 * Ammonia Fuel Cell recipe: one cycle spends {@code fuel} through the membrane over
 * {@code processing_ticks}, making {@code energy_per_tick} FE each tick, and leaves
 * {@code residue} (a share of the trap, 0..1) behind when it ends.
 */
public record AmmoniaPowerCycleRecipe(
        String group,
        Ingredient membrane,
        SizedFluidIngredient fuel,
        int energyPerTick,
        int processingTicks,
        float residue) implements ItemlessRecipe<AmmoniaPowerCycleRecipeInput> {

    /**
     * Both parts must pass. The fuel test is a SizedFluidIngredient test, which wants the right
     * fluid and at least the ingredient's amount: with fuel at 100 mB, a tank holding 60 mB of
     * ammonia does not match.
     */
    @Override
    public boolean matches(AmmoniaPowerCycleRecipeInput input, Level level) {
        return membrane.test(input.membrane()) && fuel.test(input.ammonia());
    }

    /**
     * Only the membrane is an item ingredient; the fuel is a fluid, so it never appears in this
     * list.
     */
    @Override
    public NonNullList<Ingredient> getIngredients() {
        NonNullList<Ingredient> ingredients = NonNullList.create();
        ingredients.add(membrane);
        return ingredients;
    }

    @Override
    public String getGroup() {
        return group;
    }

    @Override
    public ItemStack getToastSymbol() {
        return new ItemStack(ModItems.AMMONIA_FUEL_CELL.get());
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.AMMONIA_POWER_CYCLE_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.AMMONIA_POWER_CYCLE_TYPE.get();
    }

    /** Reads {@code cyvazo:ammonia_power_cycle} files; ticks default to 360, residue to 0. */
    public static class Serializer extends CodecRecipeSerializer<AmmoniaPowerCycleRecipe> {
        /**
         * energy_per_tick has no default and must be at least 1. A cycle's total output is
         * energy_per_tick times processing_ticks: 20 FE per tick over the default 360 ticks gives
         * 7200 FE.
         */
        private static final MapCodec<AmmoniaPowerCycleRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.STRING.optionalFieldOf("group", "").forGetter(AmmoniaPowerCycleRecipe::group),
                Ingredient.CODEC_NONEMPTY.fieldOf("membrane").forGetter(AmmoniaPowerCycleRecipe::membrane),
                SizedFluidIngredient.NESTED_CODEC.fieldOf("fuel").forGetter(AmmoniaPowerCycleRecipe::fuel),
                Codec.intRange(1, Integer.MAX_VALUE).fieldOf("energy_per_tick")
                        .forGetter(AmmoniaPowerCycleRecipe::energyPerTick),
                Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("processing_ticks", 360)
                        .forGetter(AmmoniaPowerCycleRecipe::processingTicks),
                Codec.FLOAT.optionalFieldOf("residue", 0.0F)
                        .forGetter(AmmoniaPowerCycleRecipe::residue))
                .apply(instance, AmmoniaPowerCycleRecipe::new));

        /**
         * Only the map codec is passed here; there is no hand-written stream codec like
         * CalibrationRecipe's.
         */
        public Serializer() {
            super(CODEC);
        }
    }
}
