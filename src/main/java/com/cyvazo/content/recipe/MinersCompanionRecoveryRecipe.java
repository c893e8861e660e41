package com.cyvazo.content.recipe;

import com.cyvazo.content.registry.ModRecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

/**
 * A Miner's Companion recovery: a metal it can pull out of rock it chewed. The companion needs at
 * least the recipe's Filter stage and Head stage; every recipe it qualifies for is a possible
 * return, so higher stages widen what one kind of rock gives.
 *
 * <p>JSON: {@code {"type": "cyvazo:miners_companion_recovery", "ingredient": ..., "filter_stage": n,
 * "head_stage": n, "result": stack}}; both stages default to 1.
 */
public record MinersCompanionRecoveryRecipe(Ingredient ingredient, int filterStage, int headStage, ItemStack result)
        implements FixedResultRecipe<SingleRecipeInput> {
    /** Whether a companion with these stages may recover this recipe's metal. */
    public boolean reachedBy(int companionFilterStage, int companionHeadStage) {
        return companionFilterStage >= filterStage && companionHeadStage >= headStage;
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return ingredient.test(input.item());
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        NonNullList<Ingredient> ingredients = NonNullList.create();
        ingredients.add(ingredient);
        return ingredients;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.MINERS_COMPANION_RECOVERY_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.MINERS_COMPANION_RECOVERY_TYPE.get();
    }

    /** Reads recovery recipes from JSON and sends them to clients. */
    public static class Serializer implements RecipeSerializer<MinersCompanionRecoveryRecipe> {
        private static final MapCodec<MinersCompanionRecoveryRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(MinersCompanionRecoveryRecipe::ingredient),
                Codec.intRange(0, 8).optionalFieldOf("filter_stage", 1).forGetter(MinersCompanionRecoveryRecipe::filterStage),
                Codec.intRange(0, 8).optionalFieldOf("head_stage", 1).forGetter(MinersCompanionRecoveryRecipe::headStage),
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(MinersCompanionRecoveryRecipe::result))
                .apply(instance, MinersCompanionRecoveryRecipe::new));
        private static final StreamCodec<RegistryFriendlyByteBuf, MinersCompanionRecoveryRecipe> STREAM_CODEC = StreamCodec.composite(
                Ingredient.CONTENTS_STREAM_CODEC, MinersCompanionRecoveryRecipe::ingredient,
                ByteBufCodecs.VAR_INT, MinersCompanionRecoveryRecipe::filterStage,
                ByteBufCodecs.VAR_INT, MinersCompanionRecoveryRecipe::headStage,
                ItemStack.STREAM_CODEC, MinersCompanionRecoveryRecipe::result,
                MinersCompanionRecoveryRecipe::new);

        @Override
        public MapCodec<MinersCompanionRecoveryRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, MinersCompanionRecoveryRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
