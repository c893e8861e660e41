/*
 * Declares eleven refinement actions as bare enum constants with no fields or methods, so each
 * carries only its name and declaration-order ordinal.
 */
package com.cyvazo.rpg.refinement;

/**
 * The typed refinement actions.
 */
public enum RefinementAction {
    RANDOM_ADD,

    RANDOM_UPGRADE,

    SELECTED_UPGRADE,

    ASCEND_RARITY,

    CATALYZE_ASCENSION,

    RANDOM_REMOVE,

    TARGETED_ADD_OR_UPGRADE,

    FULL_REROLL,

    FILL_OPEN_SLOTS,

    CORRUPT,

    MIRROR
}
