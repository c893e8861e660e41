package com.cyvazo.content.recipe;

import com.cyvazo.content.registry.ModRecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapelessRecipe;

/**
 * A shapeless crafting recipe worked with a tool (a Modular Tool, say): the tool is one of its
 * ingredients, but the craft leaves it in the grid one point more damaged instead of using it up.
 * A damageable tool that reaches its maximum damage breaks. {@code cyvazo:tool_damage_shapeless}.
 */
public class ToolDamageShapelessRecipe extends ShapelessRecipe {
    private final Ingredient tool;

    public ToolDamageShapelessRecipe(String group, CraftingBookCategory category, Ingredient tool, List<Ingredient> ingredients,
            ItemStack result) {
        super(group, category, result, withTool(tool, ingredients));
        this.tool = tool;
    }

    /** The tool comes first, so JEI shows it in the first grid cell. */
    private static NonNullList<Ingredient> withTool(Ingredient tool, List<Ingredient> ingredients) {
        NonNullList<Ingredient> all = NonNullList.create();
        all.add(tool);
        all.addAll(ingredients);
        return all;
    }

    public Ingredient tool() {
        return tool;
    }

    /** The ingredients the craft uses up, without the tool. */
    public List<Ingredient> consumed() {
        return getIngredients().subList(1, getIngredients().size());
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        NonNullList<ItemStack> remaining = super.getRemainingItems(input);
        for (int slot = 0; slot < input.size(); slot++) {
            ItemStack stack = input.getItem(slot);
            if (!stack.isEmpty() && tool.test(stack)) {
                remaining.set(slot, worn(stack));
                // One tool does the work; a second matching stack is an ingredient like any other.
                break;
            }
        }
        return remaining;
    }

    /** A copy one point more damaged, or empty when that breaks it. */
    private static ItemStack worn(ItemStack tool) {
        ItemStack worn = tool.copyWithCount(1);
        int damage = worn.getDamageValue() + 1;
        if (worn.isDamageableItem() && damage >= worn.getMaxDamage()) {
            return ItemStack.EMPTY;
        }
        // Set directly rather than through setDamageValue, which would hold a tool without a
        // maximum (a Modular Tool) at 0.
        worn.set(DataComponents.DAMAGE, damage);
        return worn;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.TOOL_DAMAGE_SHAPELESS_SERIALIZER.get();
    }

    /** Reads {@code group}, {@code category}, {@code tool}, the used-up {@code ingredients} and {@code result}. */
    public static class Serializer extends CodecRecipeSerializer<ToolDamageShapelessRecipe> {
        private static final MapCodec<ToolDamageShapelessRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.STRING.optionalFieldOf("group", "").forGetter(ToolDamageShapelessRecipe::getGroup),
                CraftingBookCategory.CODEC.fieldOf("category").orElse(CraftingBookCategory.MISC)
                        .forGetter(ToolDamageShapelessRecipe::category),
                Ingredient.CODEC_NONEMPTY.fieldOf("tool").forGetter(ToolDamageShapelessRecipe::tool),
                // The tool takes one of the grid's nine cells.
                Ingredient.CODEC_NONEMPTY.listOf(1, 8).fieldOf("ingredients").forGetter(ToolDamageShapelessRecipe::consumed),
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(recipe -> recipe.getResultItem(null)))
                .apply(instance, ToolDamageShapelessRecipe::new));

        public Serializer() {
            super(CODEC);
        }
    }
}
