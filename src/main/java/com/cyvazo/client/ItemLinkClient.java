package com.cyvazo.client;

import com.cyvazo.content.item.ItemLinks;
import com.cyvazo.content.network.LinkItemPayload;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * Ctrl+Alt+left-click on a linkable item in a container screen asks the server to link that item.
 */
public final class ItemLinkClient {
    private ItemLinkClient() {
    }

    public static void onMouseButtonPressed(ScreenEvent.MouseButtonPressed.Pre event) {
        // Only a left click with both Ctrl and Alt held is handled. Every other click reaches the
        // screen unchanged.
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT || !Screen.hasControlDown() || !Screen.hasAltDown()) {
            return;
        }
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) {
            return;
        }
        Slot slot = screen.getSlotUnderMouse();
        if (slot == null || !ItemLinks.linkable(slot.getItem())) {
            return;
        }
        LinkItemPayload payload = payload(screen, slot);
        if (payload == null) {
            return;
        }
        PacketDistributor.sendToServer(payload);
        // The click is cancelled only once a payload has been sent, so the screen does not also
        // handle it as a normal slot click. Creative-menu slots still take ordinary clicks.
        event.setCanceled(true);
    }

    private static LinkItemPayload payload(AbstractContainerScreen<?> screen, Slot slot) {
        // Player inventory slots are addressed with container id -1 and their inventory index.
        if (slot.container instanceof Inventory) {
            return new LinkItemPayload(-1, slot.getContainerSlot());
        }
        // Slots of the creative menu are not linked.
        if (screen instanceof CreativeModeInventoryScreen) {
            return null;
        }
        // Other slots are addressed by the open menu's id and the slot's index within the whole
        // menu, not within its own container.
        return new LinkItemPayload(screen.getMenu().containerId, slot.index);
    }
}
