// Stand-in for Minecraft's net.minecraft.world.item.crafting.Recipe (the game is not available here).
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A recipe over one kind of input, decoded from data by its serializer. */
public interface Recipe<T extends RecipeInput> {
    /** Reads a recipe by its {@code "type"}: the serializer registered under that id decodes the rest. */
    com.mojang.serialization.Codec<Recipe<?>> CODEC = net.minecraft.core.registries.BuiltInRegistries.RECIPE_SERIALIZER.byNameCodec()
            .dispatch(Recipe::getSerializer, RecipeSerializer::codec);

    boolean matches(T input, Level level);

    ItemStack assemble(T input, HolderLookup.Provider registries);

    ItemStack getResultItem(HolderLookup.Provider registries);

    RecipeSerializer<?> getSerializer();

    RecipeType<?> getType();

    default NonNullList<Ingredient> getIngredients() {
        return NonNullList.create();
    }

    boolean canCraftInDimensions(int width, int height);

    /**
     * What each input slot holds after a craft, by slot: the crafting remainder of its item (a
     * Honey Bottle leaves a Glass Bottle), else empty.
     */
    default NonNullList<ItemStack> getRemainingItems(T input) {
        NonNullList<ItemStack> remaining = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.hasCraftingRemainingItem()) {
                remaining.set(i, stack.getCraftingRemainingItem());
            }
        }
        return remaining;
    }

    /** A special recipe is kept out of the recipe book. */
    default boolean isSpecial() {
        return false;
    }

    /** Recipes of one group share a recipe-book entry; none by default. */
    default String getGroup() {
        return "";
    }

    /** The icon of the recipe-unlocked toast. */
    default ItemStack getToastSymbol() {
        return ItemStack.EMPTY;
    }
}
