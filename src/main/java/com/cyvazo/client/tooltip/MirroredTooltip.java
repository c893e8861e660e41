/*
 * Tooltip handler that inserts one translated line, tinted a fixed light RGB color, for stacks
 * that RefinementTargets reports as mirrored.
 */
package com.cyvazo.client.tooltip;

import com.cyvazo.rpg.refinement.RefinementTargets;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** Adds the mirrored line below the name of mirrored items. */
public final class MirroredTooltip {
    public static void onTooltip(ItemTooltipEvent event) {
        if (!RefinementTargets.isMirrored(event.getItemStack())) {
            return;
        }
        // Clamping to the size keeps the insert valid on an empty tooltip (index 0); otherwise the
        // line lands at index 1.
        int at = Math.min(1, event.getToolTip().size());
        event.getToolTip().add(at, Component.translatable("cyvazo.tooltip.mirrored")
                .withStyle(style -> style.withColor(MIRRORED)));
    }

    /**
     * Declared after the method, but it is set when the class loads, before any tooltip call reads
     * it.
     */
    private static final TextColor MIRRORED = TextColor.fromRgb(0xC9DCE6);

    private MirroredTooltip() {
    }
}
