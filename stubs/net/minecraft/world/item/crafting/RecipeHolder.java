// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeHolder (the game is not available here).
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

/** A loaded recipe with its id. */
public record RecipeHolder<T extends Recipe<?>>(ResourceLocation id, T value) {
}
