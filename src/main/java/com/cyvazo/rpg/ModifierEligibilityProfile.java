package com.cyvazo.rpg;

import java.util.List;
import java.util.Set;

/**
 * The modifier pool of one kind of item: what its traits may roll and refinement may add.
 *
 * @param capabilities what the item can do; ModifierEligibilityProfiles builds pools from them
 */
public record ModifierEligibilityProfile(String id, Set<ModifierCapability> capabilities,
                                         List<ModifierDefinition> definitions) {
    public ModifierEligibilityProfile {
        capabilities = Set.copyOf(capabilities);
        definitions = List.copyOf(definitions);
    }

    /** Definitions of the slot that may roll, in pool order. */
    public List<ModifierDefinition> rollableDefinitions(ModifierSlot slot) {
        return definitions.stream()
                .filter(definition -> definition.slot() == slot && definition.flags().contains(ModifierFlag.CAN_ROLL))
                .toList();
    }
}
