package com.cyvazo.compat.jei;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.energy.FuelTankMaterial;
import com.cyvazo.content.energy.SolidFuelBurnerChassis;
import com.cyvazo.content.recipe.ToolDamageShapelessRecipe;
import com.cyvazo.content.recipe.TraitShapedRecipe;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModRecipes;

import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.registration.IIngredientAliasRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.registration.IVanillaCategoryExtensionRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;

/**
 * The mod's JEI plugin: its categories, the recipes they list (data recipes from the client's
 * recipe manager, the fixed composter and forge lists), the blocks that run them and the
 * composter menu's recipe transfer, and the search terms the mod's items are listed under.
 */
@JeiPlugin
public final class CyvaZoJeiPlugin implements IModPlugin {
    @Override
    public ResourceLocation getPluginUid() {
        return CyvaZo.id("jei");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        IGuiHelper guiHelper = registration.getJeiHelpers().getGuiHelper();
        registration.addRecipeCategories(
                new FluidFuelRecipeCategory(guiHelper),
                new PhaseArrayRecipeCategory(guiHelper),
                new UreaSynthesisRecipeCategory(guiHelper),
                new WoodenComposterRecipeCategory(guiHelper),
                new AffixForgeRecipeCategory(guiHelper));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // JEI runs this once the client has joined a world, so the level holds the synced recipes.
        RecipeManager recipes = Minecraft.getInstance().level.getRecipeManager();
        registration.addRecipes(JeiRecipeTypes.FLUID_FUEL, recipes.getAllRecipesFor(ModRecipes.FLUID_FUEL_TYPE.get()));
        registration.addRecipes(JeiRecipeTypes.PHASE_ARRAY, recipes.getAllRecipesFor(ModRecipes.PHASE_ARRAY_TYPE.get()));
        registration.addRecipes(JeiRecipeTypes.UREA_SYNTHESIS, recipes.getAllRecipesFor(ModRecipes.UREA_SYNTHESIS_TYPE.get()));
        registration.addRecipes(JeiRecipeTypes.WOODEN_COMPOSTER, WoodenComposterJeiRecipe.recipes());
        registration.addRecipes(JeiRecipeTypes.AFFIX_FORGE, AffixForgeJeiRecipe.recipes());
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Fluid fuels burn in the Solid Fuel Burner, fed through a Fuel Tank of their form.
        for (SolidFuelBurnerChassis chassis : SolidFuelBurnerChassis.values()) {
            registration.addRecipeCatalyst(new ItemStack(ModItems.solidFuelBurner(chassis).get()), JeiRecipeTypes.FLUID_FUEL);
        }
        for (FuelTankMaterial tank : FuelTankMaterial.values()) {
            registration.addRecipeCatalyst(new ItemStack(ModItems.fuelTank(tank).get()), JeiRecipeTypes.FLUID_FUEL);
        }
        registration.addRecipeCatalyst(new ItemStack(ModItems.EXOTIC_AFFIX_FORGE.get()), JeiRecipeTypes.PHASE_ARRAY);
        registration.addRecipeCatalyst(new ItemStack(ModItems.AMMONIA_SYNTHESIZER.get()), JeiRecipeTypes.UREA_SYNTHESIS);
        registration.addRecipeCatalyst(new ItemStack(ModItems.WOODEN_COMPOSTER.get()), JeiRecipeTypes.WOODEN_COMPOSTER);
        registration.addRecipeCatalyst(new ItemStack(ModItems.AFFIX_FORGE.get()), JeiRecipeTypes.AFFIX_FORGE);
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        registration.addRecipeTransferHandler(new WoodenComposterRecipeTransferInfo());
    }

    @Override
    public void registerVanillaCategoryExtensions(IVanillaCategoryExtensionRegistration registration) {
        // The mod's own crafting-grid recipes show in JEI's crafting category beside the vanilla ones.
        registration.getCraftingCategory().addExtension(ToolDamageShapelessRecipe.class, new ToolDamageCraftingCategoryExtension());
        registration.getCraftingCategory().addExtension(TraitShapedRecipe.class, new TraitCraftingCategoryExtension());
    }

    @Override
    public void registerIngredientAliases(IIngredientAliasRegistration registration) {
        Map<String, List<ItemStack>> terms = JeiSearchTerms.all();
        terms.forEach((term, stacks) -> registration.addAliases(VanillaTypes.ITEM_STACK, stacks, term));
        // Searches scoped to the mod quote these terms, so a multi-word one matches as one phrase.
        JeiSearchQuery.setPhrases(terms.keySet());
    }
}
