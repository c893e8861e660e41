package com.cyvazo.rpg.refinement;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * The action-specific outcome names for a partial shot and for an overhold.
 */
public final class PhaseOutcome {
    /**
     * Never instantiated; only holds the two outcome enums.
     */
    private PhaseOutcome() {
    }

    /** What a partial shot does instead of the action's result. */
    public enum Partial implements StringRepresentable {
        NONE,
        REROLL_AFFIXES,
        REROLL_ONE_VALUE,
        REROLL_SELECTED_VALUE,
        REMOVE_RANDOM,
        ADD_RANDOM_OF_FAMILY,
        SWAP_RANDOM_SAME_SLOT,
        HALVE_STRAIN,
        DONOR_TIER_DOWN;

        @Override
        public String getSerializedName() {
            // Lowercased with Locale.ROOT, so REROLL_ONE_VALUE serializes as "reroll_one_value";
            // renaming a constant changes what is stored.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** What an overholding shot does on top of the action's result. */
    public enum Overhold implements StringRepresentable {
        NONE,
        BEST_OF_TWO_RARITY,
        BEST_OF_TWO_VALUES,
        TWO_TIERS,
        REMOVE_STRAIN,
        BEST_OF_TWO_TIERS,
        KEEP_VALUE_QUALITY,
        /** Graft: keep the donor instead of consuming it. */
        KEEP_DONOR;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
