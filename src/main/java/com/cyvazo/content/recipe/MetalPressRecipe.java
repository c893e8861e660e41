package com.cyvazo.content.recipe;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.registry.ModRecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * A Metal Press recipe: one metal item pressed under the named Mold ({@code "plate"} for the
 * {@code cyvazo:plate_mold}) becomes the result once the press has done {@code processingTicks} of
 * work at {@code temperature}. Above {@code safeMaximum} (scaled by the overheat tolerance) a recipe
 * with a failure material comes out as a Malformed Ingot. The mold name is also the work-order group.
 *
 * @param failureMaterial MaterialCatalog id of what a failed press is made of; empty when it cannot fail
 * @param heat            heat units the work absorbs per tick at full rate
 */
public record MetalPressRecipe(Ingredient ingredient, String mold, ItemStack result, int temperature,
                               int safeMaximum, int processingTicks, int heat, String failureMaterial)
        implements FixedResultRecipe<MetalPressRecipeInput> {
    /** Heat per tick a press absorbs when its file names none. */
    public static final int DEFAULT_HEAT = 3;

    public MetalPressRecipe {
        // The safe maximum never sits under the working temperature.
        safeMaximum = Math.max(temperature, safeMaximum);
        processingTicks = Math.max(1, processingTicks);
        heat = Math.max(0, heat);
    }

    /**
     * The mold name of a stack: {@code "plate"} for {@code cyvazo:plate_mold}; empty for anything
     * that is not one of the mod's Molds.
     */
    public static String moldName(ItemStack stack) {
        if (stack.isEmpty()) {
            return "";
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String path = id.getPath();
        return id.getNamespace().equals(CyvaZo.MODID) && path.endsWith("_mold")
                ? path.substring(0, path.length() - "_mold".length()) : "";
    }

    /** The pressed product, read by work orders. */
    public ItemStack outputStack() {
        return result;
    }

    /** Whether an overheated press ruins this recipe (only recipes with a failure material can). */
    public boolean canFail() {
        return !failureMaterial.isEmpty();
    }

    @Override
    public boolean matches(MetalPressRecipeInput input, Level level) {
        return ingredient.test(input.input()) && mold.equals(moldName(input.mold()));
    }

    /** The metal input first, as the modpack-tag checks read it. */
    @Override
    public NonNullList<Ingredient> getIngredients() {
        NonNullList<Ingredient> ingredients = NonNullList.create();
        ingredients.add(ingredient);
        return ingredients;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.METAL_PRESS_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.METAL_PRESS_TYPE.get();
    }

    /** Reads {@code cyvazo:metal_press} files and syncs the recipe to clients. */
    public static class Serializer extends CodecRecipeSerializer<MetalPressRecipe> {
        private static final MapCodec<MetalPressRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(MetalPressRecipe::ingredient),
                Codec.STRING.fieldOf("mold").forGetter(MetalPressRecipe::mold),
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(MetalPressRecipe::result),
                Codec.intRange(21, Integer.MAX_VALUE).fieldOf("temperature").forGetter(MetalPressRecipe::temperature),
                Codec.INT.fieldOf("safe_maximum").orElse(0).forGetter(MetalPressRecipe::safeMaximum),
                Codec.intRange(1, Integer.MAX_VALUE).fieldOf("processing_ticks").orElse(100)
                        .forGetter(MetalPressRecipe::processingTicks),
                Codec.intRange(0, Integer.MAX_VALUE).fieldOf("heat").orElse(DEFAULT_HEAT).forGetter(MetalPressRecipe::heat),
                Codec.STRING.fieldOf("failure_material").orElse("").forGetter(MetalPressRecipe::failureMaterial))
                .apply(instance, MetalPressRecipe::new));
        private static final StreamCodec<RegistryFriendlyByteBuf, MetalPressRecipe> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public MetalPressRecipe decode(RegistryFriendlyByteBuf buffer) {
                return new MetalPressRecipe(Ingredient.CONTENTS_STREAM_CODEC.decode(buffer), buffer.readUtf(),
                        ItemStack.STREAM_CODEC.decode(buffer), buffer.readVarInt(), buffer.readVarInt(),
                        buffer.readVarInt(), buffer.readVarInt(), buffer.readUtf());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, MetalPressRecipe recipe) {
                Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, recipe.ingredient());
                buffer.writeUtf(recipe.mold());
                ItemStack.STREAM_CODEC.encode(buffer, recipe.result());
                buffer.writeVarInt(recipe.temperature());
                buffer.writeVarInt(recipe.safeMaximum());
                buffer.writeVarInt(recipe.processingTicks());
                buffer.writeVarInt(recipe.heat());
                buffer.writeUtf(recipe.failureMaterial());
            }
        };

        public Serializer() {
            super(CODEC, STREAM_CODEC);
        }
    }
}
