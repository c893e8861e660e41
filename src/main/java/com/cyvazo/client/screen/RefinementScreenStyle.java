package com.cyvazo.client.screen;

import com.cyvazo.content.menu.RefinementMenuSupport;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineModifierText;
import com.cyvazo.rpg.MachineTraits;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The Refinement tab shared by machine screens: the machine display and consumable slots at
 * (24, 42) and (68, 42), an Apply button beside them, and the machine's traits listed below.
 * Apply sends menu button 0, which the machine menus answer with
 * {@link RefinementMenuSupport#applyToMachine}.
 */
public final class RefinementScreenStyle {
    /** Where both machine menus put the consumable slot on this tab. */
    private static final int CONSUMABLE_X = 68;
    private static final int CONSUMABLE_Y = 42;
    private static final int BUTTON_X = 112;
    private static final int BUTTON_Y = 42;
    private static final int BUTTON_WIDTH = 56;
    private static final int BUTTON_HEIGHT = 16;
    private static final int TRAITS_X = 24;
    private static final int TRAITS_Y = 66;
    private static final int TRAITS_LINE = 10;
    /** Trait lines fit between the slots and the player inventory. */
    private static final int TRAITS_SHOWN = 4;
    private static final int FRAME = 0xFF373737;
    private static final int FACE = 0xFF8B8B8B;
    private static final int TEXT = 0xFF3F3F3F;
    private static final int APPLY_BUTTON = 0;

    private RefinementScreenStyle() {
    }

    public static void render(GuiGraphics guiGraphics, int leftPos, int topPos, MachineTraits traits, int accent) {
        int left = leftPos + BUTTON_X;
        int top = topPos + BUTTON_Y;
        guiGraphics.fill(left, top, left + BUTTON_WIDTH, top + BUTTON_HEIGHT, FRAME);
        guiGraphics.fill(left + 1, top + 1, left + BUTTON_WIDTH - 1, top + BUTTON_HEIGHT - 1,
                traits.isCorrupted() ? FACE : accent);
    }

    /** The Apply label, the rarity and potential, then the first trait lines. */
    public static void drawLabels(GuiGraphics guiGraphics, Font font, MachineTraits traits, int accent) {
        MachineScreenStyle.drawClippedCentered(guiGraphics, font, Component.translatable("cyvazo.refinement.apply"),
                BUTTON_X + BUTTON_WIDTH / 2, BUTTON_Y + 4, BUTTON_WIDTH - 4, TEXT);
        List<Component> lines = traitLines(traits);
        for (int index = 0; index < Math.min(TRAITS_SHOWN, lines.size()); index++) {
            guiGraphics.drawString(font, lines.get(index), TRAITS_X, TRAITS_Y + index * TRAITS_LINE,
                    index == 0 ? accent : TEXT, false);
        }
    }

    /**
     * Over the Apply button: what the consumable will do, or that one is needed. Over the trait
     * list: every trait line, including those the tab has no room for.
     */
    public static void renderTooltips(GuiGraphics guiGraphics, Font font, int leftPos, int topPos, int mouseX,
                                      int mouseY, boolean tabActive, MachineTraits traits, AbstractContainerMenu menu) {
        if (!tabActive) {
            return;
        }
        if (overButton(leftPos, topPos, mouseX, mouseY)) {
            ItemStack consumable = consumable(menu);
            guiGraphics.renderTooltip(font, consumable.isEmpty()
                    ? Component.translatable("cyvazo.refinement.apply.empty")
                    : Component.translatable("cyvazo.refinement.apply.with", consumable.getHoverName()), mouseX, mouseY);
            return;
        }
        int relX = mouseX - leftPos - TRAITS_X;
        int relY = mouseY - topPos - TRAITS_Y;
        if (relX >= 0 && relX < BUTTON_X + BUTTON_WIDTH - TRAITS_X && relY >= 0 && relY < TRAITS_SHOWN * TRAITS_LINE) {
            guiGraphics.renderComponentTooltip(font, traitLines(traits), mouseX, mouseY);
        }
    }

    /** A click on Apply asks the server to refine the machine; the screen stops looking further. */
    public static boolean handleApplyClick(AbstractContainerScreen<?> screen, AbstractContainerMenu menu,
                                           double mouseX, double mouseY) {
        if (!overButton(screen.getGuiLeft(), screen.getGuiTop(), mouseX, mouseY)) {
            return false;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && minecraft.gameMode != null && menu.clickMenuButton(minecraft.player, APPLY_BUTTON)) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, APPLY_BUTTON);
        }
        return true;
    }

    private static List<Component> traitLines(MachineTraits traits) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable(traits.rarity().translationKey()));
        lines.add(Component.translatable("cyvazo.refinement.potential", traits.refinementPotential()));
        for (MachineModifier modifier : traits.activeModifiers()) {
            lines.add(MachineModifierText.tooltipLine(modifier));
        }
        return lines;
    }

    /** The item in the tab's consumable slot, found by its place on the tab. */
    private static ItemStack consumable(AbstractContainerMenu menu) {
        for (Slot slot : menu.slots) {
            if (slot.x == CONSUMABLE_X && slot.y == CONSUMABLE_Y && slot.isActive()) {
                return slot.getItem();
            }
        }
        return ItemStack.EMPTY;
    }

    private static boolean overButton(int leftPos, int topPos, double mouseX, double mouseY) {
        int left = leftPos + BUTTON_X;
        int top = topPos + BUTTON_Y;
        return mouseX >= left && mouseX < left + BUTTON_WIDTH && mouseY >= top && mouseY < top + BUTTON_HEIGHT;
    }
}
