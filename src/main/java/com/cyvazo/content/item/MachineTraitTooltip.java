package com.cyvazo.content.item;

import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineModifierText;
import com.cyvazo.rpg.MachineNameGenerator;
import com.cyvazo.rpg.MachineTraitRoller;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.Rarity;
import com.cyvazo.content.registry.ModDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.ItemStack;

/**
 * The tooltip lines of trait-carrying items: the Unidentified mark, the rarity and refinement
 * potential header, the modifier lines (shown while Shift is held) and the key hint. An
 * Unidentified item shows no header and no lines, so its hidden traits stay hidden.
 */
public final class MachineTraitTooltip {
    private MachineTraitTooltip() {
    }

    public static void appendUnidentified(ItemStack stack, List<Component> tooltip) {
        if (CraftedTraitOutputs.isUnidentified(stack)) {
            tooltip.add(Component.translatable("cyvazo.tooltip.unidentified").withStyle(ChatFormatting.RED));
        }
    }

    /** The rarity line and, if asked for, the refinement potential. */
    public static void appendTraitHeader(ItemStack stack, MachineTraits traits, List<Component> tooltip,
            boolean showRefinementPotential) {
        if (CraftedTraitOutputs.isUnidentified(stack)) {
            return;
        }
        tooltip.add(Component.translatable(traits.rarity().translationKey()).withStyle(traits.rarity().color()));
        if (showRefinementPotential) {
            tooltip.add(Component.translatable("cyvazo.tooltip.refinement_potential", traits.refinementPotential())
                    .withStyle(ChatFormatting.GRAY));
        }
        if (traits.isCorrupted()) {
            tooltip.add(Component.translatable("cyvazo.tooltip.corrupted").withStyle(ChatFormatting.DARK_RED));
        }
    }

    /** The header of an item that has not rolled yet: the potential it will roll within. */
    public static void appendUnrolledTraitHeader(MachineTraitRoller.RefinementPotentialRange range,
            List<Component> tooltip) {
        tooltip.add(Component.translatable("cyvazo.tooltip.traits.unrolled").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("cyvazo.tooltip.refinement_potential.range", range.min(), range.max())
                .withStyle(ChatFormatting.GRAY));
    }

    /**
     * The modifier lines while Shift is held. {@code host} is the machine the traits are shown on
     * (EMPTY for a loose item) and {@code stack} the item that carries them; if either is
     * Unidentified nothing is shown.
     */
    public static void appendTraitDetails(MachineTraits traits, List<Component> tooltip, ItemStack host,
            ItemStack stack) {
        if (CraftedTraitOutputs.isUnidentified(host) || CraftedTraitOutputs.isUnidentified(stack)
                || !TooltipKeyState.hasShiftDown()) {
            return;
        }
        for (MachineModifier modifier : traits.activeModifiers()) {
            tooltip.add(Component.empty().append(MachineModifierText.slotLabel(modifier.slot())).append(" ")
                    .append(MachineModifierText.tooltipLine(modifier)).withStyle(ChatFormatting.BLUE));
        }
    }

    /** Tells the player which key shows the modifier lines. */
    public static void appendTraitKeyHints(List<Component> tooltip) {
        if (!TooltipKeyState.hasShiftDown()) {
            tooltip.add(Component.translatable("cyvazo.tooltip.hold_shift").withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    public static Style rarityStyle(Style style, Rarity rarity) {
        return style.withColor(rarity.color());
    }

    /** An item's shown name: the Unidentified name, else the one generated from its traits. */
    static Component name(ItemStack stack, Component baseName) {
        if (CraftedTraitOutputs.isUnidentified(stack)) {
            return CraftedTraitOutputs.unidentifiedName(baseName);
        }
        return MachineNameGenerator.generatedName(CraftedTraitOutputs.traits(stack), baseName);
    }

    /**
     * The whole tooltip of a machine, part or cell, with the item's own lines ({@code material})
     * between the header and the modifier lines.
     */
    static void appendTraits(ItemStack stack, List<Component> tooltip, Runnable material) {
        appendUnidentified(stack, tooltip);
        MachineTraits traits = CraftedTraitOutputs.traits(stack);
        if (stack.has(ModDataComponents.MACHINE_TRAITS.get())) {
            appendTraitHeader(stack, traits, tooltip, true);
        } else if (CraftedTraitOutputs.profile(stack) != null) {
            appendUnrolledTraitHeader(MachineTraitRoller.refinementPotentialRange(CraftedTraitOutputs.profile(stack),
                    CraftedTraitOutputs.componentStage(stack)), tooltip);
        }
        material.run();
        UniqueTooltip.appendOpenHost(stack, tooltip);
        appendTraitDetails(traits, tooltip, ItemStack.EMPTY, stack);
        if (!traits.isEmpty() && !CraftedTraitOutputs.isUnidentified(stack)) {
            appendTraitKeyHints(tooltip);
        }
    }
}
