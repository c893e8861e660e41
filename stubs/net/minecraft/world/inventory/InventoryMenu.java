// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu (the game is not available here).
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;

/** The player's own menu; only its atlas id is used here. */
public final class InventoryMenu {
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    private InventoryMenu() {
    }
}
