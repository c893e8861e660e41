/*
 * Draws and drives a tabbed container screen for the sorter machine. The menu's selected tab
 * decides which frame, slots, labels and tooltips render, and the rules tab enlarges the window
 * and becomes a hand-built rule editor. While drawing, the rule page rebuilds a list of clickable
 * Hit regions each frame, and mouseClicked later runs the first Hit under the cursor, so drawing
 * and input share one layout. Every rule edit builds a new SorterRules value, applies it to the
 * menu and sends it to the server with the container id. Tab switches and face clicks go to the
 * server as numbered container button clicks.
 */
package com.cyvazo.client.screen;

import com.cyvazo.content.affixsorter.AffixSorterCosts;
import com.cyvazo.content.affixsorter.SorterRule;
import com.cyvazo.content.affixsorter.SorterRules;
import com.cyvazo.content.blockentity.AffixSorterBlockEntity;
import com.cyvazo.content.menu.AffixSorterMenu;
import com.cyvazo.content.network.SorterRulesPayload;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.MachineModifierText;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.ModifierDefinition;
import com.cyvazo.rpg.ModifierEligibilityProfile;
import com.cyvazo.rpg.ModifierEligibilityProfiles;
import com.cyvazo.rpg.ModifierSlot;
import com.cyvazo.rpg.Rarity;
import com.cyvazo.rpg.refinement.RefinementTargets;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Affix sorter screen: processing, gear, stats, refinement, rule and jewel tabs. */
public class AffixSorterScreen extends AbstractContainerScreen<AffixSorterMenu> implements MachineTabs.Host {
    /**
     * Colours are ARGB ints with the alpha in the top byte, passed straight to GuiGraphics.fill
     * and drawString.
     */
    private static final int PANEL = 0xFFC6C6C6;
    private static final int PANEL_DARK = 0xFF8B8B8B;
    private static final int PANEL_LIGHT = 0xFFE9E9E9;
    private static final int TEXT = 0xFF3F3F3F;
    private static final int TEXT_MUTED = 0xFF6B6B6B;
    private static final int ENERGY = 0xFFB43B28;
    private static final int PROGRESS = 0xFF6A4F8C;
    private static final int STAT_ACCENT = 0xFF6A4F8C;
    /**
     * PASS and REJECT colour the route strips, the face net, the rule-list route markers, the
     * route chip and the fallback bar.
     */
    private static final int PASS = 0xFF4E8A4A;
    private static final int REJECT = 0xFFA6473E;
    private static final int INPUT_FACE = 0xFF5F5F5F;
    /** Rule-page palette. */
    private static final int ROW = 0xFFB5B5B5;
    private static final int ROW_SELECTED = 0xFFEDEDED;
    private static final int WELL = 0xFF2F2F2F;
    /**
     * Indexed by Rarity ordinal in renderEditor, so it needs one entry for each Rarity constant; a
     * fifth constant would index past the end of this array.
     */
    private static final int[] RARITY_COLORS = {0xFFC8C8C8, 0xFF8888FF, 0xFFFFFF77, 0xFFAF6025};

    /**
     * Stat panel geometry, relative to leftPos/topPos, is passed both to the panel renderer and to
     * the tooltip lookup, so hover regions match what is drawn.
     */
    private static final int STAT_PANEL_X = 8;
    private static final int STAT_PANEL_Y = 18;
    private static final int STAT_PANEL_WIDTH = 224;
    /**
     * Shared by renderProcessing and the energy tooltip, so the hover rectangle is exactly the
     * drawn bar.
     */
    private static final int ENERGY_BAR_X = 28;
    private static final int ENERGY_BAR_Y = 30;
    private static final int ENERGY_BAR_WIDTH = 12;
    private static final int ENERGY_BAR_HEIGHT = 52;
    private static final int INPUT_SLOT_X = 44;
    private static final int INPUT_SLOT_Y = 51;
    /**
     * The three buffer columns start here at an 18 px pitch, with the pass row at PASS_Y and the
     * reject row at REJECT_Y; the route strips sit just left of them at BUFFER_X - 5.
     */
    private static final int BUFFER_X = 140;
    private static final int PASS_Y = 29;
    private static final int REJECT_Y = 73;
    private static final int PROGRESS_BAR_X = 70;
    private static final int PROGRESS_BAR_Y = 57;
    private static final int PROGRESS_BAR_WIDTH = 60;
    private static final int PROGRESS_BAR_HEIGHT = 7;
    /**
     * Both icon boxes share ICON_Y and are ICON_SIZE square, and their tooltips use the same
     * rectangles.
     */
    private static final int STATUS_ICON_X = 70;
    private static final int ENERGY_ICON_X = 86;
    private static final int ICON_Y = 40;
    private static final int ICON_SIZE = 12;

    /** The unfolded face net on the processing tab. */
    private static final int FACE_CELL = 8;
    /**
     * With an 8 px cell plus a 1 px gap (step 9), the net spans four columns and three rows, from
     * x 80 to 115 and y 71 to 97.
     */
    private static final int FACE_NET_X = 80;
    private static final int FACE_NET_Y = 71;

    /**
     * Every tab but the rules tab uses the base size; the rules tab needs the larger size to fit
     * the list and the editor side by side. updateImageSizeForSelectedTab chooses between them.
     */
    private static final int BASE_IMAGE_WIDTH = 240;
    private static final int BASE_IMAGE_HEIGHT = 200;
    private static final int RULES_IMAGE_WIDTH = 348;
    private static final int RULES_IMAGE_HEIGHT = 236;

    /** Left list panel geometry (relative). */
    private static final int LIST_X = 8;
    /**
     * The list well is VISIBLE_ROWS * ROW_HEIGHT = 169 px tall, and the add/remove/move buttons
     * sit 4 px below it.
     */
    private static final int LIST_Y = 20;
    private static final int LIST_WIDTH = 110;
    private static final int ROW_HEIGHT = 13;
    /**
     * Also bounds listScroll in mouseScrolled, so the last page always shows a full set of rows
     * when enough rules exist.
     */
    private static final int VISIBLE_ROWS = 13;
    /** Right panels start here (relative). */
    private static final int EDITOR_X = 126;
    /**
     * The editor, the picker and the search box all span this width from EDITOR_X: 126 + 214 =
     * 340, which leaves an 8 px margin in the 348-wide rules window.
     */
    private static final int EDITOR_WIDTH = 214;

    /**
     * Editor labels take LABEL_WIDTH, and condition controls start after it. LINE is the vertical
     * step between editor rows, AFFIX_LINE the step per affix condition, and PICKER_ROWS the
     * number of 13 px picker rows.
     */
    private static final int LABEL_WIDTH = 40;
    private static final int LINE = 15;
    private static final int AFFIX_LINE = 11;
    private static final int PICKER_ROWS = 12;

    /**
     * STAT_LABEL_KEYS, STAT_TYPES and the index list in statLines are parallel by position, so all
     * three must keep the same order and length.
     */
    private static final String[] STAT_LABEL_KEYS = {
        "cyvazo.stat.processing_speed", "cyvazo.stat.energy_usage",
        "cyvazo.stat.energy_capacity", "cyvazo.stat.rule_capacity"
    };
    private static final MachineStat[] STAT_TYPES = {
        MachineStat.PROCESSING_SPEED, MachineStat.ENERGY_USAGE,
        MachineStat.ENERGY_CAPACITY, MachineStat.RULE_CAPACITY
    };

    /**
     * Built once with fixed tab indices; the numbers used throughout this class (0 processing, 2
     * stats, 3 refinement, 4 rules, 5 jewels) must match them.
     */
    private final MachineTabs tabs;

    /** Clickable region on the rule page with an optional tooltip. */
    private record Hit(int x, int y, int width, int height, Runnable action, Component tooltip) {
        /**
         * Ranges are half-open, so regions that share an edge never both match: the select hit
         * covers x..x+95 of a row and the toggle hit starts at x+96.
         */
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }
    }

    /**
     * Cleared at the start of renderRules and refilled while drawing; tooltips and clicks both
     * take the first match, so regions added earlier win where two overlap.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Created in init; render and the key handlers dereference it without a null check, so they
     * rely on init having run.
     */
    private EditBox search;
    /**
     * Index into the current rule list, or -1 for none; selected() bounds-checks it, so an index
     * left stale by a removal yields null.
     */
    private int selectedRule = -1;
    /**
     * Index of the first visible list row. mouseScrolled clamps it, and addRule sets it to reveal
     * the new rule.
     */
    private int listScroll;
    /** Picker dropdown open for the selected rule. */
    private boolean picking;
    /**
     * Reset when the query changes and when the picker opens; renderPicker clamps its upper bound
     * to the filtered option count.
     */
    private int pickerScroll;
    /**
     * Position in cycleTag's candidate list. It is kept across clicks and across rules, so cycling
     * a different rule continues from the old position, taken modulo that rule's own list.
     */
    private int tagCursor;

    public AffixSorterScreen(AffixSorterMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Starts at the base size; init resizes for the rules tab if the menu already has it
        // selected.
        imageWidth = BASE_IMAGE_WIDTH;
        imageHeight = BASE_IMAGE_HEIGHT;
        // Places the inventory label just above the player grid, whose first frame row begins at y
        // 115.
        inventoryLabelX = 39;
        inventoryLabelY = 104;
        tabs = MachineTabs.builder(this)
                .processing(0, ModBlocks.AFFIX_SORTER.get())
                .gear(1)
                .stats(2)
                .refinement(3)
                .tab(4, "cyvazo.tab.rules", ModItems.RULE_CARD.get())
                .jewels(5, menu::jewelsShown)
                .build();
    }

    @Override
    public MachineTabs machineTabs() {
        return tabs;
    }

    @Override
    protected void init() {
        // Must run before super.init, because AbstractContainerScreen.init centres leftPos/topPos
        // from imageWidth/imageHeight. This keeps reopening or resizing on the rules tab laid out
        // at 348x236.
        updateImageSizeForSelectedTab();
        super.init();
        search = new EditBox(font, leftPos + EDITOR_X + 2, topPos + LIST_Y, EDITOR_WIDTH - 4, 12,
                Component.translatable("cyvazo.affix_sorter.search"));
        search.setMaxLength(40);
        // Any text change sends the filtered list back to its first row.
        search.setResponder(text -> pickerScroll = 0);
        // Hidden at first; render recomputes visibility every frame.
        search.setVisible(false);
        // addWidget registers the box for input only, which is why render draws it explicitly and
        // only while it is visible.
        addWidget(search);
    }

    private boolean rulesTab() {
        // Tab 4 is the rules tab registered in the builder.
        return menu.selectedTab() == 4;
    }

    private void updateImageSizeForSelectedTab() {
        // Picks the size from the tab, then recentres. On a 480-wide screen, the rules tab gives
        // leftPos (480 - 348) / 2 = 66 and the base size gives 120.
        imageWidth = rulesTab() ? RULES_IMAGE_WIDTH : BASE_IMAGE_WIDTH;
        imageHeight = rulesTab() ? RULES_IMAGE_HEIGHT : BASE_IMAGE_HEIGHT;
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
        // search is still null during the first init call, so only later resizes move the box.
        if (search != null) {
            search.setPosition(leftPos + EDITOR_X + 2, topPos + LIST_Y);
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Recomputed before drawing, so leaving the rules tab hides the box even if picking was
        // left true.
        search.setVisible(rulesTab() && picking);
        // super.render calls renderBg, which rebuilds hits on the rules tab; the tooltip lookups
        // below therefore read this frame's regions.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        if (search.isVisible()) {
            search.render(guiGraphics, mouseX, mouseY, partialTick);
        }
        renderTooltip(guiGraphics, mouseX, mouseY);
        tabs.renderTooltip(guiGraphics, mouseX, mouseY);
        if (menu.selectedTab() == 0) {
            renderProcessingTooltips(guiGraphics, mouseX, mouseY);
        } else if (menu.selectedTab() == 2) {
            MachineScreenStyle.renderStatPanelTooltip(
                    guiGraphics, font, leftPos, topPos, mouseX, mouseY, STAT_PANEL_X, STAT_PANEL_Y, STAT_PANEL_WIDTH, statLines());
        } else if (rulesTab()) {
            // Shows the tooltip of the first hit under the cursor that has one, and only that one;
            // hits without a tooltip, such as the cancel button, are passed over.
            for (Hit hit : hits) {
                if (hit.tooltip() != null && hit.contains(mouseX, mouseY)) {
                    guiGraphics.renderTooltip(font, hit.tooltip(), mouseX, mouseY);
                    break;
                }
            }
        }
        if (menu.selectedTab() == 5) {
            List<Component> jewelTooltip = JewelsTab.tooltip(this);
            if (!jewelTooltip.isEmpty()) {
                guiGraphics.renderComponentTooltip(font, jewelTooltip, mouseX, mouseY);
            }
        }
        // Called on every tab, with a flag telling it whether the refinement tab is active.
        RefinementScreenStyle.renderTooltips(guiGraphics, font, leftPos, topPos, mouseX, mouseY, menu.selectedTab() == 3, menu.machineTraits(), menu);
        GearSlotTooltips.render(this, guiGraphics, font, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Fills the panel, then 1 px light top/left edges and dark right/bottom edges for a bevel.
        guiGraphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, PANEL);
        guiGraphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + 1, PANEL_LIGHT);
        guiGraphics.fill(leftPos, topPos, leftPos + 1, topPos + imageHeight, PANEL_LIGHT);
        guiGraphics.fill(leftPos + imageWidth - 1, topPos, leftPos + imageWidth, topPos + imageHeight, PANEL_DARK);
        guiGraphics.fill(leftPos, topPos + imageHeight - 1, leftPos + imageWidth, topPos + imageHeight, PANEL_DARK);
        tabs.render(guiGraphics, mouseX, mouseY, menu.selectedTab());
        renderSlotFrames(guiGraphics);
        // Tab 1 has nothing beyond its slot frames, so it falls through to the empty default.
        switch (menu.selectedTab()) {
            case 0 -> renderProcessing(guiGraphics);
            case 2 -> MachineScreenStyle.renderStatPanel(
                    guiGraphics, leftPos, topPos, STAT_PANEL_X, STAT_PANEL_Y, STAT_PANEL_WIDTH, statLines().length, PROGRESS);
            case 3 -> RefinementScreenStyle.render(guiGraphics, leftPos, topPos, menu.machineTraits(), PROGRESS);
            case 4 -> renderRules(guiGraphics, mouseX, mouseY);
            case 5 -> JewelsTab.render(guiGraphics, font, menu, leftPos, topPos, TEXT, TEXT_MUTED,
                (x, y) -> renderSlotFrame(guiGraphics, x, y));
            default -> {
            }
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Coordinates in renderLabels are relative to leftPos/topPos, unlike renderBg.
        guiGraphics.drawString(font, title, titleLabelX, titleLabelY, TEXT, false);
        tabs.renderSelectedLabel(guiGraphics, menu.selectedTab(), titleLabelX, titleLabelY, TEXT_MUTED);
        int tab = menu.selectedTab();
        // Tabs 2 and 4 draw no player inventory frames in renderSlotFrames, so the label is hidden
        // there too.
        if (tab != 2 && tab != 4) {
            guiGraphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, TEXT, false);
        }
        if (tab == 0) {
            // INPUT_SLOT_X + 9 is the centre of the 18 px input frame, and the label sits 12 px
            // above it.
            drawCentered(guiGraphics, Component.translatable("cyvazo.processing.input.tiny"), INPUT_SLOT_X + 9, INPUT_SLOT_Y - 12);
        } else if (tab == 1) {
            // Centred over the three gear frames at x 55, 91 and 127, each label clipped to 34 px.
            MachineScreenStyle.drawClippedCentered(guiGraphics, font, Component.translatable("cyvazo.gear.battery_cell.short"), 55 + 9, 35, 34, TEXT_MUTED);
            MachineScreenStyle.drawClippedCentered(guiGraphics, font, Component.translatable("cyvazo.gear.rule_core.short"), 91 + 9, 35, 34, TEXT_MUTED);
            MachineScreenStyle.drawClippedCentered(guiGraphics, font, Component.translatable("cyvazo.gear.servo.short"), 127 + 9, 35, 34, TEXT_MUTED);
        } else if (tab == 2) {
            MachineScreenStyle.drawStatPanelLabels(
                    guiGraphics, font, Component.translatable("cyvazo.tab.stats"), statLines(), STAT_PANEL_X, STAT_PANEL_Y, STAT_PANEL_WIDTH, PROGRESS);
        } else if (tab == 3) {
            RefinementScreenStyle.drawLabels(guiGraphics, font, menu.machineTraits(), PROGRESS);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button switches tabs, applies refinement or toggles faces; every button
        // then reaches the rules-page handling.
        if (button == 0) {
            int tab = tabs.tabAt(mouseX, mouseY);
            if (tab >= 0) {
                // Switches locally first, closes the picker so the rules tab reopens on the
                // editor, and resizes before notifying the server.
                menu.selectTab(tab);
                picking = false;
                updateImageSizeForSelectedTab();
                if (minecraft != null && minecraft.gameMode != null) {
                    // The button id is offset by the newly selected tab, so selecting tab 4 sends
                    // 1000004.
                    minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 1000000 + menu.selectedTab());
                }
                return true;
            }
            if (menu.selectedTab() == 3
                    && RefinementScreenStyle.handleApplyClick(this, menu, mouseX, mouseY)) {
                return true;
            }
            if (menu.selectedTab() == 0) {
                int face = faceAt(mouseX, mouseY);
                if (face >= 0 && minecraft != null && minecraft.gameMode != null) {
                    // The face ordinal is added to 8000, so a face with ordinal 2 sends 8002; ids
                    // therefore follow the enum's declaration order, not the net layout.
                    minecraft.gameMode.handleInventoryButtonClick(
                            menu.containerId, 8000 + face);
                    return true;
                }
            }
        }
        if (rulesTab()) {
            // The visible search box gets the click before any hit region and becomes the screen's
            // focused listener.
            if (search.isVisible() && search.mouseClicked(mouseX, mouseY, button)) {
                setFocused(search);
                return true;
            }
            // Iterates a snapshot of hits, so the loop does not depend on any change to the list
            // made while an action runs.
            for (Hit hit : List.copyOf(hits)) {
                if (hit.contains(mouseX, mouseY)) {
                    hit.action().run();
                    return true;
                }
            }
            return true; // rules page swallows all clicks
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (rulesTab()) {
            // Wheel up (positive scrollY) moves toward earlier rows, one row per notch.
            int step = scrollY > 0 ? -1 : 1;
            // While picking, a cursor at or right of the editor scrolls the picker; only the lower
            // bound is applied here, and renderPicker applies the upper one.
            if (picking && mouseX >= leftPos + EDITOR_X) {
                pickerScroll = Math.max(0, pickerScroll + step);
            } else {
                // Clamped to 0..size - VISIBLE_ROWS: with 20 rules, listScroll stays within 0..7;
                // with 13 or fewer it stays 0.
                listScroll = Math.max(0, Math.min(Math.max(0, rules().rules().size() - VISIBLE_ROWS), listScroll + step));
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // Only a visible, focused search box captures keys; otherwise normal screen handling
        // applies.
        if (search.isVisible() && search.isFocused()) {
            if (key == 256) { // escape closes picker
                // Clearing picking hides the box on the next render and returns the right panel to
                // the editor.
                picking = false;
                search.setFocused(false);
                return true;
            }
            if (!search.keyPressed(key, scan, modifiers)) {
            }
            return true; // swallow inventory-close while typing
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        if (search.isVisible() && search.isFocused()) {
            // Characters reach the box only while it is visible and focused, and its own result is
            // returned.
            return search.charTyped(character, modifiers);
        }
        return super.charTyped(character, modifiers);
    }

    private void renderSlotFrames(GuiGraphics guiGraphics) {
        int tab = menu.selectedTab();
        if (tab == 0) {
            renderSlotFrame(guiGraphics, INPUT_SLOT_X, INPUT_SLOT_Y);
            // Three pass frames and three reject frames at BUFFER_X + 0, 18 and 36.
            for (int slot = 0; slot < 3; slot++) {
                renderSlotFrame(guiGraphics, BUFFER_X + slot * 18, PASS_Y);
                renderSlotFrame(guiGraphics, BUFFER_X + slot * 18, REJECT_Y);
            }
        } else if (tab == 1) {
            renderSlotFrame(guiGraphics, 55, 47);
            renderSlotFrame(guiGraphics, 91, 47);
            renderSlotFrame(guiGraphics, 127, 47);
        } else if (tab == 3) {
            renderSlotFrame(guiGraphics, 23, 41);
            renderSlotFrame(guiGraphics, 67, 41);
        }
        // The player grid occupies y 115 to 169 in three rows of nine, and the hotbar row at 173
        // leaves a 4 px gap.
        if (tab != 2 && tab != 4) {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 9; column++) {
                    renderSlotFrame(guiGraphics, 38 + column * 18, 115 + row * 18);
                }
            }
            for (int column = 0; column < 9; column++) {
                renderSlotFrame(guiGraphics, 38 + column * 18, 173);
            }
        }
    }

    private void renderProcessing(GuiGraphics guiGraphics) {
        int x = leftPos;
        int y = topPos;
        guiGraphics.fill(x + ENERGY_BAR_X, y + ENERGY_BAR_Y, x + ENERGY_BAR_X + ENERGY_BAR_WIDTH, y + ENERGY_BAR_Y + ENERGY_BAR_HEIGHT, INPUT_FACE);
        // The inner height is 48 px (52 - 4), scaled by energyProgress and grown upward from 2 px
        // above the bar's bottom; a progress of 0.5 fills 24 px.
        int energyHeight = Math.round((ENERGY_BAR_HEIGHT - 4) * menu.energyProgress());
        int energyBottom = y + ENERGY_BAR_Y + ENERGY_BAR_HEIGHT - 2;
        guiGraphics.fill(x + ENERGY_BAR_X + 2, energyBottom - energyHeight, x + ENERGY_BAR_X + ENERGY_BAR_WIDTH - 2, energyBottom, ENERGY);

        guiGraphics.fill(x + PROGRESS_BAR_X, y + PROGRESS_BAR_Y, x + PROGRESS_BAR_X + PROGRESS_BAR_WIDTH, y + PROGRESS_BAR_Y + PROGRESS_BAR_HEIGHT, INPUT_FACE);
        // The fill spans the 58 px inner width scaled by processingProgress; 0.25 gives
        // Math.round(14.5) = 15 px.
        guiGraphics.fill(
                x + PROGRESS_BAR_X + 1,
                y + PROGRESS_BAR_Y + 1,
                x + PROGRESS_BAR_X + 1 + Math.round((PROGRESS_BAR_WIDTH - 2) * menu.processingProgress()),
                y + PROGRESS_BAR_Y + PROGRESS_BAR_HEIGHT - 1,
                PROGRESS);

        // The strip matching lastRoute is drawn at full colour and the other at half brightness: 0
        // lights pass, 1 lights reject, and any other value dims both.
        guiGraphics.fill(x + BUFFER_X - 5, y + PASS_Y + 1, x + BUFFER_X - 2, y + PASS_Y + 17,
                menu.lastRoute() == 0 ? PASS : darker(PASS));
        guiGraphics.fill(x + BUFFER_X - 5, y + REJECT_Y + 1, x + BUFFER_X - 2, y + REJECT_Y + 17,
                menu.lastRoute() == 1 ? REJECT : darker(REJECT));

        renderIconBox(guiGraphics, STATUS_ICON_X, ICON_Y);
        // The status box's inner 6 px square takes its colour from statusCode.
        guiGraphics.fill(x + STATUS_ICON_X + 3, y + ICON_Y + 3, x + STATUS_ICON_X + ICON_SIZE - 3, y + ICON_Y + ICON_SIZE - 3, statusColor());
        renderIconBox(guiGraphics, ENERGY_ICON_X, ICON_Y);
        int boltX = x + ENERGY_ICON_X;
        int boltY = y + ICON_Y;
        // Four stepped fills draw a bolt running from upper right to lower left inside the energy
        // icon box.
        guiGraphics.fill(boltX + 6, boltY + 2, boltX + 9, boltY + 3, ENERGY);
        guiGraphics.fill(boltX + 5, boltY + 3, boltX + 8, boltY + 6, ENERGY);
        guiGraphics.fill(boltX + 4, boltY + 6, boltX + 7, boltY + 7, ENERGY);
        guiGraphics.fill(boltX + 3, boltY + 7, boltX + 6, boltY + 10, ENERGY);

        for (AffixSorterBlockEntity.RelativeFace face : AffixSorterBlockEntity.RelativeFace.values()) {
            int[] cell = faceCell(face);
            // The switch expression over the route enum must cover PASS, REJECT and NONE.
            int color = switch (menu.faceRoute(face)) {
                case PASS -> PASS;
                case REJECT -> REJECT;
                case NONE -> INPUT_FACE;
            };
            // Each face is an 8 px dark square with a 6 px route-coloured interior.
            guiGraphics.fill(x + cell[0], y + cell[1], x + cell[0] + FACE_CELL, y + cell[1] + FACE_CELL, 0xFF373737);
            guiGraphics.fill(x + cell[0] + 1, y + cell[1] + 1, x + cell[0] + FACE_CELL - 1, y + cell[1] + FACE_CELL - 1, color);
        }
        int[] front = faceCell(AffixSorterBlockEntity.RelativeFace.FRONT);
        // Marks the front cell with a small light square in its middle.
        guiGraphics.fill(x + front[0] + 3, y + front[1] + 3, x + front[0] + FACE_CELL - 3, y + front[1] + FACE_CELL - 3, 0xFFE9E9E9);
    }

    /** Top-left of each face cell in the unfolded net: top row, left/front/right/back row, bottom row. */
    private static int[] faceCell(AffixSorterBlockEntity.RelativeFace face) {
        // With step 9, TOP is at (89,71), LEFT (80,80), FRONT (89,80), RIGHT (98,80), BACK
        // (107,80) and BOTTOM (89,89).
        int step = FACE_CELL + 1;
        return switch (face) {
            case TOP -> new int[]{FACE_NET_X + step, FACE_NET_Y};
            case LEFT -> new int[]{FACE_NET_X, FACE_NET_Y + step};
            case FRONT -> new int[]{FACE_NET_X + step, FACE_NET_Y + step};
            case RIGHT -> new int[]{FACE_NET_X + 2 * step, FACE_NET_Y + step};
            case BACK -> new int[]{FACE_NET_X + 3 * step, FACE_NET_Y + step};
            case BOTTOM -> new int[]{FACE_NET_X + step, FACE_NET_Y + 2 * step};
        };
    }

    /** Relative-face ordinal under the cursor, or -1. */
    private int faceAt(double mouseX, double mouseY) {
        // The cells never overlap because of the 1 px gaps, so at most one face matches. The
        // returned ordinal indexes values() in renderProcessingTooltips.
        for (AffixSorterBlockEntity.RelativeFace face : AffixSorterBlockEntity.RelativeFace.values()) {
            int[] cell = faceCell(face);
            if (mouseX >= leftPos + cell[0] && mouseX < leftPos + cell[0] + FACE_CELL
                    && mouseY >= topPos + cell[1] && mouseY < topPos + cell[1] + FACE_CELL) {
                return face.ordinal();
            }
        }
        return -1;
    }

    private void renderProcessingTooltips(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int face = faceAt(mouseX, mouseY);
        if (face >= 0) {
            AffixSorterBlockEntity.RelativeFace relative = AffixSorterBlockEntity.RelativeFace.values()[face];
            // The face and route enum names, lowercased, become key suffixes; FRONT routed PASS
            // yields "cyvazo.affix_sorter.face.front" and "cyvazo.affix_sorter.route.pass".
            guiGraphics.renderComponentTooltip(font, List.of(
                    Component.translatable("cyvazo.affix_sorter.face", Component.translatable(
                            "cyvazo.affix_sorter.face." + relative.name().toLowerCase(Locale.ROOT)),
                            Component.translatable("cyvazo.affix_sorter.route."
                                    + menu.faceRoute(relative).name().toLowerCase(Locale.ROOT))),
                    Component.translatable("cyvazo.affix_sorter.face.hint")), mouseX, mouseY);
            // Returning here keeps the face tooltip from stacking with the others below.
            return;
        }
        // Each call shows its text only when the cursor is inside its own rectangle, given
        // relative to leftPos/topPos.
        CompactValueText.renderTooltipIfHovered(guiGraphics, font, leftPos, topPos, mouseX, mouseY,
                ENERGY_BAR_X, ENERGY_BAR_Y, ENERGY_BAR_WIDTH, ENERGY_BAR_HEIGHT,
                CompactValueText.exactEnergyAmountPair(menu.energy(), menu.energyCapacity()));
        CompactValueText.renderTooltipIfHovered(guiGraphics, font, leftPos, topPos, mouseX, mouseY,
                STATUS_ICON_X, ICON_Y, ICON_SIZE, ICON_SIZE,
                Component.translatable("cyvazo.recycler.tooltip.status", statusText()));
        CompactValueText.renderTooltipIfHovered(guiGraphics, font, leftPos, topPos, mouseX, mouseY,
                ENERGY_ICON_X, ICON_Y, ICON_SIZE, ICON_SIZE,
                Component.translatable("cyvazo.affix_sorter.tooltip.energy",
                        CompactValueText.energyRate(menu.energyPerTick()),
                        CompactValueText.energyAmount(menu.fePerItem()),
                        menu.enabledRules()));
        CompactValueText.renderTooltipIfHovered(guiGraphics, font, leftPos, topPos, mouseX, mouseY,
                BUFFER_X - 5, PASS_Y, 3, 18, Component.translatable("cyvazo.affix_sorter.route.pass"));
        CompactValueText.renderTooltipIfHovered(guiGraphics, font, leftPos, topPos, mouseX, mouseY,
                BUFFER_X - 5, REJECT_Y, 3, 18, Component.translatable("cyvazo.affix_sorter.route.reject"));
    }

    private Component statusText() {
        String key = AffixSorterBlockEntity.statusKey(menu.statusCode());
        // An empty status key falls back to the ready text.
        return Component.translatable(key.isEmpty() ? "cyvazo.affix_sorter.status.ready" : key);
    }

    private int statusColor() {
        // Codes not listed, including 3, take the default colour.
        return switch (menu.statusCode()) {
            case 0 -> PROGRESS;
            case 1, 2 -> PANEL_DARK;
            case 4 -> 0xFFD3A33A;
            default -> 0xFFB45B4A;
        };
    }

    private MachineScreenStyle.StatLine[] statLines() {
        // Stat indices on the menu; -1 reads the rule capacity instead.
        int[] indices = {11, 12, 13, -1};
        MachineScreenStyle.StatLine[] lines = new MachineScreenStyle.StatLine[STAT_TYPES.length];
        for (int index = 0; index < lines.length; index++) {
            // The -1 entry reads ruleCapacity; the others read menu stats by index.
            double value = indices[index] < 0 ? menu.ruleCapacity() : menu.statValue(indices[index]);
            // Capacity stats are marked integral; this is also what keeps them from counting as
            // enhanced below.
            boolean integral = STAT_TYPES[index] == MachineStat.ENERGY_CAPACITY
                    || STAT_TYPES[index] == MachineStat.RULE_CAPACITY;
            // Energy usage counts as improved below 0.999, since lower is better, and speed above
            // 1.001. Speed 1.2 or usage 0.8 is marked, and exactly 1.0 is not, with room for small
            // rounding error.
            boolean enhanced = STAT_TYPES[index] == MachineStat.ENERGY_USAGE
                    ? value < 0.999
                    : !integral && value > 1.001;
            lines[index] = MachineScreenStyle.statLine(Component.translatable(STAT_LABEL_KEYS[index]),
                    MachineScreenStyle.statValue(STAT_TYPES[index], value), value, integral, enhanced,
                    MachineScreenStyle.statLayerTooltip(menu.getSlot(menu.refinementTargetSlot()).getItem(), STAT_TYPES[index], value)).withStat(STAT_TYPES[index]);
        }
        return lines;
    }

    // ------------------------------------------------------------------ rule page

    private SorterRules rules() {
        // Read fresh from the menu on every call, so code following commit sees the list it just
        // applied.
        return menu.sorterRules();
    }

    private SorterRule selected() {
        List<SorterRule> list = rules().rules();
        // Out-of-range indices return null, for example after the last rule is removed and
        // selectedRule still points past the end.
        return selectedRule >= 0 && selectedRule < list.size() ? list.get(selectedRule) : null;
    }

    /** Applies the rules to the local menu and sends them to the server for this container. */
    private void commit(SorterRules next) {
        // Applying locally first lets the next lines in the same action, such as addRule's
        // selectedRule = size - 1, see the new list immediately.
        menu.applySorterRules(next);
        PacketDistributor.sendToServer(new SorterRulesPayload(menu.containerId, next));
    }

    private void edit(SorterRule rule) {
        // Does nothing without a selection, so editor callbacks never write to index -1.
        if (selectedRule >= 0) {
            commit(rules().withRule(selectedRule, rule));
        }
    }

    private void renderRules(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Hits are added in order: list, then editor or picker, then footer. Where regions
        // overlap, the list wins.
        hits.clear();
        renderRuleList(guiGraphics);
        // With picking set but no rule selected, the editor is drawn instead, and it shows the
        // empty-selection text.
        if (picking && selected() != null) {
            renderPicker(guiGraphics);
        } else {
            renderEditor(guiGraphics);
        }
        renderFooter(guiGraphics);
    }

    private void renderRuleList(GuiGraphics guiGraphics) {
        int x = leftPos + LIST_X;
        int y = topPos + LIST_Y;
        guiGraphics.fill(x - 1, y - 1, x + LIST_WIDTH + 1, y + VISIBLE_ROWS * ROW_HEIGHT + 1, WELL);
        List<SorterRule> list = rules().rules();
        int capacity = menu.ruleCapacity();
        // Enabled rules are counted across every index, including rows scrolled out of view, which
        // is why counting happens before the visibility skip.
        int enabledSeen = 0;
        for (int index = 0; index < list.size(); index++) {
            SorterRule rule = list.get(index);
            if (rule.enabled()) {
                enabledSeen++;
            }
            int row = index - listScroll;
            if (row < 0 || row >= VISIBLE_ROWS) {
                continue;
            }
            int rowY = y + row * ROW_HEIGHT;
            // The index is copied into an effectively final local for the hit lambdas.
            int rowIndex = index;
            guiGraphics.fill(x, rowY, x + LIST_WIDTH, rowY + ROW_HEIGHT - 1,
                    index == selectedRule ? ROW_SELECTED : ROW);
            guiGraphics.fill(x + 1, rowY + 1, x + 4, rowY + ROW_HEIGHT - 2,
                    rule.route() == SorterRule.Route.PASS ? PASS : REJECT);
            // A 2 px strip on the row's right edge marks the rule the menu reports as lastRule.
            if (index == menu.lastRule()) {
                guiGraphics.fill(x + LIST_WIDTH - 3, rowY + 1, x + LIST_WIDTH - 1, rowY + ROW_HEIGHT - 2, PROGRESS);
            }
            // Rules beyond the programmable capacity are shown muted.
            int textColor = rule.enabled() && enabledSeen <= capacity ? TEXT : TEXT_MUTED;
            // With capacity 2 and rules 1, 3 and 4 enabled, rules 1 and 3 draw in normal text and
            // 4 is muted; disabled rules are always muted. The label number is 1-based.
            String label = (index + 1) + " " + summary(rule).getString();
            guiGraphics.drawString(font, clip(label, LIST_WIDTH - 20), x + 6, rowY + 3, textColor, false);
            renderCheck(guiGraphics, x + LIST_WIDTH - 14, rowY + 2, rule.enabled());
            // The checkbox column is 10 px wide and abuts the 96 px selection region, so a click
            // does one or the other.
            hits.add(new Hit(x + LIST_WIDTH - 14, rowY, 10, ROW_HEIGHT - 1,
                    () -> toggleEnabled(rowIndex),
                    Component.translatable(rule.enabled() ? "cyvazo.affix_sorter.rule.disable"
                            : "cyvazo.affix_sorter.rule.enable")));
            // Selecting a row also closes the picker so the editor shows the new rule.
            hits.add(new Hit(x, rowY, LIST_WIDTH - 14, ROW_HEIGHT - 1, () -> {
                selectedRule = rowIndex;
                picking = false;
            }, describe(rule)));
        }
        int buttonY = y + VISIBLE_ROWS * ROW_HEIGHT + 4;
        button(guiGraphics, x, buttonY, 20, "+", Component.translatable("cyvazo.affix_sorter.rule.add"), this::addRule);
        // Removal is followed by a clamped selection. Removing the only rule gives min(0, -1) =
        // -1, no selection; removing index 3 of 4 leaves index 2 selected.
        button(guiGraphics, x + 24, buttonY, 20, "-", Component.translatable("cyvazo.affix_sorter.rule.remove"), () -> {
            if (selected() != null) {
                commit(rules().withRemoved(selectedRule));
                selectedRule = Math.min(selectedRule, rules().rules().size() - 1);
            }
        });
        button(guiGraphics, x + 48, buttonY, 20, "\u2191", Component.translatable("cyvazo.affix_sorter.rule.up"), () -> move(-1));
        button(guiGraphics, x + 72, buttonY, 20, "\u2193", Component.translatable("cyvazo.affix_sorter.rule.down"), () -> move(1));
        SorterRule.Route fallback = rules().fallback();
        Component fallbackLabel = Component.translatable("cyvazo.affix_sorter.fallback." + fallback.getSerializedName());
        int fallbackX = x;
        int fallbackY = buttonY + 14;
        int width = LIST_WIDTH;
        guiGraphics.fill(fallbackX, fallbackY, fallbackX + width, fallbackY + 12,
                fallback == SorterRule.Route.PASS ? PASS : REJECT);
        guiGraphics.drawString(font, clip(fallbackLabel.getString(), width - 4), fallbackX + 3, fallbackY + 2, 0xFFFFFFFF, false);
        // Clicking the fallback bar commits the opposite route as the fallback.
        hits.add(new Hit(fallbackX, fallbackY, width, 12,
                () -> commit(rules().withFallback(fallback.toggled())),
                Component.translatable("cyvazo.affix_sorter.fallback.hint")));
    }

    private void addRule() {
        // The screen refuses to add beyond 32 rules.
        if (rules().rules().size() >= 32) {
            return;
        }
        // A new rule starts enabled only while enabled rules are under capacity; otherwise it is
        // added disabled.
        SorterRule rule = rules().enabledCount() < menu.ruleCapacity()
                ? SorterRule.DEFAULT : SorterRule.DEFAULT.withEnabled(false);
        commit(rules().withAdded(rule));
        selectedRule = rules().rules().size() - 1;
        // Scrolls so the new rule is the last visible row: a new index 15 gives listScroll 3,
        // showing rows 3 to 15.
        listScroll = Math.max(0, selectedRule - VISIBLE_ROWS + 1);
    }

    private void move(int direction) {
        if (selected() != null) {
            commit(rules().withMoved(selectedRule, direction));
            // The selection follows the moved rule, clamped to the list, so moving the first rule
            // up keeps index 0 selected.
            selectedRule = Math.max(0, Math.min(rules().rules().size() - 1, selectedRule + direction));
        }
    }

    private void toggleEnabled(int index) {
        SorterRule rule = rules().rules().get(index);
        // Enabling is blocked once enabled rules reach capacity; disabling is always allowed.
        if (!rule.enabled() && rules().enabledCount() >= menu.ruleCapacity()) {
            return; // over the programmable budget
        }
        commit(rules().withRule(index, rule.withEnabled(!rule.enabled())));
    }

    private void renderEditor(GuiGraphics guiGraphics) {
        int x = leftPos + EDITOR_X;
        int y = topPos + LIST_Y;
        SorterRule rule = selected();
        if (rule == null) {
            guiGraphics.drawWordWrap(font, Component.translatable("cyvazo.affix_sorter.rule.none"),
                    x, y + 4, EDITOR_WIDTH, TEXT_MUTED);
            return;
        }

        int row = y;
        // The route chip and the pulse chip each toggle one field through edit.
        chip(guiGraphics, x, row, 70,
                Component.translatable("cyvazo.affix_sorter.route." + rule.route().getSerializedName()),
                rule.route() == SorterRule.Route.PASS ? PASS : REJECT,
                Component.translatable("cyvazo.affix_sorter.route.hint"),
                () -> edit(rule.withRoute(rule.route().toggled())));
        chip(guiGraphics, x + 74, row, 70,
                Component.translatable("cyvazo.affix_sorter.pulse"),
                rule.pulse() ? PROGRESS : PANEL_DARK,
                Component.translatable("cyvazo.affix_sorter.pulse.hint"),
                () -> edit(rule.withPulse(!rule.pulse())));
        row += LINE + 1;

        label(guiGraphics, "cyvazo.affix_sorter.cond.items", x, row);
        int itemX = x + LABEL_WIDTH;
        // Item icons sit 16 px apart and 4 px above the row, and clicking one removes that item.
        for (int index = 0; index < rule.items().size(); index++) {
            Item item = rule.items().get(index);
            int slotX = itemX + index * 16;
            guiGraphics.renderFakeItem(new ItemStack(item), slotX, row - 4);
            // Captures this icon's index; the lambda rebuilds the list from the rule as drawn this
            // frame.
            int removed = index;
            hits.add(new Hit(slotX, row - 4, 16, 16, () -> {
                List<Item> next = new ArrayList<>(rule.items());
                next.remove(removed);
                edit(rule.withItems(next, rule.tag()));
            }, Component.translatable("cyvazo.affix_sorter.cond.item_remove", new ItemStack(item).getHoverName())));
        }
        // Up to six items; the add button follows the last icon and takes the item in the input
        // slot.
        if (rule.items().size() < 6) {
            button(guiGraphics, itemX + rule.items().size() * 16 + 2, row - 1, 12, "+",
                    Component.translatable("cyvazo.affix_sorter.cond.item_add"), () -> addInputItem(rule));
        }
        row += LINE + 2;

        label(guiGraphics, "cyvazo.affix_sorter.cond.tag", x, row);
        // Shows the full tag id, or the translated "any" text when the rule has no tag.
        String tagText = rule.tag().map(ResourceLocation::toString)
                .orElseGet(() -> Component.translatable("cyvazo.affix_sorter.any").getString());
        chip(guiGraphics, x + LABEL_WIDTH, row, EDITOR_WIDTH - LABEL_WIDTH,
                Component.literal(tagText), PANEL_DARK,
                Component.translatable("cyvazo.affix_sorter.cond.tag_hint"),
                () -> cycleTag(rule));
        row += LINE;

        label(guiGraphics, "cyvazo.affix_sorter.cond.stage", x, row);
        // The min stepper's up step stops at maxStage, and the max stepper's down step stops at
        // minStage. With both at 2, those two buttons leave the pair unchanged.
        stepper(guiGraphics, x + LABEL_WIDTH, row, String.valueOf(rule.minStage()),
                () -> edit(rule.withStages(rule.minStage() - 1, rule.maxStage())),
                () -> edit(rule.withStages(Math.min(rule.maxStage(), rule.minStage() + 1), rule.maxStage())));
        stepper(guiGraphics, x + LABEL_WIDTH + 60, row, String.valueOf(rule.maxStage()),
                () -> edit(rule.withStages(rule.minStage(), Math.max(rule.minStage(), rule.maxStage() - 1))),
                () -> edit(rule.withStages(rule.minStage(), rule.maxStage() + 1)));
        row += LINE;

        label(guiGraphics, "cyvazo.affix_sorter.cond.rarity", x, row);
        for (Rarity rarity : Rarity.values()) {
            boolean on = rule.rarities().contains(rarity);
            // Rarity chips are 41 px wide at a 43 px pitch; chips of selected rarities take their
            // rarity colour.
            int chipX = x + LABEL_WIDTH + rarity.ordinal() * 43;
            chip(guiGraphics, chipX, row, 41, Component.translatable(rarity.translationKey()).copy(),
                    on ? RARITY_COLORS[rarity.ordinal()] : PANEL_DARK,
                    Component.translatable("cyvazo.affix_sorter.cond.rarity_hint"),
                    () -> {
                        // Toggles this rarity's membership in a copy of the list.
                        List<Rarity> next = new ArrayList<>(rule.rarities());
                        if (on) {
                            next.remove(rarity);
                        } else {
                            next.add(rarity);
                        }
                        edit(rule.withRarities(next));
                    });
        }
        row += LINE + 1;

        label(guiGraphics, "cyvazo.affix_sorter.cond.affixes", x, row);
        // The at-least stepper appears only when the rule has affix conditions.
        if (!rule.affixes().isEmpty()) {
            stepper(guiGraphics, x + LABEL_WIDTH + 8, row,
                    Component.translatable("cyvazo.affix_sorter.cond.at_least", rule.minAffixMatches()).getString(),
                    () -> edit(rule.withAffixes(rule.affixes(), rule.minAffixMatches() - 1)),
                    () -> edit(rule.withAffixes(rule.affixes(), rule.minAffixMatches() + 1)));
        }
        // Up to six affix conditions. The add button opens the picker with a reset scroll and
        // empty query, and focuses the search box both as the screen's focused listener and in the
        // box itself.
        if (rule.affixes().size() < 6) {
            button(guiGraphics, x + EDITOR_WIDTH - 12, row - 1, 12, "+",
                    Component.translatable("cyvazo.affix_sorter.cond.affix_add"), () -> {
                        picking = true;
                        pickerScroll = 0;
                        search.setValue("");
                        setFocused(search);
                        search.setFocused(true);
                    });
        }
        row += LINE;

        // Looked up by affix id for display names; an id missing from the catalog is shown raw.
        Map<String, ModifierDefinition> known = affixCatalog(rule);
        for (int index = 0; index < rule.affixes().size(); index++) {
            SorterRule.AffixCondition condition = rule.affixes().get(index);
            int conditionIndex = index;
            ModifierDefinition definition = known.get(condition.affixId());
            String name = definition == null ? condition.affixId()
                    : affixLabel(definition).getString();
            guiGraphics.drawString(font, clip(name, EDITOR_WIDTH - 60), x + 2, row, TEXT, false);
            // A minimum tier of 0 or less reads as "any"; otherwise, for example, 3 reads "T3+".
            String tier = condition.minTier() <= 0 ? Component.translatable("cyvazo.affix_sorter.any").getString()
                    : "T" + condition.minTier() + "+";
            stepper(guiGraphics, x + EDITOR_WIDTH - 54, row, tier,
                    () -> editAffix(rule, conditionIndex,
                            new SorterRule.AffixCondition(condition.affixId(), condition.minTier() - 1)),
                    () -> editAffix(rule, conditionIndex,
                            new SorterRule.AffixCondition(condition.affixId(), condition.minTier() + 1)));
            button(guiGraphics, x + EDITOR_WIDTH - 10, row - 1, 10, "x",
                    Component.translatable("cyvazo.affix_sorter.cond.affix_remove"), () -> {
                        List<SorterRule.AffixCondition> next = new ArrayList<>(rule.affixes());
                        next.remove(conditionIndex);
                        edit(rule.withAffixes(next, rule.minAffixMatches()));
                    });
            row += AFFIX_LINE;
        }

        // Keeps the threshold row at least y + 162 (90 + 4 + 66 + 2) so it stays put with few
        // conditions and moves down only when the affix rows reach it.
        row = Math.max(row, y + 90 + 4 + 66 + 2);
        stepperLabeled(guiGraphics, x, row, "cyvazo.affix_sorter.cond.quality", rule.minQuality(),
                () -> edit(rule.withThresholds(rule.minQuality() - 1, rule.minRefinementPotential(), rule.minUniqueQuality())),
                () -> edit(rule.withThresholds(rule.minQuality() + 1, rule.minRefinementPotential(), rule.minUniqueQuality())));
        stepperLabeled(guiGraphics, x + 80, row, "cyvazo.affix_sorter.cond.rp", rule.minRefinementPotential(),
                () -> edit(rule.withThresholds(rule.minQuality(), rule.minRefinementPotential() - 1, rule.minUniqueQuality())),
                () -> edit(rule.withThresholds(rule.minQuality(), rule.minRefinementPotential() + 1, rule.minUniqueQuality())));
        // Unique quality steps by 5, while quality and refinement potential step by 1.
        stepperLabeled(guiGraphics, x + 140, row, "cyvazo.affix_sorter.cond.unique", rule.minUniqueQuality(),
                () -> edit(rule.withThresholds(rule.minQuality(), rule.minRefinementPotential(), rule.minUniqueQuality() - 5)),
                () -> edit(rule.withThresholds(rule.minQuality(), rule.minRefinementPotential(), rule.minUniqueQuality() + 5)));
        row += LINE;

        // The two state chips split the editor width, 105 px each, with the second starting at x +
        // 109. Each click advances its StateMatch with next().
        chip(guiGraphics, x, row, EDITOR_WIDTH / 2 - 2,
                stateLabel("corrupted", rule.corrupted()), PANEL_DARK,
                Component.translatable("cyvazo.affix_sorter.cond.corrupted_hint"),
                () -> edit(rule.withStates(rule.corrupted().next(), rule.mirrored())));
        chip(guiGraphics, x + EDITOR_WIDTH / 2 + 2, row, EDITOR_WIDTH / 2 - 2,
                stateLabel("mirrored", rule.mirrored()), PANEL_DARK,
                Component.translatable("cyvazo.affix_sorter.cond.mirrored_hint"),
                () -> edit(rule.withStates(rule.corrupted(), rule.mirrored().next())));
    }

    /**
     * Replaces one condition in a copy and keeps the current minimum match count.
     */
    private void editAffix(SorterRule rule, int index, SorterRule.AffixCondition condition) {
        List<SorterRule.AffixCondition> next = new ArrayList<>(rule.affixes());
        next.set(index, condition);
        edit(rule.withAffixes(next, rule.minAffixMatches()));
    }

    private void addInputItem(SorterRule rule) {
        // Slot 0 is read as the input slot. An empty input, or an item already listed, changes
        // nothing.
        ItemStack input = menu.getSlot(0).getItem();
        if (!input.isEmpty() && !rule.items().contains(input.getItem())) {
            List<Item> next = new ArrayList<>(rule.items());
            next.add(input.getItem());
            edit(rule.withItems(next, rule.tag()));
        }
    }

    /** Cycle the condition tag through the tags of the rule's items (or the input item), then none. */
    private void cycleTag(SorterRule rule) {
        List<ResourceLocation> candidates = new ArrayList<>();
        ItemStack input = menu.getSlot(0).getItem();
        // Tags come from the rule's items or, when it has none, from a non-empty input; with
        // neither, the candidates stay empty and the tag is cleared below.
        List<Item> sources = rule.items().isEmpty() && !input.isEmpty() ? List.of(input.getItem()) : rule.items();
        for (Item item : sources) {
            // Each item's tags are sorted by id text and skipped if already collected, so the
            // order is item order, then alphabetical.
            BuiltInRegistries.ITEM.wrapAsHolder(item).tags()
                    .map(TagKey::location)
                    .filter(tag -> !candidates.contains(tag))
                    .sorted(Comparator.comparing(ResourceLocation::toString))
                    .forEach(candidates::add);
        }
        if (candidates.isEmpty()) {
            edit(rule.withItems(rule.items(), Optional.empty()));
            return;
        }
        // The cursor runs over 0..size, with the extra position meaning no tag. With two
        // candidates it moves 0 -> 1 (second tag) -> 2 (none) -> 0 (first tag).
        tagCursor = (tagCursor + 1) % (candidates.size() + 1);
        edit(rule.withItems(rule.items(), tagCursor == candidates.size()
                ? Optional.empty() : Optional.of(candidates.get(tagCursor))));
    }

    private void renderPicker(GuiGraphics guiGraphics) {
        int x = leftPos + EDITOR_X;
        int y = topPos + LIST_Y + 14;
        SorterRule rule = selected();
        // The query is lowercased and matched as a substring of each lowercased affix label.
        String query = search.getValue().toLowerCase(Locale.ROOT);
        // Leaves out affixes the rule already uses and sorts the rest by label.
        List<ModifierDefinition> options = AffixSorterScreen.affixCatalog(rule).values().stream()
                .filter(option -> rule.affixes().stream().noneMatch(known -> known.affixId().equals(option.id())))
                .filter(option -> query.isEmpty() || affixLabel(option).getString().toLowerCase(Locale.ROOT).contains(query))
                .sorted(Comparator.comparing(option -> affixLabel(option).getString()))
                .toList();
        // Caps scrolling so the last page is full: 30 options with 12 rows allow pickerScroll up
        // to 18.
        pickerScroll = Math.min(pickerScroll, Math.max(0, options.size() - PICKER_ROWS));
        guiGraphics.fill(x - 1, y - 1, x + EDITOR_WIDTH + 1, y + PICKER_ROWS * 13 + 1, WELL);
        // Stops at PICKER_ROWS rows or at the end of the options, whichever comes first.
        for (int row = 0; row < PICKER_ROWS && pickerScroll + row < options.size(); row++) {
            ModifierDefinition definition = options.get(pickerScroll + row);
            int rowY = y + row * 13;
            guiGraphics.fill(x, rowY, x + EDITOR_WIDTH, rowY + 12, ROW);
            guiGraphics.drawString(font, clip(affixLabel(definition).getString(), EDITOR_WIDTH - 6),
                    x + 3, rowY + 3, TEXT, false);
            // Clicking an option adds it with minimum tier 0, then closes the picker and unfocuses
            // the search box.
            hits.add(new Hit(x, rowY, EDITOR_WIDTH, 12, () -> {
                List<SorterRule.AffixCondition> next = new ArrayList<>(rule.affixes());
                next.add(new SorterRule.AffixCondition(definition.id(), 0));
                edit(rule.withAffixes(next, rule.minAffixMatches()));
                picking = false;
                search.setFocused(false);
            }, MachineModifierText.definitionStats(definition)));
        }
        // The null tooltip means the tooltip loop in render skips this button.
        button(guiGraphics, x + EDITOR_WIDTH - 40, y + PICKER_ROWS * 13 + 3, 40,
                Component.translatable("gui.cancel").getString(), null, () -> {
                    picking = false;
                    search.setFocused(false);
                });
    }

    private void renderFooter(GuiGraphics guiGraphics) {
        int enabled = rules().enabledCount();
        // Cost uses the enabled count capped at capacity, and the hint uses one more rule: with 5
        // enabled and capacity 3, the costs for 3 and 4 rules are shown.
        long perItem = AffixSorterCosts.sorterFePerItem(Math.min(enabled, menu.ruleCapacity()));
        long nextRule = AffixSorterCosts.sorterFePerItem(Math.min(enabled, menu.ruleCapacity()) + 1);
        Component footer = Component.translatable("cyvazo.affix_sorter.footer", enabled, menu.ruleCapacity(),
                CompactValueText.energyAmount(perItem));
        int x = leftPos + EDITOR_X;
        int y = topPos + imageHeight - 12;
        guiGraphics.drawString(font, footer, x, y, TEXT, false);
        // The no-op action makes this region exist only for its tooltip; it still absorbs clicks
        // on the footer.
        hits.add(new Hit(x, y - 1, font.width(footer), 10, () -> {},
                Component.translatable("cyvazo.affix_sorter.footer.hint", CompactValueText.energyAmount(nextRule))));
    }

    // ------------------------------------------------------------------ catalog

    private static Map<String, ModifierDefinition> affixCatalog(SorterRule rule) {
        List<ModifierEligibilityProfile> profiles = new ArrayList<>();
        // Profiles come from the rule's items, skipping items that have none; with no rule, no
        // items or no profiles, every profile is used.
        if (rule != null && !rule.items().isEmpty()) {
            for (Item item : rule.items()) {
                ModifierEligibilityProfile profile = RefinementTargets.eligibilityProfile(new ItemStack(item));
                if (profile != null) {
                    profiles.add(profile);
                }
            }
        }
        if (profiles.isEmpty()) {
            profiles = ModifierEligibilityProfiles.allProfiles();
        }
        Map<String, ModifierDefinition> definitions = new LinkedHashMap<>();
        for (ModifierEligibilityProfile profile : profiles) {
            // Prefix definitions are gathered before suffix definitions within each profile.
            // putIfAbsent keeps the first definition per id, and LinkedHashMap keeps first-seen
            // order.
            for (ModifierSlot slot : List.of(ModifierSlot.PREFIX, ModifierSlot.SUFFIX)) {
                for (ModifierDefinition definition : profile.rollableDefinitions(slot)) {
                    definitions.putIfAbsent(definition.id(), definition);
                }
            }
        }
        return definitions;
    }

    private static MutableComponent affixLabel(ModifierDefinition definition) {
        // Produces "name (stat)", used for the picker rows, search matching and condition names.
        return MachineModifierText.displayName(definition)
                .append(" (").append(Component.translatable(definition.stat().translationKey())).append(")");
    }

    // ------------------------------------------------------------------ rendering helpers

    private static Component summary(SorterRule rule) {
        List<String> parts = new ArrayList<>();
        if (!rule.items().isEmpty()) {
            // The first item's name plus a count of the rest, so three items read "Name +2". A tag
            // is shown only when the rule lists no items.
            parts.add(new ItemStack(rule.items().getFirst()).getHoverName().getString()
                    + (rule.items().size() > 1 ? " +" + (rule.items().size() - 1) : ""));
        } else if (rule.tag().isPresent()) {
            parts.add("#" + rule.tag().get().getPath());
        }
        if (!rule.rarities().isEmpty()) {
            parts.add(rule.rarities().stream()
                    .map(rarity -> Component.translatable(rarity.translationKey()).getString().substring(0, 1))
                    .reduce("", String::concat));
        }
        if (!rule.affixes().isEmpty()) {
            // Reads as minimum matches over condition count, e.g. "2/3A".
            parts.add(rule.minAffixMatches() + "/" + rule.affixes().size() + "A");
        }
        if (rule.minQuality() > 0) {
            parts.add("Q" + rule.minQuality());
        }
        // A rule with no summarised condition shows the translated "anything" text.
        return parts.isEmpty() ? Component.translatable("cyvazo.affix_sorter.rule.anything")
                : Component.literal(String.join(" ", parts));
    }

    private static Component describe(SorterRule rule) {
        return Component.translatable("cyvazo.affix_sorter.rule.describe",
                Component.translatable("cyvazo.affix_sorter.route." + rule.route().getSerializedName()),
                summary(rule));
    }

    private Component stateLabel(String key, SorterRule.StateMatch match) {
        // Builds the key from the state name and the match's serialized name.
        return Component.translatable("cyvazo.affix_sorter.cond." + key + "." + match.getSerializedName());
    }

    private void label(GuiGraphics guiGraphics, String key, int x, int y) {
        // The 1 px offset lines labels up with chip and stepper text.
        guiGraphics.drawString(font, Component.translatable(key), x, y + 1, TEXT_MUTED, false);
    }

    private void chip(GuiGraphics guiGraphics, int x, int y, int width, Component text, int color, Component tooltip, Runnable action) {
        // A chip is a 10 px tall bordered bar with white, shadowed, clipped text; it registers its
        // own hit.
        guiGraphics.fill(x, y, x + width, y + 10, 0xFF373737);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 9, color);
        guiGraphics.drawString(font, clip(text.getString(), width - 4), x + 2, y + 1, 0xFFFFFFFF, true);
        hits.add(new Hit(x, y, width, 10, action, tooltip));
    }

    private void button(GuiGraphics guiGraphics, int x, int y, int width, String text, Component tooltip, Runnable action) {
        // An 11 px tall light button with centred text; it registers its own hit, so drawing is
        // what makes it clickable.
        guiGraphics.fill(x, y, x + width, y + 11, 0xFF373737);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 10, PANEL_LIGHT);
        guiGraphics.drawString(font, text, x + (width - font.width(text)) / 2, y + 2, TEXT, false);
        hits.add(new Hit(x, y, width, 11, action, tooltip));
    }

    /** Minus button, value text, plus button. */
    private void stepper(GuiGraphics guiGraphics, int x, int y, String value, Runnable down, Runnable up) {
        button(guiGraphics, x, y - 1, 9, "-", null, down);
        guiGraphics.drawString(font, value, x + 11, y + 1, TEXT, false);
        // The plus button sits after the value text, which is given at least 16 px, so a short
        // value like "3" puts it at x + 29.
        button(guiGraphics, x + 13 + Math.max(16, font.width(value)), y - 1, 9, "+", null, up);
    }

    private void stepperLabeled(GuiGraphics guiGraphics, int x, int y, String key, int value, Runnable down, Runnable up) {
        Component name = Component.translatable(key);
        guiGraphics.drawString(font, name, x, y + 1, TEXT_MUTED, false);
        stepper(guiGraphics, x + font.width(name) + 2, y, String.valueOf(value), down, up);
    }

    private void renderCheck(GuiGraphics guiGraphics, int x, int y, boolean on) {
        guiGraphics.fill(x, y, x + 9, y + 9, 0xFF373737);
        guiGraphics.fill(x + 1, y + 1, x + 8, y + 8, on ? PROGRESS : PANEL_LIGHT);
    }

    private String clip(String text, int width) {
        if (font.width(text) <= width) {
            return text;
        }
        // Cuts the text short enough to leave room for "...". When the width is smaller than "..."
        // itself, the result is only "...".
        return font.plainSubstrByWidth(text, Math.max(0, width - font.width("..."))) + "...";
    }

    private static int darker(int color) {
        // Halves each colour channel and forces full alpha, so 0xFF4E8A4A becomes 0xFF274525.
        int r = ((color >> 16) & 0xFF) / 2;
        int g = ((color >> 8) & 0xFF) / 2;
        int b = (color & 0xFF) / 2;
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private void renderIconBox(GuiGraphics guiGraphics, int x, int y) {
        int left = leftPos + x;
        int top = topPos + y;
        // Three nested squares: a dark border, a grey ring and a dark well.
        guiGraphics.fill(left, top, left + ICON_SIZE, top + ICON_SIZE, 0xFF373737);
        guiGraphics.fill(left + 1, top + 1, left + ICON_SIZE - 1, top + ICON_SIZE - 1, INPUT_FACE);
        guiGraphics.fill(left + 2, top + 2, left + ICON_SIZE - 2, top + ICON_SIZE - 2, WELL);
    }

    private void renderSlotFrame(GuiGraphics guiGraphics, int x, int y) {
        int left = leftPos + x;
        int top = topPos + y;
        // An 18 px frame with a light inner ring around a darker 14 px interior.
        guiGraphics.fill(left, top, left + 18, top + 18, 0xFF373737);
        guiGraphics.fill(left + 1, top + 1, left + 17, top + 17, 0xFFE0E0E0);
        guiGraphics.fill(left + 2, top + 2, left + 16, top + 16, PANEL_DARK);
    }

    private void drawCentered(GuiGraphics guiGraphics, Component label, int centerX, int y) {
        // Centres by subtracting half the label's pixel width from centerX.
        guiGraphics.drawString(font, label, centerX - font.width(label) / 2, y, TEXT_MUTED, false);
    }

}
