// Stand-in for Minecraft's net.minecraft.world.inventory.ClickType (the game is not available here).
package net.minecraft.world.inventory;

/** How a menu slot was clicked. */
public enum ClickType {
    PICKUP, QUICK_MOVE
}
