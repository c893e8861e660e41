package com.cyvazo.client.screen;

import com.cyvazo.content.gear.GearMachineSpec;
import com.cyvazo.content.gear.GearSlotCatalog;
import com.cyvazo.content.gear.GearSlotSpec;
import com.cyvazo.content.gear.IdentifyingItemHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * A hint over an empty gear slot: which kinds of part it takes. Gear slots are the slots backed
 * by a machine's gear inventory (an {@link IdentifyingItemHandler}); the kinds are the catalogue
 * slots with a part the hovered slot would accept.
 */
public final class GearSlotTooltips {
    private GearSlotTooltips() {
    }

    public static void render(AbstractContainerScreen<?> screen, GuiGraphics guiGraphics, Font font, int mouseX,
                              int mouseY) {
        Slot slot = screen.getSlotUnderMouse();
        if (slot == null || slot.hasItem() || !(slot instanceof SlotItemHandler handlerSlot)
                || !(handlerSlot.getItemHandler() instanceof IdentifyingItemHandler)) {
            return;
        }
        List<Component> kinds = accepted(slot);
        if (kinds.isEmpty()) {
            return;
        }
        List<Component> tooltip = new ArrayList<>();
        tooltip.add(Component.translatable("cyvazo.gear.slot.empty"));
        tooltip.addAll(kinds);
        guiGraphics.renderComponentTooltip(font, tooltip, mouseX, mouseY);
    }

    /** The names of the catalogue slots whose parts fit, each once. */
    private static List<Component> accepted(Slot slot) {
        List<Component> kinds = new ArrayList<>();
        for (GearMachineSpec machine : GearSlotCatalog.all()) {
            for (GearSlotSpec spec : machine.slots()) {
                if (!kinds.contains(spec.label()) && fits(slot, spec.validStacks())) {
                    kinds.add(spec.label());
                }
            }
        }
        return kinds;
    }

    private static boolean fits(Slot slot, List<ItemStack> stacks) {
        for (ItemStack stack : stacks) {
            if (slot.mayPlace(stack)) {
                return true;
            }
        }
        return false;
    }
}
