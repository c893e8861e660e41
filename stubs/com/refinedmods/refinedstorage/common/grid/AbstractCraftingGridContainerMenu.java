// Stand-in for Refined Storage's com.refinedmods.refinedstorage.common.grid.AbstractCraftingGridContainerMenu (that mod is not available here).
package com.refinedmods.refinedstorage.common.grid;

import com.refinedmods.refinedstorage.api.resource.list.ResourceList;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** A crafting grid's menu, which lists what the network offers for recipe transfer. */
public abstract class AbstractCraftingGridContainerMenu extends AbstractContainerMenu {
    protected AbstractCraftingGridContainerMenu(net.minecraft.world.inventory.MenuType<?> menuType, int containerId) {
        super(menuType, containerId);
    }

    public abstract ResourceList getAvailableListForRecipeTransfer();
}
