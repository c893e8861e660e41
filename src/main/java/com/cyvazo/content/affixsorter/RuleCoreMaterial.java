package com.cyvazo.content.affixsorter;

import com.cyvazo.rpg.MachineImplicitCatalog;
import com.cyvazo.rpg.ModifierSet;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * Rule core tiers for a sorter, each with its stage, processing speed and refinement potential.
 */
public enum RuleCoreMaterial implements StringRepresentable {
    /**
     * The only tier: stage 8, speed 1.00, refinement potential 24.
     */
    EXOTIC(8, 1.00, 24);

    private final int stage;
    private final double processingSpeed;
    private final int refinementPotential;
    private final String serializedName;

    RuleCoreMaterial(int stage, double processingSpeed, int refinementPotential) {
        this.stage = stage;
        this.processingSpeed = processingSpeed;
        this.refinementPotential = refinementPotential;
        // Locale.ROOT keeps the lowercase name independent of the default locale, giving "exotic".
        this.serializedName = name().toLowerCase(Locale.ROOT);
    }

    public int stage() {
        return stage;
    }

    public double processingSpeed() {
        return processingSpeed;
    }

    /** Rules a sorter can hold with this core: the configured base capacity. */
    public int ruleCapacity() {
        // The same for every core, and read from config on each call.
        return AffixSorterCosts.baseRuleCapacity();
    }

    public int refinementPotential() {
        return refinementPotential;
    }

    /** Item id of the rule core itself, e.g. {@code exotic_rule_core}. */
    public String itemId() {
        return serializedName + "_rule_core";
    }

    public String translationKey() {
        // For example, cyvazo.rule_core_material.exotic.
        return "cyvazo.rule_core_material." + serializedName;
    }

    /** Modifiers of this core's implicit traits. */
    public ModifierSet modifierSet() {
        return MachineImplicitCatalog.ruleCore(this).traits().modifierSet();
    }

    @Override
    public String getSerializedName() {
        return serializedName;
    }
}
