/*
 * Adds a heat slider to the first tab of a tabbed machine screen. The slider's position, 0 to 100,
 * is read from the menu through percent on every use. renderBg syncs the slider to that value and
 * then draws it, and render shows its tooltip while hovered. Click, drag and release events reach
 * the slider before the base screen handles them.
 */
package com.cyvazo.client.screen;

import java.util.function.ToIntFunction;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * A tabbed machine whose menu takes the heat setpoint (Furnace, Alloy Furnace, Metal Press, Melter):
 * the shared screen with the heat slider under the processing tab's slots.
 *
 * @param <M> the machine's menu
 */
public class HeatedMachineScreen<M extends AbstractContainerMenu> extends MachineScreen<M> {
    private final HeatSlider slider = new HeatSlider(44, 92, 120);
    /** The menu's synced slider position, 0 to 100. */
    private final ToIntFunction<M> percent;

    public HeatedMachineScreen(M menu, Inventory inventory, Component title, int ordersTab, ToIntFunction<M> percent) {
        super(menu, inventory, title, ordersTab);
        this.percent = percent;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // The tooltip is only offered on tab 0, the one tab where the slider is drawn.
        if (selectedTab() == 0 && slider.isOver(mouseX, mouseY, leftPos, topPos)) {
            guiGraphics.renderComponentTooltip(font, slider.tooltip(percent.applyAsInt(menu), 0), mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        super.renderBg(guiGraphics, partialTick, mouseX, mouseY);
        if (selectedTab() == 0) {
            // The menu's current percent is handed to the slider on every background pass, before
            // it is drawn.
            slider.sync(percent.applyAsInt(menu));
            slider.render(guiGraphics, leftPos, topPos, percent.applyAsInt(menu));
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // && binds tighter than ||, so a click on tab 0 that the slider takes stops here. Any
        // other click falls through to the base screen's tabs, buttons and slots.
        return selectedTab() == 0 && slider.mouseClicked(mouseX, mouseY, button, leftPos, topPos, menu.containerId)
                || super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The drag is offered to the slider on any tab, passing only the x coordinate. A true
        // result skips the base handling.
        return slider.mouseDragged(mouseX, button, leftPos, menu.containerId)
                || super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // The slider hears every release, before the base handler and whatever that handler
        // returns.
        slider.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }
}
