package com.cyvazo.content.minerscompanion;

import com.cyvazo.content.recipe.MinersCompanionRecoveryRecipe;
import com.cyvazo.content.registry.ModRecipes;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

/**
 * Finds the {@link MinersCompanionRecoveryRecipe}s a Miner's Companion may recover from a chewed
 * rock, given its Filter and Head stages.
 */
public final class MinersCompanionRecoveryRecipes {
    private MinersCompanionRecoveryRecipes() {}

    /** Every recipe for the rock that both stages reach; empty for rock no recipe knows. */
    public static List<RecipeHolder<MinersCompanionRecoveryRecipe>> eligibleRecipes(Level level, ItemStack chewed,
            int filterStage, int headStage) {
        if (chewed.isEmpty()) {
            return List.of();
        }
        SingleRecipeInput input = new SingleRecipeInput(chewed);
        return level.getRecipeManager().getAllRecipesFor(ModRecipes.MINERS_COMPANION_RECOVERY_TYPE.get()).stream()
                .filter(holder -> holder.value().matches(input, level)
                        && holder.value().reachedBy(filterStage, headStage))
                .toList();
    }
}
