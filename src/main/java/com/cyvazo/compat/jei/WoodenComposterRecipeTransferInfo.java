/*
 * Tells JEI how to move a wooden composter recipe into the wooden composter menu. It ties the menu
 * class and registered menu type to the composter recipe type. Every recipe is accepted with no
 * error. The recipe fills slot 0, plus slot 27 when the recipe lists catalysts. Ingredients are
 * pulled from the 36 player inventory slots that follow.
 */
package com.cyvazo.compat.jei;

import com.cyvazo.content.menu.WoodenComposterMenu;
import com.cyvazo.content.registry.ModMenus;

import java.util.List;
import java.util.Optional;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferInfo;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;

final class WoodenComposterRecipeTransferInfo implements IRecipeTransferInfo<WoodenComposterMenu, WoodenComposterJeiRecipe> {
    /**
     * Menu index of the composting input slot, which every recipe fills.
     */
    private static final int INPUT_SLOT = 0;
    /**
     * The 36 player inventory and hotbar slots that come right after the catalyst slot.
     */
    private static final int PLAYER_INVENTORY_COUNT = 36;

    @Override
    public Class<? extends WoodenComposterMenu> getContainerClass() {
        return WoodenComposterMenu.class;
    }

    @Override
    public Optional<MenuType<WoodenComposterMenu>> getMenuType() {
        return Optional.of(ModMenus.WOODEN_COMPOSTER.get());
    }

    @Override
    public RecipeType<WoodenComposterJeiRecipe> getRecipeType() {
        return JeiRecipeTypes.WOODEN_COMPOSTER;
    }

    @Override
    public boolean canHandle(WoodenComposterMenu menu, WoodenComposterJeiRecipe recipe) {
        // Accepts every menu and recipe pair, so JEI never rejects a transfer here.
        return true;
    }

    @Override
    public IRecipeTransferError getHandlingError(WoodenComposterMenu menu, WoodenComposterJeiRecipe recipe) {
        // A null error tells JEI there is nothing blocking the transfer.
        return null;
    }

    @Override
    public List<Slot> getRecipeSlots(WoodenComposterMenu menu, WoodenComposterJeiRecipe recipe) {
        Slot input = menu.getSlot(INPUT_SLOT);
        // Slot 27 is the catalyst slot
        return recipe.catalysts().isEmpty()
            ? List.of(input)
            : List.of(input, menu.getSlot(27));
    }

    @Override
    public List<Slot> getInventorySlots(WoodenComposterMenu menu, WoodenComposterJeiRecipe recipe) {
        // The player inventory follows the catalyst slot
        int start = 28;
        // Covers menu indices 28 to 63 (64 is exclusive), so the menu must hold at least 64 slots.
        // The returned list is a view backed by menu.slots.
        return menu.slots.subList(start, start + PLAYER_INVENTORY_COUNT);
    }
}
