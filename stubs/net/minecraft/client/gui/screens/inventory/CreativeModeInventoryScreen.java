// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen (the game client is not available here).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * The creative inventory. The stand-in has no creative tabs: only the type is used, by code that
 * treats the creative menu's slots apart (item links skip them).
 */
public abstract class CreativeModeInventoryScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    protected CreativeModeInventoryScreen(AbstractContainerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }
}
