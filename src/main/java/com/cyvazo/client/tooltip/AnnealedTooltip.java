/*
 * Inserts an aqua "annealed" line into the tooltip of any stack that CraftedTraitOutputs reports
 * as annealed, choosing the wording from the stack's tags.
 */
package com.cyvazo.client.tooltip;

import com.cyvazo.content.item.CraftedTraitOutputs;
import com.cyvazo.content.registry.ModTags;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class AnnealedTooltip {
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (!CraftedTraitOutputs.isAnnealed(stack)) {
            return;
        }
        // Tags are checked in order, so a stack in both tags gets the plate wording, and a stack
        // in neither falls back to gear.
        String detail = stack.is(ModTags.Items.PLATES) ? "plate"
                : stack.is(ModTags.Items.ANNEALED_CALIBRATION_INPUTS) ? "circuit" : "gear";
        // The line goes at index 1, just below the first line; an empty tooltip gives index 0, so
        // the insert never goes out of range.
        int at = Math.min(1, event.getToolTip().size());
        event.getToolTip().add(at, Component.translatable("cyvazo.tooltip.annealed." + detail)
                .withStyle(ChatFormatting.AQUA));
    }

    private AnnealedTooltip() {
    }
}
