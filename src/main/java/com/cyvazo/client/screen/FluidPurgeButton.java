package com.cyvazo.client.screen;

import com.cyvazo.content.purge.FluidPurgeSupport;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * The small button on a tank's bar that empties the tank. Drawing, tooltip and click take the
 * same panel-relative position, so they cannot drift apart; the click sends the purge button id
 * that {@link FluidPurgeSupport} reads on the server.
 */
public final class FluidPurgeButton {
    public static final int SIZE = 8;
    private static final int FRAME = 0xFF373737;
    private static final int FACE = 0xFF8B8B8B;
    private static final int MARK = 0xFFB45B4A;
    private static final int MARK_DISABLED = 0xFF5F5F5F;

    private FluidPurgeButton() {
    }

    /** A disabled button (an empty tank) is drawn greyed out. */
    public static void render(GuiGraphics guiGraphics, int leftPos, int topPos, int x, int y, boolean enabled) {
        int left = leftPos + x;
        int top = topPos + y;
        guiGraphics.fill(left, top, left + SIZE, top + SIZE, FRAME);
        guiGraphics.fill(left + 1, top + 1, left + SIZE - 1, top + SIZE - 1, FACE);
        guiGraphics.fill(left + 2, top + SIZE / 2 - 1, left + SIZE - 2, top + SIZE / 2 + 1,
                enabled ? MARK : MARK_DISABLED);
    }

    /**
     * Shows what a click would empty, with the tank's contents; returns whether the button is
     * hovered, so the screen can skip the bar's own tooltip.
     */
    public static boolean renderTooltip(GuiGraphics guiGraphics, Font font, int leftPos, int topPos, int mouseX,
                                        int mouseY, int x, int y, Component target, Component fluidName, int amount,
                                        int capacity) {
        if (!hovered(leftPos, topPos, mouseX, mouseY, x, y)) {
            return false;
        }
        guiGraphics.renderComponentTooltip(font, List.of(
                Component.translatable("cyvazo.purge.button", target),
                FluidMeterTooltips.amount(fluidName, amount, capacity)), mouseX, mouseY);
        return true;
    }

    /** Sends the purge of target {@code targetIndex} when the click hits the button. */
    public static boolean handleClick(AbstractContainerMenu menu, int leftPos, int topPos, double mouseX, double mouseY,
                                      int x, int y, int targetIndex) {
        if (!hovered(leftPos, topPos, mouseX, mouseY, x, y)) {
            return false;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, FluidPurgeSupport.buttonId(targetIndex));
        }
        return true;
    }

    private static boolean hovered(int leftPos, int topPos, double mouseX, double mouseY, int x, int y) {
        int left = leftPos + x;
        int top = topPos + y;
        return mouseX >= left && mouseX < left + SIZE && mouseY >= top && mouseY < top + SIZE;
    }
}
