/*
 * Client screen for the identifier machine: one beveled panel whose content depends on the tab
 * index held by the menu, with tabs 0 to 6 being processing, gear, stats, refinement, mastery,
 * work orders and jewels as assigned in the tab builder. Every render, label, tooltip and input
 * method branches on menu.selectedTab(), so a new tab needs a branch in each. The mastery tab is
 * handed to MasteryScreenSupport, which can enlarge the panel, so updateImageSizeForSelectedTab
 * recomputes imageWidth, imageHeight, leftPos and topPos on init, on every tab change and whenever
 * the support reports a geometry change. Tab changes are applied to the menu locally and also sent
 * to the server as an inventory button click.
 */
package com.cyvazo.client.screen;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.blockentity.IdentifierBlockEntity;
import com.cyvazo.content.menu.IdentifierMenu;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.progression.MachineMasteryFamily;
import com.cyvazo.rpg.progression.MegaPassiveNode;
import com.cyvazo.rpg.progression.MegaPassiveTree;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class IdentifierScreen extends AbstractContainerScreen<IdentifierMenu> implements MachineTabs.Host {
    /**
     * Panel size for every tab except the expanded mastery view; updateImageSizeForSelectedTab
     * falls back to these values.
     */
    private static final int BASE_IMAGE_WIDTH = 240;
    private static final int BASE_IMAGE_HEIGHT = 200;
    /**
     * Colours are packed ARGB with alpha 0xFF, so every fill drawn with them is fully opaque.
     */
    private static final int PANEL = 0xFFC6C6C6;
    private static final int PANEL_DARK = 0xFF8B8B8B;
    private static final int PANEL_LIGHT = 0xFFE9E9E9;
    private static final int TEXT = 0xFF3F3F3F;
    private static final int TEXT_MUTED = 0xFF6B6B6B;
    private static final int ENERGY = 0xFFB43B28;
    private static final int FLUID = 0xFF8FD8CC;
    private static final int PROGRESS = 0xFF3F8C86;
    private static final int STAT_ACCENT = 0xFF3F8C86;
    private static final int START_NODE = 0xFF38D857;
    private static final int MASTERY_RING = 0xFF2F5A58;
    /**
     * Stat panel geometry relative to the panel origin; the same values go to the panel draw, its
     * labels and its tooltip so all three stay aligned.
     */
    private static final int STAT_PANEL_X = 8;
    private static final int STAT_PANEL_Y = 18;
    private static final int STAT_PANEL_WIDTH = 224;
    /**
     * Both bars share top and height: the fluid bar spans x 23 to 37 and the energy bar x 44 to
     * 56, from y 22 to 82.
     */
    private static final int BAR_Y = 22;
    private static final int BAR_HEIGHT = 60;
    private static final int FLUID_BAR_X = 23;
    private static final int FLUID_BAR_WIDTH = 14;
    private static final int ENERGY_BAR_X = 44;
    private static final int ENERGY_BAR_WIDTH = 12;
    /**
     * Panel-relative corners of the processing tab slot frames; each frame is 18 pixels square, so
     * the input frame centre is x 80 and the output frame centre is x 158.
     */
    private static final int INPUT_SLOT_X = 71;
    private static final int OUTPUT_SLOT_X = 149;
    private static final int SLOT_Y = 51;
    private static final int CONTAINER_SLOT_X = 21;
    private static final int CONTAINER_SLOT_Y = 85;
    /**
     * Outer rectangle of the progress bar; the fill sits inside a 1-pixel border, leaving at most
     * 48 by 5 pixels.
     */
    private static final int PROGRESS_BAR_X = 94;
    private static final int PROGRESS_BAR_Y = 57;
    private static final int PROGRESS_BAR_WIDTH = 50;
    private static final int PROGRESS_BAR_HEIGHT = 7;
    /**
     * The status and energy icons are 12-pixel boxes on one row, 16 pixels apart.
     */
    private static final int STATUS_ICON_X = 94;
    private static final int ENERGY_ICON_X = 110;
    private static final int ICON_Y = 40;
    private static final int ICON_SIZE = 12;
    /**
     * Parallel to STAT_DATA_INDICES and STAT_TYPES: statLines reads all three arrays at the same
     * index, so they must keep the same length and order.
     */
    private static final String[] STAT_LABEL_KEYS = {
        "cyvazo.stat.processing_speed",
        "cyvazo.stat.energy_usage",
        "cyvazo.stat.fluid_usage",
        "cyvazo.stat.energy_capacity",
        "cyvazo.stat.fluid_transfer"
    };
    /**
     * Menu data indices for each row; capacity reads 14 and transfer reads 13, and statLines
     * treats exactly these two indices as integral.
     */
    private static final int[] STAT_DATA_INDICES = {10, 11, 12, 14, 13};
    private static final MachineStat[] STAT_TYPES = {
        MachineStat.PROCESSING_SPEED,
        MachineStat.ENERGY_USAGE,
        MachineStat.FLUID_USAGE,
        MachineStat.ENERGY_CAPACITY,
        MachineStat.FLUID_TRANSFER
    };
    /**
     * Built once when the class loads, with one entry per node of MegaPassiveTree.TREE, and shared
     * by every instance of this screen.
     */
    static final Map<MegaPassiveNode, ResourceLocation> MASTERY_ICON_TEXTURES = createMasteryIconTextures();

    /**
     * Created last in the constructor; updateImageSizeForSelectedTab checks it for null so it can
     * run before this field is assigned.
     */
    private final MasteryScreenSupport<MegaPassiveNode> masterySupport;
    private final MachineTabs tabs;
    private final WorkOrdersTab workOrdersTab;

    /**
     * Each node's path is textures/gui/mastery/ plus its masteryIconKey plus .png. Map.copyOf
     * returns an unmodifiable map and throws if any key or value is null.
     */
    private static Map<MegaPassiveNode, ResourceLocation> createMasteryIconTextures() {
        Map<MegaPassiveNode, ResourceLocation> textures = new HashMap<>();
        for (MegaPassiveNode node : MegaPassiveTree.TREE.nodes()) {
            textures.put(node, CyvaZo.id("textures/gui/mastery/" + node.masteryIconKey() + ".png"));
        }
        return Map.copyOf(textures);
    }
    /**
     * Sets the base size and inventory label position, then builds the tab strip, the work orders
     * tab and the mastery support, in that order.
     */
    public IdentifierScreen(IdentifierMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = BASE_IMAGE_WIDTH;
        this.imageHeight = BASE_IMAGE_HEIGHT;
        // Places the inventory title just above the player inventory frames, which start at x 38,
        // y 115.
        this.inventoryLabelX = 39;
        this.inventoryLabelY = 104;
        // The argument to each builder call is the tab index, not its position in the chain;
        // orders (5) and jewels (6) also take menu predicates that decide whether the tab is
        // shown.
        this.tabs = MachineTabs.builder(this)
            .processing(0, ModBlocks.IDENTIFIER.get())
            .gear(1)
            .stats(2)
            .refinement(3)
            .mastery(4)
            .jewels(6, menu::jewelsShown)
            .orders(5, menu::workOrdersShown)
            .build();
        // The work orders tab draws with the same teal used for the progress bar.
        this.workOrdersTab = new WorkOrdersTab(menu, PROGRESS);
        this.masterySupport = new MasteryScreenSupport<>(
            MegaPassiveTree.TREE,
            MegaPassiveTree.TREE.nodes(),
            MegaPassiveTree.node(MachineMasteryFamily.IDENTIFIER.startNodeId()),
            MASTERY_ICON_TEXTURES,
            menu,
            new MasteryScreenSupport.Callbacks<>() {
                // Gear never blocks a mastery unlock on this machine.
                @Override
                public boolean gearAllowsUnlock(MegaPassiveNode node) {
                    return true;
                }

                // When the mastery view changes its size, the panel size and position are
                // recomputed so it stays centred.
                @Override
                public void geometryChanged() {
                    updateImageSizeForSelectedTab();
                }

                // Jewel lookups come straight from the menu by index.
                @Override
                public ItemStack socketedJewel(int index) {
                    return menu.jewel(index);
                }
            },
            new MasteryScreenSupport.Palette(
                PANEL_DARK,
                PANEL_LIGHT,
                TEXT,
                PROGRESS,
                FLUID,
                START_NODE,
                MASTERY_RING
            )
        );
    }

    @Override
    public MachineTabs machineTabs() {
        return this.tabs;
    }

    /**
     * The size must be set before super.init, because AbstractContainerScreen.init derives leftPos
     * and topPos from imageWidth and imageHeight.
     */
    @Override
    protected void init() {
        updateImageSizeForSelectedTab();
        super.init();
    }

    /**
     * super.render draws the background, slots and labels; the tooltip layers follow it, so they
     * draw on top.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        renderTooltip(guiGraphics, mouseX, mouseY);
        this.tabs.renderTooltip(guiGraphics, mouseX, mouseY);
        renderValueTooltips(guiGraphics, mouseX, mouseY);
        renderStatTooltips(guiGraphics, mouseX, mouseY);
        // Mastery tooltips need the full panel geometry, because in expanded mode the panel is no
        // longer the base 240 by 200.
        if (this.menu.selectedTab() == 4) {
            this.masterySupport.renderTooltips(guiGraphics, this.font, this.leftPos, this.topPos, this.imageWidth, this.imageHeight, mouseX, mouseY);
        }
        if (this.menu.selectedTab() == 5) {
            List<Component> tooltip = this.workOrdersTab.tooltip(mouseX, mouseY, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
            if (!tooltip.isEmpty()) {
                guiGraphics.renderComponentTooltip(this.font, tooltip, mouseX, mouseY);
            }
        }
        if (this.menu.selectedTab() == 6) {
            List<Component> tooltip = JewelsTab.tooltip(this);
            if (!tooltip.isEmpty()) {
                guiGraphics.renderComponentTooltip(this.font, tooltip, mouseX, mouseY);
            }
        }
        // Unlike the other tab-specific calls, refinement tooltips are invoked on every tab and
        // told by the flag whether tab 3 is active.
        RefinementScreenStyle.renderTooltips(guiGraphics, this.font, this.leftPos, this.topPos, mouseX, mouseY, this.menu.selectedTab() == 3, this.menu.machineTraits(), this.menu);
        GearSlotTooltips.render(this, guiGraphics, this.font, mouseX, mouseY);
    }

    /**
     * Draws the panel, the tab strip, the slot frames for the current tab, then that tab's
     * content; tab 1 adds nothing beyond its frames.
     */
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        renderPanel(guiGraphics);
        tabs.render(guiGraphics, mouseX, mouseY, menu.selectedTab());
        renderSlotFrames(guiGraphics);
        if (this.menu.selectedTab() == 0) {
            renderProcessing(guiGraphics);
        } else if (this.menu.selectedTab() == 2) {
            // The row count comes from a fresh statLines() call, which rebuilds every row from
            // menu data on each frame.
            MachineScreenStyle.renderStatPanel(guiGraphics, this.leftPos, this.topPos, STAT_PANEL_X, STAT_PANEL_Y, STAT_PANEL_WIDTH, statLines().length, STAT_ACCENT);
        } else if (this.menu.selectedTab() == 3) {
            RefinementScreenStyle.render(guiGraphics, this.leftPos, this.topPos, this.menu.machineTraits(), STAT_ACCENT);
        } else if (this.menu.selectedTab() == 4) {
            this.masterySupport.render(guiGraphics, this.leftPos, this.topPos, this.imageWidth, this.imageHeight, mouseX, mouseY);
        } else if (this.menu.selectedTab() == 5) {
            this.workOrdersTab.render(guiGraphics, this.leftPos, this.topPos, this.imageWidth, this.imageHeight, mouseX, mouseY);
        } else if (this.menu.selectedTab() == 6) {
            // The jewels tab receives a callback to renderSlotFrame, so its slots use the same
            // frame style as the rest of the screen.
            JewelsTab.render(guiGraphics, this.font, this.menu, this.leftPos, this.topPos, TEXT, TEXT_MUTED, (px, py) -> renderSlotFrame(guiGraphics, px, py));
        }
    }

    /**
     * Label coordinates are relative to the panel origin. Tabs 2 and 4 omit the inventory title,
     * matching renderSlotFrames, which skips the inventory frames on those tabs.
     */
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, TEXT, false);
        tabs.renderSelectedLabel(guiGraphics, menu.selectedTab(), this.titleLabelX, this.titleLabelY, TEXT_MUTED);
        if (this.menu.selectedTab() != 2 && this.menu.selectedTab() != 4) {
            guiGraphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, TEXT, false);
        }
        if (this.menu.selectedTab() == 0) {
            // Centres are the slot frame x plus 9 (71 + 9 = 80, 149 + 9 = 158), drawn at y 39,
            // above the slots at y 51.
            drawCentered(guiGraphics, Component.translatable("cyvazo.processing.input.tiny"), 80, 39);
            drawCentered(guiGraphics, Component.translatable("cyvazo.processing.output.tiny"), 158, 39);
        } else if (this.menu.selectedTab() == 1) {
            // Centres 64, 100 and 136 are the gear frame x positions 55, 91 and 127 plus 9.
            drawGearLabel(guiGraphics, Component.translatable("cyvazo.gear.battery_cell.short"), 64);
            drawGearLabel(guiGraphics, Component.translatable("cyvazo.gear.fluid_pump.short"), 100);
            drawGearLabel(guiGraphics, Component.translatable("cyvazo.gear.servo.short"), 136);
        } else if (this.menu.selectedTab() == 2) {
            MachineScreenStyle.drawStatPanelLabels(guiGraphics, this.font, Component.translatable("cyvazo.tab.stats"), statLines(), STAT_PANEL_X, STAT_PANEL_Y, STAT_PANEL_WIDTH, STAT_ACCENT);
        } else if (this.menu.selectedTab() == 3) {
            RefinementScreenStyle.drawLabels(guiGraphics, this.font, this.menu.machineTraits(), STAT_ACCENT);
        } else if (this.menu.selectedTab() == 4) {
            this.masterySupport.drawLabels(guiGraphics, this.font, this.imageWidth);
        }
    }

    /**
     * The tab strip is checked first, so a left click on a tab always switches tabs even if it
     * falls on other content. Only the left button reaches the tab, work order, refinement and
     * purge handlers, while the mastery view receives any button.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int tab = this.tabs.tabAt(mouseX, mouseY);
            if (tab >= 0) {
                selectTab(tab);
                return true;
            }
            if (this.menu.selectedTab() == 5 && this.workOrdersTab.mouseClicked(mouseX, mouseY, button, this.leftPos, this.topPos, this.imageWidth, this.imageHeight)) {
                return true;
            }
            if (this.menu.selectedTab() == 3 && RefinementScreenStyle.handleApplyClick(this, this.menu, mouseX, mouseY)) {
                return true;
            }
            // The purge button position (26, BAR_Y + 2) must match renderProcessing and
            // renderValueTooltips, or the click area drifts away from the drawn button.
            if (this.menu.selectedTab() == 0 && FluidPurgeButton.handleClick(
                this.menu,
                this.leftPos,
                this.topPos,
                mouseX,
                mouseY,
                26,
                BAR_Y + 2,
                0
            )) {
                return true;
            }
        }
        if (this.menu.selectedTab() == 4
            && this.masterySupport.mouseClicked(mouseX, mouseY, button, this.leftPos, this.topPos, this.imageWidth, this.imageHeight)) {
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Only the mastery view consumes drags, and only while tab 4 is selected.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.menu.selectedTab() == 4 && this.masterySupport.mouseDragged(mouseX, mouseY, button, this.imageWidth, this.imageHeight)) {
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Unlike the other handlers, a release is offered to the mastery view on every tab, not only
     * tab 4.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (this.masterySupport.mouseReleased(mouseX, mouseY, button, this.leftPos, this.topPos, this.imageWidth, this.imageHeight)) {
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Scrolling goes to the mastery view only on tab 4; otherwise the base screen handles it.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.menu.selectedTab() == 4
            && this.masterySupport.mouseScrolled(mouseX, mouseY, scrollX, scrollY, this.leftPos, this.topPos, this.imageWidth, this.imageHeight)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Keys reach the mastery view first on tab 4; anything it does not consume falls through to
     * the base screen.
     */
    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if ((this.menu.selectedTab() == 4
            && this.masterySupport.keyPressed(key, scan, modifiers, this.imageWidth, this.imageHeight))) {
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    /**
     * Typed characters are offered to the mastery view only on tab 4.
     */
    @Override
    public boolean charTyped(char character, int modifiers) {
        if (this.menu.selectedTab() == 4 && this.masterySupport.charTyped(character)) {
            return true;
        }
        return super.charTyped(character, modifiers);
    }

    /**
     * Clears any mastery drag before switching, then sends the value the menu holds after
     * selectTab rather than the raw argument. It then resizes, and on tab 4 clamps the mastery
     * view to the new size.
     */
    private void selectTab(int tab) {
        this.masterySupport.resetDragging();
        this.menu.selectTab(tab);
        if (this.minecraft != null && this.minecraft.gameMode != null) {
            // The selected tab is sent to the server as a button click offset by 1000000.
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 1000000 + this.menu.selectedTab());
        }
        updateImageSizeForSelectedTab();
        if (this.menu.selectedTab() == 4) {
            this.masterySupport.clampAfterGeometryChange(this.imageWidth, this.imageHeight);
        }
    }

    /**
     * Only an expanded mastery view on tab 4 takes its size from the support, which receives the
     * screen size. Every other case uses 240 by 200. The origin is then centred: a 480-wide screen
     * with a 240-wide panel gives leftPos 120.
     */
    private void updateImageSizeForSelectedTab() {
        if (this.menu.selectedTab() == 4 && this.masterySupport != null && this.masterySupport.expanded()) {
            this.imageWidth = this.masterySupport.imageWidth(BASE_IMAGE_WIDTH, this.width);
            this.imageHeight = this.masterySupport.imageHeight(BASE_IMAGE_HEIGHT, this.height);
        } else {
            this.imageWidth = BASE_IMAGE_WIDTH;
            this.imageHeight = BASE_IMAGE_HEIGHT;
        }
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;
        if (this.masterySupport != null) {
            this.masterySupport.clampAfterGeometryChange(this.imageWidth, this.imageHeight);
        }
    }

    /**
     * Fills the panel, then adds a 1-pixel light edge on the top and left and a dark edge on the
     * right and bottom for a raised look.
     */
    private void renderPanel(GuiGraphics guiGraphics) {
        int x = this.leftPos;
        int y = this.topPos;
        guiGraphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, PANEL);
        guiGraphics.fill(x, y, x + this.imageWidth, y + 1, PANEL_LIGHT);
        guiGraphics.fill(x, y, x + 1, y + this.imageHeight, PANEL_LIGHT);
        guiGraphics.fill(x + this.imageWidth - 1, y, x + this.imageWidth, y + this.imageHeight, PANEL_DARK);
        guiGraphics.fill(x, y + this.imageHeight - 1, x + this.imageWidth, y + this.imageHeight, PANEL_DARK);
    }

    /**
     * The player inventory is 3 rows of 9 frames at x 38 + 18 × column, y 115 + 18 × row, so the
     * last row starts at 151. The hotbar at y 173 leaves a 4-pixel gap after that row ends at 169.
     * These frames are skipped on tabs 2 and 4.
     */
    private void renderSlotFrames(GuiGraphics guiGraphics) {
        int tab = this.menu.selectedTab();
        if (tab == 0) {
            renderSlotFrame(guiGraphics, INPUT_SLOT_X, SLOT_Y);
            renderSlotFrame(guiGraphics, OUTPUT_SLOT_X, SLOT_Y);
            renderSlotFrame(guiGraphics, CONTAINER_SLOT_X, CONTAINER_SLOT_Y);
        } else if (tab == 1) {
            renderSlotFrame(guiGraphics, 55, 47);
            renderSlotFrame(guiGraphics, 91, 47);
            renderSlotFrame(guiGraphics, 127, 47);
        } else if (tab == 3) {
            renderSlotFrame(guiGraphics, 23, 41);
            renderSlotFrame(guiGraphics, 67, 41);
        }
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

    /**
     * The fluid fill rises from the bar's inner bottom with height round(58 × fluidProgress), so
     * 0.5 gives 29 pixels. The energy fill is inset 2 pixels with height round(56 ×
     * energyProgress), and the progress fill is round(48 × processingProgress) wide, drawn in gold
     * while instantFlash is set.
     */
    private void renderProcessing(GuiGraphics guiGraphics) {
        int x = this.leftPos;
        int y = this.topPos;
        guiGraphics.fill(x + FLUID_BAR_X, y + BAR_Y, x + FLUID_BAR_X + FLUID_BAR_WIDTH, y + BAR_Y + BAR_HEIGHT, 0xFF5F5F5F);
        int fluidHeight = Math.round((BAR_HEIGHT - 2) * this.menu.fluidProgress());
        FluidBarRenderer.fill(
            guiGraphics,
            ModFluids.IDENTIFYING_FLUID_SOURCE.get(),
            x + FLUID_BAR_X + 1,
            y + BAR_Y + BAR_HEIGHT - 1 - fluidHeight,
            x + FLUID_BAR_X + FLUID_BAR_WIDTH - 1,
            y + BAR_Y + BAR_HEIGHT - 1,
            FLUID
        );
        // The purge button is drawn over the fluid bar and is told whether the tank holds any
        // fluid.
        FluidPurgeButton.render(guiGraphics, this.leftPos, this.topPos, 26, BAR_Y + 2, this.menu.fluidAmount() > 0);

        guiGraphics.fill(x + ENERGY_BAR_X, y + BAR_Y, x + ENERGY_BAR_X + ENERGY_BAR_WIDTH, y + BAR_Y + BAR_HEIGHT, 0xFF5F5F5F);
        int energyHeight = Math.round((BAR_HEIGHT - 4) * this.menu.energyProgress());
        int energyBottom = y + BAR_Y + BAR_HEIGHT - 2;
        guiGraphics.fill(x + ENERGY_BAR_X + 2, energyBottom - energyHeight, x + ENERGY_BAR_X + ENERGY_BAR_WIDTH - 2, energyBottom, ENERGY);

        guiGraphics.fill(x + PROGRESS_BAR_X, y + PROGRESS_BAR_Y, x + PROGRESS_BAR_X + PROGRESS_BAR_WIDTH, y + PROGRESS_BAR_Y + PROGRESS_BAR_HEIGHT, 0xFF5F5F5F);
        guiGraphics.fill(
            x + PROGRESS_BAR_X + 1,
            y + PROGRESS_BAR_Y + 1,
            x + PROGRESS_BAR_X + 1 + Math.round((PROGRESS_BAR_WIDTH - 2) * this.menu.processingProgress()),
            y + PROGRESS_BAR_Y + PROGRESS_BAR_HEIGHT - 1,
            this.menu.instantFlash() ? 0xFFE8C24A : PROGRESS
        );
        renderIconBox(guiGraphics, STATUS_ICON_X, ICON_Y);
        // A 6-by-6 square inside the status box, coloured by statusCode through statusColor.
        guiGraphics.fill(x + STATUS_ICON_X + 3, y + ICON_Y + 3, x + STATUS_ICON_X + ICON_SIZE - 3, y + ICON_Y + ICON_SIZE - 3, statusColor());
        renderIconBox(guiGraphics, ENERGY_ICON_X, ICON_Y);
        // Four fills, each starting one pixel further left and further down, form a lightning bolt
        // inside the energy icon box.
        int bolt = ENERGY_ICON_X;
        guiGraphics.fill(x + bolt + 6, y + ICON_Y + 2, x + bolt + 9, y + ICON_Y + 3, ENERGY);
        guiGraphics.fill(x + bolt + 5, y + ICON_Y + 3, x + bolt + 8, y + ICON_Y + 6, ENERGY);
        guiGraphics.fill(x + bolt + 4, y + ICON_Y + 6, x + bolt + 7, y + ICON_Y + 7, ENERGY);
        guiGraphics.fill(x + bolt + 3, y + ICON_Y + 7, x + bolt + 6, y + ICON_Y + 10, ENERGY);
    }

    /**
     * Only the processing tab shows value tooltips. The purge button's origin (26, 24) lies inside
     * the fluid bar rectangle, so when its tooltip is drawn the method returns early and the fluid
     * bar tooltip is not drawn as well.
     */
    private void renderValueTooltips(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (this.menu.selectedTab() != 0) {
            return;
        }
        if (FluidPurgeButton.renderTooltip(
            guiGraphics,
            this.font,
            this.leftPos,
            this.topPos,
            mouseX,
            mouseY,
            26,
            BAR_Y + 2,
            Component.translatable("cyvazo.purge.target.identifying_fluid_tank"),
            this.menu.fluidAmount() > 0
                ? Component.translatable("fluid.cyvazo.identifying_fluid")
                : Component.translatable("cyvazo.purge.empty_fluid"),
            this.menu.fluidAmount(),
            this.menu.fluidCapacity()
        )) {
            return;
        }
        CompactValueText.renderTooltipIfHovered(guiGraphics, this.font, this.leftPos, this.topPos, mouseX, mouseY, FLUID_BAR_X, BAR_Y, FLUID_BAR_WIDTH, BAR_HEIGHT,
            Component.translatable(
                "cyvazo.identifier.tooltip.fluid",
                this.menu.fluidAmount(),
                this.menu.fluidCapacity(),
                this.menu.fluidPerItem()
            ));
        CompactValueText.renderTooltipIfHovered(guiGraphics, this.font, this.leftPos, this.topPos, mouseX, mouseY, ENERGY_BAR_X, BAR_Y, ENERGY_BAR_WIDTH, BAR_HEIGHT,
            CompactValueText.exactEnergyAmountPair(this.menu.energy(), this.menu.energyCapacity()));
        // With zero or negative processing ticks, the empty-progress text is shown instead of a
        // progress-over-total pair.
        CompactValueText.renderTooltipIfHovered(guiGraphics, this.font, this.leftPos, this.topPos, mouseX, mouseY, PROGRESS_BAR_X, PROGRESS_BAR_Y, PROGRESS_BAR_WIDTH,
            PROGRESS_BAR_HEIGHT,
            this.menu.processingTicks() <= 0
                ? Component.translatable("cyvazo.recycler.tooltip.progress.empty")
                : Component.translatable("cyvazo.recycler.tooltip.progress", this.menu.progress(), this.menu.processingTicks()));
        CompactValueText.renderTooltipIfHovered(guiGraphics, this.font, this.leftPos, this.topPos, mouseX, mouseY, STATUS_ICON_X, ICON_Y, ICON_SIZE, ICON_SIZE,
            Component.translatable("cyvazo.recycler.tooltip.status", statusText()));
        CompactValueText.renderTooltipIfHovered(guiGraphics, this.font, this.leftPos, this.topPos, mouseX, mouseY, ENERGY_ICON_X, ICON_Y, ICON_SIZE, ICON_SIZE,
            Component.translatable("cyvazo.identifier.tooltip.energy",
                CompactValueText.energyRate(this.menu.energyPerTick()),
                CompactValueText.energyAmount(this.menu.energyPerItem())));
    }

    private void renderStatTooltips(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (this.menu.selectedTab() == 2) {
            MachineScreenStyle.renderStatPanelTooltip(guiGraphics, this.font, this.leftPos, this.topPos, mouseX, mouseY, STAT_PANEL_X, STAT_PANEL_Y, STAT_PANEL_WIDTH, statLines());
        }
    }

    /**
     * An empty key from statusKey falls back to the ready text.
     */
    private Component statusText() {
        String key = IdentifierBlockEntity.statusKey(this.menu.statusCode());
        return Component.translatable(key.isEmpty() ? "cyvazo.identifier.status.ready" : key);
    }

    /**
     * Code 0 uses the progress teal, 1 and 2 dark grey, 3 and 5 amber; 4 and every other value,
     * negatives included, get red-brown.
     */
    private int statusColor() {
        return switch (this.menu.statusCode()) {
            case 0 -> PROGRESS;
            case 1, 2 -> PANEL_DARK;
            case 3, 5 -> 0xFFD3A33A;
            default -> 0xFFB45B4A;
        };
    }

    /**
     * Builds one row per entry of the parallel stat arrays. A non-integral row is marked enhanced
     * when it is better than 1.0 by more than 0.001: usage stats at 0.95 qualify because lower is
     * better, and processing speed at 1.0005 does not. Each row's layer tooltip uses the item in
     * the refinement target slot.
     */
    private MachineScreenStyle.StatLine[] statLines() {
        MachineScreenStyle.StatLine[] lines = new MachineScreenStyle.StatLine[STAT_LABEL_KEYS.length];
        for (int index = 0; index < lines.length; index++) {
            double value = this.menu.statValue(STAT_DATA_INDICES[index]);
            boolean integral = STAT_DATA_INDICES[index] == 14 || STAT_DATA_INDICES[index] == 13;
            boolean lowerIsBetter = STAT_TYPES[index] == MachineStat.ENERGY_USAGE
                || STAT_TYPES[index] == MachineStat.FLUID_USAGE;
            boolean enhanced = !integral && (lowerIsBetter ? value < 0.999D : value > 1.001D);
            lines[index] = MachineScreenStyle.statLine(
                Component.translatable(STAT_LABEL_KEYS[index]),
                MachineScreenStyle.statValue(STAT_TYPES[index], value),
                value,
                integral,
                enhanced,
                MachineScreenStyle.statLayerTooltip(this.menu.getSlot(this.menu.refinementTargetSlot()).getItem(), STAT_TYPES[index], value)
            ).withStat(STAT_TYPES[index]);
        }
        return lines;
    }

    /**
     * Three nested squares of 12, 10 and 8 pixels, the innermost darkest, at panel-relative
     * coordinates.
     */
    private void renderIconBox(GuiGraphics guiGraphics, int x, int y) {
        int left = this.leftPos + x;
        int top = this.topPos + y;
        guiGraphics.fill(left, top, left + ICON_SIZE, top + ICON_SIZE, 0xFF373737);
        guiGraphics.fill(left + 1, top + 1, left + ICON_SIZE - 1, top + ICON_SIZE - 1, 0xFF5F5F5F);
        guiGraphics.fill(left + 2, top + 2, left + ICON_SIZE - 2, top + ICON_SIZE - 2, 0xFF2F2F2F);
    }

    /**
     * An 18-pixel square with a dark outer ring, a light inner ring and a 14-pixel dark centre.
     */
    private void renderSlotFrame(GuiGraphics guiGraphics, int x, int y) {
        int left = this.leftPos + x;
        int top = this.topPos + y;
        guiGraphics.fill(left, top, left + 18, top + 18, 0xFF373737);
        guiGraphics.fill(left + 1, top + 1, left + 17, top + 17, 0xFFE0E0E0);
        guiGraphics.fill(left + 2, top + 2, left + 16, top + 16, PANEL_DARK);
    }

    /**
     * Subtracts half the text width from the centre, so a 20-pixel label centred at 80 starts at x
     * 70.
     */
    private void drawCentered(GuiGraphics guiGraphics, Component label, int centerX, int y) {
        guiGraphics.drawString(this.font, label, centerX - this.font.width(label) / 2, y, TEXT_MUTED, false);
    }

    /**
     * Every gear label uses the same fixed row and bound, so only the centre x changes between
     * them.
     */
    private void drawGearLabel(GuiGraphics guiGraphics, Component label, int centerX) {
        MachineScreenStyle.drawClippedCentered(guiGraphics, this.font, label, centerX, 35, 34, TEXT_MUTED);
    }
}
