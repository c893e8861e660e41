/*
 * JEI category for fluid fuel recipes: one input slot cycles through every fuel fluid at one
 * bucket, and text beside and below it shows the tier, form, energy and an output label. JEI calls
 * setRecipe to place the slot and draw each frame to paint the text, and both read only the recipe
 * value. The constructor builds the blank background and the steel fuel tank icon once.
 */
package com.cyvazo.compat.jei;

import com.cyvazo.content.energy.FuelTankMaterial;
import com.cyvazo.content.recipe.FluidFuelRecipe;
import com.cyvazo.content.registry.ModItems;

import java.util.Arrays;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.neoforge.NeoForgeTypes;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.fluids.FluidStack;

public final class FluidFuelRecipeCategory implements IRecipeCategory<RecipeHolder<FluidFuelRecipe>> {
    /**
     * Panel height; the width is the literal 166, written in both the background and getWidth.
     */
    private static final int HEIGHT = 64;
    private static final int FUEL_X = 4;
    private static final int FUEL_Y = 18;
    /**
     * DETAIL_X and DETAIL_WIDTH bound the clipped text column to the right of the slot: 28 + 134 =
     * 162, inside the 166-pixel panel.
     */
    private static final int DETAIL_X = 28;
    private static final int DETAIL_WIDTH = 134;

    FluidFuelRecipeCategory(IGuiHelper guiHelper) {
        this.background = guiHelper.createBlankDrawable(166, HEIGHT);
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(
                ModItems.fuelTank(FuelTankMaterial.STEEL).get()));
    }

    @Override
    public RecipeType<RecipeHolder<FluidFuelRecipe>> getRecipeType() {
        return JeiRecipeTypes.FLUID_FUEL;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("cyvazo.jei.category.fluid_fuel");
    }

    @Override
    public IDrawable getBackground() {
        return background;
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
    public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<FluidFuelRecipe> recipe, IFocusGroup focuses) {
        FluidFuelRecipe value = recipe.value();
        // Each fuel is copied at 1000 mB, so the slot shows one bucket whatever amount the
        // ingredient's stacks hold.
        List<FluidStack> fuels = Arrays.stream(value.fuel().getStacks())
                .map(stack -> stack.copyWithAmount(1000))
                .toList();
        // A renderer capacity of 1000 matches those amounts, so each fluid fills the 16 by 16
        // slot.
        JeiCategoryUi.slot(builder, RecipeIngredientRole.INPUT, FUEL_X, FUEL_Y)
                .setFluidRenderer(1000L, false, 16, 16)
                .addIngredients(NeoForgeTypes.FLUID_STACK, fuels);
    }

    @Override
    public void draw(RecipeHolder<FluidFuelRecipe> recipe, IRecipeSlotsView slots, GuiGraphics graphics,
                     double mouseX, double mouseY) {
        FluidFuelRecipe value = recipe.value();
        Font font = Minecraft.getInstance().font;
        // Text rows are offset from FUEL_Y: tier at +2 and form at +12 beside the slot, then
        // energy at +26 and output at +36, below the slot's 18 to 34 span.
        JeiCategoryUi.drawLabel(graphics, font, "cyvazo.processing.fuel", 8, 7);
        JeiCategoryUi.drawClipped(graphics, font,
                Component.translatable("cyvazo.jei.solid_fuel_burning.tier", value.tier()),
                DETAIL_X, FUEL_Y + 2, DETAIL_WIDTH, 0xFF404040);
        // The form's serialized name is the suffix of the translation key, so each form value
        // needs its own key.
        JeiCategoryUi.drawClipped(graphics, font,
                Component.translatable("cyvazo.jei.fluid_fuel.part." + value.form().getSerializedName()),
                DETAIL_X, FUEL_Y + 12, DETAIL_WIDTH, 0xFF686868);
        // Unlike drawClipped, drawLine takes only a y and a color; the energy value is the
        // translation argument.
        JeiCategoryUi.drawLine(graphics, font,
                Component.translatable("cyvazo.jei.fluid_fuel.energy", value.energy()),
                FUEL_Y + 26, 0xFF686868);
        JeiCategoryUi.drawLine(graphics, font,
                Component.translatable("cyvazo.jei.solid_fuel_burning.output"),
                FUEL_Y + 36, 0xFF686868);
    }

    /**
     * Built once in the constructor and returned on every getBackground and getIcon call.
     */
    private final IDrawable background;
    private final IDrawable icon;
}
