/*
 * Draws the Jewels tab's two socket rows, tree and body, each sized by the view's capacity, and
 * builds a grey tooltip naming the row and position of the empty socket under the mouse. Frames
 * are drawn through the caller's slotFrame callback, while labels are drawn directly.
 */
package com.cyvazo.client.screen;

import com.cyvazo.content.menu.JewelMenuView;
import com.cyvazo.content.menu.JewelSocketSlot;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;

/**
 * Draws the Jewels tab's socket rows and describes empty sockets.
 */
public final class JewelsTab {

    private static final int LABEL_X = 10;
    private static final int LABEL_OFFSET = 5;

    private JewelsTab() {}

    public static void render(
            GuiGraphics guiGraphics, Font font, JewelMenuView view, int leftPos, int topPos, int text, int muted,
            BiConsumer<Integer, Integer> slotFrame) {
        // The tree row sits at y 32 and the body row at y 68, both relative to the screen's top.
        row(guiGraphics, font, view.jewelTreeCapacity(), 32, "cyvazo.jewels.row.tree", leftPos, topPos, muted, slotFrame);
        row(guiGraphics, font, view.jewelBodyCapacity(), 68, "cyvazo.jewels.row.body", leftPos, topPos, muted, slotFrame);
    }

    private static void row(
            GuiGraphics guiGraphics, Font font, int slots, int y, String labelKey, int leftPos, int topPos, int colour,
            BiConsumer<Integer, Integer> slotFrame) {
        // A capacity of zero or less skips the row entirely, label included.
        if (slots <= 0) {
            return;
        }
        for (int slot = 0; slot < slots; slot++) {
            // Frames step 18 pixels from x 37, one pixel above the row; unlike the label, these
            // coordinates omit leftPos and topPos.
            slotFrame.accept(37 + slot * 18, y - 1);
        }
        guiGraphics.drawString(font, Component.translatable(labelKey), leftPos + LABEL_X, topPos + y + LABEL_OFFSET, colour, false);
    }

    public static List<Component> tooltip(AbstractContainerScreen<?> screen) {
        Slot hovered = screen.getSlotUnderMouse();
        if (hovered instanceof JewelSocketSlot socket && !socket.hasItem()) {
            // The split at nine is fixed, so index 10 reads as body socket 2.
            int index = socket.getSlotIndex();
            // The first nine sockets are the tree row, the rest the body row.
            Component line = index < 9
                    ? Component.translatable("cyvazo.jewels.slot.tree", index + 1)
                    : Component.translatable("cyvazo.jewels.slot.body", index - 9 + 1);
            return List.of(line.copy().withStyle(ChatFormatting.GRAY));
        }
        // Occupied sockets and any other slot give no lines.
        return List.of();
    }
}
