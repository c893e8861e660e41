/*
 * Builds chat links for item stacks: the hover name in brackets, with a hover event that shows the
 * stack. The link takes the rarity colour from machine traits, or the unique colour. linkable()
 * limits links to non-empty stacks that have traits, are unidentified or are unique.
 */
package com.cyvazo.content.item;

import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.unique.UniqueItems;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.ItemStack;

/**
 * Item links for chat: the stack's name in brackets, showing the item on hover.
 */
public final class ItemLinks {

    private ItemLinks() {}

    /** Trait-rolled, unidentified and unique stacks are linkable. */
    public static boolean linkable(ItemStack stack) {
        return !stack.isEmpty()
                && (stack.has(ModDataComponents.MACHINE_TRAITS.get())
                        || CraftedTraitOutputs.isUnidentified(stack)
                        || UniqueItems.isUnique(stack));
    }

    public static MutableComponent link(ItemStack stack) {
        // A single copy is used for both the name and the hover, so later changes to the caller's
        // stack do not alter a link that was already sent.
        ItemStack shown = stack.copy();
        return Component.literal("[")
                .append(shown.getHoverName())
                .append("]")
                .withStyle(style -> nameStyle(style, shown)
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_ITEM, new HoverEvent.ItemStackInfo(shown))));
    }

    /** The tooltip name colour carries into the link. */
    private static Style nameStyle(Style style, ItemStack stack) {
        MachineTraits traits = stack.get(ModDataComponents.MACHINE_TRAITS.get());
        // Traits take priority over the unique colour. A stack that is only unidentified keeps the
        // incoming style unchanged.
        if (traits != null) {
            return MachineTraitTooltip.rarityStyle(style, traits.rarity());
        }
        return UniqueItems.isUnique(stack) ? style.withColor(UniqueTooltip.UNIQUE_COLOR) : style;
    }
}
