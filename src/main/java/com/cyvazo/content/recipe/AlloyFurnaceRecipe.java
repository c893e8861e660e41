package com.cyvazo.content.recipe;

import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModRecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.NonNullList;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * An Alloy Furnace recipe: counted ingredients, in any hopper, melt together into the result once
 * the crucible has done {@code processingTicks} of work at {@code minimumTemperature}. A craft
 * needs every ingredient's count; a batch is a number of whole crafts.
 *
 * @param energy                FE one craft costs; the furnace turns it into heat
 * @param minimumComponentStage the lowest component stage the recipe belongs to; work orders read it
 * @param minimumTemperature    the heat the crucible must hold for the melt
 * @param bonusOutput           whether Output Amount may add to the result
 */
public record AlloyFurnaceRecipe(Mode mode, List<Entry> ingredients, ItemStack result, int processingTicks,
        int energy, int minimumComponentStage, int minimumTemperature, boolean bonusOutput)
        implements FixedResultRecipe<AlloyFurnaceRecipeInput> {

    public AlloyFurnaceRecipe {
        ingredients = List.copyOf(ingredients);
    }

    /** A copy of the result; work orders name the alloy by it. */
    public ItemStack outputStack() {
        return result.copy();
    }

    /** The ingredients without their counts, for slot planning. */
    public List<Ingredient> ingredientList() {
        return ingredients.stream().map(Entry::ingredient).toList();
    }

    /** Shapeless: every held stack belongs to an ingredient, and one craft's counts are there. */
    @Override
    public boolean matches(AlloyFurnaceRecipeInput input, Level level) {
        for (int slot = 0; slot < input.size(); slot++) {
            ItemStack stack = input.getItem(slot);
            if (!stack.isEmpty() && ingredients.stream().noneMatch(entry -> entry.ingredient().test(stack))) {
                return false;
            }
        }
        return consumed(input, 1) != null;
    }

    /**
     * How many items each slot gives for {@code crafts} crafts, or null when the slots cannot cover
     * them. Each ingredient draws from the first matching slot, then the next.
     */
    public int[] consumed(AlloyFurnaceRecipeInput input, int crafts) {
        int[] left = new int[input.size()];
        int[] taken = new int[input.size()];
        for (int slot = 0; slot < left.length; slot++) {
            left[slot] = input.getItem(slot).getCount();
        }
        for (Entry entry : ingredients) {
            int needed = entry.count() * crafts;
            for (int slot = 0; slot < left.length && needed > 0; slot++) {
                ItemStack stack = input.getItem(slot);
                if (stack.isEmpty() || !entry.ingredient().test(stack)) {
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
        list.addAll(ingredientList());
        return list;
    }

    @Override
    public ItemStack getToastSymbol() {
        return new ItemStack(ModItems.alloyFurnaceChassis(
                com.cyvazo.content.machine.AlloyFurnaceChassisMaterial.BRONZE).get());
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.ALLOY_FURNACE_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.ALLOY_FURNACE_TYPE.get();
    }

    /** How the charge is worked; the recipe files name only "blend". */
    public enum Mode implements StringRepresentable {
        BLEND;

        public static final Codec<Mode> CODEC = StringRepresentable.fromEnum(Mode::values);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** One ingredient and how many of it a craft takes. */
    public record Entry(Ingredient ingredient, int count) {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(Entry::ingredient),
                Codec.intRange(1, 64).optionalFieldOf("count", 1).forGetter(Entry::count))
                .apply(instance, Entry::new));
    }

    /** Reads {@code cyvazo:alloy_furnace} files and syncs the recipe to clients. */
    public static class Serializer extends CodecRecipeSerializer<AlloyFurnaceRecipe> {
        private static final MapCodec<AlloyFurnaceRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Mode.CODEC.optionalFieldOf("mode", Mode.BLEND).forGetter(AlloyFurnaceRecipe::mode),
                Entry.CODEC.listOf(1, 4).fieldOf("ingredients").forGetter(AlloyFurnaceRecipe::ingredients),
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(AlloyFurnaceRecipe::result),
                Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("processing_ticks", 200)
                        .forGetter(AlloyFurnaceRecipe::processingTicks),
                Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("energy", 2_000).forGetter(AlloyFurnaceRecipe::energy),
                Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("minimum_component_stage", 1)
                        .forGetter(AlloyFurnaceRecipe::minimumComponentStage),
                Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("minimum_temperature", 0)
                        .forGetter(AlloyFurnaceRecipe::minimumTemperature),
                Codec.BOOL.optionalFieldOf("bonus_output", true).forGetter(AlloyFurnaceRecipe::bonusOutput))
                .apply(instance, AlloyFurnaceRecipe::new));

        public Serializer() {
            super(CODEC);
        }
    }
}
