package com.cyvazo.compat.jei;

import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModTags;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * What JEI shows for the Wooden Composter: compost becomes Composted Biomass, or Rich Biomass when
 * Bone Meal or Urea sits in the catalyst slot. The composter has no data recipes, so the list is
 * fixed here.
 */
public record WoodenComposterJeiRecipe(Ingredient compost, List<ItemStack> catalysts, ItemStack output) {
    /** The plain batch first, then the enriched one. */
    public static List<WoodenComposterJeiRecipe> recipes() {
        Ingredient compost = Ingredient.of(ModTags.Items.COMPOSTABLES);
        return List.of(
                new WoodenComposterJeiRecipe(compost, List.of(), new ItemStack(ModItems.COMPOSTED_BIOMASS.get())),
                new WoodenComposterJeiRecipe(compost,
                        List.of(new ItemStack(Items.BONE_MEAL), new ItemStack(ModItems.UREA.get())),
                        new ItemStack(ModItems.RICH_BIOMASS.get())));
    }
}
