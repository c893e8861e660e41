/*
 * Draws the work-order tab inside the region given by left, top and W, and routes clicks and
 * tooltips within it. Layout is rebuilt on every call by parts(), which makes hit-boxes for each
 * filled bay row and a column of three action buttons. render, mouseClicked and tooltip all walk
 * that same list, so what is drawn and what is clickable stay in step. The only state kept between
 * calls is selected: a row click sets it, and selection() falls back to the active bay or the
 * first bay when it no longer points into the tray. Enabled button clicks send a
 * WorkOrderActionPayload naming the action and bay for the open container.
 */
package com.cyvazo.client.screen;

import com.cyvazo.content.item.GlyphItem;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.menu.WorkOrderMenuSupport;
import com.cyvazo.content.menu.WorkOrderMenuView;
import com.cyvazo.content.network.WorkOrderActionPayload;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.workorder.WorkObjectiveType;
import com.cyvazo.rpg.workorder.WorkOrder;
import com.cyvazo.rpg.workorder.WorkOrderRules;
import com.cyvazo.rpg.workorder.WorkPart;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The work-order tab: one row per bay with its job chip, progress and status, plus Activate/Pause, Rush and
 * Abandon buttons that send a {@link WorkOrderActionPayload} for the selected bay.
 */
final class WorkOrdersTab {

    /**
     * ROW marks a whole bay row; the others are buttons. label() turns each constant's name into a
     * translation key.
     */
    private enum Action { ROW, ACTIVATE, PAUSE, RUSH, ABANDON }

    /**
     * Bounds are half-open: left and top are inside, left + width and top + height are not. For
     * buttons, bay is the current selection and can be -1 when the tray is empty.
     */
    private record Part(Action action, int bay, int left, int top, int width, int height, boolean enabled) {
        boolean contains(double mx, double my) {
            return mx >= left && mx < left + width && my >= top && my < top + height;
        }
    }

    /**
     * Pixel offsets are relative to the left and top passed into each call. ROW_HEIGHT plus a 2 px
     * gap gives the 26 px row stride used by rowTop and the slot frame.
     */
    private static final int ROW_LEFT = 7;
    private static final int ROW_HEIGHT = 24;
    private static final int TEXT_LEFT = 30;
    private static final int MARGIN = 8;
    private static final int BUTTON_HEIGHT = 13;
    private static final int BUTTON_GAP = 3;
    private static final int COUNT_GAP = 4;

    /**
     * Colours are ARGB with full alpha, in the form GuiGraphics.fill and drawString take.
     */
    private static final int TEXT = 0xFF3F3F3F;
    private static final int TEXT_MUTED = 0xFF6B6B6B;
    private static final int DONE = 0xFF2F7F3F;
    private static final int RUSH = 0xFFB0661A;
    private static final int ROW = 0xFFB4B4B4;
    private static final int ROW_SELECTED = 0xFFC9C9C9;
    private static final int ROW_BORDER = 0xFF8B8B8B;
    private static final int ROW_BORDER_SELECTED = 0xFF3F3F3F;
    private static final int SLOT_DARK = 0xFF373737;
    private static final int SLOT_LIGHT = 0xFFFFFFFF;
    private static final int SLOT_FILL = 0xFF8B8B8B;
    private static final int BAR_EMPTY = 0xFF7A7A7A;
    private static final int BUTTON = 0xFF9A9A9A;
    private static final int BUTTON_HOVER = 0xFFB0B0B0;
    private static final int BUTTON_DISABLED = 0xFFAFAFAF;
    private static final int BUTTON_DARK = 0xFF5F5F5F;
    private static final int BUTTON_LIGHT = 0xFFE0E0E0;

    private final WorkOrderMenuView view;
    /**
     * Used for the active bay's border, tier numeral and badge, and for unfinished progress bars.
     */
    private final int accent;
    /** The selected bay, the Activate/Pause/Rush/Abandon target, or -1 if nothing is selected. */
    private int selected = -1;

    WorkOrdersTab(WorkOrderMenuView view, int accent) {
        this.view = view;
        this.accent = accent;
    }

    void render(GuiGraphics g, int left, int top, int W, int H, int mouseX, int mouseY) {
        Font f = Minecraft.getInstance().font;
        WorkOrderMenuSupport.View wo = view.workOrderView();
        int sel = selection(wo);
        // Each row ends 4 px left of the button column, so row and button hit-boxes never overlap.
        int rowRight = left + rowRight(W, f);
        // One count width shared by every row, so the bars line up.
        int countWidth = wo.slots().stream()
                .mapToInt(s -> f.width(JobChipItem.progressText(s.objective(), s.totalProgress()))).max().orElse(0) + COUNT_GAP;

        // Three row frames are always drawn, but only bays that have a slot get a row hit-box in
        // parts().
        for (int bay = 0; bay < 3; bay++) {
            int ry = top + rowTop(bay);
            boolean filled = bay < wo.slots().size();
            boolean active = bay == wo.active();

            // The active border wins over the selected border. The selected fill still shows, so
            // an active, selected bay gets the accent border on the lighter fill.
            int border = active ? accent : (filled && bay == sel) ? ROW_BORDER_SELECTED : ROW_BORDER;
            g.fill(left + ROW_LEFT, ry, rowRight, ry + ROW_HEIGHT, border);
            g.fill(left + ROW_LEFT + 1, ry + 1, rowRight - 1, ry + ROW_HEIGHT - 1,
                    (filled && bay == sel) ? ROW_SELECTED : ROW);

            // Job-chip slot frame.
            int sx = left + ROW_LEFT + 2;
            // Works out to rowTop(bay) + 4, which centres the 16 px slot in the 24 px row.
            // overSlot repeats this formula, so both must change together.
            int sy = top + ROW_HEIGHT - 3 + bay * (ROW_HEIGHT + 2);
            // The dark fill covers all of the light one except its right column and bottom row,
            // and the inner fill leaves dark on the top and left. The result is a sunken bevel.
            g.fill(sx - 1, sy - 1, sx + 17, sy + 17, SLOT_LIGHT);
            g.fill(sx - 1, sy - 1, sx + 16, sy + 16, SLOT_DARK);
            g.fill(sx, sy, sx + 16, sy + 16, SLOT_FILL);

            if (!filled) {
                g.drawString(f, Component.translatable("cyvazo.work_order.tab.empty_bay"), left + TEXT_LEFT, ry + 8, TEXT_MUTED, false);
                continue;
            }
            // The text area stops 4 px inside the row's right border.
            renderRow(g, f, wo.slots().get(bay), active, left + TEXT_LEFT, ry, rowRight - 4, countWidth);
        }

        for (Part p : parts(left, top, W, f)) {
            // Buttons get the hover colour only when enabled, so a disabled button never looks
            // pressable.
            if (p.action() != Action.ROW) renderButton(g, f, p, label(p.action()), p.enabled() && p.contains(mouseX, mouseY));
        }
    }

    boolean mouseClicked(double mouseX, double mouseY, int button, int left, int top, int W, int H) {
        // Only the primary button (index 0) is handled.
        if (button != 0) return false;
        for (Part p : parts(left, top, W, Minecraft.getInstance().font)) {
            if (!p.contains(mouseX, mouseY)) continue;
            // A row click only changes the selection and reports the click as not handled.
            if (p.action() == Action.ROW) { selected = p.bay(); return false; }
            if (p.enabled()) switch (p.action()) {
                case ACTIVATE -> send("activate", p.bay());
                case PAUSE -> send("deactivate", p.bay());
                case RUSH -> send("rush", p.bay());
                // Abandon sends only while Shift is held. Without Shift the click is still
                // consumed below.
                case ABANDON -> { if (Screen.hasShiftDown()) send("abandon", p.bay()); }
                default -> { }
            }
            // Any click on a button, including a disabled one, counts as handled.
            return true;
        }
        return false;
    }

    boolean mouseScrolled(double scrollY) {
        return false;
    }

    List<Component> tooltip(double mouseX, double mouseY, int left, int top, int W, int H) {
        for (Part p : parts(left, top, W, Minecraft.getInstance().font)) {
            if (!p.contains(mouseX, mouseY)) continue;
            return switch (p.action()) {
                // Over the chip slot frame no row tooltip is given, so the row text does not cover
                // the chip.
                case ROW -> overSlot(p.bay(), mouseX, mouseY, left, top) ? List.of() : rowTooltip(p.bay());
                case ACTIVATE -> List.of(Component.translatable("cyvazo.work_order.tab.activate_hint"));
                case PAUSE -> List.of(Component.translatable("cyvazo.work_order.tab.pause_hint"));
                case RUSH -> rushTooltip(p);
                case ABANDON -> List.of(Component.translatable("cyvazo.work_order.tab.abandon_hint"));
            };
        }
        return List.of();
    }

    private void renderRow(GuiGraphics g, Font f, WorkOrderMenuSupport.Slot slot, boolean active,
            int x, int ry, int textRight, int countWidth) {
        String tier = GlyphItem.numeral(slot.tier());
        g.drawString(f, tier, x, ry + 3, active ? accent : TEXT, false);
        int nameLeft = x + f.width(tier) + 4;
        int nameRight = textRight;

        // Badge precedence is done, then rushed, then active. The badge is right-aligned at
        // textRight, and the name area shrinks by the badge width plus 4 px.
        if (active || slot.done() || slot.rushed()) {
            Component badge = slot.done() ? Component.translatable("cyvazo.work_order.tab.done")
                    : slot.rushed() ? Component.translatable("cyvazo.work_order.tab.rushed", JobChipItem.clock(slot.rushSeconds()))
                    : Component.translatable("cyvazo.work_order.tab.active");
            nameRight -= f.width(badge) + 4;
            g.drawString(f, badge, textRight - f.width(badge), ry + 3,
                    slot.done() ? DONE : slot.rushed() ? RUSH : accent, false);
        }
        // The objective name is cut to fit between the numeral and the badge.
        String name = f.plainSubstrByWidth(JobChipItem.shortObjectiveText(slot.objective()).getString(), nameRight - nameLeft);
        g.drawString(f, name, nameLeft, ry + 3, TEXT, false);

        int barY = ry + 15;
        // Every row uses the same countWidth, so all bars end at the same x.
        int barRight = textRight - countWidth;
        // Clamping to 1 avoids dividing by zero when the target is 0. The ratio is capped at 1 so
        // progress past the target cannot overrun the bar.
        long total = Math.max(1L, slot.totalTarget());
        // The inner width drops 2 px for the border. Example: barRight - x = 102 gives 100 px, and
        // progress 30 of 120 fills 25 px.
        int filled = (int) Math.round((barRight - x - 2) * Math.min(1D, (double) slot.totalProgress() / total));
        g.fill(x, barY, barRight, barY + 5, ROW_BORDER);
        g.fill(x + 1, barY + 1, barRight - 1, barY + 4, BAR_EMPTY);
        g.fill(x + 1, barY + 1, x + 1 + filled, barY + 4, slot.done() ? DONE : accent);

        Component count = JobChipItem.progressText(slot.objective(), slot.totalProgress());
        g.drawString(f, count, textRight - f.width(count), barY - 2, active ? TEXT : TEXT_MUTED, false);
    }

    private List<Part> parts(int left, int top, int W, Font f) {
        List<Part> out = new ArrayList<>();
        WorkOrderMenuSupport.View wo = view.workOrderView();
        int rowRight = rowRight(W, f);
        for (int bay = 0; bay < wo.slots().size(); bay++) {
            out.add(new Part(Action.ROW, bay, left + ROW_LEFT, top + rowTop(bay), rowRight - ROW_LEFT, ROW_HEIGHT, true));
        }
        int sel = selection(wo);
        // A finished bay disables every button. When sel is -1, the short-circuit keeps
        // slots().get from being called.
        boolean isSelected = sel != -1 && !wo.slots().get(sel).done();
        boolean isActive = isSelected && sel == wo.active();
        int buttonWidth = buttonWidth(f);
        int y = top + rowTop(0);
        // Rushing is only possible before any progress and while no rush is running.
        boolean canRush = isSelected && !wo.slots().get(sel).rushed() && wo.slots().get(sel).totalProgress() == 0;
        // The array fixes the top-to-bottom order. The first button becomes Pause when the
        // selected bay is the active one and Activate otherwise.
        for (Action action : new Action[] {isActive ? Action.PAUSE : Action.ACTIVATE, Action.RUSH, Action.ABANDON}) {
            boolean enabled = isSelected && (action != Action.RUSH || canRush);
            // Every button is aimed at sel, and buttons are stacked 16 px apart from the first
            // row's top.
            out.add(new Part(action, sel, left + W - MARGIN - buttonWidth, y, buttonWidth, BUTTON_HEIGHT, enabled));
            y += BUTTON_HEIGHT + BUTTON_GAP;
        }
        return out;
    }

    /** The rush button's explanation for the given bay. */
    private List<Component> rushTooltip(Part p) {
        WorkOrderMenuSupport.View wo = view.workOrderView();
        // Covers a button whose bay is -1 because the tray is empty.
        if (p.bay() < 0 || p.bay() >= wo.slots().size()) return List.of(Component.translatable("cyvazo.work_order.tab.rush_none"));
        WorkOrderMenuSupport.Slot slot = wo.slots().get(p.bay());
        if (slot.rushed()) {
            return List.of(Component.translatable("cyvazo.work_order.tab.rush_running", JobChipItem.clock(slot.rushSeconds())));
        }
        // Rushing is only offered before any progress has been made.
        if (slot.totalProgress() > 0) return List.of(Component.translatable("cyvazo.work_order.tab.rush_started"));

        ItemStack stack = view.workOrderChip(p.bay());
        WorkOrder order = JobChipItem.data(stack);
        MachineTraits traits = JobChipItem.traits(stack);
        // Ticks are divided by 20 to get seconds, so 1200 ticks show as 60 seconds. Without order
        // data on the chip, the tier alone sets the rush time.
        long seconds = (order == null ? WorkOrder.rushTicks(slot.tier()) : WorkOrderRules.rushTicks(order, traits)) / 20L;
        return List.of(
                Component.translatable("cyvazo.work_order.tab.rush_hint", JobChipItem.clock(seconds), WorkOrderRules.rushBonus(traits)),
                Component.translatable("cyvazo.work_order.tab.rush_warning").withStyle(ChatFormatting.RED));
    }

    /** The clicked bay if still valid, else the active bay, else the first bay, or -1 if the tray is empty. */
    private int selection(WorkOrderMenuSupport.View wo) {
        if (selected >= 0 && selected < wo.slots().size()) return selected;
        // Clears a selection that points past the slot list, for example after a bay was emptied.
        selected = -1;
        // The fallback is not stored, so until a row is clicked the selection follows whichever
        // bay becomes active.
        return wo.active() != -1 ? wo.active() : (wo.slots().isEmpty() ? -1 : 0);
    }

    private List<Component> rowTooltip(int bay) {
        WorkOrderMenuSupport.Slot slot = view.workOrderView().slots().get(bay);
        ItemStack stack = view.workOrderChip(bay);
        // Copied into an ArrayList because lines are appended below.
        List<Component> hover = new ArrayList<>(stack.isEmpty() ? List.of() : Screen.getTooltipFromItem(Minecraft.getInstance(), stack));

        // Single-part objectives get no breakdown. progress().get(i) is read by the same index as
        // parts().get(i).
        if (slot.objective().parts().size() > 1) {
            for (int i = 0; i < slot.objective().parts().size(); i++) {
                WorkPart part = slot.objective().parts().get(i);
                WorkObjectiveType type = WorkObjectiveType.byId(part.type());
                hover.add(Component.translatable("cyvazo.work_order.tab.part_progress",
                        JobChipItem.itemName(part.item()),
                        JobChipItem.amountText(type, slot.progress().get(i)),
                        JobChipItem.amountText(type, part.target())).withStyle(ChatFormatting.DARK_GRAY));
            }
        }
        hover.add(Component.translatable(slot.done() ? "cyvazo.work_order.tab.done_hint" : "cyvazo.work_order.tab.select_hint")
                .withStyle(slot.done() ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY));
        return hover;
    }

    /** Whether the mouse is over the bay's chip slot. */
    private static boolean overSlot(int bay, double mouseX, double mouseY, int left, int top) {
        int sx = left + ROW_LEFT + 2;
        // Must stay equal to the slot position drawn in render.
        int sy = top + ROW_HEIGHT - 3 + bay * (ROW_HEIGHT + 2);
        return mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16;
    }

    private static int rowTop(int bay) {
        // Bay 0 starts 17 px down, bay 1 at 43 and bay 2 at 69.
        return 17 + bay * (ROW_HEIGHT + 2);
    }

    private static int rowRight(int W, Font f) {
        // The extra 4 px is the gap between the row's right edge and the button column.
        return W - MARGIN - buttonWidth(f) - 4;
    }

    private static Component label(Action action) {
        // Translation keys are built from the constant name, for example RUSH gives
        // "cyvazo.work_order.tab.rush". Renaming a constant changes its key.
        return Component.translatable("cyvazo.work_order.tab." + action.name().toLowerCase(Locale.ROOT));
    }

    private static int buttonWidth(Font f) {
        int w = 0;
        // Both Activate and Pause are measured, so the button width stays the same when the first
        // button changes between them.
        for (Action a : new Action[] {Action.ACTIVATE, Action.PAUSE, Action.RUSH, Action.ABANDON}) w = Math.max(w, f.width(label(a)));
        return w + 10;
    }

    private static void renderButton(GuiGraphics g, Font f, Part p, Component text, boolean hovered) {
        int x = p.left();
        int y = p.top();
        g.fill(x, y, x + p.width(), y + p.height(), BUTTON_DARK);
        // The fill colour is chosen in this order: disabled, then hovered, then normal.
        g.fill(x + 1, y + 1, x + p.width() - 1, y + p.height() - 1, !p.enabled() ? BUTTON_DISABLED : hovered ? BUTTON_HOVER : BUTTON);
        // Only enabled buttons get the light top edge, which gives them a raised look.
        if (p.enabled()) g.fill(x + 1, y + 1, x + p.width() - 1, y + 2, BUTTON_LIGHT);
        // Text is centred horizontally using integer division.
        g.drawString(f, text, x + (p.width() - f.width(text)) / 2, y + 3, p.enabled() ? TEXT : TEXT_MUTED, false);
    }

    private void send(String action, int bay) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            // The bay goes as a decimal string next to the container id, so the server can match
            // the action to the open menu. Nothing is sent when there is no local player.
            PacketDistributor.sendToServer(new WorkOrderActionPayload(player.containerMenu.containerId, action, Integer.toString(bay)));
        }
    }
}
