/*
 * Adds the Furnace's readouts to the processing tab of the heated machine screen: a Nitrogen gauge
 * and a heat bar. Both are drawn in renderBg and given tooltips in render, and both read the
 * menu's current values each frame.
 */
package com.cyvazo.client.screen;

import com.cyvazo.content.menu.FurnaceMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The Furnace: the heated machine screen with its heat bar and Nitrogen gauge beside the lanes. */
public class FurnaceScreen extends HeatedMachineScreen<FurnaceMenu> {
    private static final int HEAT_X = 222;
    private static final int HEAT_Y = 28;
    /**
     * The gauge sits 14 px left of the heat bar and 1 px lower, at (208, 29) on the panel.
     */
    private final NitrogenGauge nitrogen = new NitrogenGauge(HEAT_X - 14, HEAT_Y + 1);

    public FurnaceScreen(FurnaceMenu menu, Inventory inventory, Component title) {
        // The slider position comes from FurnaceMenu::heatSlider, and the orders tab is
        // FurnaceMenu.TAB_ORDERS.
        super(menu, inventory, title, FurnaceMenu.TAB_ORDERS, FurnaceMenu::heatSlider);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // The gauge's tooltip is tried first, so only when its call returns false does the 10x52
        // heat-bar rectangle at (222, 28) get checked, and the two tooltips never draw together.
        if (selectedTab() == FurnaceMenu.TAB_PROCESSING
                && !nitrogen.renderTooltip(guiGraphics, font, leftPos, topPos, mouseX, mouseY, menu.nitrogen(), 0, 0)) {
            CompactValueText.renderTooltipIfHovered(guiGraphics, font, leftPos, topPos, mouseX, mouseY, HEAT_X, HEAT_Y,
                    10, 52, Component.translatable("cyvazo.heat.tooltip.heat", menu.heat(), menu.maxHeat()));
        }
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        super.renderBg(guiGraphics, partialTick, mouseX, mouseY);
        // Drawn after super.renderBg so the gauge and bar sit over the panel fill.
        if (selectedTab() == FurnaceMenu.TAB_PROCESSING) {
            nitrogen.render(guiGraphics, leftPos, topPos, menu.nitrogen(), 0);
            // No recipe bands: the bar shows the hottest lane against the chassis's maximum.
            HeatReadout.renderBar(guiGraphics, leftPos + HEAT_X, topPos + HEAT_Y, 10, 52, 50,
                    new HeatReadout.Bands(menu.heat(), 0, 0, 0, 0, 0, 0, menu.maxHeat(), 0));
        }
    }
}
