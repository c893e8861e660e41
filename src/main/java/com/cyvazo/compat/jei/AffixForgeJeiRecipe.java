package com.cyvazo.compat.jei;

import com.cyvazo.content.registry.ModItems;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * What JEI shows for the Affix Forge: a crystal that drives a refinement, and the modifier lenses
 * that may go with it. The forge has no data recipes, so the list is fixed here.
 */
public record AffixForgeJeiRecipe(ItemStack catalyst, List<ItemStack> optionalModifiers) {
    /** One entry per crystal; each can take any modifier lens. */
    public static List<AffixForgeJeiRecipe> recipes() {
        List<ItemStack> lenses = ModItems.modifierLenses().stream()
                .map(lens -> new ItemStack(lens.get()))
                .toList();
        return List.of(
                new AffixForgeJeiRecipe(new ItemStack(ModItems.CHAOS_CRYSTAL.get()), lenses),
                new AffixForgeJeiRecipe(new ItemStack(ModItems.STABILIZATION_CRYSTAL.get()), lenses));
    }
}
