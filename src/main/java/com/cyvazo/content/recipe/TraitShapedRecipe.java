package com.cyvazo.content.recipe;

import com.cyvazo.content.calibration.CalibrationState;
import com.cyvazo.content.item.CraftedTraitOutputs;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModRecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapedRecipePattern;
import net.minecraft.world.level.Level;

/**
 * A shaped crafting recipe for gear: its output rolls hidden traits and comes out Unidentified,
 * like other crafted gear ({@link CraftedTraitOutputs}), already in the grid's result, so crafters
 * that never call the item's crafted hook hand out rolled gear too. {@code cyvazo:trait_shaped}.
 * A recipe with a {@code minimum_stability} takes calibrated components of at least that
 * Stability only (the Refined Storage refill looks for a calibration the recipe still takes).
 */
public class TraitShapedRecipe extends ShapedRecipe {
    /** The grid's result has no level to roll with, so the recipe keeps its own source. */
    private final RandomSource random = RandomSource.create();
    private final int minimumStability;

    public TraitShapedRecipe(String group, CraftingBookCategory category, ShapedRecipePattern pattern, ItemStack result,
                             int minimumStability) {
        super(group, category, pattern, result);
        this.minimumStability = minimumStability;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return super.matches(input, level) && input.items().stream().allMatch(stack -> {
            CalibrationState calibration = stack.get(ModDataComponents.CALIBRATION_STATE.get());
            return calibration == null || calibration.stability() >= minimumStability;
        });
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        ItemStack result = super.assemble(input, registries);
        CraftedTraitOutputs.handleCrafted(result, random);
        return result;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.TRAIT_SHAPED_SERIALIZER.get();
    }

    /** Reads the fields of {@code minecraft:crafting_shaped} (group, category, key, pattern, result) and the minimum Stability. */
    public static class Serializer extends CodecRecipeSerializer<TraitShapedRecipe> {
        private static final MapCodec<TraitShapedRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.STRING.optionalFieldOf("group", "").forGetter(TraitShapedRecipe::getGroup),
                CraftingBookCategory.CODEC.fieldOf("category").orElse(CraftingBookCategory.MISC)
                        .forGetter(TraitShapedRecipe::category),
                ShapedRecipePattern.MAP_CODEC.forGetter(TraitShapedRecipe::pattern),
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(recipe -> recipe.getResultItem(null)),
                Codec.INT.optionalFieldOf("minimum_stability", 0).forGetter(recipe -> recipe.minimumStability))
                .apply(instance, TraitShapedRecipe::new));

        public Serializer() {
            super(CODEC);
        }
    }
}
