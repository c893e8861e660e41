package com.cyvazo.content.recipe;

import com.cyvazo.content.item.CraftedTraitOutputs;
import com.cyvazo.content.itemfilter.ItemFilterMatcher;
import com.cyvazo.content.registry.ModRecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

/**
 * A Component Recycler recipe: one input pulled apart into up to three returns, one to each
 * output tray. The first return is the main one; the others are only caught by a Recovery
 * Filter. The Recycler needs at least the recipe's Processing Level.
 *
 * <p>JSON: {@code {"type": "cyvazo:component_recycling", "ingredient": ..., "results": [stack, ...],
 * "processing_level": n}}; the level defaults to 0.
 */
public record ComponentRecyclingRecipe(Ingredient ingredient, List<ItemStack> results, int requiredProcessingLevel)
        implements Recipe<SingleRecipeInput> {
    /** One return per output tray. */
    public static final int MAX_RESULTS = 3;

    public ComponentRecyclingRecipe {
        results = List.copyOf(results);
    }

    /**
     * Fresh copies of the returns. With {@code recycled}, returned gear (parts, cells, machines)
     * comes back Unidentified, as the Recycler hands it out; without, the stacks are plain, as a
     * recipe viewer shows them.
     */
    public List<ItemStack> outputStacks(boolean recycled) {
        List<ItemStack> stacks = new ArrayList<>(results.size());
        for (ItemStack result : results) {
            // Only gear has traits to hide; plain materials pass through unmarked.
            boolean gear = recycled && ItemFilterMatcher.isComponent(result.getItem());
            stacks.add(gear ? CraftedTraitOutputs.unidentifiedVariant(result) : result.copy());
        }
        return stacks;
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return ingredient.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) {
        return getResultItem(registries).copy();
    }

    /** The main return. */
    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return results.isEmpty() ? ItemStack.EMPTY : results.getFirst();
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        NonNullList<Ingredient> ingredients = NonNullList.create();
        ingredients.add(ingredient);
        return ingredients;
    }

    /** A machine recipe has no crafting grid, so any size fits. */
    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.COMPONENT_RECYCLING_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.COMPONENT_RECYCLING_TYPE.get();
    }

    /** Reads recycling recipes from JSON and sends them to clients. */
    public static class Serializer extends CodecRecipeSerializer<ComponentRecyclingRecipe> {
        private static final MapCodec<ComponentRecyclingRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(ComponentRecyclingRecipe::ingredient),
                ItemStack.STRICT_CODEC.listOf(1, MAX_RESULTS).fieldOf("results").forGetter(ComponentRecyclingRecipe::results),
                Codec.intRange(0, 8).optionalFieldOf("processing_level", 0)
                        .forGetter(ComponentRecyclingRecipe::requiredProcessingLevel))
                .apply(instance, ComponentRecyclingRecipe::new));
        private static final StreamCodec<RegistryFriendlyByteBuf, ComponentRecyclingRecipe> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public ComponentRecyclingRecipe decode(RegistryFriendlyByteBuf buffer) {
                Ingredient ingredient = Ingredient.CONTENTS_STREAM_CODEC.decode(buffer);
                List<ItemStack> results = ItemStack.OPTIONAL_LIST_STREAM_CODEC.decode(buffer);
                return new ComponentRecyclingRecipe(ingredient, results, buffer.readVarInt());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, ComponentRecyclingRecipe recipe) {
                Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, recipe.ingredient());
                ItemStack.OPTIONAL_LIST_STREAM_CODEC.encode(buffer, recipe.results());
                buffer.writeVarInt(recipe.requiredProcessingLevel());
            }
        };

        public Serializer() {
            super(CODEC, STREAM_CODEC);
        }
    }
}
