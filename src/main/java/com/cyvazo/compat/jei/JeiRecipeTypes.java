package com.cyvazo.compat.jei;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.recipe.FluidFuelRecipe;
import com.cyvazo.content.recipe.PhaseArrayRecipe;
import com.cyvazo.content.recipe.UreaSynthesisRecipe;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/** The JEI recipe types of the mod's categories; each uid is the category's id. */
public final class JeiRecipeTypes {
    public static final RecipeType<RecipeHolder<FluidFuelRecipe>> FLUID_FUEL = holderType("fluid_fuel");
    public static final RecipeType<RecipeHolder<PhaseArrayRecipe>> PHASE_ARRAY = holderType("phase_array");
    public static final RecipeType<RecipeHolder<UreaSynthesisRecipe>> UREA_SYNTHESIS = holderType("urea_synthesis");
    public static final RecipeType<WoodenComposterJeiRecipe> WOODEN_COMPOSTER =
            new RecipeType<>(CyvaZo.id("wooden_composter"), WoodenComposterJeiRecipe.class);
    public static final RecipeType<AffixForgeJeiRecipe> AFFIX_FORGE =
            new RecipeType<>(CyvaZo.id("affix_forge"), AffixForgeJeiRecipe.class);

    private JeiRecipeTypes() {
    }

    /** A class object can't carry RecipeHolder's type argument, so the raw class is cast. */
    @SuppressWarnings("unchecked")
    private static <R extends Recipe<?>> RecipeType<RecipeHolder<R>> holderType(String path) {
        return new RecipeType<>(CyvaZo.id(path), (Class<RecipeHolder<R>>) (Class<?>) RecipeHolder.class);
    }
}
