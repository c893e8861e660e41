package com.cyvazo.content.recipe;

import com.cyvazo.content.calibration.CalibrationFamily;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModRecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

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
import net.minecraft.world.level.Level;

/**
 * A Resonance Calibrator recipe: under the pattern of {@code family}, an input item tuned with one
 * catalyst (and optionally one stabilizer, which lifts the roll) becomes the result, which carries
 * the rolled calibration. {@code minimumStage} is the chassis stage it needs and the stage work
 * orders count it at.
 *
 * @param stabilizer {@link Ingredient#EMPTY} when the recipe takes no stabilizer
 */
public record CalibrationRecipe(CalibrationFamily family, Ingredient input, Ingredient catalyst,
                                Ingredient stabilizer, TaggedRecipeOutput result, int minimumStage)
        implements Recipe<CalibrationRecipeInput> {

    /** The family of a calibration pattern stack, or null for anything else. */
    public static CalibrationFamily patternFamily(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        for (CalibrationFamily family : CalibrationFamily.values()) {
            if (stack.is(ModItems.calibrationPattern(family).get())) {
                return family;
            }
        }
        return null;
    }

    /** Whether a stack fits this recipe's stabilizer slot; an empty one always does. */
    public boolean acceptsStabilizer(ItemStack stack) {
        return stack.isEmpty() || (!stabilizer.isEmpty() && stabilizer.test(stack));
    }

    /**
     * The Calibrator's slots by position: pattern, input, catalyst, stabilizer. The automation
     * planner judges the top-face slots against this list.
     */
    public List<Ingredient> slotIngredients() {
        return List.of(Ingredient.of(ModItems.calibrationPattern(family).get()), input, catalyst, stabilizer);
    }

    @Override
    public boolean matches(CalibrationRecipeInput input, Level level) {
        return family == patternFamily(input.pattern()) && this.input.test(input.input())
                && catalyst.test(input.catalyst()) && acceptsStabilizer(input.stabilizer());
    }

    @Override
    public ItemStack assemble(CalibrationRecipeInput input, HolderLookup.Provider registries) {
        return result.stack().copy();
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result.stack();
    }

    /** Input, catalyst, then the stabilizer when the recipe takes one. */
    @Override
    public NonNullList<Ingredient> getIngredients() {
        NonNullList<Ingredient> ingredients = NonNullList.create();
        ingredients.add(input);
        ingredients.add(catalyst);
        if (!stabilizer.isEmpty()) {
            ingredients.add(stabilizer);
        }
        return ingredients;
    }

    /** A machine recipe has no crafting grid, so any size fits. */
    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.CALIBRATION_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.CALIBRATION_TYPE.get();
    }

    /** Reads {@code cyvazo:calibration} files and syncs the recipe to clients. */
    public static class Serializer extends CodecRecipeSerializer<CalibrationRecipe> {
        private static final MapCodec<CalibrationRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                CalibrationFamily.CODEC.fieldOf("family").forGetter(CalibrationRecipe::family),
                Ingredient.CODEC_NONEMPTY.fieldOf("input").forGetter(CalibrationRecipe::input),
                Ingredient.CODEC_NONEMPTY.fieldOf("catalyst").forGetter(CalibrationRecipe::catalyst),
                Ingredient.CODEC.optionalFieldOf("stabilizer", Ingredient.EMPTY).forGetter(CalibrationRecipe::stabilizer),
                TaggedRecipeOutput.CODEC.fieldOf("result").forGetter(CalibrationRecipe::result),
                Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("minimum_stage", 0)
                        .forGetter(CalibrationRecipe::minimumStage))
                .apply(instance, CalibrationRecipe::new));
        private static final StreamCodec<RegistryFriendlyByteBuf, CalibrationRecipe> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public CalibrationRecipe decode(RegistryFriendlyByteBuf buffer) {
                return new CalibrationRecipe(CalibrationFamily.values()[buffer.readVarInt()],
                        Ingredient.CONTENTS_STREAM_CODEC.decode(buffer), Ingredient.CONTENTS_STREAM_CODEC.decode(buffer),
                        Ingredient.CONTENTS_STREAM_CODEC.decode(buffer),
                        TaggedRecipeOutput.of(ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer)), buffer.readVarInt());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, CalibrationRecipe recipe) {
                buffer.writeVarInt(recipe.family().ordinal());
                Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, recipe.input());
                Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, recipe.catalyst());
                Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, recipe.stabilizer());
                // The client gets the resolved stack; tags need no resolving there.
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, recipe.result().stack());
                buffer.writeVarInt(recipe.minimumStage());
            }
        };

        public Serializer() {
            super(CODEC, STREAM_CODEC);
        }
    }
}
