package com.cyvazo.rpg.refinement;

import com.cyvazo.rpg.ModifierSlot;

/**
 * What a refinement is pointed at: nothing, an empty affix slot, or an existing affix. The affix
 * index counts affixes only (prefixes and suffixes in list order), so implicit and corruption
 * lines never shift it.
 *
 * @param affixIndex the selected affix, -1 unless the kind is EXISTING_MODIFIER
 * @param emptySlot  the selected empty slot; never null, because the Phase Cradle saves its name for
 *                   every kind, so kinds without a slot carry PREFIX
 */
public record RefinementSelection(Kind kind, int affixIndex, ModifierSlot emptySlot) {
    private static final RefinementSelection NONE = new RefinementSelection(Kind.NONE, -1, ModifierSlot.PREFIX);

    /** The kind's name is saved, so constants must not be renamed. */
    public enum Kind {
        NONE,
        EMPTY_SLOT,
        EXISTING_MODIFIER
    }

    public static RefinementSelection none() {
        return NONE;
    }

    public static RefinementSelection emptySlot(ModifierSlot slot) {
        return new RefinementSelection(Kind.EMPTY_SLOT, -1, slot);
    }

    public static RefinementSelection existingModifier(int affixIndex) {
        return new RefinementSelection(Kind.EXISTING_MODIFIER, affixIndex, ModifierSlot.PREFIX);
    }
}
