/*
 * Shows phase array recipes as a JEI category. setRecipe places the exotic affix forge in a
 * catalyst slot and, only when the recipe needs one, a glyph of the recipe's tier as an input.
 * draw writes four text lines below the slots, 12 pixels apart: the action name, the coil count
 * with the glyph numeral, the FE figures with the refinement potential cost, and the two outcome
 * names. Width and height are fixed at 166 by HEIGHT.
 */
package com.cyvazo.compat.jei;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.item.GlyphItem;
import com.cyvazo.content.recipe.PhaseArrayRecipe;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.PhaseArrayRules;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class PhaseArrayRecipeCategory implements IRecipeCategory<RecipeHolder<PhaseArrayRecipe>> {
    /**
     * The slots sit at y 4 and the text lines start at y 26, 38, 50 and 62, all within this
     * height.
     */
    private static final int HEIGHT = 84;
    /**
     * Opaque dark grey in ARGB, used for every text line in this category.
     */
    private static final int TEXT = 0xff404040;

    private final IDrawable background;
    private final IDrawable icon;

    public PhaseArrayRecipeCategory(IGuiHelper guiHelper) {
        this.background = guiHelper.createBlankDrawable(166, HEIGHT);
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(ModItems.EXOTIC_AFFIX_FORGE.get()));
    }

    @Override
    public RecipeType<RecipeHolder<PhaseArrayRecipe>> getRecipeType() {
        return JeiRecipeTypes.PHASE_ARRAY;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("cyvazo.jei.category.phase_array");
    }

    @Override
    public int getWidth() {
        return 166;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(
            IRecipeLayoutBuilder builder,
            RecipeHolder<PhaseArrayRecipe> holder,
            IFocusGroup focuses
    ) {
        PhaseArrayRecipe recipe = holder.value();
        // The forge sits at (4, 4); the glyph slot goes 24 pixels to its right, at (28, 4).
        JeiCategoryUi.slot(builder, RecipeIngredientRole.CATALYST, 4, 4)
                .addItemStack(new ItemStack(ModItems.EXOTIC_AFFIX_FORGE.get()));
        // Recipes that need no glyph get no input slot at all; only the catalyst is shown.
        if (recipe.needsGlyph()) {
            JeiCategoryUi.slot(builder, RecipeIngredientRole.INPUT, 28, 4)
                    .addItemStack(GlyphItem.of(ModItems.GLYPH.get(), recipe.glyphTier()));
        }
    }

    @Override
    public void draw(
            RecipeHolder<PhaseArrayRecipe> holder,
            IRecipeSlotsView slotsView,
            GuiGraphics guiGraphics,
            double mouseX,
            double mouseY
    ) {
        PhaseArrayRecipe recipe = holder.value();
        Font font = Minecraft.getInstance().font;
        JeiCategoryUi.drawLine(guiGraphics, font, Component.translatable(recipe.action().translationKey()), 26, TEXT);
        // When no glyph is needed, a "-" takes the place of the tier numeral.
        JeiCategoryUi.drawLine(guiGraphics, font, Component.translatable(
                        "cyvazo.jei.phase_array.coils",
                        recipe.coils(),
                        recipe.needsGlyph() ? GlyphItem.numeral(recipe.glyphTier()) : "-"
                ),
                38,
                TEXT
        );
        // The second FE figure is PhaseArrayRules.pulseCost applied to the base FE with the fixed
        // arguments 8 and 12, and it is shown beside the base value.
        long fresh = PhaseArrayRules.pulseCost(recipe.baseFe(), 8, 12);
        JeiCategoryUi.drawLine(guiGraphics, font, Component.translatable(
                        "cyvazo.jei.phase_array.cost",
                        String.format("%,d", recipe.baseFe()),
                        String.format("%,d", fresh),
                        recipe.refinementPotentialCost()
                ),
                50,
                TEXT
        );
        // Outcome labels are translation keys built from each enum's serialized name under the
        // partial and overhold prefixes.
        JeiCategoryUi.drawLine(guiGraphics, font, Component.translatable(
                        "cyvazo.jei.phase_array.outcomes",
                        Component.translatable("cyvazo.phase_array.partial." + recipe.partial().getSerializedName()),
                        Component.translatable("cyvazo.phase_array.overhold." + recipe.overhold().getSerializedName())
                ),
                62,
                TEXT
        );
    }

    @Override
    public ResourceLocation getRegistryName(RecipeHolder<PhaseArrayRecipe> holder) {
        // Each recipe is identified to JEI by its own recipe id.
        return holder.id();
    }

    static ResourceLocation id() {
        // The category's id: "phase_array" in the mod's namespace.
        return CyvaZo.id("phase_array");
    }
}
