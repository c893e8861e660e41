package com.cyvazo.content.recipe;

import com.cyvazo.content.registry.ModRecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/**
 * A Melter recipe: one or two ingredients, in either slot, melted with a fluid into another fluid.
 * One melt draws one of each ingredient and {@code fluidInput}'s amount, and yields
 * {@code outputFluid}.
 *
 * @param secondary          {@link Ingredient#EMPTY} for a one-ingredient melt
 * @param processingTime     ticks a melt takes at the melting point, before stats
 * @param heat               heat a melt absorbs per tick at full rate
 * @param temperature        the melting point; 0 or ambient melts cold
 * @param minimumTemperature the lowest heat a melt creeps at; 0 means the melting point itself
 * @param canFail            whether the melt may be pushed past its safe maximum
 * @param safeMaximum        the hottest safe melt; 0 means the melting point itself
 * @param xp                 mastery XP a melt earns; 0 earns the machine's default
 */
public record MelterRecipe(String group, Ingredient primary, Ingredient secondary, SizedFluidIngredient fluidInput,
        FluidStack outputFluid, int processingTime, int heat, int temperature, int minimumTemperature,
        boolean canFail, int safeMaximum, int xp) implements ItemlessRecipe<MelterRecipeInput> {

    /** The ingredients a melt needs, the empty secondary left out. */
    public List<Ingredient> ingredients() {
        return secondary.isEmpty() ? List.of(primary) : List.of(primary, secondary);
    }

    /**
     * Shapeless: each slot's stack must belong to an ingredient, and every ingredient must be
     * served, whichever slot holds it. The input tank must hold the fluid for one melt.
     */
    @Override
    public boolean matches(MelterRecipeInput input, Level level) {
        for (int slot = 0; slot < input.size(); slot++) {
            ItemStack stack = input.getItem(slot);
            if (!stack.isEmpty() && ingredients().stream().noneMatch(ingredient -> ingredient.test(stack))) {
                return false;
            }
        }
        return fluidInput.test(input.fluid()) && consumed(input, 1) != null;
    }

    /**
     * How many items each slot gives for {@code melts} melts, or null when the slots cannot cover
     * them. Each ingredient takes from the first slot that matches and then the next, so two
     * ingredients of the same item may both draw on one slot. With two ingredients, both orders
     * of drawing are tried.
     */
    public int[] consumed(MelterRecipeInput input, int melts) {
        int[] taken = consumed(input, melts, ingredients());
        if (taken == null && !secondary.isEmpty()) {
            taken = consumed(input, melts, List.of(secondary, primary));
        }
        return taken;
    }

    private int[] consumed(MelterRecipeInput input, int melts, List<Ingredient> order) {
        int[] left = new int[input.size()];
        int[] taken = new int[input.size()];
        for (int slot = 0; slot < left.length; slot++) {
            left[slot] = input.getItem(slot).getCount();
        }
        for (Ingredient ingredient : order) {
            int needed = melts;
            for (int slot = 0; slot < left.length && needed > 0; slot++) {
                ItemStack stack = input.getItem(slot);
                if (stack.isEmpty() || !ingredient.test(stack)) {
                    continue;
                }
                int draw = Math.min(needed, left[slot]);
                left[slot] -= draw;
                taken[slot] += draw;
                needed -= draw;
            }
            if (needed > 0) {
                return null;
            }
        }
        return taken;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        NonNullList<Ingredient> list = NonNullList.create();
        list.addAll(ingredients());
        return list;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.MELTER_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.MELTER_TYPE.get();
    }

    /** Reads {@code cyvazo:melter} recipe files; the optional fields default to 0, false or empty. */
    public static class Serializer extends CodecRecipeSerializer<MelterRecipe> {
        private static final MapCodec<MelterRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.STRING.optionalFieldOf("group", "").forGetter(MelterRecipe::group),
                Ingredient.CODEC_NONEMPTY.fieldOf("primary").forGetter(MelterRecipe::primary),
                Ingredient.CODEC.optionalFieldOf("secondary", Ingredient.EMPTY).forGetter(MelterRecipe::secondary),
                SizedFluidIngredient.NESTED_CODEC.fieldOf("fluid_input").forGetter(MelterRecipe::fluidInput),
                FluidStack.CODEC.fieldOf("output_fluid").forGetter(MelterRecipe::outputFluid),
                Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("processing_time", 200)
                        .forGetter(MelterRecipe::processingTime),
                Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("heat", 0).forGetter(MelterRecipe::heat),
                Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("temperature", 0).forGetter(MelterRecipe::temperature),
                Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("minimum_temperature", 0)
                        .forGetter(MelterRecipe::minimumTemperature),
                Codec.BOOL.optionalFieldOf("can_fail", false).forGetter(MelterRecipe::canFail),
                Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("safe_maximum", 0).forGetter(MelterRecipe::safeMaximum),
                Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("xp", 0).forGetter(MelterRecipe::xp))
                .apply(instance, MelterRecipe::new));

        public Serializer() {
            super(CODEC);
        }
    }
}
