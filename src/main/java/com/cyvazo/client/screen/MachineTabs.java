package com.cyvazo.client.screen;

import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.jewel.JewelColour;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * A bank of tabs anchored to a machine screen's outer edge. One logical tab
 * can render in three shapes sharing the same ids, labels and icons: a
 * labelled side rail, an icon-only side rail, and a top rail used when there
 * is no room at the side.
 */
public final class MachineTabs {
    private static final int TAB_HEIGHT = 20;
    private static final int TAB_STEP = 22;
    private static final int RAIL_TOP = 4;
    private static final int ICON_RAIL_WIDTH = 22;
    private static final int LABEL_GAP = 4;
    private static final int LABEL_PADDING = 6;
    /**
     * A layout needs this much free room on its side of the GUI panel
     * before it may use it.
     */
    private static final int SCREEN_MARGIN = 2;
    private static final int TOP_TAB_X = 6;
    /** A top tab is a slot sized for the padded 16px icon. */
    private static final int TOP_TAB_WIDTH = 24;
    private static final int TOP_TAB_HEIGHT = 22;
    private static final int TOP_TAB_STEP = 26;
    private static final int SELECTED_LABEL_MARGIN = 8;

    /** Horizontal room the icon rail needs to the left of the panel. */
    public static final int ICON_RAIL_SPACE = ICON_RAIL_WIDTH + SCREEN_MARGIN;

    /** Which geometry the bank currently uses. */
    public enum Mode {
        /** Sidebar rail carrying the tab text. */
        LABELLED,
        /** Sidebar rail carrying only 16px tab icons. */
        ICONS,
        /** Top-aligned rail. */
        TOP
    }

    /** Implemented by screens that own a tab bank. */
    public interface Host {
        MachineTabs machineTabs();
    }

    /**
     * One tab. {@code shown} is checked every time the tabs are laid out;
     * {@code icon} is rendered as a normal item.
     */
    public record Tab(int id, Component label, ItemStack icon, BooleanSupplier shown) {}

    /** Tab-bar colours. */
    public record Style(int panel, int light, int dark,
                        int idle, int hover, int text, int idleText) {
        public static final Style STANDARD = new Style(
                0xFFC6C6C6, 0xFFE9E9E9, 0xFF8B8B8B, 0xFF9A9A9A, 0xFFB0B0B0, 0xFF3F3F3F, 0xFF2F2F2F);
    }

    private final AbstractContainerScreen<?> screen;
    private final List<Tab> tabs;
    private final Style style;
    /** Widest labelled tab, fixed at build time so tabs never jump width. */
    private final int labelledWidth;

    private MachineTabs(AbstractContainerScreen<?> screen, List<Tab> tabs, Style style) {
        this.screen = screen;
        // Copied so that tabs added to the builder after build() do not change this bank.
        // List.copyOf rejects null tabs.
        this.tabs = List.copyOf(tabs);
        this.style = style;
        int widest = 0;
        // Hidden tabs count toward the width too, so the rail keeps its width when a tab's
        // visibility changes.
        for (Tab tab : this.tabs) widest = Math.max(widest, font().width(tab.label()));
        // Icon inset and icon, the gap, the widest label, then padding.
        this.labelledWidth = 3 + 16 + LABEL_GAP + widest + LABEL_PADDING;
    }

    /** Starts a bar for the given screen. */
    public static Builder builder(AbstractContainerScreen<?> screen) {
        return new Builder(screen);
    }

    /** Which geometry applies this frame, widest that fits. */
    public Mode mode() {
        int left = screen.getGuiLeft();
        // Both side rails need every shown tab stacked within the panel height. For example, 7
        // tabs need 4 + 7 * 22 = 158px. TOP checks no width or height, so it is the fallback.
        boolean railFits = RAIL_TOP + shownTabs().size() * TAB_STEP <= screen.getYSize();
        // The labelled rail also needs the screen margin left of the panel. For example, a 79px
        // rail needs a guiLeft of at least 81.
        if (railFits && left >= labelledWidth + SCREEN_MARGIN) return Mode.LABELLED;
        if (railFits && left >= ICON_RAIL_SPACE) return Mode.ICONS;
        return Mode.TOP;
    }

    /** Draws the rail in the current shape. */
    public void render(GuiGraphics g, int mouseX, int mouseY, int selected) {
        Mode mode = mode();
        List<Tab> shown = shownTabs();
        for (int i = 0; i < shown.size(); i++) {
            Tab tab = shown.get(i);
            Rect2i area = tabArea(mode, i);
            boolean active = tab.id() == selected;
            // The active tab never takes the hover colour, so it keeps the panel colour.
            boolean hovered = !active && indexAt(mode, mouseX, mouseY) == i;
            if (mode == Mode.TOP) {
                renderTopTab(g, area, active, hovered);
                // Centres the 16px icon in a 24x22 top tab: (24 - 16) / 2 = 4 and (22 - 16) / 2 =
                // 3.
                g.renderItem(tab.icon(), area.getX() + 4, area.getY() + 3);
                continue;
            }
            renderSideTab(g, area, active, hovered);
            // Centres the icon vertically in the 20px side tab: (20 - 16) / 2 = 2.
            g.renderItem(tab.icon(), area.getX() + 3, area.getY() + 2);
            if (mode == Mode.LABELLED) {
                int label = active ? style.text() : style.idleText();
                g.drawString(font(), tab.label(),
                        area.getX() + 3 + 16 + LABEL_GAP, area.getY() + 6, label, false);
            }
        }
    }

    /**
     * Outside labelled mode, draws the selected tab's label at the right end
     * of the title row, unless it would run into the title. In labelled mode
     * the tab already carries the text, so this does nothing.
     */
    public void renderSelectedLabel(GuiGraphics g, int selected, int titleX, int titleY, int color) {
        if (mode() == Mode.LABELLED) return;
        // Only shown tabs match, so a hidden selected tab draws no label.
        Tab tab = tab(selected);
        if (tab == null) return;
        int width = font().width(tab.label());
        // Unlike the other methods, this does not add guiLeft. The position is relative to the
        // panel, so titleX and titleY must be in that same frame.
        int x = screen.getXSize() - SELECTED_LABEL_MARGIN - width;
        // Keeps at least 8px between the end of the title and the label.
        if (titleX + font().width(screen.getTitle()) + 8 > x) return;
        g.drawString(font(), tab.label(), x, titleY, color, false);
    }

    /** Tooltips only exist in the modes that hide their labels. */
    public void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        Mode mode = mode();
        if (mode == Mode.LABELLED) return;
        int hit = indexAt(mode, mouseX, mouseY);
        if (hit >= 0) {
            g.renderTooltip(font(), shownTabs().get(hit).label(), mouseX, mouseY);
        }
    }

    /** The id of the tab under the cursor, or -1 if nothing is there. */
    public int tabAt(double mouseX, double mouseY) {
        int hit = indexAt(mode(), mouseX, mouseY);
        // Converts the index among shown tabs into the tab's id.
        return hit < 0 ? -1 : shownTabs().get(hit).id();
    }

    /** One rectangle enclosing every shown tab in the current layout, or none without tabs. */
    public List<Rect2i> areas() {
        Mode mode = mode();
        int count = shownTabs().size();
        if (count == 0) return List.of();
        // The first and last tabs bound the rest because each layout places tabs in increasing
        // order along one axis. The gaps between tabs are inside the rectangle.
        Rect2i first = tabArea(mode, 0);
        Rect2i last = tabArea(mode, count - 1);
        int right = last.getX() + last.getWidth();
        int bottom = last.getY() + last.getHeight();
        return List.of(new Rect2i(first.getX(), first.getY(),
                right - first.getX(), bottom - first.getY()));
    }

    private int indexAt(Mode mode, double mouseX, double mouseY) {
        int count = shownTabs().size();
        for (int i = 0; i < count; i++) {
            Rect2i area = tabArea(mode, i);
            // Half-open bounds. The 2px gaps between tabs (step 22 vs height 20 at the side, 26 vs
            // 24 on top) hit no tab.
            if (mouseX >= area.getX() && mouseX < area.getX() + area.getWidth()
                    && mouseY >= area.getY() && mouseY < area.getY() + area.getHeight()) {
                return i;
            }
        }
        return -1;
    }

    /** Side tabs extend outward from the left edge; top tabs sit above the panel. */
    private Rect2i tabArea(Mode mode, int index) {
        int left = screen.getGuiLeft();
        int top = screen.getGuiTop();
        return switch (mode) {
            case LABELLED -> new Rect2i(
                    left - labelledWidth,
                    top + RAIL_TOP + index * TAB_STEP,
                    labelledWidth, TAB_HEIGHT);
            case ICONS -> new Rect2i(
                    left - ICON_RAIL_WIDTH,
                    top + RAIL_TOP + index * TAB_STEP,
                    ICON_RAIL_WIDTH, TAB_HEIGHT);
            case TOP -> new Rect2i(
                    left + TOP_TAB_X + index * TOP_TAB_STEP,
                    top - TOP_TAB_HEIGHT + 1,
                    TOP_TAB_WIDTH, TOP_TAB_HEIGHT);
        };
    }

    /** Right edge left open so the tab reads as joined to the panel. */
    private void renderSideTab(GuiGraphics g, Rect2i area, boolean active, boolean hovered) {
        int x = area.getX();
        int y = area.getY();
        int right = x + area.getWidth();
        int bottom = y + area.getHeight();
        g.fill(x, y, right, bottom, active ? style.panel() : hovered ? style.hover() : style.idle());
        g.fill(x, y, right, y + 1, style.light());
        g.fill(x, y, x + 1, bottom, style.light());
        g.fill(x, bottom - 1, right, bottom, style.dark());
        // For the active tab, the column just past its right edge is the panel's left border.
        // Painting it in panel colour joins the tab to the panel.
        if (active) g.fill(right, y + 1, right + 1, bottom - 1, style.panel());
    }

    /** Bottom edge left open so the tab reads as joined to the panel below. */
    private void renderTopTab(GuiGraphics g, Rect2i area, boolean active, boolean hovered) {
        int x = area.getX();
        int y = area.getY();
        int right = x + area.getWidth();
        int bottom = y + area.getHeight();
        g.fill(x, y, right, bottom, active ? style.panel() : hovered ? style.hover() : style.idle());
        g.fill(x, y, right, y + 1, style.light());
        g.fill(x, y, x + 1, bottom, style.light());
        g.fill(right - 1, y, right, bottom, style.dark());
        if (active) {
            // This bottom row overlaps the panel's top border, so painting it in panel colour
            // opens the active tab into the panel.
            g.fill(x + 1, bottom - 1, right - 1, bottom, style.panel());
        } else {
            g.fill(x, bottom - 1, right, bottom, style.dark());
        }
    }

    private List<Tab> shownTabs() {
        List<Tab> shown = new ArrayList<>(tabs.size());
        // Visibility suppliers run on every call, so mode, drawing and hit-testing each see the
        // current state.
        for (Tab tab : tabs) if (tab.shown().getAsBoolean()) shown.add(tab);
        return shown;
    }

    private Tab tab(int id) {
        for (Tab tab : shownTabs()) if (tab.id() == id) return tab;
        return null;
    }

    private static Font font() {
        // The constructor measures labels with this font, so a bank can only be built once the
        // client is running.
        return Minecraft.getInstance().font;
    }

    public static final class Builder {
        private final AbstractContainerScreen<?> screen;
        private final List<Tab> tabs = new ArrayList<>();
        private Style style = Style.STANDARD;

        private Builder(AbstractContainerScreen<?> screen) {
            this.screen = screen;
        }

        /** Declaration order is display order. */
        public Builder tab(int id, String labelKey, ItemLike icon) {
            return tab(id, Component.translatable(labelKey), new ItemStack(icon));
        }

        /** A tab that is always shown. */
        public Builder tab(int id, Component label, ItemStack icon) {
            return tab(id, label, icon, () -> true);
        }

        /** A tab whose visibility is re-evaluated whenever the tabs are laid out. */
        private Builder tab(int id, Component label, ItemStack icon, BooleanSupplier shown) {
            tabs.add(new Tab(id, label, icon, shown));
            return this;
        }

        /** The icon is the opened machine's own block when it matches {@code machine}. */
        public Builder processing(int id, ItemLike machine) {
            // The icon is chosen once, from the crosshair target at build time.
            return tab(id, Component.translatable("cyvazo.tab.processing"),
                    openedMachineIcon(machine));
        }

        public Builder gear(int id) {
            return tab(id, "cyvazo.tab.gear", ModItems.WRENCH.get());
        }

        public Builder stats(int id) {
            return tab(id, "cyvazo.tab.stats", ModItems.CONFIGURATOR.get());
        }

        public Builder refinement(int id) {
            return tab(id, "cyvazo.tab.refinement", ModItems.AFFIX_MODIFIER.get());
        }

        public Builder mastery(int id) {
            return tab(id, "cyvazo.tab.mastery", ModItems.MASTERY_REFUND.get());
        }

        /** Shown only while {@code shown} holds. */
        public Builder jewels(int id, BooleanSupplier shown) {
            return tab(id, Component.translatable("cyvazo.tab.jewels"),
                    new ItemStack(ModItems.jewel(JewelColour.DRIVE).get()), shown);
        }

        /** Shown only while {@code shown} holds. */
        public Builder orders(int id, BooleanSupplier shown) {
            return tab(id, Component.translatable("cyvazo.tab.orders"),
                    new ItemStack(ModItems.JOB_CHIP.get()), shown);
        }

        public Builder style(Style style) {
            this.style = style;
            return this;
        }

        public MachineTabs build() {
            return new MachineTabs(screen, tabs, style);
        }

        /**
         * Uses the looked-at block's own item when it is the same block class
         * as {@code machine}'s block and has an item; otherwise the machine's item.
         */
        private static ItemStack openedMachineIcon(ItemLike machine) {
            ItemStack item = new ItemStack(machine);
            Minecraft mc = Minecraft.getInstance();
            // There is no level outside a world, and the crosshair may miss or target an entity.
            // Each case keeps the machine's own item.
            if (item.getItem() instanceof BlockItem blockItem
                    && mc.level != null
                    && mc.hitResult instanceof BlockHitResult hit
                    && hit.getType() == HitResult.Type.BLOCK) {
                Block opened = mc.level.getBlockState(hit.getBlockPos()).getBlock();
                // Requires the exact same class, so a subclass of the machine's block does not
                // match. The AIR check skips blocks that have no item.
                if (opened.getClass() == blockItem.getBlock().getClass()
                        && opened.asItem() != Items.AIR) {
                    return new ItemStack(opened);
                }
            }
            return item;
        }
    }
}
