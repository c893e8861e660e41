package com.cyvazo.rpg.refinement;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * A phase-array action. Each action declares what has to be selected in the
 * Phase Array before it can fire.
 */
public enum PhaseArrayAction implements StringRepresentable {
    REFORGE(Selection.NONE),
    ATTUNE(Selection.NONE),
    RESONATE(Selection.AFFIX),
    EXCISE(Selection.AFFIX),
    IMPRINT(Selection.EMPTY_SLOT_AND_DEFINITION),
    TRANSMUTE(Selection.AFFIX),
    TEMPER(Selection.NONE),
    EXALT(Selection.AFFIX),
    /** Takes an affix from a donor stack into an empty slot. */
    GRAFT(Selection.EMPTY_SLOT_AND_DONOR_AFFIX);

    /**
     * What the action needs selected in the Phase Array before it can fire.
     */
    public enum Selection {
        NONE,
        AFFIX,
        EMPTY_SLOT_AND_DEFINITION,
        /** A donor stack rides along too, beside the item itself. */
        EMPTY_SLOT_AND_DONOR_AFFIX
    }

    private final Selection selection;

    PhaseArrayAction(Selection selection) {
        this.selection = selection;
    }

    public Selection selection() {
        return selection;
    }

    /** GRAFT takes a donor stack as well as the item. */
    public boolean needsDonor() {
        return selection == Selection.EMPTY_SLOT_AND_DONOR_AFFIX;
    }

    @Override
    public String getSerializedName() {
        // Locale.ROOT keeps the lowercasing the same under every default locale, so EXCISE always
        // serializes as "excise".
        return name().toLowerCase(Locale.ROOT);
    }

    /** Lang key for the action's name — "cyvazo.phase_array.action.<name>". */
    public String translationKey() {
        // The key is built from the constant's name, so renaming a constant changes both its
        // serialized name and its lang key, e.g. REFORGE gives
        // "cyvazo.phase_array.action.reforge".
        return "cyvazo.phase_array.action." + getSerializedName();
    }
}
