package com.cyvazo.rpg;

import net.minecraft.network.chat.Component;

/**
 * Builds an identified item's or machine's name from its traits: the base name between its first
 * prefix and first suffix, in the rarity's colour, keyed {@code cyvazo.machine_name.<rarity>}.
 * Empty traits keep the base name.
 */
public final class MachineNameGenerator {
    private MachineNameGenerator() {
    }

    public static Component generatedName(MachineTraits traits, Component baseName) {
        if (traits.isEmpty()) {
            return baseName;
        }
        return Component.translatable("cyvazo.machine_name." + traits.rarity().getSerializedName(),
                        affix(traits, ModifierSlot.PREFIX), baseName, affix(traits, ModifierSlot.SUFFIX))
                .withStyle(traits.rarity().color());
    }

    private static Component affix(MachineTraits traits, ModifierSlot slot) {
        return traits.modifiers().stream()
                .filter(modifier -> modifier.slot() == slot && !modifier.affixId().isEmpty())
                .findFirst()
                .map(MachineModifierText::displayName)
                .orElse(Component.empty());
    }
}
