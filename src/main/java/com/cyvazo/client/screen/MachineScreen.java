package com.cyvazo.client.screen;

import com.cyvazo.content.menu.JewelMenuView;
import com.cyvazo.content.menu.MasteryMenuView;
import com.cyvazo.content.menu.RefinementMenuSupport;
import com.cyvazo.content.menu.StatBreakdownMenu;
import com.cyvazo.content.menu.WorkOrderMenuSupport;
import com.cyvazo.content.menu.WorkOrderMenuView;
import com.cyvazo.content.purge.FluidPurgeTarget;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.progression.MegaPassiveNode;
import com.cyvazo.rpg.progression.MegaPassiveTree;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * The screen the machine menus share, in the Identifier's layout habits. The panel takes its size
 * from where the menu puts the player's hotbar, and a frame is drawn under every slot the menu
 * shows, so the menu alone decides what each tab holds. A tabbed menu gets the Identifier's tabs
 * (processing, gear, stats, refinement, then mastery, jewels and orders where the menu offers
 * them); a tab click goes through the menu's {@code clickMenuButton} on this side and is sent to
 * the server. Other buttons the menu takes sit in a row at the top right of the first tab, and the
 * tanks a player may purge show there as bars with their purge buttons.
 *
 * @param <M> the machine's menu
 */
public class MachineScreen<M extends AbstractContainerMenu> extends AbstractContainerScreen<M>
        implements MachineTabs.Host {
    private static final int TAB_STATS = 2;
    private static final int TAB_REFINEMENT = 3;
    private static final int TAB_MASTERY = 4;
    private static final int TAB_JEWELS = 6;
    private static final int PANEL = 0xFFC6C6C6;
    private static final int PANEL_DARK = 0xFF8B8B8B;
    private static final int PANEL_LIGHT = 0xFFE9E9E9;
    protected static final int TEXT = 0xFF3F3F3F;
    private static final int TEXT_MUTED = 0xFF6B6B6B;
    private static final int ACCENT = 0xFF3F8C86;
    /** Where the refinement menus put the machine's display stack. */
    private static final int DISPLAY_X = 24;
    private static final int DISPLAY_Y = 42;
    private static final int STAT_PANEL_Y = 18;
    private static final int BUTTON_HEIGHT = 12;
    /** The stat lines that fit between the title and the panel's foot. */
    private static final int STAT_LINES = 13;

    /**
     * A button on the first tab; a click sends the id {@code id} gives at that moment. One placed at
     * a negative {@code x} joins the row at the top right, the others sit at ({@code x}, {@code y}).
     */
    public record Button(Supplier<Component> label, IntSupplier id, int x, int y) {
        public static Button of(String labelKey, int id) {
            return new Button(() -> Component.translatable(labelKey), () -> id, -1, 0);
        }
    }

    /** A button's place on the panel, with its width for its label now. */
    private record Box(Button button, int x, int y, int width) {
    }

    /**
     * A tank a purge button empties: the button's target index, the tank's name, and its contents
     * and capacity as the client knows them. A tank of no capacity is not shown.
     */
    public record Tank(int target, Component label, FluidStack contents, int capacity) {
        /** A machine's own purge target, for a tank the client holds through the menu's slots. */
        public static Tank of(FluidPurgeTarget target) {
            return new Tank(target.index(), target.label(), target.fluid().get(), target.capacity().getAsInt());
        }
    }

    /** A tank's bar on the first tab, its purge button at its top. */
    private record Bar(int x, int y, Tank tank) {
    }

    private Supplier<List<Tank>> shownTanks = List::of;
    private int tanksX;
    private int tanksY;
    private final MachineTabs tabs;
    private final int tabButtonBase;
    private final int ordersTab;
    private final WorkOrdersTab workOrdersTab;
    private final MasteryScreenSupport<MegaPassiveNode> mastery;
    private final List<Button> buttons;
    /** Whether the menu has the Identifier's refinement tab, its display stack at (24, 42). */
    private final boolean refinement;
    private final int baseWidth;
    private final int baseHeight;
    private int selectedTab;

    /** An untabbed machine. */
    public MachineScreen(M menu, Inventory inventory, Component title, Button... buttons) {
        this(menu, inventory, title, 0, -1, null, buttons);
    }

    /** A machine in the Identifier's tab layout, its orders under tab {@code ordersTab}. */
    public MachineScreen(M menu, Inventory inventory, Component title, int ordersTab, Button... buttons) {
        this(menu, inventory, title, WorkOrderMenuSupport.BUTTON_SELECT_TAB, ordersTab, null, buttons);
    }

    /**
     * A machine with its own tabs, which its menu selects on button {@code tabButtonBase + tab}; tab
     * 2 shows the stats of a menu that breaks them down, and {@code ordersTab} (-1 for none) the orders.
     */
    @SuppressWarnings("unchecked")
    public MachineScreen(M menu, Inventory inventory, Component title, int tabButtonBase, int ordersTab,
            UnaryOperator<MachineTabs.Builder> tabs, Button... buttons) {
        super(menu, inventory, title);
        this.tabButtonBase = tabButtonBase;
        this.ordersTab = ordersTab;
        this.buttons = List.of(buttons);
        Slot hotbar = menu.slots.stream().filter(slot -> slot.container instanceof Inventory
                && slot.getContainerSlot() == 0).findFirst().orElseThrow();
        // Even margins around the 162 px inventory rows, the hotbar's foot as the panel's: (39, 174)
        // gives the Identifier's 240x200, (8, 142) the game's 178x168.
        this.baseWidth = 2 * hotbar.x + 162;
        this.baseHeight = hotbar.y + 26;
        this.inventoryLabelX = hotbar.x;
        this.inventoryLabelY = hotbar.y - 70;
        this.refinement = tabs == null && ordersTab >= 0;
        if (refinement) {
            Slot display = slotAt(DISPLAY_X, DISPLAY_Y);
            tabs = builder -> {
                builder.processing(0, display.getItem().getItem()).gear(1).stats(TAB_STATS).refinement(TAB_REFINEMENT);
                if (menu instanceof MasteryMenuView<?>) builder.mastery(TAB_MASTERY);
                if (menu instanceof JewelMenuView jewels) builder.jewels(TAB_JEWELS, jewels::jewelsShown);
                if (menu instanceof WorkOrderMenuView orders) builder.orders(ordersTab, orders::workOrdersShown);
                return builder;
            };
        }
        this.tabs = tabs == null ? null : tabs.apply(MachineTabs.builder(this)).build();
        this.workOrdersTab = menu instanceof WorkOrderMenuView orders ? new WorkOrdersTab(orders, ACCENT) : null;
        this.mastery = menu instanceof MasteryMenuView<?> view ? new MasteryScreenSupport<>(MegaPassiveTree.TREE,
                MegaPassiveTree.TREE.nodes(), MegaPassiveTree.node(view.masteryFamily().startNodeId()),
                IdentifierScreen.MASTERY_ICON_TEXTURES, (MasteryMenuView<MegaPassiveNode>) view,
                new MasteryScreenSupport.Callbacks<>() {
                    @Override
                    public boolean gearAllowsUnlock(MegaPassiveNode node) {
                        return true;
                    }

                    @Override
                    public void geometryChanged() {
                        updateImageSize();
                    }

                    @Override
                    public ItemStack socketedJewel(int index) {
                        return menu instanceof JewelMenuView jewels ? jewels.jewel(index) : ItemStack.EMPTY;
                    }
                }, new MasteryScreenSupport.Palette(PANEL_DARK, PANEL_LIGHT, TEXT, ACCENT, 0xFF8FD8CC, 0xFF38D857,
                        0xFF2F5A58)) : null;
    }

    /**
     * Shows the machine's tanks on the first tab as 12x52 bars, from ({@code x}, {@code y})
     * rightwards, each with the button that empties it.
     */
    public MachineScreen<M> tanks(int x, int y, Supplier<List<Tank>> tanks) {
        this.tanksX = x;
        this.tanksY = y;
        this.shownTanks = tanks;
        return this;
    }

    /** The tank bars shown now: none off the first tab. */
    private List<Bar> bars() {
        List<Bar> bars = new ArrayList<>();
        for (Tank tank : selectedTab == 0 ? shownTanks.get() : List.<Tank>of()) {
            if (tank.capacity() > 0) {
                bars.add(new Bar(tanksX + bars.size() * 16, tanksY, tank));
            }
        }
        return bars;
    }

    /** A "-" and a "+" button that send the setting {@code step} below or above the menu's, kept in range. */
    public static Button[] stepper(IntSupplier setting, int min, int max, int step) {
        return new Button[] {new Button(() -> Component.literal("-"), () -> Math.max(min, setting.getAsInt() - step), -1, 0),
                new Button(() -> Component.literal("+"), () -> Math.min(max, setting.getAsInt() + step), -1, 0)};
    }

    @Override
    public MachineTabs machineTabs() {
        return tabs;
    }

    /** The tab shown; 0 on untabbed machines. */
    protected int selectedTab() {
        return selectedTab;
    }

    @Override
    protected void init() {
        updateImageSize();
        super.init();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        renderTooltip(guiGraphics, mouseX, mouseY);
        if (tabs != null) {
            tabs.renderTooltip(guiGraphics, mouseX, mouseY);
        }
        List<Component> tooltip = new ArrayList<>();
        if (selectedTab == TAB_STATS && menu instanceof StatBreakdownMenu) {
            MachineScreenStyle.renderStatPanelTooltip(guiGraphics, font, leftPos, topPos, mouseX, mouseY, 8,
                    STAT_PANEL_Y, imageWidth - 16, statLines());
        } else if (selectedTab == TAB_MASTERY && mastery != null) {
            mastery.renderTooltips(guiGraphics, font, leftPos, topPos, imageWidth, imageHeight, mouseX, mouseY);
        } else if (selectedTab == ordersTab && workOrdersTab != null) {
            tooltip = workOrdersTab.tooltip(mouseX, mouseY, leftPos, topPos, imageWidth, imageHeight);
        } else if (selectedTab == TAB_JEWELS && menu instanceof JewelMenuView) {
            tooltip = JewelsTab.tooltip(this);
        }
        if (!tooltip.isEmpty()) {
            guiGraphics.renderComponentTooltip(font, tooltip, mouseX, mouseY);
        }
        if (traits() != null) {
            RefinementScreenStyle.renderTooltips(guiGraphics, font, leftPos, topPos, mouseX, mouseY,
                    selectedTab == TAB_REFINEMENT, traits(), menu);
        }
        GearSlotTooltips.render(this, guiGraphics, font, mouseX, mouseY);
        for (Bar bar : bars()) {
            FluidStack contents = bar.tank().contents();
            Component fluid = contents.isEmpty() ? Component.translatable("cyvazo.purge.empty_fluid") : contents.getHoverName();
            // Over the button its tooltip stands alone, as on the Identifier.
            if (!FluidPurgeButton.renderTooltip(guiGraphics, font, leftPos, topPos, mouseX, mouseY, bar.x() + 2,
                    bar.y() + 2, bar.tank().label(), fluid, contents.getAmount(), bar.tank().capacity())) {
                CompactValueText.renderTooltipIfHovered(guiGraphics, font, leftPos, topPos, mouseX, mouseY, bar.x(),
                        bar.y(), 12, 52, FluidMeterTooltips.amount(fluid, contents.getAmount(), bar.tank().capacity()));
            }
        }
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        guiGraphics.fill(x, y, x + imageWidth, y + imageHeight, PANEL);
        guiGraphics.fill(x, y, x + imageWidth, y + 1, PANEL_LIGHT);
        guiGraphics.fill(x, y, x + 1, y + imageHeight, PANEL_LIGHT);
        guiGraphics.fill(x + imageWidth - 1, y, x + imageWidth, y + imageHeight, PANEL_DARK);
        guiGraphics.fill(x, y + imageHeight - 1, x + imageWidth, y + imageHeight, PANEL_DARK);
        if (tabs != null) {
            tabs.render(guiGraphics, mouseX, mouseY, selectedTab);
        }
        for (Slot slot : menu.slots) {
            if (slot.isActive()) {
                renderSlotFrame(guiGraphics, slot.x - 1, slot.y - 1);
            }
        }
        if (selectedTab == TAB_STATS && menu instanceof StatBreakdownMenu) {
            MachineScreenStyle.renderStatPanel(guiGraphics, x, y, 8, STAT_PANEL_Y, imageWidth - 16, statLines().length,
                    ACCENT);
        } else if (selectedTab == TAB_REFINEMENT && traits() != null) {
            RefinementScreenStyle.render(guiGraphics, x, y, traits(), ACCENT);
        } else if (selectedTab == TAB_MASTERY && mastery != null) {
            mastery.render(guiGraphics, x, y, imageWidth, imageHeight, mouseX, mouseY);
        } else if (selectedTab == ordersTab && workOrdersTab != null) {
            workOrdersTab.render(guiGraphics, x, y, imageWidth, imageHeight, mouseX, mouseY);
        } else if (selectedTab == TAB_JEWELS && menu instanceof JewelMenuView jewels) {
            JewelsTab.render(guiGraphics, font, jewels, x, y, TEXT, TEXT_MUTED,
                    (px, py) -> renderSlotFrame(guiGraphics, px, py));
        }
        for (Bar bar : bars()) {
            FluidStack contents = bar.tank().contents();
            guiGraphics.fill(x + bar.x(), y + bar.y(), x + bar.x() + 12, y + bar.y() + 52, 0xFF5F5F5F);
            // Fills bottom-up inside a 1 px border, 50 px of travel.
            int height = Math.round(50F * Math.min(contents.getAmount(), bar.tank().capacity()) / bar.tank().capacity());
            FluidBarRenderer.fill(guiGraphics, contents.getFluid(), x + bar.x() + 1, y + bar.y() + 51 - height,
                    x + bar.x() + 11, y + bar.y() + 51, 0xFF8FD8CC);
            FluidPurgeButton.render(guiGraphics, x, y, bar.x() + 2, bar.y() + 2, !contents.isEmpty());
        }
        for (Box box : boxes()) {
            guiGraphics.fill(x + box.x(), y + box.y(), x + box.x() + box.width(), y + box.y() + BUTTON_HEIGHT, PANEL_DARK);
            guiGraphics.drawString(font, box.button().label().get(), x + box.x() + 4, y + box.y() + 2, TEXT, false);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(font, title, titleLabelX, titleLabelY, TEXT, false);
        if (tabs != null) {
            tabs.renderSelectedLabel(guiGraphics, selectedTab, titleLabelX, titleLabelY, TEXT_MUTED);
        }
        // The inventory's label shows with its slots.
        if (menu.slots.stream().anyMatch(slot -> slot.container instanceof Inventory && slot.isActive())) {
            guiGraphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, TEXT, false);
        }
        if (selectedTab == TAB_STATS && menu instanceof StatBreakdownMenu) {
            MachineScreenStyle.drawStatPanelLabels(guiGraphics, font, Component.translatable("cyvazo.tab.stats"),
                    statLines(), 8, STAT_PANEL_Y, imageWidth - 16, ACCENT);
        } else if (selectedTab == TAB_REFINEMENT && traits() != null) {
            RefinementScreenStyle.drawLabels(guiGraphics, font, traits(), ACCENT);
        } else if (selectedTab == TAB_MASTERY && mastery != null) {
            mastery.drawLabels(guiGraphics, font, imageWidth);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Tab headers win over the tab content beneath them, as on the Identifier.
        if (button == 0) {
            int tab = tabs == null ? -1 : tabs.tabAt(mouseX, mouseY);
            if (tab >= 0) {
                selectTab(tab);
                return true;
            }
            if (selectedTab == ordersTab && workOrdersTab != null
                    && workOrdersTab.mouseClicked(mouseX, mouseY, button, leftPos, topPos, imageWidth, imageHeight)) {
                return true;
            }
            if (selectedTab == TAB_REFINEMENT && traits() != null
                    && RefinementScreenStyle.handleApplyClick(this, menu, mouseX, mouseY)) {
                return true;
            }
            for (Bar bar : bars()) {
                if (FluidPurgeButton.handleClick(menu, leftPos, topPos, mouseX, mouseY, bar.x() + 2, bar.y() + 2,
                        bar.tank().target())) {
                    return true;
                }
            }
            for (Box box : boxes()) {
                if (isHovering(box.x() + 1, box.y() + 1, box.width() - 2, BUTTON_HEIGHT - 2, mouseX, mouseY)) {
                    press(box.button().id().getAsInt());
                    return true;
                }
            }
        }
        if (selectedTab == TAB_MASTERY && mastery != null
                && mastery.mouseClicked(mouseX, mouseY, button, leftPos, topPos, imageWidth, imageHeight)) {
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (selectedTab == TAB_MASTERY && mastery != null
                && mastery.mouseDragged(mouseX, mouseY, button, imageWidth, imageHeight)) {
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (mastery != null && mastery.mouseReleased(mouseX, mouseY, button, leftPos, topPos, imageWidth, imageHeight)) {
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (selectedTab == TAB_MASTERY && mastery != null
                && mastery.mouseScrolled(mouseX, mouseY, scrollX, scrollY, leftPos, topPos, imageWidth, imageHeight)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (selectedTab == TAB_MASTERY && mastery != null && mastery.keyPressed(key, scan, modifiers, imageWidth, imageHeight)) {
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        if (selectedTab == TAB_MASTERY && mastery != null && mastery.charTyped(character)) {
            return true;
        }
        return super.charTyped(character, modifiers);
    }

    /** The menu takes the click on this side first (a tab shows its slots at once), then the server. */
    protected void press(int id) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && menu.clickMenuButton(minecraft.player, id) && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    private void selectTab(int tab) {
        if (mastery != null) {
            mastery.resetDragging();
        }
        selectedTab = tab;
        press(tabButtonBase + tab);
        updateImageSize();
    }

    /** The expanded mastery tab takes its size from the screen; everything else the base size. */
    private void updateImageSize() {
        boolean expanded = selectedTab == TAB_MASTERY && mastery != null && mastery.expanded();
        imageWidth = expanded ? mastery.imageWidth(baseWidth, width) : baseWidth;
        imageHeight = expanded ? mastery.imageHeight(baseHeight, height) : baseHeight;
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
        if (mastery != null) {
            mastery.clampAfterGeometryChange(imageWidth, imageHeight);
        }
    }

    /** The traits of the machine's display stack, or null on a menu without refinement. */
    private MachineTraits traits() {
        return refinement ? RefinementMenuSupport.displayTraits(slotAt(DISPLAY_X, DISPLAY_Y).getItem()) : null;
    }

    private Slot slotAt(int x, int y) {
        return menu.slots.stream().filter(slot -> slot.x == x && slot.y == y).findFirst().orElse(null);
    }

    /** The stats the machine moves off their defaults, each with the layers that move it. */
    private MachineScreenStyle.StatLine[] statLines() {
        MachineStatAccumulator stats = ((StatBreakdownMenu) menu).breakdownStats();
        ItemStack display = traits() == null ? ItemStack.EMPTY : slotAt(DISPLAY_X, DISPLAY_Y).getItem();
        List<MachineScreenStyle.StatLine> lines = new ArrayList<>();
        for (MachineStat stat : MachineStat.values()) {
            double value = stats.value(stat);
            if (value != stat.defaultValue() && lines.size() < STAT_LINES) {
                lines.add(MachineScreenStyle.statLine(Component.translatable(stat.translationKey()),
                        MachineScreenStyle.statValue(stat, value), value, false, stats.breakdown(stat).size() > 1,
                        MachineScreenStyle.statLayerTooltip(display, stat, value)).withStat(stat));
            }
        }
        return lines.toArray(MachineScreenStyle.StatLine[]::new);
    }

    /** The buttons shown now (none off the first tab); the unplaced ones fill the top row from the right. */
    private List<Box> boxes() {
        List<Box> boxes = new ArrayList<>();
        int left = imageWidth - 4;
        for (Button button : selectedTab == 0 ? buttons : List.<Button>of()) {
            int width = font.width(button.label().get()) + 8;
            left -= button.x() < 0 ? width + 2 : 0;
            boxes.add(button.x() < 0 ? new Box(button, left, 4, width) : new Box(button, button.x(), button.y(), width));
        }
        return boxes;
    }

    private void renderSlotFrame(GuiGraphics guiGraphics, int x, int y) {
        int left = leftPos + x;
        int top = topPos + y;
        guiGraphics.fill(left, top, left + 18, top + 18, 0xFF373737);
        guiGraphics.fill(left + 1, top + 1, left + 17, top + 17, 0xFFE0E0E0);
        guiGraphics.fill(left + 2, top + 2, left + 16, top + 16, PANEL_DARK);
    }
}
