package com.cyvazo.content.recipe;

import com.cyvazo.content.registry.ModRecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/**
 * A Battery Assembler recipe: its ingredients, one item each, in any input slot (an ingredient
 * listed twice takes two items, possibly from two slots), and an optional dose of fluid from the
 * tank, assembled into the result over {@code processingTicks} for {@code energy} FE.
 *
 * @param fluid the dose one assembly pours; empty when the recipe needs no fluid
 */
public record BatteryAssemblyRecipe(List<Ingredient> ingredients, Optional<SizedFluidIngredient> fluid,
        ItemStack result, int processingTicks, int energy) implements FixedResultRecipe<BatteryAssemblyRecipeInput> {

    public BatteryAssemblyRecipe {
        ingredients = List.copyOf(ingredients);
    }

    /** A copy of the result; work orders name the assembly by it. */
    public ItemStack outputStack() {
        return result.copy();
    }

    /** The mB one assembly pours from the tank; 0 without a dose. */
    public int fluidAmount() {
        return fluid.map(SizedFluidIngredient::amount).orElse(0);
    }

    /** Shapeless: every held stack belongs to an ingredient, one assembly's items and dose are there. */
    @Override
    public boolean matches(BatteryAssemblyRecipeInput input, Level level) {
        for (int slot = 0; slot < input.size(); slot++) {
            ItemStack stack = input.getItem(slot);
            if (!stack.isEmpty() && ingredients.stream().noneMatch(ingredient -> ingredient.test(stack))) {
                return false;
            }
        }
        return fluid.map(dose -> dose.test(input.fluid())).orElse(true) && consumed(input) != null;
    }

    /**
     * How many items each slot gives for one assembly, or null when the slots cannot cover it.
     * Each ingredient draws from the first matching slot with items left, then the next.
     */
    public int[] consumed(BatteryAssemblyRecipeInput input) {
        int[] left = new int[input.size()];
        int[] taken = new int[input.size()];
        for (int slot = 0; slot < left.length; slot++) {
            left[slot] = input.getItem(slot).getCount();
        }
        for (Ingredient ingredient : ingredients) {
            boolean found = false;
            for (int slot = 0; slot < left.length && !found; slot++) {
                if (left[slot] > 0 && ingredient.test(input.getItem(slot))) {
                    left[slot]--;
                    taken[slot]++;
                    found = true;
                }
            }
            if (!found) {
                return null;
            }
        }
        return taken;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        NonNullList<Ingredient> list = NonNullList.create();
        list.addAll(ingredients);
        return list;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.BATTERY_ASSEMBLY_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.BATTERY_ASSEMBLY_TYPE.get();
    }

    /** Reads {@code cyvazo:battery_assembly} files and syncs the recipe to clients. */
    public static class Serializer extends CodecRecipeSerializer<BatteryAssemblyRecipe> {
        private static final MapCodec<BatteryAssemblyRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Ingredient.CODEC_NONEMPTY.listOf(1, 4).fieldOf("ingredients").forGetter(BatteryAssemblyRecipe::ingredients),
                SizedFluidIngredient.NESTED_CODEC.optionalFieldOf("fluid").forGetter(BatteryAssemblyRecipe::fluid),
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(BatteryAssemblyRecipe::result),
                Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("processing_ticks", 200)
                        .forGetter(BatteryAssemblyRecipe::processingTicks),
                Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("energy", 2_000).forGetter(BatteryAssemblyRecipe::energy))
                .apply(instance, BatteryAssemblyRecipe::new));

        public Serializer() {
            super(CODEC);
        }
    }
}
