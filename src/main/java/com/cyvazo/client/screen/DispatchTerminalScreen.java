/*
 * Draws a six-row work-order board for a container menu and turns left clicks into numbered menu
 * button presses for the server. Each row reads the chip in menu slot 0 to 5. renderBg paints
 * panels, sockets and button frames in screen space, renderLabels paints row text relative to the
 * GUI origin, and render adds one tooltip on top. downloadBox gives screen coordinates, so the
 * label code subtracts leftPos and topPos from it. The reroll button is enabled only while the
 * player's inventory holds requisitions, and that count is rescanned on every frame and every
 * click.
 */
package com.cyvazo.client.screen;

import com.cyvazo.content.item.GlyphItem;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.menu.DispatchTerminalMenu;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.workorder.WorkOrderRewards;
import com.cyvazo.rpg.workorder.WorkOrder;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The dispatch terminal: six work-order rows, each showing a tier numeral, the
 * machine heading, its objective, its first reward and a "take" button, plus a
 * reroll button that needs a requisition in the player's inventory.
 */
public class DispatchTerminalScreen extends AbstractContainerScreen<DispatchTerminalMenu> {

    /**
     * The constructor copies these into imageWidth and imageHeight, which the base screen uses to
     * centre the panel and set leftPos and topPos.
     */
    private static final int WIDTH = 254;
    private static final int HEIGHT = 226;
    /**
     * Footer offset from the panel top: the board stops 3 pixels above it and the reroll button
     * starts 2 pixels below it.
     */
    private static final int FOOTER_Y = 208;

    // Chrome — one elevation above pitch black.
    private static final int SLATE = 0xFF2E3642;
    private static final int SLATE_LIGHT = 0xFF46505E;
    private static final int SLATE_DARK = 0xFF1E232B;
    private static final int DISPLAY = 0xFF0C1418;
    private static final int SCANLINE = 0xFF0A1115;
    // The palette, for colour-coding an offer's status.
    private static final int TEAL = 0xFF2FB3C2;
    private static final int TEAL_DIM = 0xFF16606A;
    private static final int TEAL_TEXT = 0xFF8EE3EC;
    private static final int TEAL_MUTED = 0xFF4E8C94;
    private static final int AMBER = 0xFFE3B866;
    // Terminal text.
    private static final int HEADER_TEXT = 0xFFE7DDC0;
    private static final int HEADER_MUTED = 0xFFA9A08A;
    private static final int SOCKET = 0xFF05090B;
    /**
     * The take buttons are exactly this tall, while the reroll frame and its hit test use
     * BUTTON_HEIGHT + 2, which is 14.
     */
    private static final int BUTTON_HEIGHT = 12;

    public DispatchTerminalScreen(DispatchTerminalMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = WIDTH;
        this.imageHeight = HEIGHT;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // Only one tooltip is drawn per frame. The reroll hint wins, and within a row the take
        // hint is checked before the whole-row item tooltip because the button lies inside the
        // row.
        if (overRefresh(mouseX, mouseY)) {
            guiGraphics.renderComponentTooltip(font,
                    List.of(Component.translatable("cyvazo.dispatch_terminal.reroll_hint")), mouseX, mouseY);
            return;
        }
        for (int row = 0; row < 6; row++) {
            ItemStack offer = menu.getSlot(row).getItem();
            // Empty slots get no tooltip, so hovering an empty row shows nothing.
            if (offer.isEmpty()) continue;
            if (overDownload(row, mouseX, mouseY)) {
                guiGraphics.renderComponentTooltip(font,
                        List.of(Component.translatable("cyvazo.dispatch_terminal.take_hint")), mouseX, mouseY);
                return;
            }
            if (overRow(row, mouseX, mouseY)) {
                guiGraphics.renderTooltip(font, offer, mouseX, mouseY);
                return;
            }
        }
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;

        // Cabinet: flat slate panel with a bevelled edge.
        guiGraphics.fill(x, y, x + imageWidth, y + imageHeight, SLATE);
        guiGraphics.fill(x, y, x + imageWidth, y + 1, SLATE_LIGHT);
        guiGraphics.fill(x, y, x + 1, y + imageHeight, SLATE_LIGHT);
        guiGraphics.fill(x + imageWidth - 1, y, x + imageWidth, y + imageHeight, SLATE_DARK);
        guiGraphics.fill(x, y + imageHeight - 1, x + imageWidth, y + imageHeight, SLATE_DARK);

        // The order board, scanlined like a CRT.
        int boardLeft = x + 6;
        int boardTop = y + 16;
        int boardRight = x + imageWidth - 6;
        int boardBottom = y + FOOTER_Y - 3;
        guiGraphics.fill(boardLeft - 1, boardTop - 1, boardRight + 1, boardBottom + 1, TEAL_DIM);
        guiGraphics.fill(boardLeft, boardTop, boardRight, boardBottom, DISPLAY);
        // Darkens every second pixel row, starting one below the board top: with boardTop at y+16,
        // lines fall at y+17, y+19 and so on.
        for (int line = boardTop + 1; line < boardBottom; line += 2) {
            guiGraphics.fill(boardLeft, line, boardRight, line + 1, SCANLINE);
        }

        // Row dividers, and each filled row's chip socket on the left.
        for (int row = 0; row < 6; row++) {
            int rowTop = y + DispatchTerminalMenu.rowTop(row);
            int rowLeft = x + DispatchTerminalMenu.ROW_LEFT;
            if (row > 0) {
                // The divider sits 2 pixels above each row's top, and row 0 is skipped so no line
                // is drawn against the board edge.
                guiGraphics.fill(rowLeft, rowTop - 2, rowLeft + DispatchTerminalMenu.ROW_WIDTH, rowTop - 1, TEAL_DIM);
            }
            if (menu.getSlot(row).getItem().isEmpty()) continue;
            int socketLeft = rowLeft + DispatchTerminalMenu.ICON_X - 1;
            int socketTop = rowTop + DispatchTerminalMenu.ICON_Y - 1;
            // The socket starts one pixel up and left of ICON_X and ICON_Y, so the 18-pixel dark
            // well frames a 16-pixel item with a one-pixel margin, ringed by a TEAL_DIM border 20
            // pixels across.
            guiGraphics.fill(socketLeft - 1, socketTop - 1, socketLeft + 17 + 2, socketTop + 17 + 2, TEAL_DIM);
            guiGraphics.fill(socketLeft, socketTop, socketLeft + 17 + 1, socketTop + 17 + 1, SOCKET);

            // "Take" — teal frame, dimmer fill when hovered.
            int[] box = downloadBox(row);
            // Same half-open test as overDownload, using the int mouse position given to renderBg.
            boolean hovered = mouseX >= box[0] && mouseX < box[0] + box[2]
                    && mouseY >= box[1] && mouseY < box[1] + box[3];
            guiGraphics.fill(box[0], box[1], box[0] + box[2], box[1] + box[3], TEAL);
            guiGraphics.fill(box[0] + 1, box[1] + 1, box[0] + box[2] - 1, box[1] + box[3] - 1,
                    hovered ? TEAL_DIM : DISPLAY);
        }

        // Reroll — teal frame when a requisition is held, dim otherwise.
        boolean canRefresh = requisitions() > 0;
        int refreshLeft = x + 8;
        int refreshTop = y + FOOTER_Y + 2;
        int refreshWidth = refreshWidth();
        guiGraphics.fill(refreshLeft, refreshTop, refreshLeft + refreshWidth, refreshTop + BUTTON_HEIGHT + 2,
                canRefresh ? TEAL : TEAL_DIM);
        // The hover fill requires canRefresh, so a disabled button never lights up, matching
        // mouseClicked, which ignores it without requisitions.
        guiGraphics.fill(refreshLeft + 1, refreshTop + 1, refreshLeft + refreshWidth - 1, refreshTop + BUTTON_HEIGHT + 1,
                canRefresh && overRefresh(mouseX, mouseY) ? TEAL_DIM : DISPLAY);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Cabinet title in the bezel.
        guiGraphics.drawString(font, title, 8, 5, HEADER_TEXT, false);

        for (int row = 0; row < 6; row++) {
            renderRowText(guiGraphics, row);
        }

        // Reroll label on the button, requisition count beside it.
        boolean canRefresh = requisitions() > 0;
        guiGraphics.drawString(font, Component.translatable("cyvazo.dispatch_terminal.reroll"),
                13, FOOTER_Y + 5, canRefresh ? TEAL_TEXT : TEAL_MUTED, false);
        guiGraphics.drawString(font,
                Component.translatable("cyvazo.dispatch_terminal.requisitions", requisitions()),
                8 + refreshWidth() + 6, FOOTER_Y + 5, canRefresh ? HEADER_TEXT : HEADER_MUTED, false);
    }

    private void renderRowText(GuiGraphics guiGraphics, int row) {
        int x = DispatchTerminalMenu.ROW_LEFT;
        int y = DispatchTerminalMenu.rowTop(row);
        ItemStack chip = menu.getSlot(row).getItem();
        // Any stack that JobChipItem.isWorkOrder rejects leads to the taken stub.
        WorkOrder order = JobChipItem.isWorkOrder(chip) ? JobChipItem.data(chip) : null;

        if (order == null) {
            // Already taken: a quiet, recognisable stub.
            guiGraphics.drawString(font, Component.translatable("cyvazo.dispatch_terminal.taken"),
                    x + 26, y + 10, TEAL_MUTED, false);
            return;
        }

        int textLeft = x + 26;
        int[] download = downloadBox(row);
        // downloadBox is in screen space, so leftPos is removed. The reward icon sits 22 pixels
        // left of the take button, and both text lines are clipped to end 2 pixels before it.
        int rewardX = download[0] - leftPos - 22;

        // Tier numeral, then the machine heading, clipped before the reward.
        String chipNumeral = "[" + GlyphItem.numeral(order.tier()) + "]";
        guiGraphics.drawString(font, chipNumeral, textLeft, y + 4, AMBER, false);
        // The heading starts 4 pixels after the measured width of the bracketed numeral.
        int headingX = textLeft + font.width(chipNumeral) + 4;
        // An empty order name falls back to the family name.
        Component grade = order.name().isEmpty()
                ? JobChipItem.familyName(order.family())
                : JobChipItem.displayName(order);
        // Only a positive minimum stage is folded into the heading format. Zero shows the grade
        // alone.
        Component machine = order.minStage() > 0
                ? Component.translatable("cyvazo.dispatch_terminal.heading", grade, order.minStage())
                : grade;
        // getString drops styling before clipping. With rewardX at 180 and headingX at 50, the
        // heading gets 128 pixels and the rest is cut off.
        guiGraphics.drawString(font, font.plainSubstrByWidth(machine.getString(), rewardX - headingX - 2),
                headingX, y + 4, TEAL_TEXT, false);

        // The objective — what has to be turned in.
        guiGraphics.drawString(font,
                font.plainSubstrByWidth(JobChipItem.objectiveText(order.objective()).getString(),
                        rewardX - textLeft - 2),
                textLeft, y + 15, TEAL_MUTED, false);

        // The reward, and the button that takes the chip.
        List<ItemStack> payout = WorkOrderRewards.items(order.rewards());
        if (!payout.isEmpty()) {
            // Only the first reward stack is drawn, with its count decorations.
            guiGraphics.renderItem(payout.getFirst(), rewardX, y + 6);
            guiGraphics.renderItemDecorations(font, payout.getFirst(), rewardX, y + 6);
        }
        guiGraphics.drawString(font, Component.translatable("cyvazo.dispatch_terminal.take"),
                download[0] - leftPos + 4, download[1] - topPos + 2, TEAL_TEXT, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled, and only with a live game mode. Every other click, or a
        // click that misses, falls through to the base screen.
        if (button == 0 && minecraft != null && minecraft.gameMode != null) {
            if (overRefresh(mouseX, mouseY) && requisitions() > 0) {
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, DispatchTerminalMenu.BUTTON_REROLL);
                return true;
            }
            for (int row = 0; row < 6; row++) {
                // Empty rows are skipped, matching renderBg, which draws no take button for them.
                if (menu.getSlot(row).getItem().isEmpty()) continue;
                if (overDownload(row, mouseX, mouseY)) {
                    // Button ids 1..6 take the chip in the matching row.
                    minecraft.gameMode.handleInventoryButtonClick(menu.containerId, DispatchTerminalMenu.BUTTON_TAKE + row);
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** Where a row's "take" button sits, as {x, y, w, h} in screen space. */
    private int[] downloadBox(int row) {
        // The width is the translated label plus 4 pixels of padding per side. With a 20-pixel
        // label the box is 28 wide and starts 30 pixels left of the row's right edge, 8 below the
        // row top.
        int width = font.width(Component.translatable("cyvazo.dispatch_terminal.take")) + 8;
        int right = leftPos + DispatchTerminalMenu.ROW_LEFT + DispatchTerminalMenu.ROW_WIDTH;
        return new int[]{right - width - 2, topPos + DispatchTerminalMenu.rowTop(row) + 8, width, BUTTON_HEIGHT};
    }

    private boolean overRow(int row, double mouseX, double mouseY) {
        int left = leftPos + DispatchTerminalMenu.ROW_LEFT;
        int top = topPos + DispatchTerminalMenu.rowTop(row);
        // Half-open bounds, so adjacent rows never both claim a pixel on their shared edge.
        return mouseX >= left && mouseX < left + DispatchTerminalMenu.ROW_WIDTH
                && mouseY >= top && mouseY < top + DispatchTerminalMenu.ROW_HEIGHT;
    }

    private boolean overDownload(int row, double mouseX, double mouseY) {
        int[] box = downloadBox(row);
        return mouseX >= box[0] && mouseX < box[0] + box[2] && mouseY >= box[1] && mouseY < box[1] + box[3];
    }

    private boolean overRefresh(double mouseX, double mouseY) {
        int left = leftPos + 8;
        int top = topPos + FOOTER_Y + 2;
        // The hit area is the full 14-pixel outer frame drawn in renderBg, not just its inner
        // fill.
        return mouseX >= left && mouseX < left + refreshWidth()
                && mouseY >= top && mouseY < top + BUTTON_HEIGHT + 2;
    }

    private int refreshWidth() {
        return font.width(Component.translatable("cyvazo.dispatch_terminal.reroll")) + 10;
    }

    /**
     * Sums stack counts over every slot index the inventory reports. It returns 0 with no client
     * player, which disables the reroll button.
     */
    private int requisitions() {
        if (minecraft == null || minecraft.player == null) return 0;
        int total = 0;
        var inventory = minecraft.player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.is(ModItems.REQUISITION.get())) total += stack.getCount();
        }
        return total;
    }
}
