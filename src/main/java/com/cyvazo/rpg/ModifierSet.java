package com.cyvazo.rpg;

import java.util.List;

/**
 * The fixed modifiers a part type carries on every item, such as a rule core's implicit lines.
 */
public record ModifierSet(List<MachineModifier> modifiers) {
    private static final ModifierSet EMPTY = new ModifierSet(List.of());

    public ModifierSet {
        modifiers = List.copyOf(modifiers);
    }

    public static ModifierSet empty() {
        return EMPTY;
    }
}
