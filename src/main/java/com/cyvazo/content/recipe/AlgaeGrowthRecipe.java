package com.cyvazo.content.recipe;

import com.cyvazo.content.registry.ModRecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/**
 * Algae growth recipe: one harvest of {@code result} takes {@code processing_ticks} of a full
 * culture at rated aeration, and draws the water and the carbon amounts (the carbon is scaled
 * by the aeration, see AlgaeCultureDynamics).
 */
public record AlgaeGrowthRecipe(
        String group,
        SizedFluidIngredient water,
        SizedFluidIngredient carbon,
        ItemStack result,
        int processingTicks) implements Recipe<AlgaeGrowthRecipeInput> {

    /** A copy, so callers cannot alter the stored result. */
    public ItemStack resultStack() {
        return result.copy();
    }

    @Override
    public boolean matches(AlgaeGrowthRecipeInput input, Level level) {
        // Only the fluids' kinds decide; the culture waits for the amounts itself.
        return matchesKind(water, input.water()) && matchesKind(carbon, input.carbon());
    }

    /** The right fluid in any amount: the ingredient is tested as if the full amount were there. */
    private static boolean matchesKind(SizedFluidIngredient ingredient, FluidStack stack) {
        return !stack.isEmpty() && ingredient.test(stack.copyWithAmount(Math.max(stack.getAmount(), ingredient.amount())));
    }

    @Override
    public ItemStack assemble(AlgaeGrowthRecipeInput input, HolderLookup.Provider registries) {
        return resultStack();
    }

    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return resultStack();
    }

    @Override
    public String getGroup() {
        return group;
    }

    /** A machine recipe has no crafting grid, so any size fits. */
    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.ALGAE_GROWTH_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.ALGAE_GROWTH_TYPE.get();
    }

    /** Reads {@code cyvazo:algae_growth} files; ticks default to 600. */
    public static class Serializer extends CodecRecipeSerializer<AlgaeGrowthRecipe> {
        private static final MapCodec<AlgaeGrowthRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.STRING.optionalFieldOf("group", "").forGetter(AlgaeGrowthRecipe::group),
                SizedFluidIngredient.NESTED_CODEC.fieldOf("water").forGetter(AlgaeGrowthRecipe::water),
                SizedFluidIngredient.NESTED_CODEC.fieldOf("carbon").forGetter(AlgaeGrowthRecipe::carbon),
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(AlgaeGrowthRecipe::result),
                Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("processing_ticks", 600)
                        .forGetter(AlgaeGrowthRecipe::processingTicks))
                .apply(instance, AlgaeGrowthRecipe::new));

        public Serializer() {
            super(CODEC);
        }
    }
}
